/*
 * Asks the application's orientation manager to switch the screen to the orientation named by the
 * single argument. It replies with 0 only when the manager reports the change through its
 * listener, so the reply comes after invoke has returned.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.OrientationManager;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import java.util.Locale;

public class ChangeOrientation extends AbstractFunctionCall {


    @Override
    public void invoke(final Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        // A null argument becomes an empty string, and the name is lowercased with Locale.US so
        // matching does not depend on the device locale.
        final String orientation = args[0] != null ? ((String)args[0]).toLowerCase(Locale.US) : "";

        ((AbstractClientActivity)getCurrentActivity()).getCurrentApplication().getOrientationManager()
                .changeScreenOrientation(orientation, new OrientationManager.OnOrientationChangedListener() {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        Log.v("public void onOrientationChanged(orientation='", orientation, "')");
                        // The only reply is sent from this callback, so nothing is returned until
                        // the manager calls it.
                        returnValues(0);
                    }
                });
    }
}
