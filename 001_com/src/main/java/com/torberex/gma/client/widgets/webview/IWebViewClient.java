/*
 * Declares three WebView client callbacks, for request interception, page finished and SSL errors,
 * with the same signatures as WebViewClient's methods.
 */
package com.torberex.gma.client.widgets.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface IWebViewClient {
	WebResourceResponse shouldInterceptRequest(WebView view, String url);
	void onPageFinished(WebView view, String url);
	void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
	}
