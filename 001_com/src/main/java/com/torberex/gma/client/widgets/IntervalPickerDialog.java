/*
 * Shows an interval editor as a dialog: a centred row of hour, minute and second number pickers
 * separated by colons, with OK, Clear and Cancel buttons. Each button reaches onClick, which
 * dispatches to one of the three OnIntervalSetListener methods after clearing focus from the
 * pickers. The minute and second wheels wrap and carry into the picker to their left, while hours
 * run from -99 to 99 without wrapping. initFormats picks the hour-to-second or hour-to-minute
 * layout, the latter hiding the seconds. Picker values survive recreation through the
 * instance-state bundle.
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
import android.widget.TextView;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.widgets.number_picker.NumberPicker;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class IntervalPickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
  /**
   * Bundle keys under which onSaveInstanceState stores the three picker values and
   * onRestoreInstanceState reads them back.
   */
  private static final String      HOUR          = "HOUR";
  private static final String      MINUTE        = "MINUTE";
  private static final String      SECOND        = "SECOND";

  /**
   * May be null; every notify method then does nothing beyond logging.
   */
  private final OnIntervalSetListener    mCallback;

  private final NumberPicker             mHourPicker;
  private final NumberPicker             mMinutePicker;
  private final NumberPicker             mSecondPicker;
  private final LinearLayout             mLinearLayout;
  private final TextView                 mSecondSeparator;

  /**
   * Set by initFormats: true for an hour-to-minute interval, false for hour-to-second; starts
   * false.
   */
  private boolean mIsHourToMinute;



  public IntervalPickerDialog(Context context, OnIntervalSetListener callBack)
  {
    this(context, 0, callBack);
    Log.v("public IntervalPickerDialog(context='", context, "', callBack='", callBack, "')");
  }

  public IntervalPickerDialog(Context context, int theme, OnIntervalSetListener callback)
  {
    super(context, theme);
    Log.v("public IntervalPickerDialog(context='", context, "', theme='", theme, "', callBack='", callback, "')");
    mLinearLayout = new LinearLayout(context);
    mCallback = callback;
    mIsHourToMinute = false;
    setIcon(0);
    setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
    setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.clear), this);
    setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);


    // The first colon is a local, but the second is kept in a field so initFormats can hide it
    // along with the seconds picker.
    final TextView firstSeparator = new TextView(context);
    mSecondSeparator = new TextView(context);

    View lPadding = new View(context);
    View rPadding = new View(context);

    // Each padding view is 2 dp wide and 0 high; with weight 1 it takes a share of spare row
    // width, keeping the pickers centred.
    int twoDPdip = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources()
            .getDisplayMetrics());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(twoDPdip,0);
    params.weight = 1.0f;

    lPadding.setLayoutParams(params);
    rPadding.setLayoutParams(params);

    firstSeparator.setText(":");
    mSecondSeparator.setText(":");

    // Hours accept negative values down to -99 and up to 99.
    mHourPicker = initNumberPicker(context, -99, 99);


    // Make Hours not to rounded on wheel
    mHourPicker.setWrapSelectorWheel(false);

    // Minutes and seconds keep the wrapping set in initNumberPicker, which the carry logic in its
    // listener relies on.
    mMinutePicker = initNumberPicker(context, 0, 59);
    mSecondPicker = initNumberPicker(context, 0, 59);

    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, context.getResources().getDisplayMetrics());

    // One params object is shared by all three pickers; weight 1 lets them split spare width with
    // the padding views.
    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    params1.weight = 1.0f;

    mHourPicker.setLayoutParams(params1);
    mMinutePicker.setLayoutParams(params1);
    mSecondPicker.setLayoutParams(params1);

    // Child order defines the visual row: padding, hours, colon, minutes, colon, seconds, padding.
    mLinearLayout.addView(lPadding);
    mLinearLayout.addView(mHourPicker);
    mLinearLayout.addView(firstSeparator);
    mLinearLayout.addView(mMinutePicker);
    mLinearLayout.addView(mSecondSeparator);
    mLinearLayout.addView(mSecondPicker);
    mLinearLayout.addView(rPadding);
    mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    mLinearLayout.setHorizontalGravity(Gravity.CENTER);
    mLinearLayout.setVerticalGravity(Gravity.CENTER);
    mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setView(mLinearLayout);
  }



  /**
   * Maps the button id to a listener call: OK reports the current values, Clear the cleared state,
   * Cancel the cancellation; other ids are ignored.
   */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
    switch (which)
    {
      case BUTTON_POSITIVE:
        tryNotifyIntervalSet();
        break;
      case BUTTON_NEUTRAL:
        tryNotifyCleared();
        break;
      case BUTTON_NEGATIVE:
        tryNotifyCancel();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    Log.v("protected void onStop()");
  }



  /**
   * Adds the three current picker values to the dialog's own saved state.
   */
  @Override
  public Bundle onSaveInstanceState()
  {
    Log.v("public Bundle onSaveInstanceState()");
    final Bundle state = super.onSaveInstanceState();
    state.putInt(HOUR, mHourPicker.getValue());
    state.putInt(MINUTE, mMinutePicker.getValue());
    state.putInt(SECOND, mSecondPicker.getValue());
    return state;
  }

  /**
   * Bundle.getInt yields 0 for a missing key, so a bundle lacking these entries resets the pickers
   * to 0.
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    Log.v("public void onRestoreInstanceState(savedInstanceState='", savedInstanceState, "')");
    mHourPicker.setValue(savedInstanceState.getInt(HOUR));
    mMinutePicker.setValue(savedInstanceState.getInt(MINUTE));
    mSecondPicker.setValue(savedInstanceState.getInt(SECOND));
  }

  /**
   * In hour-to-minute mode the seconds picker is only hidden, so its value is still passed;
   * listeners can check isHourToMinute to ignore it.
   */
  private void tryNotifyIntervalSet()
  {
    Log.v("private void tryNotifyIntervalSet()");
    if (mCallback != null)
    {
      mHourPicker.clearFocus();
      mMinutePicker.clearFocus();
      mSecondPicker.clearFocus();
      mCallback.onIntervalSet(mHourPicker,
                              mMinutePicker,
                              mSecondPicker,
                              mHourPicker.getValue(),
                              mMinutePicker.getValue(),
                              mSecondPicker.getValue());
    }
  }

  /**
   * Shared by the clear and cancel paths so no picker keeps focus when the listener is called.
   */
  private void clearFocus()
  {
    Log.v("private void clearFocus()");
    mHourPicker.clearFocus();
    mMinutePicker.clearFocus();
    mSecondPicker.clearFocus();
  }

  private void tryNotifyCleared()
  {
    Log.v("private void tryNotifyCleared()");
    if (mCallback != null)
    {
      clearFocus();
      mCallback.onIntervalCleared();
    }
  }

  private void tryNotifyCancel()
  {
    Log.v("private void tryNotifyCanceled()");
    if (mCallback != null)
    {
      clearFocus();
      mCallback.onIntervalCanceled();
    }
  }

  /**
   * Callback for the dialog's three buttons; onIntervalSet receives both the picker views and
   * their values, hours in -99..99 and minutes and seconds in 0..59.
   */
  public interface OnIntervalSetListener
  {
    void onIntervalSet(NumberPicker hourPicker, NumberPicker minutePicker, NumberPicker secondPicker, int hours, int minutes, int seconds);
    void onIntervalCleared();
    void onIntervalCanceled();
  }


  /**
   * An INTERVAL from HOUR to MINUTE hides the seconds picker and its colon, an INTERVAL from HOUR
   * to SECOND shows them, and any other type or qualifier pair goes to the application's
   * throwUnsupportedOperationException with the getDvmName value, leaving mIsHourToMinute
   * unchanged.
   */
  public void initFormats(Application application, AbstractNode.VariableType varType)
  {

    Log.v("public void initFormats(application='", application, "', varType='", varType, "')");
    if (varType.getVarType().equals(AbstractNode.VarType.INTERVAL) && varType.getQual1().equals(AbstractNode.PrecisionType.HOUR) &&
        varType.getQual2().equals(AbstractNode.PrecisionType.MINUTE))
      {
        //HIDDE SECOND PART
        mSecondPicker.setVisibility(View.GONE);
        mSecondSeparator.setVisibility(View.GONE);
        mIsHourToMinute = true;

      }
    else if (varType.getVarType().equals(AbstractNode.VarType.INTERVAL) && varType.getQual1().equals(AbstractNode.PrecisionType.HOUR) &&
             varType.getQual2().equals(AbstractNode.PrecisionType.SECOND))
      {
        //SHOW SECOND PART
        mSecondPicker.setVisibility(View.VISIBLE);
        mSecondSeparator.setVisibility(View.VISIBLE);
        mIsHourToMinute = false;

      }
    else
      {
        application.throwUnsupportedOperationException("TIMEEDIT varType: " + varType.getDvmName());

      }

  }

  /**
   * Writes the values straight into the pickers; the seconds value is stored even when the seconds
   * picker is hidden.
   */
  public void updateTime(int hs, int m,  int s)
  {
    Log.v("public void updateTime(hour='", hs, "', minute='", m, "', second='", s, "')");
    mHourPicker.setValue(hs);
    mMinutePicker.setValue(m);
    mSecondPicker.setValue(s);
  }

  public boolean isHourToMinute()
  {
    return mIsHourToMinute;
  }


  /**
   * Builds a picker for valueMin to valueMax, starting at 0 and wrapping, and attaches the
   * listener that carries a wrap into the neighbouring picker.
   */
  private NumberPicker initNumberPicker(Context context, int valueMin, int valueMax)
  {
    Log.v("private NumberPicker initNumberPicker(context='", context, "', valueMin='", valueMin, "', valueMax='", valueMax, "')");
    final NumberPicker number = new NumberPicker(context);
    // Keeps focus from passing to the picker's child views.
    number.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    number.setMaxValue(valueMax);
    number.setMinValue(valueMin);
    number.setWrapSelectorWheel(true);
    number.setValue(0);
    number.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
    {

      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal)
      {
        // Seconds carry into minutes and minutes into hours; the hour picker has no neighbour, so
        // its changes are not intercepted.
        NumberPicker nextNumberPicker = null;
        if (picker == mMinutePicker)
          nextNumberPicker = mHourPicker;
        else if (picker == mSecondPicker)
          nextNumberPicker = mMinutePicker;

        if (nextNumberPicker != null)
          {
            // Intercept wheel rolling
            if (oldVal == number.getMaxValue() && newVal == number.getMinValue())
              {
                // Increment
                nextNumberPicker.changeValueByOne(true);
              }
            else if (oldVal == number.getMinValue() && newVal == number.getMaxValue())
              {
                // Decrement
                nextNumberPicker.changeValueByOne(false);
            }
          }
      }
      });
    return number;
  }

  /**
   * Supplies the row holding all three pickers to the base dialog.
   */
  @Override
  protected ViewGroup getViewGroup()
  {
    return mLinearLayout;
  }

}
