/*
 * Sets the current application's QA event delay from a single argument and returns 0.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class SetEventDelay extends AbstractFunctionCall {
    public SetEventDelay() {
        // Default constructor
    }

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }
        // Going through toString accepts both 250 and "250"; a non-integer such as "2.5" throws
        // NumberFormatException out of invoke.
        int delay = Integer.valueOf((args[0].toString()));
        AbstractClientActivity activity = (AbstractClientActivity)getCurrentActivity();
        Application application = activity.getCurrentApplication();

        application.setQADelay(delay);

        Log.d("[CLIENT][CONTROLLER] QA: setEventDelay ", delay);

        returnValues(0);
    }
}
