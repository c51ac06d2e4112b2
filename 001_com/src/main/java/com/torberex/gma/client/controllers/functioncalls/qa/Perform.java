/*
 * Runs a UI action named by its single argument, then returns no values. OPENDRAWER is the only
 * action, and it opens the drawer layout of the current application's interface.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.view.Gravity;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.core.android.Log;

import java.util.Locale;

public class Perform extends AbstractFunctionCall {

    private enum Actions {
        OPENDRAWER
    }

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        // Upper-casing with Locale.US makes the name case-insensitive, so openDrawer maps to
        // OPENDRAWER. A name that is not in the enum makes valueOf throw IllegalArgumentException.
        final Actions action = Actions.valueOf(String.valueOf(args[0]).toUpperCase(Locale.US));

        switch (action) {

            case OPENDRAWER: {
                final UserInterfaceNode uin = ((AbstractClientActivity)getCurrentActivity()).getCurrentApplication().getUserInterfaceNode();
                // With no interface node or no controller, the drawer is skipped, but returnValues
                // below still runs.
                if (uin != null && uin.getController() != null) {
                    uin.getController().getDrawerLayout().openDrawer(Gravity.START);
                }
            }
            break;

            default: {
            } // no-op
            break;
        }

        returnValues();
    }
}
