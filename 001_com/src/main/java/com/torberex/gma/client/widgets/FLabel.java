/*
 * Text view used as a label, whose constructors all apply the same gravity through init.
 * noMultiline switches it to a single line that ends in an ellipsis when too long and drops the
 * extra font padding.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torberex.gma.core.android.Log;

public class FLabel extends AppCompatTextView {
    public FLabel(Context context) {
        super(context);
        Log.v("public FLabel(context='", context, "')");
        this.init();
    }

    public FLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.v("public FLabel(context='", context, "', attrs='", attrs, "')");
        this.init();
    }

    public FLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.v("public FLabel(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyle, "')");
        this.init();
    }

    private void init() {
        Log.v("private void init()");
        // Fixed gravity flags, applied on every construction path.
        this.setGravity(8388627);
    }

    public void noMultiline() {
        Log.v("public void noMultiline()");
        this.setSingleLine();
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setIncludeFontPadding(false);
    }
}
