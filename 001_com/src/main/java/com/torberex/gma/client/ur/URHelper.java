package com.torberex.gma.client.ur;

import android.content.Context;

import com.torberex.gma.core.helpers.ActivityHelper;

/**
 * What the web client needs to know of the device.
 */
final class URHelper {

    private URHelper() {
    }

    /** The device's language as a language tag, e.g. "en-US". */
    static String getFormattedLocale(Context context) {
        return ActivityHelper.getLocaleWithCountry(context).replace('_', '-');
    }
}
