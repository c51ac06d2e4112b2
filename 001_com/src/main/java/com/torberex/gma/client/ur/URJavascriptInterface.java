/*
 * Exposes the methods the UR page calls on window.gURAPI. WebView invokes them on its own
 * background thread. Each method that acts therefore posts its work to the UI thread and hands it
 * to the matching URApplication on* method. childStart, close, interrupt and showDebugger only
 * log. Queued AUI is released only once the page calls URReady.
 */
package com.torberex.gma.client.ur;

import android.webkit.JavascriptInterface;

import com.torberex.gma.core.android.Log;

public class URJavascriptInterface {
    private final URApplication mURApplication;

    URJavascriptInterface(final URApplication urApplication) {
        mURApplication = urApplication;
    }

    @JavascriptInterface
    public void urMethodsOverriden() {
        Log.v("public void urMethodsOverriden()");
        Log.d("[CLIENT][UR] UR methods overriden");

        // URApplication works on the WebView and its handler state, which belong to the UI thread.
        mURApplication.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mURApplication.onURMethodsOverriden();
            }
        });
    }

    @JavascriptInterface
    public void childStart() {
        Log.v("public void childStart()");
        Log.d("[CLIENT][UR] childStart called");
    }

    @JavascriptInterface
    public void close() {
        Log.v("public void close()");
        Log.d("[CLIENT][UR] close called");
    }

    @JavascriptInterface
    public void interrupt() {
        Log.v("public void interrupt()");
        Log.d("[CLIENT][UR] interrupt called");
    }

    @JavascriptInterface
    public void send(final String data, final String options) {
        Log.v("public void send(data='", data, "', options='", options, "')");
        Log.d("[CLIENT][UR] send called with data='", data, "' and options='", options, "'");

        mURApplication.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mURApplication.onSendData(data, options);
            }
        });
    }

    @JavascriptInterface
    public void nativeCall(final String data) {
        Log.v("public void nativeCall(data='", data, "')");

        mURApplication.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mURApplication.onNativeCall(data);
            }
        });
    }

    @JavascriptInterface
    public void frontcall(final int nodeId) {
        Log.v("public void frontcall(nodeId='", nodeId, "')");

        Log.d("[CLIENT][UR] frontcall called with nodeId='", nodeId);

        mURApplication.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mURApplication.onFrontCall(nodeId);
            }
        });
    }

    @JavascriptInterface
    public void showDebugger(final int data) {
        Log.v("public void showDebugger(data='", data, "')");

        Log.d("[CLIENT][UR] showDebugger called with data='", data, "'");
    }

    @JavascriptInterface
    public void URReady(final String options) {
        Log.v("public void URReady(options='", options, "')");

        Log.d("[CLIENT][UR] URReady called");

        mURApplication.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mURApplication.onURReady(options);
            }
        });
    }
}
