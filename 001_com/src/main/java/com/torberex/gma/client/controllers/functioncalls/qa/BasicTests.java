/*
 * Integration-test hook that answers with fixed data. One string argument, matched in lowercase,
 * chooses whether a string holding a newline and a tab comes back as a value or as an error, so a
 * caller can check that control characters survive both reply paths.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import java.util.Locale;

/**
 * Designed to implement simple integration tests.<br>
 * Calling it with an unknown property returns an error message naming that property
 */
public class BasicTests extends AbstractGetAttributeFonctionCall {


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        // A null argument is reported as an error and returns early, before the String cast and
        // toLowerCase below.
        if (args[0] == null) {
            raiseError("No argument given");
            return;
        }

        // Matching lowercases with Locale.US, so "UnescapeContentInValues" hits the first case;
        // the default branch echoes the lowercased name.
        switch (((String) args[0]).toLowerCase(Locale.US)) {
            case "unescapecontentinvalues":
                returnValues("test\nmy\tunescapedstring");
                break;
            case "unescapecontentinerror":
                raiseError("test\nmy\tunescapedstring");
                break;
            default:
                raiseError("Property: " + ((String) args[0]).toLowerCase(Locale.US) + " unknown");
                break;
        }
    }
}
