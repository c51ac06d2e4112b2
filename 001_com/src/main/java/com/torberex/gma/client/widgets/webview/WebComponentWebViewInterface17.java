/*
 * Re-exposes the parent's two methods under @JavascriptInterface so page script can call them
 * through WebView. Each override only delegates to the parent, so the result routing and the
 * domain name fixed at construction stay unchanged.
 */
package com.torberex.gma.client.widgets.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.core.android.Log;

public class WebComponentWebViewInterface17 extends WebComponentWebViewInterface {
	public WebComponentWebViewInterface17(final Context c, final IValueContainerNode containerNode, final WebComponentNode webComponentNode) {
		super(c, containerNode, webComponentNode);
		Log.v("public WebComponentWebViewInterface17(c='", c, "', containerNode='", containerNode, "', webComponentNode='", webComponentNode, "')");
	}
	
	@Override
	@JavascriptInterface
	public void getReturnValue(final String returnValue) {
		super.getReturnValue(returnValue);
	}
	
	@Override
	@JavascriptInterface
	public String getDomainName() {
		return super.getDomainName();
	}
}
