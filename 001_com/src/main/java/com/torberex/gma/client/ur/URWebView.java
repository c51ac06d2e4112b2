/*
 * A WebView subclass that turns on file access whichever constructor builds it, and logs each
 * loadUrl call before passing the URL unchanged to WebView. It gives the UR runtime a view that
 * can reach file URLs.
 */
package com.torberex.gma.client.ur;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torberex.gma.core.android.Log;

/**
 * A WebView which is used to run the UR runtime
 */
public class URWebView extends WebView {
    public URWebView(Context context) {
        super(context);
        Log.v("public URWebView(context='", context, "')");

        // Set in each of the three constructors, so the setting holds whether the view is created
        // in code or inflated from a layout.
        this.getSettings().setAllowFileAccess(true);
    }

    public URWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.v("public URWebView(context='", context, "', attrs='", attrs, "')");

        this.getSettings().setAllowFileAccess(true);
    }

    public URWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.v("public URWebView(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyleAttr, "')");

        this.getSettings().setAllowFileAccess(true);
    }


    @Override
    public void loadUrl(String url) {
        Log.v("public void loadUrl(url='", url, "')");
        Log.d("[CLIENT][UR] WebView - loadUrl '", url, "'");

        // When URWebViewClient runs on this view, the javascript: command that injects the native
        // bridge also passes through here and is logged.
        super.loadUrl(url);
    }
}
