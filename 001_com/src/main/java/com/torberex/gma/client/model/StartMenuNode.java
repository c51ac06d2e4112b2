/*
 * Holds a start-menu node's four string attributes: file name, name, tag and text. It also records
 * which of them have been set, so a caller can tell an explicit empty string from a value that
 * never arrived. setAttribute stores a value and raises its flag. hasAttribute and getAttribute
 * select the field or flag by AttributeType. Any other type is handed on to AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Class StartMenuNode
 */
public final class StartMenuNode extends AbstractNode {


    /**
     * Attribute types this node declares through getAttributeTypes. The one static array is shared
     * by all instances and is returned directly, so a caller that writes into it changes it for
     * every StartMenuNode.
     */
    private static final AttributeType[] mAttributeTypes = {
            AttributeType.FILE_NAME,
            AttributeType.NAME,
            AttributeType.TAG,
            AttributeType.TEXT
        };
    //--------------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------------
    private String     mAuiFileName = "";
    private String     mAuiName = "";
    private String     mAuiTag = "";
    private String     mAuiText = "";
    /**
     * Each flag starts false and only setAttribute sets it true. Nothing here clears it, so it
     * stays true even if the value is later set to "".
     */
    private boolean    mHasAuiFileName = false;
    private boolean    mHasAuiName = false;
    private boolean    mHasAuiTag = false;
    private boolean    mHasAuiText = false;

    public StartMenuNode(final Application applicationRef, final int idRef, final AbstractNode parent) {
        super(applicationRef, idRef, parent);
        
        Log.v("public StartMenuNode(app='", applicationRef, "', idRef='", idRef, "', parent='", parent, "')");
    }
    //--------------------------------------------------------------------------
    //  Accessors
    //--------------------------------------------------------------------------
    public final NodeType getType() {
        return NodeType.START_MENU;
    }

    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    /**
     * For its own four types this answers from the flags, not from the values. An attribute set to
     * "" therefore still counts as present. Unlisted types defer to AbstractNode.
     */
    public final boolean hasAttribute(final AttributeType attr) {
        switch (attr) {
            case FILE_NAME:
                return mHasAuiFileName;
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            case TEXT:
                return mHasAuiText;
            default:
                return super.hasAttribute(attr);
        }
    }

    /**
     * An own attribute that was never set returns "", its initial value. Use hasAttribute to tell
     * that apart from an empty value that was received.
     */
    public final String getAttribute(final AttributeType attr) {
        switch (attr) {
            case FILE_NAME:
                return mAuiFileName;
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            case TEXT:
                return mAuiText;
            default:
                return super.getAttribute(attr);
        }
    }

    public void setAttribute(final AttributeType attr, final String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case FILE_NAME:
                mAuiFileName = value;
                mHasAuiFileName = true;
                break;
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            case TEXT:
                mAuiText = value;
                mHasAuiText = true;
                break;
        }
        // The base class receives every value after the local fields are updated, including the
        // four handled here. Types the switch does not match are stored only there.
        super.setAttribute(attr, value);
    }

    public final String getAuiFileName() {
        return mAuiFileName;
    }
    public final String getAuiName() {
        return mAuiName;
    }
    public final String getAuiTag() {
        return mAuiTag;
    }
    public final String getAuiText() {
        return mAuiText;
    }

    public final boolean hasAuiFileName() {
        return mHasAuiFileName;
    }
    public final boolean hasAuiName() {
        return mHasAuiName;
    }
    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }
    public final boolean hasAuiText() {
        return mHasAuiText;
    }

}
