/*
 * Returns the JSON description of one bundled Cordova plugin, found by any of its names. An
 * unknown name or a JSON conversion failure is reported through raiseError.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.cordova.EmbeddedCordovaPlugin;
import com.torberex.gma.core.android.Log;

import org.json.JSONException;

public class GetPluginInfo extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        String featureName = String.valueOf(args[0]);
        // The lookup is case-insensitive and depends on lookForEmbeddedCordovaPlugins having
        // filled the list.
        EmbeddedCordovaPlugin plugin = EmbeddedCordovaPlugins.getCordovaPluginFromName(featureName);
        if (plugin != null) {
            try {
                returnValues(plugin.toJson());
            } catch (JSONException e) {
                raiseError(e.getMessage());
            }
        } else {
            raiseError("No information for plugin '" + featureName + "' bundled");
        }
    }
}
