/*
 * Holds a named style, its name and tag strings with set-flags, and serves as a lookup over its
 * StyleAttributeNode children. The attribute methods handle NAME and TAG and defer other types to
 * AbstractNode. getStyleAttribute searches the children by name and returns the stored value.
 */
package com.torberex.gma.client.model;

import java.util.List;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Class StyleNode
 */
public final class StyleNode extends AbstractNode{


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
     * Both flags start false and only setAttribute raises them, which separates an empty string
     * that was received from one never sent.
     */
    private boolean    mHasAuiName = false;
    private boolean    mHasAuiTag = false;

    public StyleNode(final Application applicationRef, final int idRef, final AbstractNode parent) {
        super(applicationRef, idRef, parent);
        
        Log.v("public StyleNode(app='", applicationRef, "', idRef='", idRef, "', parent='", parent, "')");
    }
    //--------------------------------------------------------------------------
    //  Accessors
    //--------------------------------------------------------------------------
    public final NodeType getType() {
        return NodeType.STYLE;
    }

    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    /**
     * Reports the flags for NAME and TAG, so "" still counts as present. Other types defer to
     * AbstractNode.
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
        // The base class gets every value after the local fields are updated.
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

    /**
     * This is a linear scan in child order, and the first child whose name matches wins. For
     * example, children ("color", "red") then ("color", "blue") give "red". It returns null when
     * no child matches. A null attrName never matches because equals(null) is false. A child whose
     * name was never set has name "", so "" matches it.
     */
    public String getStyleAttribute(String attrName) {

        List<StyleAttributeNode> attributes = this.getChildren(StyleAttributeNode.class);

        for (StyleAttributeNode attr : attributes) {
            if (attr.getAuiName().equals(attrName)) {
                // The value comes back even if it was never set, in which case it is "".
                return attr.getAuiValue();
            }
        }

        return null;
    }
}
