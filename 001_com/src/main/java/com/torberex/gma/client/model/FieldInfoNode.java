/*
 * Holds the name, node-id reference and tag attributes of a field node, each with a flag telling
 * whether it was ever set. setAttribute parses the incoming string into the typed field, marks it
 * present and then passes the call on to the parent class. hasAttribute and getAttribute answer
 * from these fields and hand any other attribute type to the parent class.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Container for a field's attributes.
 */
public final class FieldInfoNode extends AbstractNode {
	/**
	 * The attribute types this node answers for itself; getAttributeTypes returns this same array
	 * to every caller.
	 */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
		AttributeType.NAME, AttributeType.NODE_ID_REF, AttributeType.TAG
	};
	
	///////////////////////////////////////////////////////////////////////////
	// fields
	//
	private String	mAuiName			= "";   //$NON-NLS-1$
	private int		mAuiNodeIdRef		= 0;
	private String	mAuiTag				= ""; //$NON-NLS-1$

	/**
	 * Presence flags separate an unset attribute from one explicitly set to its default, because
	 * an unset reference still reads as 0 and unset strings read as empty.
	 */
	private boolean	mHasAuiName			= false;
	private boolean	mHasAuiNodeIdRef	= false;
	private boolean	mHasAuiTag		  	= false;

	
	///////////////////////////////////////////////////////////////////////////
	// methods: init
	//
	public FieldInfoNode (final Application app, final int id, final AbstractNode parent) {
		super(app, id, parent);
		Log.v("public FieldInfoNode(app='", app, "', idRef='", id, "', parent='", parent, "')"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public final NodeType getType() {
		return NodeType.FIELD_INFO;
	}
	
	@Override
	public AttributeType [] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(final AttributeType attrType) {
		switch (attrType) {
		case NAME: return mHasAuiName;
		case NODE_ID_REF: return mHasAuiNodeIdRef;
		case TAG: return mHasAuiTag;
		default: return super.hasAttribute(attrType);
		}
	}

	@Override
	public final String getAttribute (final AttributeType attrType) {
		switch (attrType) {
		case NAME: return mAuiName;
		// The int is turned back into decimal text, so an unset reference yields "0"; hasAttribute
		// is the only way to tell it from an explicit zero.
		case NODE_ID_REF: return Integer.toString(mAuiNodeIdRef);
		case TAG: return mAuiTag;
		default: return super.getAttribute(attrType);
		}
	}
	
	@Override
	public void setAttribute (final AttributeType attrType, final String value) {
		Log.v("public void setAttribute(attr='", attrType, "', value='", value, "')"); //$NON-NLS-1$ //$NON-NLS-2$
		switch(attrType) {
			case NAME:
				mAuiName = value;
				mHasAuiName = true;
				break;
			case NODE_ID_REF:
				// Integer.parseInt throws NumberFormatException on text such as "abc"; the flag
				// then stays false and the parent class never receives the value.
				mAuiNodeIdRef = Integer.parseInt(value);
				mHasAuiNodeIdRef = true;
				break;
			case TAG:
				mAuiTag = value;
				mHasAuiTag = true;
				break;
		}
		// Runs for every attribute type, including any that no case above matched, so the parent
		// class receives each value after the local fields are updated.
		super.setAttribute(attrType, value);
	}

	///////////////////////////////////////////////////////////////////////////
	// methods: getters & setters
	//
	public final String getAuiName() { return mAuiName; }
	public final int getAuiNodeIdRef() { return mAuiNodeIdRef; }
	public final String getAuiTag() { return this.mAuiTag; }
	public final boolean hasAuiName() { return mHasAuiName; }
	public final boolean hasAuiNodeIdRef() { return mHasAuiNodeIdRef; }
	public final boolean hasAuiTag() { return mHasAuiTag; }
}
