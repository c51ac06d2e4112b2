/*
 * Replacement for the modified Cordova framework (see the README): where a plugin sends the
 * results of one call; they go to the front call that made it.
 */
package org.apache.cordova;

public class CallbackContext {
    private final String callbackId;
    private final ICordovaFunctionCall functionCall;
    private boolean finished;

    public CallbackContext(String callbackId, ICordovaFunctionCall functionCall) {
        this.callbackId = callbackId;
        this.functionCall = functionCall;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Hands the result on; a result without keepCallback is the call's last. */
    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        functionCall.sendPluginResult(pluginResult, callbackId);
    }
}
