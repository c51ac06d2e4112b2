package com.torberex.gma.client.widgets.number_picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A wheel of whole numbers between a minimum and a maximum, negative ones too: a button to step
 * up, the value, a button to step down. At either end it wraps around when told to.
 */
public class NumberPicker extends LinearLayout {

    /** Shows a value as text. */
    public interface Formatter {
        String format(int value);
    }

    /** Hears the value change. */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private final TextView mValueText;
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private boolean mWrapSelectorWheel = true;
    private Formatter mFormatter;
    private OnValueChangeListener mOnValueChangeListener;

    public NumberPicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        Button up = new Button(context);
        up.setText("+");
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValueByOne(true);
            }
        });
        mValueText = new TextView(context);
        mValueText.setGravity(Gravity.CENTER);
        mValueText.setTextSize(24);
        Button down = new Button(context);
        down.setText("-");
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValueByOne(false);
            }
        });
        addView(up);
        addView(mValueText);
        addView(down);
        showValue();
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        mMaxValue = Math.max(mMaxValue, minValue);
        mValue = Math.max(mValue, minValue);
        showValue();
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        mMinValue = Math.min(mMinValue, maxValue);
        mValue = Math.min(mValue, maxValue);
        showValue();
    }

    public int getValue() {
        return mValue;
    }

    /** Sets the value, kept between the minimum and the maximum; the listener is not told. */
    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        showValue();
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        mWrapSelectorWheel = wrapSelectorWheel;
    }

    public boolean getWrapSelectorWheel() {
        return mWrapSelectorWheel;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
        showValue();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    /** The text that shows the value. */
    public String getDisplayedValue() {
        return mValueText.getText().toString();
    }

    /**
     * Steps the value up or down by one, as the user does; past an end it wraps to the other end
     * when wrapping is on, otherwise it stays. The listener hears every change.
     */
    public void changeValueByOne(boolean increment) {
        int oldValue = mValue;
        int newValue = oldValue + (increment ? 1 : -1);
        if (newValue > mMaxValue) {
            newValue = mWrapSelectorWheel ? mMinValue : mMaxValue;
        } else if (newValue < mMinValue) {
            newValue = mWrapSelectorWheel ? mMaxValue : mMinValue;
        }
        if (newValue != oldValue) {
            mValue = newValue;
            showValue();
            if (mOnValueChangeListener != null) {
                mOnValueChangeListener.onValueChange(this, oldValue, newValue);
            }
        }
    }

    private void showValue() {
        mValueText.setText(mFormatter != null ? mFormatter.format(mValue) : Integer.toString(mValue));
    }
}
