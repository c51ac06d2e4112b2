/*
 * Converts each insertion into the FEditText to upper or lower case with the default locale,
 * following the Shift set with setShift, and leaves input untouched for NONE. Styled input keeps
 * its spans, which are copied onto the converted text.
 */
package com.torberex.gma.client.widgets;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.torberex.gma.core.android.Log;

import java.util.Locale;

/**
 * This class defines a filter that is added to the FEditText when uppercase or lowercase is explicitly defined in an input.
 * It will put the filtered characters as a string in the required shift.
 */
public class InputFilterShift extends IFInputFilter {
    public InputFilterShift(FEditText fEditText) {
        super(fEditText);
        Log.v("public InputFilterShift(fEditText='", fEditText, "')");
    }

    public InputFilterShift() {
        Log.v("public InputFilterShift()");
    }

    public enum Shift {UP, DOWN, NONE}

    /**
     * Set to NONE by initialize from the superclass constructor; with no initializer here, that
     * value is kept.
     */
    private Shift mShift;

    @Override
    public void initialize() {
        Log.v("public void initialize()");
        mShift = Shift.NONE;
    }

    public void setShift(Shift shift) {
        Log.v("public void setShift(shift='", shift, "')");
        mShift = shift;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Log.v("public CharSequence filter(source='", source, "', start='", start, "', end='", end, "', dest='", dest, "', dstart='", dstart, "', dend='", dend, "')");
        if (mShift == Shift.NONE) {
            return null;
        }

        String lower = null;
        // Deletions and empty insertions have start equal to end and return null, keeping the
        // change as it is.
        if (start < end) {
            char[] src = new char[end - start];
            TextUtils.getChars(source, start, end, src, 0);
            if (mShift == Shift.UP) {
                lower = new String(src).toUpperCase(Locale.getDefault());
            } else if (mShift == Shift.DOWN) {
                lower = new String(src).toLowerCase(Locale.getDefault());
            }

            // Spans from the source range are copied onto the converted text so styling and
            // markers on the typed text survive; plain sources get the String.
            if ((source instanceof Spanned) && (lower != null)) {
                SpannableString sp = new SpannableString(lower);
                TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                return sp;
            }
        }
        return lower;
    }
}
