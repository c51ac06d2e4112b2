/*
 * Models a function-call node that stores six attributes with has-flags and passes unknown
 * attributes on to AbstractNode. Adding the node creates a FunctionCallController. Its callback
 * turns a returned result or a raised error into a FunctionCallEvent for this node and fires it.
 * Adding the node also tells the application to wait for the call's return, and removing it turns
 * that wait off again.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.FunctionCallController;
import com.torberex.gma.client.userevents.FunctionCallEvent;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.IFunctionCall;

public final class FunctionCallNode extends AbstractNode {
	/**
	 * Only these six attributes are handled here. The array is shared by all instances and
	 * returned uncopied by getAttributeTypes.
	 */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] { AttributeType.IS_SYSTEM,
			AttributeType.MODULE_NAME, AttributeType.NAME, AttributeType.PARAM_COUNT, AttributeType.RETURN_COUNT,
			AttributeType.TAG };
	/**
	 * Package-visible, unlike the attribute fields. It is null until onAdded runs, so
	 * getController returns null before that.
	 */
	FunctionCallController mController;

	private boolean mAuiIsSystem = false;
	private String mAuiModuleName = "";
	private String mAuiName = "";
	private int mAuiParamCount = 0;
	private int mAuiReturnCount = 0;
	private String mAuiTag = "";

	/**
	 * Set only by setAttribute, so hasAttribute can tell a received value from its default.
	 */
	private boolean mHasAuiIsSystem = false;
	private boolean mHasAuiModuleName = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiParamCount = false;
	private boolean mHasAuiReturnCount = false;
	private boolean mHasAuiTag = false;

	public FunctionCallNode(Application app, int idRef, AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public FunctionCallNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType() {
		return NodeType.FUNCTION_CALL;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(AttributeType attr) {
		switch(attr) {
			case IS_SYSTEM: return mHasAuiIsSystem;
			case MODULE_NAME: return mHasAuiModuleName;
			case NAME: return mHasAuiName;
			case PARAM_COUNT: return mHasAuiParamCount;
			case RETURN_COUNT: return mHasAuiReturnCount;
			case TAG: return mHasAuiTag;
		}

		return super.hasAttribute(attr);
	}

	@Override
	public final String getAttribute(AttributeType attr) {
		switch(attr) {
			// IS_SYSTEM is returned as "1" or "0", and the two counts as decimal text.
			case IS_SYSTEM: return mAuiIsSystem ? "1" : "0";
			case MODULE_NAME: return mAuiModuleName;
			case NAME: return mAuiName;
			case PARAM_COUNT: return Integer.toString(mAuiParamCount);
			case RETURN_COUNT: return Integer.toString(mAuiReturnCount);
			case TAG: return mAuiTag;
		}

		return super.getAttribute(attr);
	}

	@Override
	public void setAttribute(AttributeType attr, String val) {
		Log.v("public void setAttribute(attr='", attr, "', value='", val, "')");
		switch(attr) {
			case IS_SYSTEM:
				// Any nonzero number means true. Non-numeric text makes Integer.parseInt throw
				// before the flag is set.
				mAuiIsSystem = Integer.parseInt(val) != 0;
				mHasAuiIsSystem = true;
				break;

			case MODULE_NAME:
				mAuiModuleName = val;
				mHasAuiModuleName = true;
				break;

			case NAME:
				mAuiName = val;
				mHasAuiName = true;
				break;

			case PARAM_COUNT:
				mAuiParamCount = Integer.parseInt(val);
				mHasAuiParamCount = true;
				break;

			case RETURN_COUNT:
				mAuiReturnCount = Integer.parseInt(val);
				mHasAuiReturnCount = true;
				break;

			case TAG:
				mAuiTag = val;
				mHasAuiTag = true;
				break;
		}

		// Called for every attribute, whether handled above or not.
		super.setAttribute(attr, val);
	}

	public final boolean isAuiIsSystem() {
		return mAuiIsSystem;
	}

	public final String getAuiModuleName() {
		return mAuiModuleName;
	}

	public final String getAuiName() {
		return mAuiName;
	}

	public final int getAuiParamCount() {
		return mAuiParamCount;
	}

	public final int getAuiReturnCount() {
		return mAuiReturnCount;
	}

	public final String getAuiTag() {
		return mAuiTag;
	}

	public final boolean hasAuiIsSystem() {
		return mHasAuiIsSystem;
	}

	public final boolean hasAuiModuleName() {
		return mHasAuiModuleName;
	}

	public final boolean hasAuiName() {
		return mHasAuiName;
	}

	public final boolean hasAuiParamCount() {
		return mHasAuiParamCount;
	}

	public final boolean hasAuiReturnCount() {
		return mHasAuiReturnCount;
	}

	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}

	@Override
	public final void onAdded() {
		Log.v("public void onAdded()");
		// Each callback builds a fresh FunctionCallEvent for this node and fires it. The event
		// carries either the status and return values or the error message.
		mController = new FunctionCallController(this, new FunctionCallController.Callback() {
			@Override
			public void onReturnValue(IFunctionCall functionCall, FunctionCallEvent.Status status, Object... values) {
				Log.v("public void onReturnValue(functionCall='", functionCall, "', status='", status, "', values='", values, "')");
				final FunctionCallEvent event = new FunctionCallEvent(FunctionCallNode.this);
				event.set(status, values);
				event.fire();
			}

			@Override
			public void onRaiseError(IFunctionCall functionCall, String message) {
				Log.v("public void onRaiseError(functionCall='", functionCall, "', message='", message, "')");
				final FunctionCallEvent event = new FunctionCallEvent(FunctionCallNode.this);
				event.setError(message);
				event.fire();
			}
		});

		// Raised only once the controller exists. onRemoved sets it back to false, so the wait
		// spans the time from adding to removing this node.
		getApplication().setWaitForFunctionCallReturn(true);
	}

	@Override
	public final void onRemoved() {
		Log.v("public void onRemoved()");
		getApplication().setWaitForFunctionCallReturn(false);
	}

	@Override
	public AbstractController getController() {
		return mController;
	}
}
