/*
 * Holds the attributes of one function-call parameter node: a name, data type, tag, value and an
 * integer null marker. Each setAttribute call stores the value, raises a matching has-flag and
 * then passes the same pair on to the parent class. Generic attribute access and the typed getters
 * read the same fields.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class FunctionCallParameterNode extends AbstractNode {

	/**
	 * These are the five attribute keys this node handles itself. getAttributeTypes hands out this
	 * one shared array, so a caller that writes into it changes it for every instance.
	 */
	private static final AttributeType[] mAttributeTypes = {
		AttributeType.DATA_TYPE,
		AttributeType.IS_NULL,
		AttributeType.NAME,
		AttributeType.TAG,
		AttributeType.VALUE
	};

	private String mAuiDataType = "";
	/**
	 * Stored as an int and turned back into text with Integer.toString, so getAttribute(IS_NULL)
	 * yields "0" even before any value has been set.
	 */
	private int mAuiIsNull = 0;
	private String mAuiName = "";
	private String mAuiTag = "";
	private String mAuiValue = "";

	/**
	 * Each has-flag starts false and only setAttribute sets it, always to true. It records whether
	 * the attribute was ever received, not whether its value differs from the default.
	 */
	private boolean mHasAuiDataType = false;
	private boolean mHasAuiIsNull = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiValue = false;

	public FunctionCallParameterNode(Application app, int idRef, AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public FunctionCallParameterNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType() {
		return NodeType.FUNCTION_CALL_PARAMETER;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(AttributeType attr) {
		switch (attr) {
			case DATA_TYPE: return mHasAuiDataType;
			case IS_NULL: return mHasAuiIsNull;
			case NAME: return mHasAuiName;
			case TAG: return mHasAuiTag;
			case VALUE: return mHasAuiValue;
			default: return super.hasAttribute(attr);
		}
	}

	@Override
	public final String getAttribute(AttributeType attr) {
		switch (attr) {
			case DATA_TYPE: return mAuiDataType;
			case IS_NULL: return Integer.toString(mAuiIsNull);
			case NAME: return mAuiName;
			case TAG: return mAuiTag;
			case VALUE: return mAuiValue;
			default: return super.getAttribute(attr);
		}
	}

	@Override
	public void setAttribute(AttributeType attr, String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		switch (attr) {
			case DATA_TYPE: mAuiDataType = value; mHasAuiDataType = true; break;
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value. The
			// flag then stays false and the call to the parent class is skipped.
			case IS_NULL: mAuiIsNull = Integer.parseInt(value); mHasAuiIsNull = true; break;
			case NAME: mAuiName = value; mHasAuiName = true; break;
			case TAG: mAuiTag = value; mHasAuiTag = true; break;
			case VALUE: mAuiValue = value; mHasAuiValue = true; break;
			default: break;
		}
		// Runs for every key, including the ones handled above, so the parent class also sees each
		// update.
		super.setAttribute(attr, value);
	}

	public final String getAuiDataType() {
		return mAuiDataType;
	}

	public final int getAuiIsNull() {
		return mAuiIsNull;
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

	public final boolean hasAuiDataType() {
		return mHasAuiDataType;
	}

	public final boolean hasAuiIsNull() {
		return mHasAuiIsNull;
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
