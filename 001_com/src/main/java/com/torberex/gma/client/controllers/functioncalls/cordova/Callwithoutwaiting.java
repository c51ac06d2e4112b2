/*
 * Starts a Cordova plugin action but returns its callback identifier at once instead of waiting.
 * Each later plugin result is stored in the current application's Cordova manager under its
 * callback id, and the application is notified so the results can be fetched with the callback
 * data calls.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

import org.apache.cordova.PluginResult;

public class Callwithoutwaiting extends Call {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        initArgs(args);
        // Returned before processCall, so the caller already holds the id that exec uses as
        // callback id, and can match results to it later.
        returnValues(getNamedIdentifier());
        processCall();
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult, String callbackId) {
        Log.v("public void sendPluginResult(pluginResult='",pluginResult,"', callbackId='",callbackId,"')");
        Log.v("Got plugin result: ", pluginResult.getMessage(), " callbackId: ", callbackId);
        Application currentApplication = ((AbstractClientActivity)getCurrentActivity()).getCurrentApplication();
        // Results are stored under the callbackId they belong to, and then the
        // application is notified.
        currentApplication.getCordovaManager().addPluginResult(callbackId, pluginResult);
        currentApplication.notifyProcessEvents();
    }

}
