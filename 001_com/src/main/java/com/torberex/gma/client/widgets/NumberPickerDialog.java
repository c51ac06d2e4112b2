/*
 * Shows a dialog with one number picker for values from valueMin to valueMax in steps of step. The
 * picker works on integer indices that valueToIndex and indexToValue convert to and from real
 * values, and its Formatter labels each index with its value. Only OK notifies the
 * OnNumberSetListener, passing the converted value; Cancel dismisses without a callback.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torberex.gma.client.widgets.number_picker.NumberPicker;
import com.torberex.gma.core.android.Log;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
  /**
   * Which value index 0 stands for: zero, valueMin or valueMax; chosen once in the constructor and
   * used by both conversions.
   */
  private enum StartingIndex
  {
    ZERO, MIN, MAX
  }

  /**
   * Bundle key for the picker's index, not the converted value.
   */
  private static final String     VALUE     = "INDEX";

  private final OnNumberSetListener mCallback;

  private final NumberPicker      mNumberPicker;
  private StartingIndex           mStartingIndex;
  private int                     mValueMin;
  private int                     mValueMax;
  private int                     mStep;




  public NumberPickerDialog(Context context, OnNumberSetListener callBack, int valueMin, int valueMax, int step)
  {
    this(context, 0, callBack, valueMin, valueMax, step);
    Log.v("public NumberPickerDialog(context='", context, "', callBack='", callBack, "', valueMin='", valueMin, "', valueMax='", valueMax, "', step='", step, "')");
  }

  public NumberPickerDialog(Context context, int theme, OnNumberSetListener callback, int valueMin, int valueMax, int step)
  {
    super(context, theme);
    Log.v("public NumberPickerDialog(context='", context, "', theme='", theme, "', callBack='", callback, "', valueMin='", valueMin, "', valueMax='", valueMax, "', step='", step, "')");
    mCallback = callback;
    setIcon(0);
    setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
    // The negative button has no listener, so cancelling never reaches onClick or the callback.
    setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), (DialogInterface.OnClickListener)null);

    // For example, min -10 and max 25 choose ZERO, min 0 and max 100 choose MAX, and MIN is picked
    // only when max equals 1073741823 and min is not negative.
    mValueMax = valueMax;
    mValueMin = valueMin;
    mStep = step;
    // Index 0 is zero when the range spans it, otherwise the bound the range is anchored to
    if (mValueMin < 0 && mValueMax > 0)
      mStartingIndex = StartingIndex.ZERO;
    else if (mValueMax != 1073741823)
      mStartingIndex = StartingIndex.MAX;
    else
      mStartingIndex = StartingIndex.MIN;

    LinearLayout linearLayout = new LinearLayout(context);

    View lPadding = new View(context);
    View rPadding = new View(context);

    // A 2 dp wide, zero-high padding view on each side shares spare width with the picker by
    // weight, centring it.
    int _2DPdip = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_2DPdip,0);
    params.weight = 1.0f;

    lPadding.setLayoutParams(params);
    rPadding.setLayoutParams(params);



    mNumberPicker = new NumberPicker(context);

    mNumberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    // Make number not to be rounded on wheel
    mNumberPicker.setWrapSelectorWheel(false);
    // Labels show values rather than indices, so the index arithmetic stays hidden from the user.
    mNumberPicker.setFormatter(new NumberPicker.Formatter()
    {
      @Override
      public String format(int index)
      {
        Log.v("public String format(index='", index, "')");
        return Integer.toString(indexToValue(index));
      }
    });

    // Picker bounds are the indices of the real bounds; with min -10, max 25 and step 5 under ZERO
    // they are -2 and 5, and under MAX index 0 is the top, so the min index is negative.
    mNumberPicker.setMaxValue(valueToIndex(valueMax));
    mNumberPicker.setMinValue(valueToIndex(valueMin));

    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    params1.weight = 1.0f;

    mNumberPicker.setLayoutParams(params1);

    linearLayout.addView(lPadding);
    linearLayout.addView(mNumberPicker);
    linearLayout.addView(rPadding);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setHorizontalGravity(Gravity.CENTER);
    linearLayout.setVerticalGravity(Gravity.CENTER);
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setView(linearLayout);
  }



  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
    switch (which)
    {
      case BUTTON_POSITIVE:
        tryNotifyNumberSet();
        break;
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    Log.v("protected void onStop()");
  }

  @Override
  public Bundle onSaveInstanceState()
  {
    Log.v("public Bundle onSaveInstanceState()");
    final Bundle state = super.onSaveInstanceState();
    // Saves the raw index; onRestoreInstanceState puts it back without conversion, and a missing
    // key restores index 0.
    state.putInt(VALUE, mNumberPicker.getValue());
    return state;
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    Log.v("public void onRestoreInstanceState(savedInstanceState='", savedInstanceState, "')");
    mNumberPicker.setValue(savedInstanceState.getInt(VALUE));
  }

  /**
   * Out-of-range numbers are clamped by valueToIndex, and values between steps snap to an index as
   * traced there.
   */
  public void updateNumber(int number)
  {
    Log.v("public void updateNumber(value='", number, "')");
    mNumberPicker.setValue(valueToIndex(number));
  }

  /**
   * Focus is cleared before the picker's index is read and converted to the value passed to the
   * listener.
   */
  private void tryNotifyNumberSet()
  {
    Log.v("private void tryNotifyNumberSet()");
    if (mCallback != null)
    {
        mNumberPicker.clearFocus();
        mCallback.onNumberSet(mNumberPicker, indexToValue(mNumberPicker.getValue()));
    }
  }

  public interface OnNumberSetListener
  {
    void onNumberSet(NumberPicker number, int value);
  }

  /**
   * Unlike IntervalPickerDialog, hands the base dialog the picker itself rather than its enclosing
   * row.
   */
  @Override
  protected ViewGroup getViewGroup()
  {
    return mNumberPicker;
  }

  /**
   * Clamps to mValueMin..mValueMax by recursing once on the bound, then rounds away from the
   * anchor: ZERO floors negatives and ceils positives, MAX floors the distance below max, MIN
   * ceils the distance above min. Example under MAX with max 100 and step 10: 35 gives floor(-6.5)
   * = -7, which indexToValue maps back to 30.
   */
  private int valueToIndex(int value)
  {
    Log.v("private int valueToIndex(value='", value, "')");
    if (value > mValueMax)
      return valueToIndex(mValueMax);
    else if (value < mValueMin)
        return valueToIndex(mValueMin);
    else
      {
        switch (mStartingIndex)
          {
            case ZERO:
              {
                if (value == 0)
                  return 0;
                else
                  {
                    if (value < 0)
                        return (int)Math.floor((double)value / mStep);
                    else
                      return (int)Math.ceil((double)value / mStep);
                  }
              }
            case MAX:
              {
                if (value == mValueMax)
                  return 0;
                else
                  {
                    return (int)Math.floor((double)(value - mValueMax) / mStep);
                  }
              }
            default:
              {
                if (value == mValueMin)
                  return 0;
                else
                  {
                    return (int)Math.ceil((double)(value - mValueMin) / mStep);
                  }
              }
          }
      }
  }

  /**
   * Multiplies the index by the step and offsets it from the anchor, then clamps to the range, so
   * an index past a bound that is off the step grid still yields that bound. Example under MIN
   * with min 5 and step 3: index 2 gives 11.
   */
  private int indexToValue(int index)
  {
    Log.v("private int indexToValue(index='", index, "')");
    int value;

    switch (mStartingIndex)
      {
        case ZERO:
          value = index * mStep;
          break;
        case MAX:
          value = mValueMax + index * mStep;
          break;
        default:
          value = mValueMin + index * mStep;
          break;
      }

    if (value > mValueMax)
      value = mValueMax;
    else if (value < mValueMin)
      value = mValueMin;

    return value;
  }
}
