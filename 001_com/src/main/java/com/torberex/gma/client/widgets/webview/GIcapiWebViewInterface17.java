/*
 * Same bridge as its parent, with each method re-declared under @JavascriptInterface, the
 * annotation WebView requires before page script may call a method of an added JavaScript
 * interface object. Each override first runs the parent's UI-thread dispatch and then logs, so the
 * log line comes once the work is only queued, not done.
 */
package com.torberex.gma.client.widgets.webview;

import android.webkit.JavascriptInterface;

import com.torberex.gma.client.controllers.webcomponent.AbstractWebComponentController;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.core.android.Log;

public class GIcapiWebViewInterface17 extends GIcapiWebViewInterface {

	public GIcapiWebViewInterface17(final IValueContainerNode containerNode, final AbstractWebComponentController webComponentController) {
		super(containerNode, webComponentController);
		
		Log.v("public GIcapiWebViewInterface17(containerNode='", containerNode, "', webComponentController='", webComponentController, "')");
	}
	
	@Override
	@JavascriptInterface
	public void SetData(final String data) {
		super.SetData(data);
		Log.v("public void SetData(data='", data, "')");
	}
	
	@Override
	@JavascriptInterface
	public void SetFocus() {
		super.SetFocus();
		Log.v("public void SetFocus()");
	}
	
	@Override
	@JavascriptInterface
	public void Action(final String action) {
		super.Action(action);
		Log.v("public void Action(action='", action, "')");
	}
	
	@Override
	@JavascriptInterface
	public void CallReturn(final String errorMessage, final String returnValue) {
		super.CallReturn(errorMessage, returnValue);
		Log.v("public void CallReturn(errorMessage='", errorMessage, "'), returnValue='", returnValue, "')");
	}
}
