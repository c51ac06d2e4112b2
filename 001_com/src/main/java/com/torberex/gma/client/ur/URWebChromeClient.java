/*
 * Forwards JavaScript console output from the hosted page to the app log, choosing the log level
 * from the console message level and prefixing each message with its source and line, as in
 * "app.js - 12 - text".
 */
package com.torberex.gma.client.ur;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.torberex.gma.core.android.Log;

/**
 * A set of UI event callbacks.
 */
public class URWebChromeClient extends WebChromeClient {

    URWebChromeClient() {
        Log.d("[CLIENT][UR] Created UR web chrome client");
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.v("public boolean onConsoleMessage(consoleMessage='", consoleMessage, "')");

        String message = consoleMessage.sourceId() + " - " +
                consoleMessage.lineNumber() + " - " +
                consoleMessage.message();

        ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();

        // WARNING maps to warn and ERROR to error; every other level, such as LOG, TIP or DEBUG,
        // is logged at debug level with an INFO tag.
        switch (messageLevel) {
            case WARNING:
                Log.w("[UR] onConsoleMessage", " [WARN] ", message);
                break;
            case ERROR:
                Log.e("[UR] onConsoleMessage", " [ERROR] ", message);
                break;
            default:
                Log.d("[UR] onConsoleMessage", " [INFO] ", message);
                break;
        }
        // Returning true tells the WebView that the message was consumed here.
        return true; // Should indicate result has been handled
    }
}
