/*
 * Holds the NAME and TAG attributes of a default-actions node in the model tree, each as a string
 * paired with a flag that records whether it was ever set. setAttribute stores the value, raises
 * the flag and then forwards the pair to AbstractNode in every case. hasAttribute and getAttribute
 * answer from the local fields for these two types and defer to AbstractNode for every other type.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class DefaultActionsNode extends AbstractNode {

    /**
     * Attribute types this node answers itself; getAttributeTypes returns this same static array
     * for every instance.
     */
    private static final AttributeType[]   mAttributeTypes = { AttributeType.NAME, AttributeType.TAG };
    // Configuration attributes
    private String                         mAuiName        = "";
    private String                         mAuiTag         = "";
    // Configuration attributes validity
    private boolean                        mHasAuiName     = false;
    private boolean                        mHasAuiTag      = false;

    public DefaultActionsNode(Application application, int idRef, AbstractNode parent) {
        super(application, idRef, parent);
        Log.v("public DefaultActionsNode(app='", application, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.DEFAULT_ACTIONS;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch (attr) {
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        switch (attr) {
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        // A null attr makes this switch throw NullPointerException before anything is stored or
        // forwarded.
        switch (attr) {
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            default:
                break;
        }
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
