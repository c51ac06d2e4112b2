/*
 * Replacement for the modified Cordova framework (see the README): runs the plugins of one front
 * call. exec hands an action to the plugin of the named service with a CallbackContext whose
 * results reach the front call; the activity's life is passed on to every plugin.
 */
package org.apache.cordova;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private final ICordovaFunctionCall functionCall;
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();

    public PluginManager(ICordovaFunctionCall functionCall, CordovaInterfaceImpl cordova, List<PluginEntry> entries) {
        this.functionCall = functionCall;
        for (PluginEntry entry : entries) {
            entry.plugin.cordova = cordova;
            plugins.put(entry.service, entry.plugin);
        }
        cordova.onCordovaInit(this);
    }

    public CordovaPlugin getPlugin(String service) {
        return plugins.get(service);
    }

    /**
     * Runs the action; an unknown service or action, bad arguments or a failing plugin answer the
     * call with an error.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, functionCall);
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "No such plugin: " + service));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Invalid action: " + action));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "JSON error: " + e.getMessage()));
        } catch (RuntimeException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, String.valueOf(e)));
        }
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onResume(multitasking);
        }
    }

    public void onStart() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onStart();
        }
    }

    public void onStop() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    /** The first non-null answer of a plugin to the message, or null. */
    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : plugins.values()) {
            Object answer = plugin.onMessage(id, data);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }
}
