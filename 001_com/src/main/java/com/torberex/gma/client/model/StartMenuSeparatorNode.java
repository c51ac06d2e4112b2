/*
 * Holds a start-menu separator's name and tag strings, each with a flag that shows whether it has
 * been set. The setter, lookup and presence methods dispatch on AttributeType. They handle only
 * NAME and TAG and pass every other type to AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Class StartMenuSeparatorNode
 */
public final class StartMenuSeparatorNode extends AbstractNode {


    /**
     * Shared static list of declared types, returned without copying by getAttributeTypes.
     * Changing it affects every separator node.
     */
    private static final AttributeType[] mAttributeTypes = {
            AttributeType.NAME,
            AttributeType.TAG
        };
    //--------------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------------
    private String     mAuiName = "";
    private String     mAuiTag = "";
    /**
     * The flags start false and are raised only by setAttribute. This separates a name or tag that
     * was received as "" from one never sent.
     */
    private boolean    mHasAuiName = false;
    private boolean    mHasAuiTag = false;

    public StartMenuSeparatorNode(final Application applicationRef, final int idRef, final AbstractNode parent) {
        super(applicationRef, idRef, parent);
        
        Log.v("public StartMenuSeparatorNode(app='", applicationRef, "', idRef='", idRef, "', parent='", parent, "')");
    }
    //--------------------------------------------------------------------------
    //  Accessors
    //--------------------------------------------------------------------------
    public final NodeType getType() {
        return NodeType.START_MENU_SEPARATOR;
    }

    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    /**
     * NAME and TAG report their flags, not whether their value is non-empty. Anything else is
     * answered by AbstractNode.
     */
    public final boolean hasAttribute(final AttributeType attr) {
        switch (attr) {
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            default:
                return super.hasAttribute(attr);
        }
    }

    /**
     * An unset NAME or TAG returns "", the field's initial value.
     */
    public final String getAttribute(final AttributeType attr) {
        switch (attr) {
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            default:
                return super.getAttribute(attr);
        }
    }

    public void setAttribute(final AttributeType attr, final String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
        }
        // Called for all types after the switch, so AbstractNode sees NAME and TAG values as well
        // as those it alone handles.
        super.setAttribute(attr, value);
    }

    public final String getAuiName() {
        return mAuiName;
    }
    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }
    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

}
