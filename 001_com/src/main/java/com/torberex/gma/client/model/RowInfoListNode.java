/*
 * Keeps the name and tag attributes of a row-info-list node as strings, each paired with a flag
 * that setAttribute raises so hasAttribute can tell a received value from the empty default. Any
 * other attribute type is answered by AbstractNode, and setAttribute forwards every attribute to
 * AbstractNode after storing its own.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class RowInfoListNode extends AbstractNode {
	/**
	 * The single static array that getAttributeTypes returns to every caller; it names exactly the
	 * two types handled in the switches below.
	 */
	private final static AbstractNode.AttributeType mAttributeTypes[] = {
			AbstractNode.AttributeType.NAME,
			AbstractNode.AttributeType.TAG
	};
    private String mAuiName     = "";
    private String mAuiTag      = "";

    private boolean mHasAuiName     = false;
    private boolean mHasAuiTag      = false;

    public RowInfoListNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);
        Log.v("public RowInfoListNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
	public final AbstractNode.NodeType getType() {
        return AbstractNode.NodeType.ROW_INFO_LIST;
    }
    
    @Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
    public final boolean hasAttribute(AbstractNode.AttributeType attr) {
        switch (attr) {
            case NAME     : return mHasAuiName;
            case TAG      : return mHasAuiTag;
			default       : return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        switch (attr) {
            case NAME:        return mAuiName;
            case TAG:         return mAuiTag;
			default		    : return super.getAttribute(attr);
        }
    }

    @Override
	public void setAttribute(AbstractNode.AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            // Values are stored as given with no parsing, so unlike numeric attributes these cases
            // cannot fail on their text; an empty string still raises the flag.
            case NAME     : mAuiName     = value;                   mHasAuiName     = true; break;
            case TAG      : mAuiTag      = value;                   mHasAuiTag      = true; break;
			default		   : break;
        }
        super.setAttribute(attr, value);
    }

    public final String getAuiName()     { return mAuiName; }
    public final String getAuiTag()      { return mAuiTag; }

    public final boolean  hasAuiName()       { return mHasAuiName; }
    public final boolean  hasAuiTag()        { return mHasAuiTag; }
}
