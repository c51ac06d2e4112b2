/*
 * Returns a JSON array of bundled Cordova plugin names, one per plugin that has a usable name.
 * Arguments are rejected.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import org.json.JSONArray;

public class ListPlugins extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        returnValues(new JSONArray(EmbeddedCordovaPlugins.listNames()));
    }

}
