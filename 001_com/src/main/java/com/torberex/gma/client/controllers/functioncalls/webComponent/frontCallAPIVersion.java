/*
 * Reports the web component API version, the constant "1.0", as the only return value; the call
 * accepts no arguments and rejects any that are given.
 */
package com.torberex.gma.client.controllers.functioncalls.webComponent;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class frontCallAPIVersion extends AbstractFunctionCall {

    private static final String WEBCOMPONENT_API_VERSION = "1.0";

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        returnValues(WEBCOMPONENT_API_VERSION);
    }

}
