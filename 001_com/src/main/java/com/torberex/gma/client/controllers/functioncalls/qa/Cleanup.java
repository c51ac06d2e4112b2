/*
 * Takes no arguments, turns QA mode off on the current application and replies with 0.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class Cleanup extends AbstractFunctionCall {


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        // Any argument at all is reported through throwIllegalArgumentException with Arg.NO.
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        Log.d("[CLIENT][CONTROLLER] QA: cleanup");

        ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().setQAEnabled(false);

        returnValues(0);
    }
}
