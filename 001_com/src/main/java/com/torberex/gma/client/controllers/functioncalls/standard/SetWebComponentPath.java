/*
 * Stores the single string argument as the application's web component path and returns true. The
 * value is neither checked nor resolved here; only the application object keeps it.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class SetWebComponentPath extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        final String path = (String) args[0];

        ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().setWebComponentPath(path);

        returnValues(Boolean.TRUE);
    }
}
