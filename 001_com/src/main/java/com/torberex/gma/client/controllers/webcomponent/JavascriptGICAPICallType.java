/*
 * Lists the page functions the host can call, giving each one's JavaScript name and whether it is
 * called on the gICAPI object; only ON_IC_HOST_READY is called as a global function.
 */
package com.torberex.gma.client.controllers.webcomponent;

public enum JavascriptGICAPICallType {
    ON_IC_HOST_READY(   "onICHostReady",        false),
    ON_DATA(            "onData",               true ),
    ON_FLUSH_DATA(      "onFlushData",          true ),
    ON_FOCUS(           "onFocus",              true ),
    ON_STATE_CHANGED(   "onStateChanged",       true ),
    ON_PROPERTY(        "onProperty",           true);

    public final String     mFunctionCall;
    public final boolean    mHasGicapi;

    JavascriptGICAPICallType(final String functionCall, final boolean hasGICAPI) {
        mFunctionCall   = functionCall;
        mHasGicapi      = hasGICAPI;
    }
}
