/*
 * Example of a Cordova plugin that a customer's library adds to the app (listed in
 * res/raw/scaffold_cordova_plugins.json): its action "reverse" answers the text it is given,
 * reversed.
 */
package com.meldazo.extension;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ReversePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if (!action.equals("reverse")) {
            return false;
        }
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new StringBuilder(data.getString(0)).reverse().toString()));
        return true;
    }
}
