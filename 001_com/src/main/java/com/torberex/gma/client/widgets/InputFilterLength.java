/*
 * Limits an FEditText's text to mMax characters by trimming each insertion to the room left. It
 * does nothing while disabled or while an enabled TextWatcherPicture is attached to the edit text.
 * Returning null accepts the change, an empty string rejects it, and a shorter subsequence
 * truncates it.
 */
package com.torberex.gma.client.widgets;

import android.text.Spanned;
import android.text.TextWatcher;

import com.torberex.gma.core.android.Log;

import java.util.List;

/**
 * This class defines a filter that is added to the FEditText when the data type has a length.
 * It will limit the size of the filtered characters as a string.
 */
public class InputFilterLength extends IFInputFilter {

    /**
     * Both are set only in initialize, which the superclass constructor runs; adding initializers
     * here would overwrite those values once the superclass constructor returns.
     */
    private boolean mEnabled;
    private int mMax;

    public InputFilterLength(FEditText fEditText) {
        super(fEditText);
        Log.v("public InputFilterLength(fEditText='", fEditText, "')");
    }

    public InputFilterLength() {
        Log.v("public InputFilterLength()");
    }

    @Override
    public void initialize() {
        Log.v("public void initialize()");
        mEnabled = false;
        mMax = 0;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        Log.v("public void setEnabled(enabled='", enabled, "')");
        mEnabled = enabled;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        Log.v("public void setMax(max='", max, "')");
        this.mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Log.v("public CharSequence filter(source='", source, "', start='", start, "', end='", end, "', dest='", dest, "', dstart='", dstart, "', dend='", dend, "')");
        if (!mEnabled) {
            return null;
        }

        if (hasPictureTextWatcher()) {
            return null;
        }

        // Room left is the limit minus the text that survives the edit: max 10, with 8 characters
        // in dest and none replaced, gives 2, so inserting "xyz" keeps "xy".
        int keep = mMax - (dest.length() - (dend - dstart));

        if (keep <= 0) {
            return "";
        }

        if (keep >= end - start) {
            return null;

        }

        keep += start;
        // Cutting right after a high surrogate would split a pair, so the cut moves back one; if
        // nothing remains, the insertion is rejected.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            --keep;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }

    /**
     * While an enabled TextWatcherPicture is attached, the length limit is skipped. Without an
     * FEditText, no watcher is checked.
     */
    private boolean hasPictureTextWatcher() {
        if (getEditText() == null) {
            return false;
        }
        List<TextWatcher> textWatcherArray = getEditText().getTextWatchers();
        boolean picturePresent = false;

        // Stops at the first enabled picture watcher, so one enabled watcher anywhere in the list
        // turns the limit off.
        for (TextWatcher textWatcher : textWatcherArray) {
            if (textWatcher instanceof TextWatcherPicture) {
                picturePresent = ((TextWatcherPicture) textWatcher).isEnabled();
                if (picturePresent) {
                    break;
                }
            }
        }

        return picturePresent;
    }
}
