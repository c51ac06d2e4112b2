/*
 * Holds the column name, field id reference, name and tag of a LINK node, with a flag for each
 * that records whether it was ever set. Values arrive as strings through setAttribute, which
 * stores these four locally and then passes every attribute on to the base class. hasAttribute and
 * getAttribute answer these four from local state and defer other types to the base class.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class LinkNode extends AbstractNode {
    /**
     * getAttributeTypes returns this array itself, so all callers share one instance.
     */
    private static final AttributeType[] mAttributeTypes = { AttributeType.COL_NAME, AttributeType.FIELD_ID_REF, AttributeType.NAME, AttributeType.TAG };
    
    /**
     * Unset values keep these defaults, so the matching mHas flag, not the value, shows whether an
     * attribute was given.
     */
    private String mAuiColName = "";
    private int mAuiFieldIdRef = 0;
    private String mAuiName = "";
    private String mAuiTag = "";
    
    /**
     * Once a flag is true, nothing in this class sets it back to false.
     */
    private boolean mHasAuiColName = false;
    private boolean mHasAuiFieldIdRef = false;
    private boolean mHasAuiName = false;
    private boolean mHasAuiTag = false;

    public LinkNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);
        Log.v("public LinkNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.LINK;
    }
    
    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
    
    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch (attr) {
        case COL_NAME:
            return mHasAuiColName;
        case FIELD_ID_REF:
            return mHasAuiFieldIdRef;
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
        case COL_NAME:
            return mAuiColName;
        case FIELD_ID_REF:
            // An unset field id reference reads as "0", the same as an explicit 0, so hasAttribute
            // is needed to tell them apart.
            return Integer.toString(mAuiFieldIdRef);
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
        switch (attr) {
        case COL_NAME:
            mAuiColName = value;
            mHasAuiColName = true;
            break;
        case FIELD_ID_REF:
            // For text such as "abc", parseInt throws NumberFormatException before the flag or the
            // base class is touched.
            mAuiFieldIdRef = Integer.parseInt(value);
            mHasAuiFieldIdRef = true;
            break;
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
        // Runs for every attribute, including the default case, after any local field is updated.
        super.setAttribute(attr, value);
    }
    
    public final String getAuiColName() {
        return mAuiColName;
    }
    
    public final int getAuiFieldIdRef() {
        return mAuiFieldIdRef;
    }
    
    public final String getAuiName() {
        return mAuiName;
    }
    
    public final String getAuiTag() {
        return mAuiTag;
    }
    
    public final boolean hasAuiColName() {
        return mHasAuiColName;
    }
    
    public final boolean hasAuiFieldIdRef() {
        return mHasAuiFieldIdRef;
    }
    
    public final boolean hasAuiName() {
        return mHasAuiName;
    }
    
    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }
}
