/*
 * Gathers stored plugin results into one JSON array string. With no argument it uses all results,
 * and with one it uses the results for that identifier. NO_RESULT entries and OK entries with
 * empty messages are skipped. An OK message that parses as a JSON object goes in as an object, and
 * any other message goes in as a plain string.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.CordovaManager;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Getallcallbackdata extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        // Accepts zero or one argument. The optional argument is the callback identifier that
        // selects results.
        if (args.length > 1) {
            throwIllegalArgumentException(Arg.NO, Arg.ONE);
        }

        CordovaManager cordovaManager = ((AbstractClientActivity)getCurrentActivity()).getCurrentApplication().getCordovaManager();
        List<PluginResult> pluginResults;
        if (args.length == 0) {
            pluginResults = cordovaManager.getAllPluginResults();
        } else {
            pluginResults = cordovaManager.getPluginResultsForIdentifier(String.valueOf(args[0]));
        }

        JSONArray pluginJsonResults = new JSONArray();
        if (!pluginResults.isEmpty()) {
            for (PluginResult result : pluginResults) {
                if (result.getStatus() != PluginResult.Status.NO_RESULT.ordinal()) {
                    String pluginJSResult;
                    // Message types 1 and 5 are read as plain strings
                    switch (result.getMessageType()) {
                        case 1:
                        case 5:
                            pluginJSResult = result.getStrMessage();
                            break;
                        default:
                            pluginJSResult = result.getMessage();
                            break;
                    }

                    if (result.getStatus() == PluginResult.Status.OK.ordinal()) {
                        if (!pluginJSResult.isEmpty()) {
                            try {
                                // For example, OK messages "{\"a\":1}" and "done" give
                                // [{"a":1},"done"].
                                JSONObject jsonObject = new JSONObject(pluginJSResult);
                                pluginJsonResults.put(jsonObject);
                                continue;
                            } catch (JSONException e) {
                                pluginJsonResults.put(pluginJSResult);
                            }
                        } else {
                            continue;
                        }
                    } else {
                        // The first result with an error status ends the call with its message,
                        // and anything gathered so far is dropped.
                        raiseError(pluginJSResult);
                        return;
                    }
                }
            }
        }

        returnValues(pluginJsonResults.toString());
    }

}
