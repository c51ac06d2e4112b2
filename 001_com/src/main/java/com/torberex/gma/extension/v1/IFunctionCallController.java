package com.torberex.gma.extension.v1;

import android.app.Activity;
import android.content.Intent;

/**
 * Interface for controlling the function call:
 * <ul>
 *     <li>Returning values to the calling program</li>
 *     <li>Raising an error</li>
 *     <li>Accessing the Android Client Activity</li>
 *     <li>Starting an Activity using the Client activity or a PendingLaunch activity</li>
 * </ul>
 */
public interface IFunctionCallController {
    /**
     * Return values to the calling program
     * @param functionCall the function to return the values to
     * @param args arguments to return
     */
    void returnValues(IFunctionCall functionCall, Object... args);

    /**
     * Raise an error
     * @param functionCall the function raising the error
     * @param ErrorMessage error message to return
     */
    void raiseError(IFunctionCall functionCall, String ErrorMessage);

    /**
     * Access the Android Client Activity
     * @return the current activity
     */
    Activity getCurrentActivity();

    /**
     * Return the {@link IClientHandler}
     *
     * @return the {@link IClientHandler} instance
     */
    IClientHandler               getClientHandler();

    /**
     * Start an Activity using the Client activity or a PendingLaunch activity without expecting a return value
     * @param functionCall the called function
     * @param activity started {@link Intent}
     */
    void startActivity(IFunctionCall functionCall, Intent activity);

    /**
     * Start an Activity using the Client activity or a PendingLaunch activity.
     * The activity result will be associated with the calling function
     *
     * @param functionCall the called function
     * @param activity activity to start
     */
    void startActivityForResult(IFunctionCall functionCall, Intent activity);

    /**
     * Start an Activity using the Client activity or a PendingLaunch activity. The activity result will be associated with the calling function
     * @param functionCall the called function
     * @param activity started {@link Intent}
     * @param requestCode activity result request key
     */
    void startActivityForResult(IFunctionCall functionCall, Intent activity, int requestCode);
}
