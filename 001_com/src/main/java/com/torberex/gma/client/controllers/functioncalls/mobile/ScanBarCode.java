/*
 * Launches an external barcode scanner through its SCAN intent action and, in onActivityResult,
 * returns the scanned text and its format, a cancel marker, or an error.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class ScanBarCode extends AbstractFunctionCall {
    private static final String INTENT_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    /**
     * Same values as Android's Activity.RESULT_CANCELED and Activity.RESULT_OK.
     */
    private static final int RESULT_CANCELED = 0;
    private static final int RESULT_OK = -1;

    @Override
    public void invoke(Object[] arguments) throws RuntimeException {
        Log.v("public void invoke(args='", arguments, "')");
        if (arguments.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        try {
            Intent intent = new Intent(INTENT_ACTION);
            startActivityForResult(intent);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no installed app handles the SCAN action.
            raiseError("Zxing Barcode Scanner application isn't installed. Please install it from the PlayStore");
        }
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");
        if (resultCode == RESULT_OK) {
            returnValues(data.getStringExtra(SCAN_RESULT), data.getStringExtra(SCAN_RESULT_FORMAT));
        } else if (resultCode == RESULT_CANCELED) {
            // A cancel returns null text and "canceled" in the format slot rather than an error;
            // any other code, for example 1, raises "Error with barcode scanner, code: 1".
            returnValues(null, "canceled");
        } else {
            raiseError("Error with barcode scanner, code: " + resultCode);
        }
    }
}
