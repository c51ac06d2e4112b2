/*
 * Represents one gICAPI call to a page. At construction, the chosen type and argument are turned
 * into a JavaScript snippet that runs the function, catches any exception, and then reports the
 * error message and return value through gICAPI.CallReturn.
 */
package com.torberex.gma.client.controllers.webcomponent;

import com.torberex.gma.core.android.Log;

class JavascriptGICAPICall {
    final JavascriptGICAPICallType  mJavascriptGICAPICallType;
    final String                    mCall;

    /**
     * With no argument, the function is called with an empty argument list.
     */
    JavascriptGICAPICall(final JavascriptGICAPICallType javascriptGICAPICallType) {
        Log.v("public JavascriptGICAPICall(callType='", javascriptGICAPICallType, "')");

        mJavascriptGICAPICallType   = javascriptGICAPICallType;
        mCall                       = createGIcapiJSString(mJavascriptGICAPICallType.mFunctionCall, "");
    }

    JavascriptGICAPICall(final JavascriptGICAPICallType javascriptGICAPICallType, final String arg) {
        Log.v("public JavascriptGICAPICall(callType='", javascriptGICAPICallType, "', arg='", arg, "')");

        mJavascriptGICAPICallType   = javascriptGICAPICallType;
        mCall                       = createGIcapiJSString(mJavascriptGICAPICallType.mFunctionCall, arg);
    }

    @Override
    public String toString() {
        return "{TYPE=" + mJavascriptGICAPICallType.name()  +
               ", CALL='" + mCall                           +
               "'}";
    }

    /**
     * The arg is inserted without change, so it must already be valid JavaScript. For example,
     * ON_DATA with arg 'x' calls gICAPI.onData('x'), while ON_IC_HOST_READY calls onICHostReady()
     * as a global function. CallReturn runs after both the try and the catch paths.
     */
    private String createGIcapiJSString(final String function, final String arg) {
        Log.v("private String createGIcapiJSString(function='", function, "', arg='", arg, "')");
        return "var __fgl_errmsg__ = undefined; " +
               "var __fgl_return_value__ = undefined; " +
               "try { __fgl_return_value__ = " + (mJavascriptGICAPICallType.mHasGicapi ? "gICAPI." : "") + function + "(" + arg +
               "); } catch(msg) { __fgl_errmsg__ = msg.message; } " +
               AbstractWebComponentController.GICAPI + ".CallReturn(__fgl_errmsg__, __fgl_return_value__);";

    }
}
