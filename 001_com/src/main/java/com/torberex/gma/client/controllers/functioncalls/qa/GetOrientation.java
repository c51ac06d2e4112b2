/*
 * Reports the orientation held by the application's orientation manager as one of four names.
 * These cover the ActivityInfo landscape and portrait constants and their reverse forms, and any
 * other value is raised as an error.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.content.pm.ActivityInfo;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class GetOrientation extends AbstractFunctionCall {

    /**
     * Fixed reply strings sent to the caller; they are not derived from the constants' values.
     */
    private static final String PORTRAIT = "PORTRAIT";
    private static final String PORTRAIT_REVERSE = "PORTRAIT_REVERSE";
    private static final String LANDSCAPE = "LANDSCAPE";
    private static final String LANDSCAPE_REVERSE = "LANDSCAPE_REVERSE";

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        // The call takes no parameters, and any argument is reported through
        // throwIllegalArgumentException.
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.ONE, Arg.MORE);
        }

        int ret = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getOrientationManager().getScreenOrientation();

        // For example SCREEN_ORIENTATION_REVERSE_PORTRAIT maps to PORTRAIT_REVERSE. Each case
        // breaks, so exactly one reply is sent.
        switch (ret) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: {
                returnValues(LANDSCAPE);
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: {
                returnValues(PORTRAIT);
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: {
                returnValues(LANDSCAPE_REVERSE);
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: {
                returnValues(PORTRAIT_REVERSE);
                break;
            }
            default: {
                raiseError("Current orientation hasn't a understandable match");
            }
        }
    }
}
