/*
 * Bridges calls from web content to a web component controller: each public method wraps its
 * arguments in a Runnable posted with runOnUiThread on the application's activity, so the
 * controller always runs on the UI thread whatever thread the caller used. The class keeps no
 * state besides the node and controller it was built with.
 */
package com.torberex.gma.client.widgets.webview;

import com.torberex.gma.client.controllers.webcomponent.AbstractWebComponentController;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.core.android.Log;

public class GIcapiWebViewInterface {

	private final IValueContainerNode mContainerNode;
	private final AbstractWebComponentController mWebComponentController;
	private final String UNDEFINED = "undefined";
	
	public GIcapiWebViewInterface(final IValueContainerNode containerNode, final AbstractWebComponentController webComponentController) {
		Log.v("public GIcapiWebViewInterface(containerNode='", containerNode, "', webComponentController='", webComponentController, "')");
		mContainerNode = containerNode;
		mWebComponentController = webComponentController;
	}
	
	public void SetData(final String data) {
		Log.v("public void SetData(data='", data, "')");
		mContainerNode.getApplication().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebComponentController.sendData(data);
			}
		});
	}
	
	public void SetFocus() {
		Log.v("public void SetFocus()");
		mContainerNode.getApplication().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebComponentController.sendFocus();
			}
		});
	}
	
	public void Action(final String action) {
		Log.v("public void Action(action='", action, "')");
		mContainerNode.getApplication().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebComponentController.sendAction(action);
			}
		});
	}
	
	public void CallReturn(final String errorMessage, final String returnValue) {
		Log.v("public void CallReturn(errorMessage='", errorMessage, "'), returnValue='", returnValue, "')");
		// An errorMessage equal to "undefined" in any letter case, so also "UNDEFINED" or
		// "Undefined", reaches the controller as null, meaning no error. Any other text, including
		// an empty string, is passed through as an error.
		mContainerNode.getApplication().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//Gather the error message.
				String err = (errorMessage.equalsIgnoreCase(UNDEFINED)) ? null : errorMessage;
				
				//Trigger callback on the controller with the callback(s).
				mWebComponentController.onGICAPICallReturn(err, returnValue);
			}
		});
	}
}
