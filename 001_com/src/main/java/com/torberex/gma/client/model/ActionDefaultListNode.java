/*
 * Node of type ACTION_DEFAULT_LIST that stores three string attributes: file name, name and tag.
 * Each has a flag telling whether it was ever set. setAttribute, hasAttribute and getAttribute
 * handle these three directly and pass any other type on to AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class ActionDefaultListNode extends AbstractNode {

    //==============================================================================
    // CONSTRUCTOR
    //==============================================================================
    public ActionDefaultListNode(Application app, int idRef, AbstractNode parentNode) {
        super(app, idRef, parentNode);
        
        Log.v("public ActionDefaultListNode(app='", app, "', idRef='", idRef, "', parent='", parentNode, "')");
    }

    //==============================================================================
    // ABSTRACTNODE IMPLEMENTATION
    //==============================================================================
    @Override
    public final NodeType getType() {
        return NodeType.ACTION_DEFAULT_LIST;
    }

    //==============================================================================
    // OVERRIDABLE METHODS
    //==============================================================================
    private static final AttributeType []mAttributeTypes = {
        AttributeType.FILE_NAME,
        AttributeType.NAME,
        AttributeType.TAG
    };

    /**
     * Returns the single static array shared by all instances, not a copy, so callers must not
     * change it.
     */
    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType type) {
        switch (type) {
            case FILE_NAME: return mHasAuiFileName;
            case NAME: return mHasAuiName;
            case TAG: return mHasAuiTag;
        }
        // Types other than the three have no case here and fall through to the superclass.
        return super.hasAttribute(type);
    }

    @Override
    public final String getAttribute(AttributeType type) {
        switch (type) {
            case FILE_NAME: return mAuiFileName;
            case NAME: return mAuiName;
            case TAG: return mAuiTag;
        }
        return super.getAttribute(type);
    }

    @Override
    public void setAttribute(AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        
        switch (attr) {
        case FILE_NAME: mAuiFileName = value; mHasAuiFileName = true; break;
        case NAME: mAuiName = value; mHasAuiName = true; break;
        case TAG: mAuiTag = value; mHasAuiTag = true; break;
        }
        // The superclass is called for every attribute, including the three stored here, after the
        // local copy is updated.
        super.setAttribute(attr, value);
    }

    //==============================================================================
    // ATTRIBUTES
    //==============================================================================
    private String mAuiFileName = "";
    private String mAuiName = "";
    private String mAuiTag = "";
    /**
     * Values start as empty strings, so these flags are what separate an unset attribute from one
     * set to an empty string; once set, a flag never returns to false.
     */
    private boolean mHasAuiFileName = false;
    private boolean mHasAuiName = false;
    private boolean mHasAuiTag = false;

    public final String getAuiFileName() { return mAuiFileName; }
    public final String getAuiName() { return mAuiName; }
    public final String getAuiTag() { return mAuiTag; }
    public final boolean hasAuiFileName() { return mHasAuiFileName; }
    public final boolean hasAuiName() { return mHasAuiName; }
    public final boolean hasAuiTag() { return mHasAuiTag; }

}
