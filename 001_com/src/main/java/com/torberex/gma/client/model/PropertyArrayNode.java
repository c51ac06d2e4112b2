/*
 * Represents an array in a tree of web component properties; its only attribute of its own is
 * NAME, and its children are the array's elements. setAttribute stores NAME and marks it as
 * received, then passes every pair to the base class. The base class also answers hasAttribute and
 * getAttribute for all other types.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * This class handles the PropertyArray UI element.
 */
public final class PropertyArrayNode extends AbstractNode {

	private static final AttributeType[] mAttributeTypes = {
		AttributeType.NAME,
	};

	// Name of the web component property.
	private String mAuiName = "";

	/**
	 * Set true once NAME arrives; until then, getAuiName returns the field default.
	 */
	private boolean mHasAuiName = false;

	public PropertyArrayNode(final Application app, final int idRef, final AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public PropertyArrayNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType() {
		return NodeType.PROPERTY_ARRAY;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(final AttributeType attr) {
		switch (attr) {
			case NAME: return mHasAuiName;
			default: return super.hasAttribute(attr);
		}
	}

	@Override
	public final String getAttribute(final AttributeType attr) {
		switch (attr) {
			case NAME: return mAuiName;
			default: return super.getAttribute(attr);
		}
	}

	@Override
	public void setAttribute(final AttributeType attr, final String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		switch (attr) {
			case NAME:
				mAuiName = value;
				mHasAuiName = true;
				break;

			default:
				break;
		}
		// This call is also reached for NAME, so the base class sees every update.
		super.setAttribute(attr, value);
	}

	public final String getAuiName() { return mAuiName; }

	public final boolean hasAuiName() { return mHasAuiName; }

}
