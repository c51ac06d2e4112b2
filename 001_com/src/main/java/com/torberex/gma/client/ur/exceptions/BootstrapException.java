/*
 * Checked exception carrying a message, which it logs at verbose level when it is built.
 */
package com.torberex.gma.client.ur.exceptions;

import com.torberex.gma.core.android.Log;

public class BootstrapException extends Exception {

    public BootstrapException(String message) {
        super(message);
        Log.v("public BootstrapException(message='", message, "')");
    }
}
