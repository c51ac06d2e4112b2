/*
 * Replacement for the modified Cordova framework (see the README): a plugin's answer, a status
 * and a message of some type. getMessage gives the message as JSON text, getStrMessage a string
 * message as it is.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    public enum Status {
        NO_RESULT, OK, ERROR
    }

    public static final int MESSAGE_TYPE_STRING = 1;
    public static final int MESSAGE_TYPE_JSON = 2;
    public static final int MESSAGE_TYPE_NUMBER = 3;
    public static final int MESSAGE_TYPE_BOOLEAN = 4;
    public static final int MESSAGE_TYPE_NULL = 5;
    public static final int MESSAGE_TYPE_ARRAYBUFFER = 6;

    private final int status;
    private final int messageType;
    private final String encodedMessage;
    private final String strMessage;
    private boolean keepCallback;

    private PluginResult(Status status, int messageType, String encodedMessage, String strMessage) {
        this.status = status.ordinal();
        this.messageType = messageType;
        this.encodedMessage = encodedMessage;
        this.strMessage = strMessage;
    }

    public PluginResult(Status status) {
        this(status, MESSAGE_TYPE_NULL, "null", "");
    }

    public PluginResult(Status status, String message) {
        this(status, message == null ? MESSAGE_TYPE_NULL : MESSAGE_TYPE_STRING,
                message == null ? "null" : JSONObject.quote(message), message == null ? "" : message);
    }

    public PluginResult(Status status, int message) {
        this(status, MESSAGE_TYPE_NUMBER, String.valueOf(message), String.valueOf(message));
    }

    public PluginResult(Status status, double message) {
        this(status, MESSAGE_TYPE_NUMBER, String.valueOf(message), String.valueOf(message));
    }

    public PluginResult(Status status, boolean message) {
        this(status, MESSAGE_TYPE_BOOLEAN, String.valueOf(message), String.valueOf(message));
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, MESSAGE_TYPE_JSON, message.toString(), message.toString());
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, MESSAGE_TYPE_JSON, message.toString(), message.toString());
    }

    /** Binary data, as Base64 text. */
    public PluginResult(Status status, byte[] data) {
        this(status, MESSAGE_TYPE_ARRAYBUFFER, JSONObject.quote(android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)),
                android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP));
    }

    /** The status, as the ordinal of Status. */
    public int getStatus() {
        return status;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return encodedMessage;
    }

    public String getStrMessage() {
        return strMessage;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
