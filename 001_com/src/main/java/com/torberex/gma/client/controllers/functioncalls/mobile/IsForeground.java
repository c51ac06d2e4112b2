/*
 * Reports whether the current client activity is in the foreground as the string "1" or "0"; it
 * takes no arguments, and the current activity must be an AbstractClientActivity for the cast to
 * succeed.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class IsForeground extends AbstractFunctionCall {
    @Override
    public void invoke(Object[] arguments) throws RuntimeException {
        Log.v("public void invoke(args='", arguments, "')");
        if (arguments.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        final AbstractClientActivity clientActivity = (AbstractClientActivity) getCurrentActivity();
        returnValues(clientActivity.isForeground() ? "1" : "0");
    }
}
