/*
 * Turns QA mode on in both the ConnectivityService singleton and the current activity's
 * Application after checking that no arguments were passed, then returns 0.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;

/**
 * Starts the client QA mode
 */
public class StartQa extends AbstractFunctionCall {

    public StartQa() {
        // Default constructor
    }

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        Log.d("[CLIENT][CONTROLLER] QA: Start the client QA");

        // Neither flag is cleared here, so repeated calls leave QA enabled.
        ConnectivityService.getInstance().setQAEnabled(true);
        AbstractClientActivity activity = (AbstractClientActivity)getCurrentActivity();
        Application application = activity.getCurrentApplication();
        application.setQAEnabled(true);

        returnValues(0);
    }
}
