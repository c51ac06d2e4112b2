/*
 * Builds the reply to a function call as a FunctionCallEvent string with a status code and
 * optional return values. Callers use either setError, which always reports FUNCTION_ERROR with an
 * escaped message, or set, which writes the given status and one FunctionCallReturn block per
 * value. Both append to the same buffer and return this. One call therefore yields one event, and
 * toString returns whatever has been appended so far.
 */
package com.torberex.gma.client.userevents;

import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

public class FunctionCallEvent extends AbstractUserEvent {
	/**
	 * Status codes written into the result field: zero for success, a distinct negative value for
	 * each failure kind.
	 */
	public enum Status {
		SUCCESS(0), 
		UNKNOWN_FUNCTION(-1), 
		UNKNOWN_MODULE(-2), 
		STACK_ERROR(-3), 
		FUNCTION_ERROR(-4),;
			 
		int mCode;
		Status(int code) {
			this.mCode = code;
		}
		
		public int getCode() {
			return mCode;
		}
 	}
	
	private StringBuilder mEvent = new StringBuilder();
 	
	public FunctionCallEvent(INode node) {
		super(node);
		Log.v("public FunctionCallEvent(node='", node, "')");
	}
	

	public FunctionCallEvent setError(String description) {
		Log.v("public FunctionCallEvent setError(message='", description, "')");

		// Shortcut returning FUNCTION_ERROR status code
		// {FunctionCallEvent 0 {{result "-4"} {errorMessage "blah blah blah"}}}
		mEvent.append("{FunctionCallEvent 0 {{result \"");
		mEvent.append(Status.FUNCTION_ERROR.getCode());
		mEvent.append("\"} {errorMessage \"");
		// A null description yields an empty errorMessage.
		if (description != null) {
			mEvent.append(StringHelper.escape(description));
		}
		mEvent.append("\"}}}");
		return this;
	}
	
	public FunctionCallEvent set(Status status, Object[] returnValues) {
		Log.v("public FunctionCallEvent set(status='", status, "', returnValues='", returnValues, "')");

		// Construct result structure like this.
		// {FunctionCallEvent 0
		//		{{result "0"}}
		//		{
		//			{FunctionCallReturn 1
		//				{{isNull "0"}{value "1"}}
		//				{}
		//			}
		//		}
		//	}
		mEvent.append("{FunctionCallEvent 0");
		mEvent.append("{{result \"");
		mEvent.append(status.getCode());
		mEvent.append("\"}}");
		// A null array omits the return block entirely. An empty array writes an empty pair of
		// braces.
		if (returnValues != null) {
			mEvent.append("{");
			for (int i=0; i<returnValues.length; i++) {
				Object returnValue = returnValues[i];
				mEvent.append("{FunctionCallReturn ");
				// Return values are numbered from 1, so the value at index 0 becomes
				// FunctionCallReturn 1.
				mEvent.append(i+1);
				mEvent.append("{");
	
				String isNull = "0";
				String value = "";
				// A null value is flagged with isNull 1 and an empty value. Anything else is
				// written through toString and escaped: for example, Integer 5 gives isNull 0 and
				// value 5.
				if (returnValue == null) {
					isNull = "1";
				} else if (returnValue instanceof Integer) {
					value = returnValue.toString();
				} else {
					value = returnValue.toString();
				}
				mEvent.append("{isNull \"").append(isNull).append("\"}");
				mEvent.append("{value \"");
				mEvent.append(StringHelper.escape(value));
				mEvent.append("\"}");
				mEvent.append("}");
				mEvent.append("{}");
				mEvent.append("}");
			}
			mEvent.append("}");
		}
		mEvent.append("}");
		
		return this;
	}
	
	@Override
	public String toString() {
		return mEvent.toString();
	}
}
