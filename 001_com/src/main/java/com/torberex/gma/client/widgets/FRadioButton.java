/*
 * Radio button whose click handling works with its parent RadioGroup. It registers itself as the
 * view's click listener, keeps the caller's listener separately, and calls that listener after it
 * has fixed the group's selection. Together with toggle, this lets a group allow several checked
 * buttons or none.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.ViewParent;

import com.torberex.gma.core.android.Log;

public class FRadioButton extends AppCompatRadioButton implements View.OnClickListener {
    private OnClickListener mOnClickListener;

    public FRadioButton(Context context) {
        super(context);
        this.mOnClickListener = null;
        Log.v("public FRadioButton(context='", context, "')");
        super.setOnClickListener(this);
    }

    /**
     * In a group that allows neither multiple selection nor none, clicking a checked button leaves
     * it checked; in every other case the check state flips.
     */
    public void toggle() {
        Log.v("public void toggle()");
        ViewParent parent = this.getParent();
        if (parent instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup)parent;
            if (!radioGroup.isMultiSelectionAllowed() && !radioGroup.isNoSelectionAllowed() && this.isChecked()) {
                return;
            }
        }

        this.setChecked(!this.isChecked());
    }

    /**
     * Stores the caller's listener without replacing this button as the view's real click
     * listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        Log.v("public void setOnClickListener(listener='", listener, "')");
        this.mOnClickListener = listener;
    }

    public void onClick(View v) {
        Log.v("public void onClick(v='", v, "')");
        // By now the click has already toggled the state, so this is the state the user chose;
        // clearing a single-selection group unchecks this button too, which is why the state is
        // reapplied.
        boolean wantChecked = this.isChecked();
        ViewParent parent = this.getParent();
        if (parent instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup)parent;
            if (!radioGroup.isMultiSelectionAllowed()) {
                radioGroup.clearCheck();
            }
        }

        this.setChecked(wantChecked);
        // The caller's listener is only notified if setOnClickListener has been called with one.
        if (this.mOnClickListener != null) {
            this.mOnClickListener.onClick(this);
        }
    }
}
