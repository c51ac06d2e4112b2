/*
 * Replacement for the modified Cordova framework the client was built against (see the README):
 * written from the client's calls. The front call that hosts plugins: it receives their results
 * and asks for their permissions.
 */
package org.apache.cordova;

public interface ICordovaFunctionCall {
    void invoke(Object[] args) throws RuntimeException;

    /** A plugin's result for the call identified by callbackId. */
    void sendPluginResult(PluginResult pluginResult, String callbackId);

    void requestPermissions(String[] permissions, int requestCode, CordovaInterfaceImpl cordova);
}
