/*
 * Edit field drawn with the platform spinnerStyle instead of editTextStyle, otherwise behaving as
 * FEditText.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;

import com.torberex.gma.core.android.Log;

public class FSpinnerEditText extends FEditText {
    public FSpinnerEditText(Context context) {
        super(context, null, android.R.attr.spinnerStyle);
        Log.v("public FSpinnerEditText(context='", context, "')");
    }
}
