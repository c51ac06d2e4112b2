/*
 * Dialog wrapping a TimePicker whose OK, Clear and Cancel buttons all go through onClick to the
 * matching OnTimeSetListener callback. The picker starts at 00:00, follows the device's 12- or
 * 24-hour setting, and keeps its hour, minute and clock mode across a save and restore of instance
 * state. The dialog also converts between time strings and Calendar or Date values using two
 * formats: a fixed US-locale one for stored values and a device-locale one for display. One of the
 * initFormats overloads must run before any conversion method, because the formats are only
 * created there.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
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
import java.util.Locale;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
	/**
	 * Each button press reaches at most one of these methods, and none is called when the dialog
	 * was built without a listener.
	 */
	public interface OnTimeSetListener
	{
		void onTimeSet(TimePicker timePicker, int hourOfDay, int minute);
		void onTimeCanceled();
		void onTimeCleared();
	}

	private static final String IS_24_HOUR = "IS_24_HOUR";
	private static final String HOUR = "HOUR";
	private static final String MINUTE = "MINUTE";
	private final OnTimeSetListener mCallback;
	private final TimePicker mTimePicker;
	/**
	 * The fixed-locale format handles values exchanged as strings and the device-locale format
	 * handles text shown to the user; both stay null until initFormats runs.
	 */
	private DateFormat mIsoFormat;
	private DateFormat mLocaleFormat;

	public TimePickerDialog(Context context, OnTimeSetListener callBack)
	{
		this(context, 0, callBack);
		Log.v("public TimePickerDialog(context='", context, "', callBack='", callBack, "')");
	}

	public TimePickerDialog(Context context, int theme, OnTimeSetListener callBack)
	{
		super(context, theme);
		Log.v("public TimePickerDialog(context='", context, "', theme='", theme, "', callBack='", callBack, "')");
		final Calendar c = Calendar.getInstance();

		c.set(Calendar.SECOND, 0);
		mCallback = callBack;
		setIcon(0);

		// All three buttons use this dialog as their listener, so onClick tells them apart by the
		// which value.
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.clear), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);

		// The picker is built in code and starts at midnight rather than the current time;
		// updateTime sets a real value.
		mTimePicker = new TimePicker(context);
		mTimePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
		mTimePicker.setCurrentHour(0);
		mTimePicker.setCurrentMinute(0);
		setView(mTimePicker);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
		// Any which value other than the three buttons is ignored.
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				tryNotifyTimeSet();
				break;

			case DialogInterface.BUTTON_NEUTRAL:
				tryNotifyCleared();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				tryNotifyCancel();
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
		Bundle state = super.onSaveInstanceState();
		state.putInt(HOUR, mTimePicker.getCurrentHour());
		state.putInt(MINUTE, mTimePicker.getCurrentMinute());
		state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Log.v("public void onRestoreInstanceState(savedInstanceState='", savedInstanceState, "')");
		// Reads back the three keys written by onSaveInstanceState.
		mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
		mTimePicker.setCurrentHour(savedInstanceState.getInt(HOUR));
		mTimePicker.setCurrentMinute(savedInstanceState.getInt(MINUTE));
	}

	public void updateTime(int hourOfDay, int minuteOfHour)
	{
		Log.v("public void updateTime(hourOfDay='", hourOfDay, "', minuteOfHour='", minuteOfHour, "')");
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minuteOfHour);
	}

	private void tryNotifyTimeSet()
	{
		Log.v("private void tryNotifyTimeSet()");

		if (mCallback != null)
		{
			// Clearing focus first lets the picker commit a value still being typed into one of
			// its fields before that value is read.
			mTimePicker.clearFocus();
			mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		}
	}

	private void tryNotifyCleared()
	{
		Log.v("private void tryNotifyCleared()");
		if (mCallback != null)
		{
			mTimePicker.clearFocus();
			mCallback.onTimeCleared();
		}
	}

	private void tryNotifyCancel()
	{
		Log.v("private void tryNotifyCancel()");
		if (mCallback != null)
		{
			mTimePicker.clearFocus();
			mCallback.onTimeCanceled();
		}
	}

	@Override
	protected ViewGroup getViewGroup()
	{
		return mTimePicker;
	}

	/**
	 * Parses a stored time such as "14:30" with seconds forced to zero. Because setTime replaces
	 * the whole instant, the date part is the one SimpleDateFormat fills in for a time-only
	 * pattern, not today. Returns null instead of throwing when the text does not match the
	 * format.
	 */
	public Calendar timeIsoStringToCalendar(String value)
	{
		Log.v("public Calendar timeIsoStringToCalendar(value='", value, "')");
		Calendar data = Calendar.getInstance();

		data.set(Calendar.SECOND, 0);

		try
		{
			Date date = mIsoFormat.parse(value);
			date.setSeconds(0);
			data.setTime(date);
		}
		catch (ParseException e)
		{
			Log.w(e.getMessage());
			data = null;
		}

		return data;
	}

	/**
	 * Works like the ISO variant but parses display text, so in 12-hour mode it expects a marker,
	 * as in "02:30 PM".
	 */
	public Calendar timeLocaleStringToCalendar(String value)
	{
		Log.v("public Calendar timeLocaleStringToCalendar(value='", value,"')");
		Calendar data = Calendar.getInstance();

		data.set(Calendar.SECOND, 0);

		try
		{
			Date date = mLocaleFormat.parse(value);
			date.setSeconds(0);
			data.setTime(date);
		}
		catch (ParseException e)
		{
			Log.w(e.getMessage());
			data = null;
		}
		return data;
	}

	/**
	 * Uses the fixed US-locale pattern, so stored strings have the same digits and layout on every
	 * device.
	 */
	public String dateToIsoDateString(Date date)
	{
		Log.v("public String dateToIsoDateString(date='", date, "')");
		return mIsoFormat.format(date);
	}

	public String dateToLocaleDateString(Date date)
	{
		Log.v("public String dateToLocaleDateString(date='", date, "')");
		return mLocaleFormat.format(date);
	}

	/**
	 * Only a DATETIME running from HOUR to MINUTE gets a pattern without seconds; any other type
	 * includes them. When the device is not set to 24-hour time, the display pattern switches to a
	 * 12-hour clock with an AM/PM marker, so 14:30 shows as "02:30 PM" in an English locale.
	 */
	public void initFormats(Application application, AbstractNode.VariableType varType)
	{
		Log.v("public void initFormats(application='", application, "', varType='", varType, "')");
		if (varType.getVarType().equals(AbstractNode.VarType.DATETIME) && varType.getQual1().equals(AbstractNode.PrecisionType.HOUR) && varType.getQual2().equals(AbstractNode.PrecisionType.MINUTE))
		{
			this.mIsoFormat = new SimpleDateFormat("HH:mm", Locale.US);
			this.mLocaleFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

			if (!android.text.format.DateFormat.is24HourFormat(getContext()))
			{
				this.mLocaleFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
			}

		}
		else
		{
			this.mIsoFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			this.mLocaleFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

			if (!android.text.format.DateFormat.is24HourFormat(getContext()))
			{
				this.mLocaleFormat = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
			}
		}
	}

	/**
	 * Always uses patterns with seconds, for callers that have no variable type.
	 */
	public void initFormats(Context context)
	{
		Log.v("public void initFormats(context='", context, "')");
		this.mIsoFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		this.mLocaleFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

		if (!android.text.format.DateFormat.is24HourFormat(context))
		{
			this.mLocaleFormat = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
		}
	}
}
