/*
 * Turns native events into JavaScript run in the UR WebView. call() builds one statement per Type
 * and runs it as a javascript: URL against window.gbcWrapper. URApplication creates it with its
 * WebView and calls it for ready, receive, native action, debug node and front call answers.
 */
package com.torberex.gma.client.ur;

import com.torberex.gma.core.android.Log;

import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

public class URBroadcast {
    private static final String GBC_WRAPPER = "window.gbcWrapper";
    private final URWebView mWebView;

    URBroadcast(final URWebView webView) {
        mWebView = webView;
    }

    public enum Type {
        READY,
        END,
        CLOSE,
        DEBUG_NODE,
        RECEIVE,
        NATIVE_ACTION,
        FUNCTION_CALL,
    }

    /**
     * The data must match the type: JSONObject for READY and NATIVE_ACTION, URFunctionCallAnswer
     * for FUNCTION_CALL, and any value for RECEIVE and DEBUG_NODE. A wrong type fails the cast and
     * comes out as RuntimeException. END has no case and does nothing.
     */
    public void call(final Type type, final Object data) {
        Log.v("public void call(type='", type, "', data='", data, "')");

        Log.d("[CLIENT][UR] Call ", type.name().toLowerCase(Locale.US));

        try {
            switch (type) {
                case READY:
                    final JSONObject readyData = (JSONObject) data;

                    mWebView.loadUrl("javascript:" + GBC_WRAPPER + ".emit(\"ready\", " + readyData.toString() + ");");
                    break;
                case DEBUG_NODE:
                    mWebView.loadUrl("javascript:" + GBC_WRAPPER + ".emit(\"debugNode\", " + data + ");");
                    break;
                case CLOSE:
                    mWebView.loadUrl("javascript:" + GBC_WRAPPER + ".emit(\"close\");");
                    break;
                case RECEIVE:
                    // The AUI text sits inside a double-quoted JS string, so quotes and newlines
                    // are backslash-escaped and cannot end the literal early.
                    mWebView.loadUrl("javascript:" + GBC_WRAPPER + ".emit(\"receive\", \"" + StringEscapeUtils.escapeEcmaScript(String.valueOf(data)) + "\");");
                    break;
                case NATIVE_ACTION:
                    final JSONObject nativeActionData = (JSONObject) data;

                    mWebView.loadUrl("javascript:" + URBroadcast.GBC_WRAPPER + ".emit(\"nativeAction\", " + nativeActionData.toString() + ");");
                    break;
                case FUNCTION_CALL:
                    final URFunctionCallAnswer functionCallAnswerData = (URFunctionCallAnswer) data;

                    // The callback is cleared right after it runs, so each pending front call is
                    // answered at most once.
                    mWebView.loadUrl("javascript:" + GBC_WRAPPER + ".nativePendingFrontCallCallback(" + functionCallAnswerData.toJson() + ");" + GBC_WRAPPER + ".nativePendingFrontCallCallback = undefined;");
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            throw new RuntimeException("Something went wrong when calling " + type + ", to UR wrapper: ", exception);
        }
    }
}
