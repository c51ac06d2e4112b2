/*
 * Takes one pending plugin result out of the application's Cordova manager and returns its message
 * together with its callback id. Pending data maps callback ids to lists of results. The first
 * entry in the map's iteration order is used, and its first result is removed from the list. When
 * that list becomes empty, the key is removed too.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.CordovaManager;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.PluginResult;

public class Getcallbackdata extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        CordovaManager cordovaManager = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getCordovaManager();
        Map<String, List<PluginResult>> pendingData = cordovaManager.getPendingData();

        Set<Map.Entry<String, List<PluginResult>>> entries = pendingData.entrySet();
        Iterator<Map.Entry<String, List<PluginResult>>> iterator = entries.iterator();

        if (iterator.hasNext()) {
            PluginResult pluginResult = null;

            Map.Entry<String, List<PluginResult>> entry = iterator.next();
            List<PluginResult> pluginResultList = entry.getValue();
            // Removing the result here consumes it, even when it is NO_RESULT and nothing is
            // returned for it.
            pluginResult = pluginResultList.remove(0);

            if (pluginResult != null) {
                if (pluginResultList.size() == 0 ) {
                    // Dropping empty keys keeps the next call from landing on an entry with no
                    // results.
                    pendingData.remove(entry.getKey());
                }

                if (pluginResult.getStatus() != PluginResult.Status.NO_RESULT.ordinal()) {
                    String pluginJSResult;
                    // Message types 1 and 5 are read as plain strings
                    switch (pluginResult.getMessageType()) {
                        case 1:
                        case 5:
                            pluginJSResult = pluginResult.getStrMessage();
                            break;
                        default:
                            pluginJSResult = pluginResult.getMessage();
                            break;
                    }

                    if (pluginResult.getStatus() == PluginResult.Status.OK.ordinal()) {
                        // Returns the message and the callback id it belongs to, so the caller can
                        // tell which call produced it.
                        returnValues(pluginJSResult, entry.getKey());
                    } else {
                        raiseError(pluginJSResult);
                    }
                    return;
                }
            }
        }

        // Reached when nothing is pending or the result taken was NO_RESULT. It returns no values.
        returnValues();
    }

}
