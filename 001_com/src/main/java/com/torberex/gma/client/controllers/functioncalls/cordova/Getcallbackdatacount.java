/*
 * Returns how many plugin results are pending, summed over every callback id in the application's
 * Cordova manager, without removing any. For example, two ids holding 2 and 1 results give 3.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.CordovaManager;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.PluginResult;

public class Getcallbackdatacount extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        CordovaManager cordovaManager = ((AbstractClientActivity)getCurrentActivity()).getCurrentApplication().getCordovaManager();
        Map<String, List<PluginResult>> pendingData = cordovaManager.getPendingData();

        int size = 0;
        Set<Map.Entry<String, List<PluginResult>>> entries = pendingData.entrySet();
        for (Map.Entry<String, List<PluginResult>> entry : entries) {
            size += entry.getValue().size();
        }

        returnValues(size);
    }

}
