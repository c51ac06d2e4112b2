/*
 * Native actions sent to the UR page, each carrying the lowercase name placed in the action's
 * JSON.
 */
package com.torberex.gma.client.ur;

public enum URNativeAction {
    NOTIFICATION_PUSHED("notificationpushed"),
    CORDOVA_CALLBACK("cordovacallback"),
    BACK("back");

    private final String mName;

    URNativeAction(final String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
