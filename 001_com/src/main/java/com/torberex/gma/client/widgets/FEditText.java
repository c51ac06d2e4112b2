/*
 * Editable field built on the auto-complete text view, adding text changes that skip watchers, an
 * underline hidden whenever the field is made non-focusable, non-clickable or disabled, and
 * control over the keyboard's action key. Watchers registered through addTextWatcher are kept in
 * mTextWatchers so setTextWithoutCallingWatchers can detach and reattach them around setText. The
 * underline is hidden by a color filter on the background, tracked by mIsUnderlineHidden so
 * repeated calls change nothing. Editor actions are also forwarded to an optional controller.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.util.Iterator;
import java.util.LinkedList;

public class FEditText extends AppCompatAutoCompleteTextView {
    /**
     * Holds only watchers added through addTextWatcher; ones added directly with
     * addTextChangedListener are not listed and still fire during setTextWithoutCallingWatchers.
     */
    private final LinkedList<TextWatcher> mTextWatchers = new LinkedList<>();
    /**
     * True while the color filter is applied; init assumes a disabled field starts hidden.
     */
    private boolean mIsUnderlineHidden;
    /**
     * When false, onCreateInputConnection rewrites the IME options.
     */
    private boolean mWantReturns = true;
    private AbstractController mAbstractController;

    /**
     * The editTextStyle default attribute gives the field the platform edit-text look rather than
     * the auto-complete default.
     */
    public FEditText(Context context) {
        super(context, null, android.R.attr.editTextStyle);
        Log.v("public FEditText(context='", context, "')");
        this.init();
    }

    public FEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        Log.v("public FEditText(context='", context, "', attrs='", attrs, "')");
        this.init();
    }

    public FEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.v("public FEditText(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyle, "')");
        this.init();
    }

    private void init() {
        Log.v("private void init()");
        // Text size is in pixels, taken directly from Application.TEXT_LINE_HEIGHT.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, Application.TEXT_LINE_HEIGHT);
        this.setPadding(this.getPaddingLeft(), this.getPaddingBottom(), this.getPaddingRight(),
                this.getPaddingBottom());
        this.setIncludeFontPadding(false);
        mIsUnderlineHidden = !this.isEnabled();
    }

    public void addTextWatcher(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        Log.v("public void addTextWatcher(watcher='", watcher, "')");

        // The view registration and the list update happen separately; the lock guards only the
        // list.
        synchronized(this.mTextWatchers) {
            this.mTextWatchers.add(watcher);
        }
    }

    public void removeTextWatcher(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        Log.v("public void removeTextWatcher(watcher='", watcher, "')");

        synchronized(this.mTextWatchers) {
            this.mTextWatchers.remove(watcher);
        }
    }

    public void setTextWithoutCallingWatchers(CharSequence text) {
        Log.v("public void setTextWithoutCallingWatchers(text='", text, "')");

        // The lock is held through detach, setText and reattach, so the list cannot change between
        // the two loops.
        synchronized(this.mTextWatchers) {
            Iterator<TextWatcher> iterator = this.mTextWatchers.iterator();

            while(iterator.hasNext()) {
                TextWatcher watcher = iterator.next();
                super.removeTextChangedListener(watcher);
            }

            super.setText(text);
            iterator = this.mTextWatchers.iterator();

            while(iterator.hasNext()) {
                TextWatcher watcher = iterator.next();
                super.addTextChangedListener(watcher);
            }

        }
    }

    /**
     * Each of these four setters hides the underline when its flag goes false and shows it when
     * true, and the last call wins, so setEnabled(false) followed by setClickable(true) shows the
     * underline again.
     */
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        Log.v("public void setFocusable(focusable='", focusable, "')");
        this.hideUnderline(!focusable);
    }

    public void setFocusableInTouchMode(boolean focusable) {
        super.setFocusableInTouchMode(focusable);
        Log.v("public void setFocusableInTouchMode(focusable='", focusable, "')");
        this.hideUnderline(!focusable);
    }

    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        Log.v("public void setClickable(clickable='", clickable, "')");
        this.hideUnderline(!clickable);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Log.v("public void setEnabled(enabled='", enabled, "')");
        this.hideUnderline(!enabled);
    }

    /**
     * Hiding applies color 0 with SRC_IN, which makes the filtered drawable fully transparent, and
     * showing clears the filter. For a LayerDrawable containing a customisable_color layer, only
     * the original_background layer is changed, so the other layers stay visible.
     * mIsUnderlineHidden makes a call a no-op when the field is already in the requested state.
     */
    private void hideUnderline(boolean hide) {
        Log.v("private void hideUnderline(hide='", hide, "')");
        Drawable background = this.getBackground();
        if (background != null) {
            boolean styledBackground = background instanceof LayerDrawable && ((LayerDrawable)background).findDrawableByLayerId(R.id.customisable_color) != null;
            if (hide) {
                if (!this.mIsUnderlineHidden) {
                    Drawable layer;
                    if (styledBackground) {
                        layer = ((LayerDrawable)background).findDrawableByLayerId(R.id.original_background);
                        if (layer != null) {
                            layer.setColorFilter(0, PorterDuff.Mode.SRC_IN);
                        } else {
                            Log.e("[CLIENT][WIDGET] Cannot change field background to remove edit text underline, style layer background drawable doesn\'t exist");
                        }
                    } else {
                        background.setColorFilter(0, PorterDuff.Mode.SRC_IN);
                    }

                    this.mIsUnderlineHidden = true;
                }
            } else if (this.mIsUnderlineHidden) {
                Drawable layer;
                if (styledBackground) {
                    layer = ((LayerDrawable)background).findDrawableByLayerId(R.id.original_background);
                    if (layer != null) {
                        layer.clearColorFilter();
                    } else {
                        Log.e("[CLIENT][WIDGET] Cannot change field background to remove edit text underline, style layer background drawable doesn\'t exist");
                    }
                } else {
                    background.clearColorFilter();
                }

                this.mIsUnderlineHidden = false;
            }
        } else {
            Log.e("[CLIENT][WIDGET] Cannot change field background to remove edit text underline, background drawable doesn\'t exist");
        }

    }

    public void setWantReturns(boolean wantReturns) {
        Log.v("public void setWantReturns(wantReturns='", wantReturns, "')");
        this.mWantReturns = wantReturns;
    }

    /**
     * With mWantReturns false, the low eight bits of imeOptions are replaced by 6 whenever they
     * share a bit with 6, and the bit of value 1073741824 is cleared, since -1073741825 is its
     * complement. Example: low bits 5 give 5 & 6 = 4, so 5 is XORed out and 6 is set, while low
     * bits 1 give 1 & 6 = 0 and stay 1.
     */
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        Log.v("public InputConnection onCreateInputConnection(editorInfo='", editorInfo, "')");
        InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
        if (!this.mWantReturns) {
            int imeActions = editorInfo.imeOptions & 255;
            if ((imeActions & 6) != 0) {
                editorInfo.imeOptions ^= imeActions;
                editorInfo.imeOptions |= 6;
            }

            if ((editorInfo.imeOptions & 1073741824) != 0) {
                editorInfo.imeOptions &= -1073741825;
            }
        }

        return inputConnection;
    }

    /**
     * Returns the live list rather than a copy; the lock covers only the read of the reference, so
     * a caller's iteration is not guarded by it.
     */
    public LinkedList<TextWatcher> getTextWatchers() {
        synchronized(this.mTextWatchers) {
            return this.mTextWatchers;
        }
    }

    /**
     * Optional; while it is null, editor actions reach only the superclass.
     */
    public void setAbstractController(AbstractController abstractController) {
        Log.v("public void setAbstractController(abstractController='", abstractController, "')");
        this.mAbstractController = abstractController;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The superclass handles the action first, then the same code goes to the controller.
        super.onEditorAction(actionCode);
        Log.v("public void onEditorAction(actionCode='", actionCode, "')");
        if (mAbstractController != null) {
            mAbstractController.sendAcceleratorActionEvent(actionCode);
        }
    }
}
