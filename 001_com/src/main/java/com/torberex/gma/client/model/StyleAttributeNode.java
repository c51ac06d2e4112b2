/*
 * Holds one named style value: a name, a tag and a value string, each with a flag that records
 * whether it has been set. StyleNode.getStyleAttribute scans its StyleAttributeNode children and
 * compares getAuiName to find the matching entry, then returns getAuiValue. setAttribute fills the
 * fields, and the lookup methods dispatch on AttributeType, passing unknown types to AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Class StyleAttributeNode
 */
public final class StyleAttributeNode extends AbstractNode{


    /**
     * Static, shared declared-type list. getAttributeTypes hands out this same array.
     */
    private static final AttributeType[] mAttributeTypes = {
            AttributeType.NAME,
            AttributeType.TAG,
            AttributeType.VALUE
        };
    //--------------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------------
    private String     mAuiName = "";
    private String     mAuiTag = "";
    private String     mAuiValue = "";
    /**
     * The flags start false and only setAttribute turns them on. A node whose value was never set
     * still yields "" from getAuiValue, so StyleNode cannot tell it from an explicit empty value.
     */
    private boolean    mHasAuiName = false;
    private boolean    mHasAuiTag = false;
    private boolean    mHasAuiValue = false;

    public StyleAttributeNode(final Application app, final int idRef, final AbstractNode parent) {
        super(app, idRef, parent);
        
        Log.v("public StyleAttributeNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }
    //--------------------------------------------------------------------------
    //  Accessors
    //--------------------------------------------------------------------------
    public final NodeType getType() {
        return NodeType.STYLE_ATTRIBUTE;
    }

    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    /**
     * Presence comes from the flags, so NAME set to "" is still reported as present.
     */
    public final boolean hasAttribute(final AttributeType attr) {
        switch (attr) {
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            case VALUE:
                return mHasAuiValue;
            default:
                return super.hasAttribute(attr);
        }
    }

    /**
     * Unset attributes return "". Other types go to AbstractNode.
     */
    public final String getAttribute(final AttributeType attr) {
        switch (attr) {
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            case VALUE:
                return mAuiValue;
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
            case VALUE:
                mAuiValue = value;
                mHasAuiValue = true;
                break;
        }
        // The base class gets every value, including the three stored locally, after the local
        // fields change.
        super.setAttribute(attr, value);
    }

    public final String getAuiName() {
        return mAuiName;
    }
    public final String getAuiTag() {
        return mAuiTag;
    }
    public final String getAuiValue() {
        return mAuiValue;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }
    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }
    public final boolean hasAuiValue() {
        return mHasAuiValue;
    }

}
