/*
 * Opens the SMS app with an optional recipient list and message, then reports ok, cancel or failed
 * from the activity result. With recipients, an smsto: SENDTO Intent carries the body in the
 * sms_body extra. Without them, KitKat and later send plain text to the default SMS app, and older
 * versions open an sms: view with the same extra.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class ComposeSms extends AbstractFunctionCall {

    /**
     * Extra key under which the prefilled message body is passed to the SMS app.
     */
    private static final String SMS_BODY = "sms_body";

    @Override
    public void invoke(Object args[]) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        if (args.length != 2) throwIllegalArgumentException(AbstractFunctionCall.Arg.TWO);

        // A null number becomes empty and selects the no-recipient branch; a null message is sent
        // as an empty body.
        String phoneNumber = args[0] != null ? args[0].toString() : "";
        String message = args[1] != null ? args[1].toString() : null;
        // A list like "111,222" is passed as "111;222" in the smsto: URI.
        phoneNumber = phoneNumber.replace(",", ";");
        Intent sendIntent;
        if (phoneNumber.length() > 0) {
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sendIntent.putExtra(SMS_BODY, message != null ? message : "");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sendIntent = buildIntent(message);
            } else {
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra(SMS_BODY, message != null ? message : "");
            }
        }

        startActivityForResult(sendIntent);
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");

        if (resultCode == Activity.RESULT_OK) {
            returnValues("ok");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("[CLIENT][CONTROLLER] Activity canceled");
            returnValues("cancel");
        } else {
            raiseError("Activity doesn't succeeded, code: " + resultCode);
            returnValues("failed");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Intent buildIntent(String message) {
        Log.v("private Intent buildIntent(content='", message, "')");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Need to set the package name
        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getCurrentActivity());
        if (defaultSmsPackageName != null) {
            sendIntent.setPackage(defaultSmsPackageName);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, message != null ? message : "");
        return sendIntent;
    }
}
