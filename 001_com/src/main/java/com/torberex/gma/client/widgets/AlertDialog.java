/*
 * Wraps the support-library AlertDialog with a fixed theme, setters that take string resource ids,
 * and no way to cancel except through its buttons. It also lets callers move picker wheels by
 * name. interactWithWheel looks for a wheel inside the view returned by getViewGroup, either by
 * its 1-based position among NumberPickers or, for date and time pickers, by field type. It then
 * steps that wheel by one, either by scrolling it 60 sp or by setting a wrapped hour or minute.
 * getViewGroup returns null here, so wheel calls do nothing unless a subclass such as
 * DatePickerDialog overrides it.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.torberex.gma.client.widgets.number_picker.NumberPicker;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

public class AlertDialog extends android.support.v7.app.AlertDialog {

	/**
	 * Distance of one wheel step; changeValueByOne converts it to pixels with the display's scaled
	 * density.
	 */
	private static final int MIN_SCROLL_AMOUNT = 60; // minimum scrolling amount in sp

	/**
	 * String keys that callers pass to interactWithWheel and getButton to name a date or time
	 * field, a button or a scroll direction; any action other than WHEEL_DOWN is treated as up.
	 */
	protected static final String DAY = "DAY";
	protected static final String HOUR = "HOUR";
	protected static final String MIN = "MIN";
	protected static final String MONTH = "MONTH";
	protected static final String YEAR = "YEAR";
	protected static final String NEGATIVE = "BUTTON-NEGATIVE";
	protected static final String NEUTRAL = "BUTTON-NEUTRAL";
	protected static final String POSITIVE = "BUTTON-POSITIVE";
	protected static final String WHEEL_DOWN = "WHEELDOWN";
	protected static final String WHEEL_UP = "WHEELUP";

	/**
	 * Kept so the button setters can resolve string resource ids after construction.
	 */
	private final Context mContext;

	public AlertDialog(final Context context) {
		this(context, null, null, R.style.GeneroMobile_DialogTheme_Alert);

		Log.v("public AlertDialog(context='", context, "')");
	}

	/**
	 * The theme argument is only logged; this overload, like the one-argument one, uses
	 * GeneroMobile_DialogTheme_Alert and passes a null title and message.
	 */
	public AlertDialog(final Context context, final int theme) {
		this(context, null, null, R.style.GeneroMobile_DialogTheme_Alert);

		Log.v("public @SuppressWarnings(theme='", theme, "')");
	}

	public AlertDialog(final Context context, final String title, final String message) {
		this(context, title, message, R.style.GeneroMobile_DialogTheme_Alert);

		Log.v("public AlertDialog(context='", context, "', title='", title, "', message='", message, "')");
	}

	public AlertDialog(final Context context, final int titleId, final int messageId) {
		this(context, context.getResources().getString(titleId), context.getResources().getString(messageId),
				R.style.GeneroMobile_DialogTheme_Alert);

		Log.v("public AlertDialog(context='", context, "', titleId='", titleId, "', messageId='", messageId, "')");
	}

	/**
	 * All other constructors delegate here, so every instance gets the same dialog theme handling,
	 * the non-cancelable setup and the placeholder icon.
	 */
	public AlertDialog(final Context context, final String title, final String message, final int theme) {
		super(context, theme);

		Log.v("public AlertDialog(context='", context, "', title='", title, "', message='", message, "', theme='", theme, "')");

		mContext = context;

		setTitle(title);
		setMessage(message);

		// With both flags set, touches outside the dialog and the back key are ignored, so it
		// closes through its buttons or from code.
		setCanceledOnTouchOutside(false); // prevent elsewhere used to dismiss dialog
		setCancelable(false);    // prevent back button used to dismiss dialog
		setIcon(R.drawable.gma_ic_null);

	}

	/**
	 * Resolves resourceId through the stored context and puts the button in the positive slot,
	 * replacing any button already there; the neutral and negative setters work the same way.
	 */
	public void setPositiveButton(final int resourceId, final DialogInterface.OnClickListener positiveClickListener) {

		Log.v("public void setPositiveButton(resourceId='", resourceId, "', positiveClickListener='", positiveClickListener, "')");

		setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(resourceId), positiveClickListener);
	}

	public void setNeutralButton(final int resourceId, final DialogInterface.OnClickListener neutralClickListener) {

		Log.v("public void setNeutralButton(resourceId='", resourceId, "', neutralClickListener='", neutralClickListener, "')");

		setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getResources().getString(resourceId), neutralClickListener);
	}

	public void setNegativeButton(final int resourceId, final DialogInterface.OnClickListener negativeClickListener) {

		Log.v("public void setNegativeButton(resourceId='", resourceId, "', negativeClickListener='", negativeClickListener, "')");

		setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(resourceId), negativeClickListener);
	}

	/**
	 * View interaction with the wheel in the dialog box
	 *
	 * @param wheelNumber ordinal number of the wheel
	 * @param action      WHEEL_UP or WHEEL_DOWN
	 */
	public void interactWithWheel(final int wheelNumber, final String action) {

		Log.v("public void interactWithWheel(wheelNumber='", wheelNumber, "', action='", action, "')");

		// This is null unless a subclass overrides getViewGroup, and in that case nothing happens.
		final ViewGroup vg = getViewGroup();

		if (vg != null) {
			// When the container is itself a library NumberPicker, wheelNumber is ignored and that
			// picker is changed directly.
			if (vg instanceof NumberPicker) { // the view itself is a single wheel
				((NumberPicker) vg).changeValueByOne(action.equals(WHEEL_DOWN));
			} else { // otherwise look for it according to the number of wheel
				// The framework NumberPicker is searched first, counting wheels from 1 in
				// depth-first order. A wheelNumber of 0, or one past the last wheel, finds
				// nothing, and the library class is tried instead.
				final android.widget.NumberPicker numberPicker = getChildNumberPicker(wheelNumber, vg,
						android.widget.NumberPicker.class);
				if (numberPicker != null) {
					changeValueByOne(numberPicker, action.equals(WHEEL_DOWN));
				} else {
					// fall back to the library number picker
					NumberPicker numberPicker2 = getChildNumberPicker(wheelNumber, vg, NumberPicker.class);
					if (numberPicker2 != null) {
						numberPicker2.changeValueByOne(action.equals(WHEEL_DOWN));
					}
				}
			}
		}
	}

	/**
	 * to change the time-dependent onClick WheelUp / WheelDown
	 *
	 * @param value  the current value
	 * @param minVal minimum value
	 * @param maxVal the maximum value
	 * @return the value, wrapped around when outside minVal..maxVal
	 */
	private int changeIncrementPicker(final int value, final int minVal, final int maxVal) {

		Log.v("private int changeIncrementPicker(value='", value, "', minValue='", minVal, "', maxValue='", maxVal, "')");

		// Wraps only to the opposite bound, not modulo: for hours 0..23, 24 gives 0 and -1 gives
		// 23. This is enough because the caller in this class steps by 1.
		int newValue = value;

		if (value > maxVal) {
			newValue = minVal;
		} else if (value < minVal) {
			newValue = maxVal;
		}
		return newValue;
	}

	private void changePickerValue(final TimePicker picker, final String varType, final String action, int inc) {

		Log.v("private void changePickerValue(picker='", picker, "', type='", varType, "', action='", action, "', inc='", inc, "')");

		// The step is positive by default and WHEEL_DOWN negates it; with inc 1, an hour of 0 goes
		// to -1 and is wrapped to 23.
		if (action.equals(WHEEL_DOWN)) {
			inc = -inc;
		}

		// Types other than HOUR and MIN leave the TimePicker unchanged.
		if (varType.equals(HOUR)) {
			picker.setCurrentHour(changeIncrementPicker(picker.getCurrentHour() + inc, 0, 23));
		} else if (varType.equals(MIN)) {
			picker.setCurrentMinute(changeIncrementPicker(picker.getCurrentMinute() + inc, 0, 59));
		}
	}

	/**
	 * Action on the View clock wheel
	 */
	public void interactWithWheel(final String varType, final String action) {

		Log.v("public void interactWithWheel(wheelType='", varType, "', action='", action, "')");

		final ViewGroup vg = getViewGroup();

		if (vg != null) {
			// A TimePicker is changed by setting its hour or minute directly rather than by
			// scrolling.
			if (vg instanceof TimePicker) {
				changePickerValue((TimePicker) vg, varType, action, 1);
			} else { // otherwise look for the date wheel of the given type

				// Date fields are located by their minimum value; if no picker matches, the call
				// does nothing.
				final android.widget.NumberPicker numberPicker = getDateNumberPicker(varType, vg);
				if (numberPicker != null) {
					changeValueByOne(numberPicker, action.equals(WHEEL_DOWN));
				}
			}
		}
	}

	/*
	 * Finds the date wheel of the given type by its minimum value
	 */
	private android.widget.NumberPicker getDateNumberPicker(final String varType, final ViewGroup viewGroup) {

		// Each date field is identified by its wheel's minimum: 1 for DAY, 0 for MONTH and 1900
		// for YEAR, while an unknown type keeps -1. The first picker in depth-first order with
		// that minimum is returned, so if two wheels share a minimum, the earlier one wins.
		int val = -1;

		if (varType.equals(DAY)) {
			val = 1;
		} else if (varType.equals(MONTH)) {
			val = 0;
		} else if (varType.equals(YEAR)) {
			val = 1900;
		}

		for (final android.widget.NumberPicker v : getDescendantsNumberPicker(viewGroup,
				android.widget.NumberPicker.class, null)) {
			if (v != null && v.getMinValue() == val) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Collects all descendants of the given class
	 */
	private <T> Iterable<T> getDescendantsNumberPicker(final ViewGroup v, final Class<T> match, ArrayList<T> result) {

		// One list is passed down the recursion so every level adds to it; callers pass null to
		// start a new list.
		if (result == null) {
			result = new ArrayList<>();
		}

		for (int index = 0; index < v.getChildCount(); index++) {
			final View child = v.getChildAt(index);

			if (child != null) {
				// A matching view is not searched inside, so pickers nested within a match are not
				// collected; getChildNumberPicker counts the same way.
				if (match.isInstance(child)) {
					result.add(match.cast(child));
				} else {
					if (child instanceof ViewGroup) {
						getDescendantsNumberPicker((ViewGroup) child, match, result);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Looks for the wheelNumber-th picker of the given class among the children
	 */
	private <T> T getChildNumberPicker(final int wheelNumber, final ViewGroup viewGroup, final Class<T> match) {
		// Counts the matching views seen so far at this level, including those inside earlier
		// child groups.
		int number = 0;

		for (int index = 0; index < viewGroup.getChildCount(); index++) {
			final View child = viewGroup.getChildAt(index);

			if (child != null) {
				if (match.isInstance(child)) {
					number++;
					if (wheelNumber == number) {
						return match.cast(child);
					}
				} else {
					if (child instanceof ViewGroup) {
						// The nested search gets the position relative to this subtree. Example:
						// wheelNumber 3 with a first child group holding two pickers, then a
						// direct picker. The nested call asks for 3 and finds nothing, the loop
						// below raises number to 2, and the direct picker becomes number 3 and is
						// returned.
						final T found = getChildNumberPicker(wheelNumber - number, (ViewGroup) child, match);
						if (found != null) {
							return found;
						}
						// The descendants are only counted here, to move number past this
						// subtree's wheels.
						for (final T ignored : getDescendantsNumberPicker((ViewGroup) child, match, null)) {
							number++;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * to change the value of the picker wheel up or down
	 */
	private void changeValueByOne(final android.widget.NumberPicker numberPicker, final boolean decrement) {

		Log.v("private void changeValueByOne(numberPicker='", numberPicker, "', increment='", decrement, "')");

		// convert the scroll amount from sp to pixels
		final int finalScrollAmount =
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
						MIN_SCROLL_AMOUNT, mContext.getResources().getDisplayMetrics());

		numberPicker.scrollBy(0, decrement ? -finalScrollAmount : finalScrollAmount);
	}

	/**
	 * Hook for subclasses to expose the view that holds the wheels; returning null makes both
	 * interactWithWheel methods do nothing.
	 */
	protected ViewGroup getViewGroup() {
		return null;
	}

	/**
	 * An unknown string gives null instead of a button.
	 */
	public Button getButton(final String which) {
		if (which.equals(NEUTRAL)) {
			return getButton(DialogInterface.BUTTON_NEUTRAL);
		} else if (which.equals(POSITIVE)) {
			return getButton(DialogInterface.BUTTON_POSITIVE);
		} else if (which.equals(NEGATIVE)) {
			return getButton(DialogInterface.BUTTON_NEGATIVE);
		}
		return null;
	}
}
