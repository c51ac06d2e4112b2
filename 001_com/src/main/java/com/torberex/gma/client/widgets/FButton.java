/*
 * Adds no behaviour to LinearLayout: each of its four constructors passes its arguments to the
 * matching LinearLayout constructor and logs them. The four-argument form relies on the platform
 * constructor that exists from API 21.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torberex.gma.core.android.Log;

public class FButton extends LinearLayout {
    public FButton(Context context) {
        super(context);
        Log.v("public FButton(context='", context, "')");
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.v("public FButton(context='", context, "', attrs='", attrs, "')");
    }

    public FButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.v("public FButton(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyle, "')");
    }

    public FButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        Log.v("public FButton(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyle, "', defStyleRes='", defStyleRes, "')");
    }
}
