/*
 * Answers a query for one device or locale fact, chosen by a single key string, with one string
 * reply. A key that matches no branch, or a branch that finds nothing, replies with the empty
 * starting value. Values come from the activity's window and configuration, the default locale's
 * number and date symbols, Build fields and a boolean resource.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Window;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GetInformation extends AbstractFunctionCall {


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        // Because the key is lowercased here, every branch below matches whatever case the caller
        // used, including the plain equals test for "is24hourformat".
        String key = ((String) args[0]).toLowerCase(Locale.US);
        String return_value = "";
        Log.d("[CLIENT][CONTROLLER] QA: getInformation ", key);

        final Activity activity = getCurrentActivity();
        final Configuration config =  activity.getResources().getConfiguration();

        if(key.equalsIgnoreCase("activewindow")) {
            Window w = activity.getWindow();
            // A null window yields the text NULL; otherwise the window's toString is returned.
            return_value = (w==null)?"NULL":w.toString();
        }
        else if(key.equalsIgnoreCase("decimalseparator")) {
            // DecimalFormatSymbols.getInstance() uses the default locale, not the configuration
            // locale read for the "locale" key.
            char d = DecimalFormatSymbols.getInstance().getDecimalSeparator();
            return_value = String.valueOf(d);
        }
        else if(key.equalsIgnoreCase("thousandseparator")) {
            char d = DecimalFormatSymbols.getInstance().getGroupingSeparator();
            return_value = String.valueOf(d);
        }
        else if(key.equalsIgnoreCase("isemulator")) {
            // True as soon as any one of these tests matches: an exact Build.PRODUCT name or a
            // substring in the fingerprint, manufacturer or model.
            boolean isEmulator =
                "google_sdk".equals( Build.PRODUCT )
                        || "sdk_google_phone_x86".equals( Build.PRODUCT )
                        || "sdk".equals( Build.PRODUCT )
                        || "sdk_x86".equals( Build.PRODUCT )
                        || "vbox86p".equals( Build.PRODUCT )
                        || Build.FINGERPRINT.contains( "generic" )
                        || Build.MANUFACTURER.contains( "Genymotion" )
                        || Build.MODEL.contains( "Emulator" )
                        || Build.MODEL.contains( "Android SDK built for x86" );

            return_value = String.valueOf(isEmulator);
        }
        else if(key.equalsIgnoreCase("istablet")) {
            // Returns whatever value the resource system resolves for isTablet under the current
            // configuration.
            return_value = String.valueOf( getCurrentActivity().getResources().getBoolean(R.bool.isTablet) );
        }
        else if(key.equalsIgnoreCase("locale")) {
            // config.locale may be null, in which case the empty reply stays.
            Locale locale = config.locale;
            if (locale != null) {
                return_value = locale.toString();
            }
        }
        else if(key.equalsIgnoreCase("dateformat")) {
            DateFormat format = android.text.format.DateFormat.getDateFormat(activity);
            // Only a SimpleDateFormat exposes a pattern, so any other DateFormat leaves the reply
            // empty.
            if (format instanceof SimpleDateFormat) {

                String pattern = ((SimpleDateFormat)format).toPattern();

                // Expand the year to yyyy when the pattern doesn't already have it
                if (! pattern.contains("yyyy")) {
                    // Every run of y becomes yyyy, so "M/d/yy" becomes "M/d/yyyy".
                    pattern = pattern.replaceAll("y+", "yyyy");
                }

                return_value = pattern;
            }
        }
        else if (key.equals("is24hourformat")) {
            return_value = String.valueOf(android.text.format.DateFormat.is24HourFormat(activity));
        }
        else if (key.equalsIgnoreCase("amstring")) {
            String[] amPmStrings = new DateFormatSymbols(Locale.getDefault()).getAmPmStrings();
            // getAmPmStrings holds the AM text at index 0 and the PM text at index 1, both for the
            // default locale.
            return_value = amPmStrings[0];
        }
        else if (key.equalsIgnoreCase("pmstring")) {
            String[] amPmStrings = new DateFormatSymbols(Locale.getDefault()).getAmPmStrings();
            return_value = amPmStrings[1];
        }


        returnValues(return_value);
    }
}
