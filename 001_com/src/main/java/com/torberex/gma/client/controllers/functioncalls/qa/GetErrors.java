/*
 * Takes no arguments and replies with the application's QA errors joined into one string.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

public class GetErrors extends AbstractFunctionCall {


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }
        Log.d("[CLIENT][CONTROLLER] QA: getErrors");

        // Get QA errors
        ArrayList<String> errors = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getQAErrors();

        // Format to single string to be returned...
        StringBuilder builder = new StringBuilder();

        // Every entry, the last included, ends with a newline, so ["a","b"] gives "a\nb\n". An
        // empty list yields an empty string.
        for (String error : errors) {
            builder.append(error).append("\n");
        }

        returnValues(builder.toString());
    }
}
