/*
 * Check box that remembers its change listener, so setCheckedWithoutListener can change the state
 * without firing it. That method detaches the listener, sets the state, then puts the remembered
 * listener back.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import com.torberex.gma.core.android.Log;

public class FCheckBox extends AppCompatCheckBox {
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public FCheckBox(Context context) {
        super(context);
        Log.v("public FCheckBox(context='", context, "')");
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        Log.v("public void setOnCheckedChangeListener(listener='", listener, "')");
        this.mOnCheckedChangeListener = listener;
    }

    /**
     * If the last listener set was null, none is reattached, so the box stays without a listener
     * as before.
     */
    public void setCheckedWithoutListener(boolean checked) {
        super.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
        Log.v("public void setCheckedWithoutListener(checked='", checked, "')");
        setChecked(checked);
        if (this.mOnCheckedChangeListener != null) {
            super.setOnCheckedChangeListener(this.mOnCheckedChangeListener);
        }

    }
}
