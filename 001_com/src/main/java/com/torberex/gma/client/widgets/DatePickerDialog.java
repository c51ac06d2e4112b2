/*
 * Shows a DatePicker inside the app's AlertDialog with OK, Clear and Cancel buttons, and reports
 * the chosen date or a clear through an OnDateSetListener. The constructor starts the picker at
 * today's date and hides its calendar view when the picker's natural width exceeds the screen.
 * getViewGroup exposes the picker so the inherited wheel methods can step its fields, and a Bundle
 * keeps the picked date across state save and restore. Separate helpers convert between Date,
 * Calendar and ISO or locale strings. These helpers need initFormats to have been called first,
 * since both formats start unset.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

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

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * Bundle keys for the saved date; they have the same text as the inherited wheel-type
	 * constants.
	 */
	private static final String DAY = "DAY";
	private static final String MONTH = "MONTH";
	private static final String YEAR = "YEAR";

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallback;
    /**
     * Both stay null until one of the initFormats overloads runs, and the parse and format helpers
     * depend on them.
     */
    private DateFormat mLocaleFormat;
    private DateFormat mIsoFormat;

	public DatePickerDialog(final Context context, final OnDateSetListener callBack) {
		// The theme value 0 reaches AlertDialog(Context, int), which applies its own fixed dialog
		// theme.
		this(context, 0, callBack); // 0 given theme, in order to go the default theme

		Log.v("public DatePickerDialog(context='", context, "', callBack='", callBack, "')");
	}

	public DatePickerDialog(final Context context, final int theme, final OnDateSetListener callBack) {
		super(context, theme);

		Log.v("public DatePickerDialog(context='", context, "', theme='", theme, "', callBack='", callBack, "')");

		final Calendar c = Calendar.getInstance();
		mCallback = callBack;

		// Clears the placeholder icon set by the parent constructor.
		setIcon(0);
		// OK and Clear go to onClick below. Cancel has no listener, so it only closes the dialog
		// without telling the callback.
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.clear), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);

		mDatePicker = new DatePicker(context);

		mDatePicker.setCalendarViewShown(true);
		mDatePicker.setSpinnersShown(true);
		// Calendar months are 0-based, which is what DatePicker.updateDate expects.
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// This first pass caps the picker at the screen size, so measuredWidth is at most the
		// screen width.
		mDatePicker
				.measure(View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(displaymetrics.heightPixels, View.MeasureSpec.AT_MOST));

		final int measuredWidth = mDatePicker.getMeasuredWidth();

		// some screens do not hold the calendar:
		// measure the unconstrained width and hide the calendar
		// view when it does not fit on the screen.
		mDatePicker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Example: on a 720 px wide screen, a picker that wants 900 px unconstrained measured 720
		// px in the first pass, so the calendar view is hidden and only the spinners remain.
		if (mDatePicker.getMeasuredWidth() > measuredWidth) {
			mDatePicker.setCalendarViewShown(false);
		}

		setView(mDatePicker);
	}

	public void onClick(final DialogInterface dialog, final int which) {

		Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");

		// Other buttons are ignored here.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				tryNotifyTimeSet();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				tryNotifyCleared();
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.v("protected void onStop()");
	}

	/**
	 * Create and return the status of the current view
	 */
	@Override
	public Bundle onSaveInstanceState() {

		Log.v("public Bundle onSaveInstanceState()");

		// Adds the picker's year, 0-based month and day to the dialog state so that
		// onRestoreInstanceState can put them back.
		Bundle state = super.onSaveInstanceState();
		state.putInt(YEAR, mDatePicker.getYear());
		state.putInt(MONTH, mDatePicker.getMonth());
		state.putInt(DAY, mDatePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		Log.v("public void onRestoreInstanceState(savedInstanceState='", savedInstanceState, "')");

		// Expects the keys written by onSaveInstanceState; Bundle.getInt returns 0 for a missing
		// key.
		mDatePicker.updateDate(savedInstanceState.getInt(YEAR), savedInstanceState.getInt(MONTH),
				savedInstanceState.getInt(DAY));
	}

	/**
	 * Sets the shown date without telling the callback; month is 0-based.
	 */
	public void updateTime(final int year, final int month, final int day) {

		Log.v("public void updateTime(year='", year, "', month='", month, "', day='", day, "')");

		mDatePicker.updateDate(year, month, day);
	}

	private void tryNotifyTimeSet() {

		Log.v("private void tryNotifyTimeSet()");

		// Without a callback, OK and Clear only close the dialog.
		if (mCallback != null) {
			// Focus is cleared before the values are read, so an edit still being typed into a
			// spinner field is applied first.
			mDatePicker.clearFocus();
			mCallback.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		}
	}

	private void tryNotifyCleared() {

		Log.v("private void tryNotifyCleared()");

		if (mCallback != null) {
			mDatePicker.clearFocus();
			mCallback.onDateCleared();
		}
	}

    /**
     * Call back interface you must implement to receive
     * the date chosen by the user.
     */
	public interface OnDateSetListener {

		/**
		 * monthOfYear is 0-based, as read from DatePicker.getMonth.
		 */
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);

		/**
		 * Called when the user presses Clear, so the listener can empty the value instead of
		 * setting one.
		 */
		void onDateCleared();
	}

	/**
	 * Parses with the yyyy-MM-dd pattern set by initFormats. A string that fails to parse is
	 * logged as a warning and gives null instead of a Calendar.
	 */
	public Calendar dateIsoStringToCalendar(final String s) {
		Log.v("public Calendar dateIsoStringToCalendar(value='", s, "')");

        Calendar cal = Calendar.getInstance();
		try {
			Date date = mIsoFormat.parse(s);
			date.setSeconds(0);

			cal.setTime(date);
		} catch (ParseException e) {
			Log.w(e.getMessage());
			cal = null;
		}

		return cal;
	}

	/**
	 * Works like dateIsoStringToCalendar but uses the context's short date format, and also
	 * returns null when parsing fails.
	 */
	public Calendar dateLocaleStringToCalendar(final String s) {
		Log.v("public Calendar dateLocaleStringToCalendar(value='", s, "')");

        Calendar cal = Calendar.getInstance();

		try {
			Date date = mLocaleFormat.parse(s);

			cal.setTime(date);

			date.setSeconds(0);

		} catch (ParseException e) {
			Log.w(e.getMessage());
			cal = null;
		}

		return cal;
	}

	public String dateToIsoDateString(final Date date) {
		Log.v("public String dateToIsoDateString(date='", date, "')");

		return mIsoFormat.format(date);
	}

	public String dateToLocaleDateString(final Date date) {
		Log.v("public String dateToLocaleDateString(date='", date, "')");

		return mLocaleFormat.format(date);
	}

	/**
	 * Sets both formats before checking the variable type. It then accepts only DATE, or DATETIME
	 * qualified YEAR to DAY. Any other type goes to application.throwUnsupportedOperationException
	 * with its getDvmName text.
	 */
	public void initFormats(final Application application, final AbstractNode.VariableType varType) {

		Log.v("public void initFormats(application='", application, "', varType='", varType, "')");

		mLocaleFormat = android.text.format.DateFormat.getDateFormat(getContext());
		mIsoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		if (varType.getVarType().equals(AbstractNode.VarType.DATETIME)) {
			if (!varType.getQual1().equals(AbstractNode.PrecisionType.YEAR)
					|| !varType.getQual2().equals(AbstractNode.PrecisionType.DAY)) {
				application.throwUnsupportedOperationException("DATEEDIT varType: "
						+ varType.getDvmName());
			}
		} else if (!varType.getVarType().equals(AbstractNode.VarType.DATE)) {
			application.throwUnsupportedOperationException("DATEEDIT varType: " + varType.getDvmName());
		}
	}

	/**
	 * Sets the same two formats as the other overload, but from the given context and without
	 * checking a variable type.
	 */
	public void initFormats(Context context) {
		Log.v("public void initFormats(context='", context, "')");

        mLocaleFormat = android.text.format.DateFormat.getDateFormat(context);
        mIsoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	/**
	 * Gives the inherited interactWithWheel methods the DatePicker to search, so date wheel steps
	 * work on this dialog.
	 */
	@Override
	protected ViewGroup getViewGroup() {
		return mDatePicker;
	}
}
