/*
 * Turns the exceptions recorded on a connection into popup activities, started from the running
 * ConnectivityService instance. Each overload walks the connection's raised exceptions and starts
 * one activity per exception. HTTP connections get a dedicated popup carrying the base URL, a
 * localized title and a message formatted by the connection itself. Stream connections get a
 * generic message popup with the exception's class name and localized message. When no service
 * instance exists, nothing is shown.
 */
package com.torberex.gma.core.helpers;

import android.content.Intent;

import com.torberex.gma.client.MessagePopupActivity;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.android.HttpConnectionExceptionPopupActivity;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

public class NotificationsHelper {
    public static void onException(HttpDvmConnection httpDvmConnection) {
        Log.v("public void onException(httpDvmConnection='", httpDvmConnection, "')");

        ConnectivityService context = ConnectivityService.getInstance();
        // Without a running service there is no context to start activities from, so the
        // exceptions are dropped without any popup.
        if (context != null) {
            for (Exception exception : httpDvmConnection.getRaisedExceptions()) {
                Intent intent = new Intent(context, HttpConnectionExceptionPopupActivity.class);
                // The context is a service, not an activity, and Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("BASE_URL", httpDvmConnection.getBaseUrl());
                // The title is the http_connection_error resource formatted with the exception's
                // simple class name, for example "SocketTimeoutException".
                intent.putExtra("TITLE", context.getString(R.string.http_connection_error, exception.getClass().getSimpleName()));
                intent.putExtra("MESSAGE", httpDvmConnection.formatException(exception));
                context.startActivity(intent);
            }
        }
    }

    public static void onException(StreamDvmConnection streamDvmConnection) {
        Log.v("public void onException(streamDvmConnection='", streamDvmConnection, "')");

        ConnectivityService context = ConnectivityService.getInstance();
        if (context != null) {
            for (Exception exception : streamDvmConnection.getRaisedExceptions()) {
                Intent intent = new Intent(context, MessagePopupActivity.class);
                intent.putExtra("TITLE", exception.getClass().getSimpleName());
                intent.putExtra("MESSAGE", exception.getLocalizedMessage());
                // The same new-task flag is needed here, because this popup is also started from
                // the service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
