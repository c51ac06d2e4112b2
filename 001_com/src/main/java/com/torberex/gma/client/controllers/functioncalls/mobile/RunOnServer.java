/*
 * Runs a URL on a new HTTP DVM connection and reports how it ended. invoke takes the URL and an
 * optional timeout in seconds, refuses to run when the current connection is itself an
 * HttpDvmConnection, and builds the new connection with a close listener. It links the current
 * connection as parent when that is a StreamDvmConnection, then starts the new one. The result
 * comes later from the listener's onConnectionClosed.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.net.MalformedURLException;
import java.net.URL;

public class RunOnServer extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] arguments) throws RuntimeException {
        Log.v("public void invoke(args='", arguments, "')");
        if (arguments.length == 0 || arguments.length > 2) {
            throwIllegalArgumentException(Arg.ONE, Arg.TWO);
        }
        if (((AbstractClientActivity) this.getCurrentActivity()).getDvmConnection() instanceof HttpDvmConnection) {
            raiseError("runonserver isn't allowed from distant apps");
            return;
        }
        final String url = arguments[0].toString();
        // Default 5000 ms; a second argument is read as whole seconds, for example "30" gives
        // 30000. A non-integer throws NumberFormatException, which this method does not catch, and
        // since the product is an int, values above 2147483 seconds wrap.
        int timeout = 5000; // default value
        if (arguments.length == 2) {
            timeout = Integer.parseInt(arguments[1].toString()) * 1000;
        }
        try {
            AbstractDvmConnection.OnConnectionStateChanged listener = new AbstractDvmConnection.OnConnectionStateChanged() {
                @Override
                public void onConnectionClosed(AbstractDvmConnection httpDvmConnection) {
                    Log.v("public void onConnectionClosed(httpDvmConnection='", httpDvmConnection, "')");
                    if (httpDvmConnection instanceof HttpDvmConnection) {
                        // A closed HttpDvmConnection reports back only when its app id is 0; for
                        // any other id this listener returns nothing.
                        if (((HttpDvmConnection) httpDvmConnection).getAppId() == 0) {
                            // Exceptions raised during the run take precedence over success, and
                            // their formatted text becomes the error.
                            if (httpDvmConnection.raisedExceptions()) {
                                raiseError(httpDvmConnection.getFormattedRaisedExceptions());
                            } else {
                                returnValues("ok");
                            }
                        }
                    } else {
                        raiseError("Started another dvm connection instead of http");
                    }
                }
            };

            AbstractDvmConnection.Builder httpDvmConnectionBuilder = new HttpDvmConnection.Builder(ConnectivityService.getInstance(), new URL(url)).
                    setTimeout(timeout).
                    setOnConnectionStateChanged(listener);

            // link the current dvm connection as parent of the http one
            AbstractDvmConnection parentDvmConnection = ((AbstractClientActivity) this.getCurrentActivity()).getDvmConnection();

            // This is used only if the last connection is a stream
            if (parentDvmConnection instanceof StreamDvmConnection) {
                httpDvmConnectionBuilder.setParentDvmConnection(parentDvmConnection);
            }
            // Every builder setting has to come before start, which launches the connection.
            httpDvmConnectionBuilder.start();

        } catch (MalformedURLException e) {
            // new URL throws while the builder is being made, so a malformed URL is reported
            // before any connection starts.
            raiseError(e.getMessage());
        }
    }
}
