/*
 * Replacement for the modified Cordova framework (see the README): what plugins see of their
 * host, here the front call. It routes activity results and permission answers to the plugin
 * that waits for them.
 */
package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

public class CordovaInterfaceImpl {
    private final ICordovaFunctionCall functionCall;
    private PluginManager pluginManager;
    private int activityResultRequestCode;
    /** The plugin that waits for an activity result, if any. */
    public CordovaPlugin activityResultCallback;
    /** The plugin that waits for a permission answer, if any. */
    public CordovaPlugin permissionResultCallback;

    public CordovaInterfaceImpl(ICordovaFunctionCall functionCall) {
        this.functionCall = functionCall;
    }

    public void onCordovaInit(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void setActivityResultRequestCode(int requestCode) {
        activityResultRequestCode = requestCode;
    }

    /** Asks the host for permissions on behalf of the plugin. */
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        permissionResultCallback = plugin;
        functionCall.requestPermissions(permissions, requestCode, this);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null || requestCode != activityResultRequestCode) {
            return false;
        }
        activityResultCallback = null;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("cordovaActivityResultRequestCode", activityResultRequestCode);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        CordovaPlugin callback = permissionResultCallback;
        permissionResultCallback = null;
        if (callback != null) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
