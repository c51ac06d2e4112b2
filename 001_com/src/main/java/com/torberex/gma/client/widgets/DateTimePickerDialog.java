/*
 * Lets the user pick a date and a time of day together, then reports the choice through
 * OnDateTimeSetListener or reports a clear request. The constructor inflates a scroll layout
 * holding a DatePicker and a TimePicker, wires OK and Clear to onClick, and gives Cancel no
 * handler; onClick then routes to tryNotifyTimeSet or tryNotifyCleared. Separately, one of the
 * initFormats overloads builds a pair of formats that convert between Date or Calendar values and
 * either a fixed ISO-style string or the device's locale string, so initFormats must run before
 * any of the four conversion methods. Picker state survives recreation through the saved-state
 * Bundle keys.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimePickerDialog extends AlertDialog
implements DialogInterface.OnClickListener {

	/**
	 * Bundle keys under which onSaveInstanceState stores the picker values and
	 * onRestoreInstanceState reads them back, so both sides must use the same keys.
	 */
	private static final String HOUR = "HOUR";
    private static final String MINUTE = "MINUTE";
    private static final String IS_24_HOUR = "IS_24_HOUR";
    private static final String YEAR = "YEAR";
    private static final String MONTH = "MONTH";
    private static final String DAY = "DAY";

    /**
     * Fixed-layout format in Locale.US for stored values; it stays null until initFormats assigns
     * it.
     */
    private DateFormat mIsoFormat;
    /**
     * Display format made of the device date pattern plus a 24- or 12-hour time; it is also null
     * until initFormats runs.
     */
    private DateFormat mLocaleFormat;
	private ScrollView mLayout;

	/**
	 * May be null, in which case OK and Clear notify nobody.
	 */
	private final OnDateTimeSetListener mCallback;
    private final TimePicker mTimePicker;
    private final DatePicker mDatePicker;

    public DateTimePickerDialog(Context context, OnDateTimeSetListener callBack) {

        this(context, 0, callBack);
        Log.v("public DateTimePickerDialog(context='", context, "', callBack='", callBack, "')");
    }

    public DateTimePickerDialog(Context context, int theme, OnDateTimeSetListener callBack) {
        super(context, theme);
        Log.v("public DateTimePickerDialog(context='", context, "', theme='", theme, "', callBack='", callBack,
                "')");
		mLayout = (ScrollView) getLayoutInflater().inflate(R.layout.gma_widget_datetimepicker, null);
        // Gives the date picker today's date; clearing the seconds changes nothing shown, since
        // only year, month and day are read from it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);

        this.mCallback = callBack;
        setIcon(0);
        // OK and Clear both route to onClick on this dialog, while Cancel has a null listener and
        // triggers no callback.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.clear), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);

        mTimePicker = (TimePicker) mLayout.findViewById(R.id.gmaWidgetTimePicker);
        // Follows the device's 12- or 24-hour setting.
        mTimePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
        // The time starts at 00:00 rather than the current time, while the date starts at today.
        setTimePickerHourMinute(0, 0);
        mDatePicker = (DatePicker) mLayout.findViewById(R.id.gmaWidgetDatePicker);
        mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        setView(mLayout);
    }

    /**
     * TimePicker.getHour exists only from API 23, so older releases use getCurrentHour, whose
     * Integer result is unboxed here.
     */
    public int getTimePickerHour() {
        if (Build.VERSION.SDK_INT >= 23) {
            return mTimePicker.getHour();
        } else {
            return this.mTimePicker.getCurrentHour();
        }
    }

    public int getTimePickerMinute() {
        if (Build.VERSION.SDK_INT >= 23) {
            return mTimePicker.getMinute();
        } else {
            return this.mTimePicker.getCurrentMinute();
        }
    }

    /**
     * Hour is 0–23 whatever the 12/24-hour display; it uses the same API-level split as the
     * getters.
     */
    public void setTimePickerHourMinute(int hour, int minute) {
        Log.v("public void setTimePickerHourMinute(hour='", hour, "', minute='", minute, "')");
        if (Build.VERSION.SDK_INT >= 23) {
            mTimePicker.setHour(hour);
            mTimePicker.setMinute(minute);
        } else {
            this.mTimePicker.setCurrentHour(hour);
            this.mTimePicker.setCurrentMinute(minute);
        }
    }

    public void onClick(DialogInterface dialog, int which) {
        Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
        // Only neutral (Clear) and positive (OK) are handled, so any other button value, including
        // Cancel, falls through with no callback.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL: {
                this.tryNotifyCleared();
                break;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                tryNotifyTimeSet();
                break;
            }
        }
    }

    protected void onStop() {
        super.onStop();
        Log.v("protected void onStop()");
    }

    /**
     * Month is the DatePicker's zero-based month, so restoring it through updateDate round-trips
     * unchanged.
     */
    public Bundle onSaveInstanceState() {
        Log.v("public Bundle onSaveInstanceState()");
        Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, this.getTimePickerHour());
        state.putInt(MINUTE, this.getTimePickerMinute());
        state.putBoolean(IS_24_HOUR, this.mTimePicker.is24HourView());
        state.putInt(YEAR, this.mDatePicker.getYear());
        state.putInt(MONTH, this.mDatePicker.getMonth());
        state.putInt(DAY, this.mDatePicker.getDayOfMonth());
        return state;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v("public void onRestoreInstanceState(savedInstanceState='", savedInstanceState, "')");
        // Display mode is restored before hour and minute are applied; a missing key reads as 0 or
        // false under Bundle's defaults.
        this.mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        this.setTimePickerHourMinute(savedInstanceState.getInt(HOUR), savedInstanceState.getInt(MINUTE));
        this.mDatePicker.updateDate(savedInstanceState.getInt(YEAR),
                savedInstanceState.getInt(MONTH),
                savedInstanceState.getInt(DAY));
    }

    /**
     * Month is zero-based as DatePicker expects, e.g. 0 for January, and hour is 0–23.
     */
    public void updateTime(int year, int month, int day, int hour, int minute) {
        Log.v("public void updateTime(year='", year, "', month='", month, "', day='", day, "', hourOfDay='", hour, "', minuteOfHour='", minute, "')");
        this.setTimePickerHourMinute(hour, minute);
        this.mDatePicker.updateDate(year, month, day);
    }

    private void tryNotifyTimeSet() {
        Log.v("private void tryNotifyTimeSet()");
        if (this.mCallback != null) {
            // Clearing focus first makes each picker commit a value still being typed into its
            // field, so the values read next match what is shown.
            mTimePicker.clearFocus();
            mDatePicker.clearFocus();
            this.mCallback.onDateTimeSet(mDatePicker, mTimePicker, this.mDatePicker.getYear(),
                    this.mDatePicker.getMonth(), this.mDatePicker.getDayOfMonth(),
                    this.getTimePickerHour(), this.getTimePickerMinute());
        }
    }

    private void tryNotifyCleared() {
        Log.v("private void tryNotifyCleared()");
        if (this.mCallback != null) {
            // Only the date picker loses focus here, and no picker value is read.
            this.mDatePicker.clearFocus();
            this.mCallback.onDateTimeCleared();
        }
    }

    /**
     * Parses value with the ISO format and returns a Calendar with seconds forced to 0, or null
     * when the text does not parse. With the seconds pattern, a time part of 10:30:45 comes back
     * as 10:30:00. Milliseconds are not cleared, so the fraction format keeps them.
     */
    public Calendar dateTimeIsoStringToCalendar(String value) {
        Log.v("public Calendar dateTimeIsoStringToCalendar(value='", value, "')");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        try {
            Date date = mIsoFormat.parse(value);
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(date);
            c.set(Calendar.SECOND, 0);
            cal.setTime(c.getTime());
        } catch (ParseException e) {
            Log.w(e.getMessage());
            cal = null;
        }
        return cal;
    }

    /**
     * Same contract as the ISO variant but reads the locale display format and returns null on a
     * parse failure. The time zone is reset to the current default on every call.
     */
    public Calendar dateTimeLocaleStringToCalendar(String value) {
        Log.v("public Calendar dateTimeLocaleStringToCalendar(value='", value, "')");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        try {
            mLocaleFormat.setTimeZone(TimeZone.getDefault());
            // setTime replaces the whole value, so the seconds cleared above must be cleared again
            // after it.
            cal.setTime(mLocaleFormat.parse(value));
            cal.set(Calendar.SECOND, 0);
            return cal;
        } catch (ParseException e) {
            Log.w(e.getMessage());
            return null;
        }
    }

    /**
     * Formats with the ISO pattern chosen by initFormats; dateToLocaleDateString does the same
     * with the display pattern.
     */
    public String dateToIsoDateString(Date date) {
        Log.v("public String dateToIsoDateString(date='", date, "')");
        return mIsoFormat.format(date);
    }

    public String dateToLocaleDateString(Date date) {
        Log.v("public String dateToLocaleDateString(date='", date, "')");
        return mLocaleFormat.format(date);
    }

    /**
     * Chooses the format pair from the variable type. Only DATETIME spanning YEAR to SECOND, YEAR
     * to MINUTE, or YEAR to FRACTION with integer precision 3 or -1 is handled. The display format
     * appends the time to the device's short date pattern and switches from HH to hh with an am/pm
     * marker when the device is not on 24-hour time.
     */
    public void initFormats(Application application, AbstractNode.VariableType varType) {
        Log.v("public void initFormats(application='", application, "', varType='", varType, "')");
        // Cast so the device date pattern can be read with toPattern.
        SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(this.getContext()));
        if (varType.getVarType().equals(AbstractNode.VarType.DATETIME) && varType.getQual1().equals(
                AbstractNode.PrecisionType.YEAR) && varType.getQual2().equals(AbstractNode.PrecisionType.SECOND)) {
            mLocaleFormat = new SimpleDateFormat(df.toPattern() + " HH:mm:ss", Locale.getDefault());
            // Locale.US keeps the stored layout independent of the device locale.
            mIsoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            if (!android.text.format.DateFormat.is24HourFormat(this.getContext())) {
            	mLocaleFormat = new SimpleDateFormat(df.toPattern() + " hh:mm:ss aa", Locale.getDefault());
            }
        }else if (varType.getVarType().equals(AbstractNode.VarType.DATETIME) && varType.getQual1().equals(
                AbstractNode.PrecisionType.YEAR) && varType.getQual2().equals(AbstractNode.PrecisionType.MINUTE)) {
            mLocaleFormat = new SimpleDateFormat(df.toPattern() + " HH:mm", Locale.getDefault());
            mIsoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            if (!android.text.format.DateFormat.is24HourFormat(this.getContext())) {
                mLocaleFormat = new SimpleDateFormat(df.toPattern() + " hh:mm aa", Locale.getDefault());
            }
        } else if (varType.getVarType().equals(AbstractNode.VarType.DATETIME) && varType.getQual1().equals(
                AbstractNode.PrecisionType.YEAR) && varType.getQual2().equals(AbstractNode.PrecisionType.FRACTION) && (varType.getIntegerPrecision() == 3 || varType.getIntegerPrecision() == -1)) {
            mLocaleFormat = new SimpleDateFormat(df.toPattern() + " HH:mm:ss", Locale.getDefault());
            // The stored value carries milliseconds, while the display shows whole seconds only.
            mIsoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            if (!android.text.format.DateFormat.is24HourFormat(this.getContext())) {
                mLocaleFormat = new SimpleDateFormat(df.toPattern() + " hh:mm:ss aa", Locale.getDefault());
            }
        } else {
            // No format is assigned on this path, so the conversion methods keep whatever formats
            // were set before.
            application.throwUnsupportedOperationException("DATETIMEEDIT varType: " + varType.getDvmName());
        }
    }

    /**
     * Sets the same formats as the YEAR-to-SECOND case above, with no variable type to check.
     */
    public void initFormats(Context context) {
        Log.v("public void initFormats(context='", context, "')");
        SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
        mLocaleFormat = new SimpleDateFormat(df.toPattern() + " HH:mm:ss", Locale.getDefault());
        mIsoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            mLocaleFormat = new SimpleDateFormat(df.toPattern() + " hh:mm:ss aa", Locale.getDefault());
        }
    }
    /**
     * Root of the inflated layout, which is also the dialog's content view.
     */
    protected ScrollView getViewGroup() {
        return mLayout;
    }
    /**
     * Month is zero-based as read from DatePicker and hourOfDay is 0–23; onDateTimeCleared carries
     * no value.
     */
    public static interface OnDateTimeSetListener {
        abstract void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hourOfDay, int minute);

        abstract void onDateTimeCleared();
    }
}
