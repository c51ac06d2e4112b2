/*
 * Drains the stored push notifications: each FcmNotification from FCMUtils.getAllPush is
 * serialised with toJson into one JSONArray, the stored set is cleared with removeAllPush, and the
 * array is returned.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.fcm.FCMUtils;
import com.torberex.gma.client.fcm.FcmNotification;
import com.torberex.gma.core.android.Log;

import java.util.LinkedList;

import org.json.JSONArray;

public class GetRemoteNotifications extends AbstractFunctionCall {
    @Override
    public void invoke(Object[] arguments) throws RuntimeException {
        Log.v("public void invoke(args='", arguments, "')");
        // Ignore arguments
        if (arguments.length >= 1) {
            // Any argument count is accepted; extra arguments produce only this debug message.
            Log.d("[CLIENT][CONTROLLER] <sender-id> is deprecated. You don't need to use it anymore. Call getRemoteNotifications without any arguments.");
        }
        final LinkedList<FcmNotification> notifications = FCMUtils.getAllPush(getCurrentActivity());
        JSONArray array = new JSONArray();
        for (FcmNotification notification : notifications) {
            array.put(notification.toJson());
        }
        // Clearing comes after the array is built, so the notifications read here go out in this
        // call's result.
        FCMUtils.removeAllPush(getCurrentActivity());
        returnValues(array);
    }
}
