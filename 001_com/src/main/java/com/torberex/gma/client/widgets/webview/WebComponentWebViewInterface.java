/*
 * Gives a web component's page a domain name that stays fixed for each instance, and a way to
 * report the result of a JavaScript call back to the component's controller.
 */
package com.torberex.gma.client.widgets.webview;

import android.content.Context;
import android.util.Base64;

import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.core.android.Log;

import java.util.UUID;

public class WebComponentWebViewInterface {
    final Context mContext;
    final IValueContainerNode mContainerNode;
    final WebComponentNode mWebComponentNode;
    final String mDomainName;

    public WebComponentWebViewInterface(final Context c, final IValueContainerNode containerNode, final WebComponentNode webComponentNode) {
        Log.v("public WebComponentWebViewInterface(c='", c, "', containerNode='", containerNode, "', webComponentNode='", webComponentNode, "')");

        mContext = c;
        mContainerNode = containerNode;
        mWebComponentNode = webComponentNode;

        // The name is the random UUID's text in Base64 without line breaks: the 36-character UUID
        // string gives 36 bytes, which encode to exactly 48 characters with no padding.
        String uuid = UUID.randomUUID().toString();
        mDomainName = Base64.encodeToString(uuid.getBytes(), Base64.NO_WRAP);
    }

    public void getReturnValue(final String returnValue) {
        // On the UI thread the optional result listener gets the value first, then sendNextCall
        // runs whether or not a listener is set.
        mContainerNode.getApplication().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(mWebComponentNode.getController().getJavascriptCallResultListener() != null){
					mWebComponentNode.getController().getJavascriptCallResultListener().onJavascriptCallResult(returnValue);
				} 
				mWebComponentNode.getController().sendNextCall();
            }
        });
    }

    public String getDomainName() {
        return mDomainName;
    }
}
