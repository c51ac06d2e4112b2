/*
 * Drives a single-line text field that shows a time of day or an interval and can only be changed
 * through a picker dialog opened by a click. Model values arrive through onSetAttribute and
 * updateValueFromVM, which turn ISO time text into locale display text. Picker results come back
 * through updateValueFromTimePicker or updateValueFromIntervalPicker, which send the new value and
 * then write the display text. The time picker is built in the constructor, while the interval
 * picker exists only after VAR_TYPE reports an interval. A non-null mIntervalPickerDialog switches
 * click handling, value parsing, button lookup, dialog lookup and state saving to interval mode.
 * Cancelling a picker sets mIgnoreTimeSet, so the next show rebuilds the dialog before reusing it.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.TimePicker;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.FontPitch;
import com.torberex.gma.client.model.AbstractNode.Shift;
import com.torberex.gma.client.model.AbstractNode.StylePseudoSelector;
import com.torberex.gma.client.model.AbstractNode.TextJustify;
import com.torberex.gma.client.model.AbstractNode.VarType;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.TimeEditNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StyleHelper.From;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.styles.StylesManager.Status;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.FSpinnerEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.IntervalPickerDialog;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.client.widgets.TimePickerDialog;
import com.torberex.gma.client.widgets.number_picker.NumberPicker;
import com.torberex.gma.core.android.Log;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as a dialog container so the picker that is open can be reported by getDialog, and its
 * buttons can be found by getView(input, id).
 */
public final class TimeEditController extends AbstractFocusableController implements IDialogContainer, IDecorationController {

	/**
	 * Supplies display attributes such as shift, max length, justify, placeholder, comment and
	 * font pitch.
	 */
	private final TimeEditNode mTimeEditNode;
	/**
	 * Supplies editability, var type, title text, hidden state and the cursor positions compared
	 * in addCursorsChangeIfModified.
	 */
	private final IValueContainerNode mContainerNode;
	/**
	 * Holds the value string that is read by VALUE handling and getNodeValue.
	 */
	private final IValueNode mValueNode;
	/**
	 * Replaced by initPickerDialog whenever a picker is reused after a cancel, so it cannot be
	 * final.
	 */
	private TimePickerDialog mTimePickerDialog;
	/**
	 * Stays null until VAR_TYPE reports an interval; from then on every mode check in this class
	 * tests this field.
	 */
	private IntervalPickerDialog mIntervalPickerDialog;
	private final InputFilterLength mInputFilterLength;
	private final TextWatcherShift mTextWatcherShift;
	/**
	 * Set by cancelValue and cleared by the next showTimePicker or showIntervalPicker, which
	 * rebuilds its dialog first.
	 */
	private boolean mIgnoreTimeSet = false;

	private static final String TIMEPICKER = "TIMEPICKER";
	private static final String INTERVALPICKER = "INTERVALPICKER";

	private final FSpinnerEditText mTimeEdit;
	/**
	 * Turns true on the first VAR_TYPE attribute, so a rebuilt time picker gets the var-type
	 * formats again in showTimePicker.
	 */
	private boolean mVarType = false;

	public TimeEditController(final TimeEditNode timeEditNode, final IValueContainerNode containerNode, final IValueNode valueNode) {
		super(timeEditNode);
		Log.v("public TimeEditController(timeEditNode='", timeEditNode, "', valueContainerNode='", containerNode, "', valueNode='",
				valueNode, "')");

		this.mTimeEditNode = timeEditNode;
		this.mContainerNode = containerNode;
		this.mValueNode = valueNode;
		this.mTimeEdit = new FSpinnerEditText(getActivity());
		// Typing is blocked in several ways (hidden cursor, null input type, no key listener), so
		// the text only changes through the pickers or the model.
		this.mTimeEdit.setCursorVisible(false);
		this.mTimeEdit.setFocusable(false);
		// Not focusable by key navigation but focusable on touch, so a tap can give focus;
		// showTimePicker and showIntervalPicker refuse to open without focus.
		this.mTimeEdit.setFocusableInTouchMode(true);
		this.mTimeEdit.setInputType(InputType.TYPE_NULL);
		this.mTimeEdit.setKeyListener(null);
		this.mTimeEdit.setEllipsize(TextUtils.TruncateAt.END);
		this.mTimeEdit.setLines(1);
		// Starts disabled; the ACTIVE and DIALOG_TYPE attributes enable it according to
		// isEditable.
		this.mTimeEdit.setEnabled(false);
		this.mTimeEdit.setAbstractController(this);

		// Attribute Font Pitch
		final AbstractNode parentConfiguredNode = this.mTimeEditNode.getFirstParentWithAttributeSet(AttributeType.FONT_PITCH);
		// The typeface changes only when some ancestor sets FONT_PITCH; FIXED gives monospace and
		// any other pitch gives the default typeface.
		if (parentConfiguredNode != null) {
			final FontPitch fontPitch = AbstractNode.FontPitch.fromDvmName(parentConfiguredNode.getAttribute(AttributeType.FONT_PITCH));
			if (fontPitch == FontPitch.FIXED) {
				applyTypeface(this.mTimeEdit, Typeface.MONOSPACE);
			} else {
				applyTypeface(this.mTimeEdit, Typeface.DEFAULT);
			}
		}
		// The length filter stays disabled until MAX_LENGTH sets a positive maximum.
		this.mInputFilterLength = new InputFilterLength(this.mTimeEdit);

		this.mTextWatcherShift = new TextWatcherShift();

		// Must run before any attribute arrives, because the VALUE, TEXT and VAR_TYPE handling and
		// getWidgetValue all use mTimePickerDialog.
		initPickerDialog();

		// Picker launch
		this.mTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				Log.v("public void onClick(v='", v, "')");
				// Interval mode wins whenever the interval picker exists; otherwise the time
				// picker opens.
				if (TimeEditController.this.mIntervalPickerDialog != null) {
					showIntervalPicker();
				} else {
					showTimePicker();
				}
			}
		});

		this.mTimeEdit.setFilters(new InputFilter[] { this.mInputFilterLength });

		this.mTimeEdit.setCursorVisible(false);
		this.mTimeEdit.setInputType(InputType.TYPE_NULL);

		addViewToParent(this.mTimeEditNode, this, this.mTimeEdit);

		registerListeners(this.mTimeEditNode.getParent(), this.mTimeEdit);

		// Installs the text watcher that fires the dialog-touched action when the shown value
		// changes.
		registerDialogTouchedListener();
	}

	@Override
	public int getGridExtraWidth() {
		// Horizontal padding of the field, used as extra grid width beyond the content.
		final int extra = this.mTimeEdit.getPaddingLeft() + this.mTimeEdit.getPaddingRight();
		return extra;
	}

	@Override
	public int getGridExtraHeight() {
		final int extra = this.mTimeEdit.getPaddingTop() + this.mTimeEdit.getPaddingBottom();
		return extra;
	}

	@Override
	public void onUpdateStyles(final StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
		super.onUpdateStyles(stylePseudoSelectors);

		// Each callback applies the style to the text field when the status is OK, and restores
		// that property's default otherwise.
		getStylesManager().apply(new OnStyleChangedListener() {

			@Override
			public void onBackgroundColorChanged(final Status status, final int colorId, final From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
				if (status == Status.OK) {
					StyleHelper.applyBackgroundColor(TimeEditController.this.mTimeEdit, colorId, from);
				} else {
					StyleHelper.restoreBackgroundColor(TimeEditController.this.mTimeEdit, from);
				}
			}

			@Override
			public void onTextColorChanged(final Status status, final int colorId, final From from) {
				Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");

				if (status == Status.OK) {
					StyleHelper.applyTextColor(TimeEditController.this.mTimeEdit, colorId, from);
				} else {
					StyleHelper.restoreTextColor(TimeEditController.this.mTimeEdit, from);
				}
			}

			@Override
			public void onTextTypefaceChanged(final Status status, final Typeface typeFace) {
				Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
				if (status == Status.OK) {
					StyleHelper.applyTextTypeface(TimeEditController.this.mTimeEdit, typeFace);
				} else {
					StyleHelper.restoreTextTypeface(TimeEditController.this.mTimeEdit);
				}
			}

			@Override
			public void onTextFontSizeChanged(final Status status, final float fontSize) {
				Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
				if (status == Status.OK) {
					StyleHelper.applyTextFontSize(TimeEditController.this.mTimeEdit, fontSize);
				} else {
					StyleHelper.restoreTextFontSize(TimeEditController.this.mTimeEdit);
				}
			}
		}, this.mTimeEditNode, this.mTimeEdit, StylesManager.Style.ALL);
	}

	@Override
	public final void onSetAttribute(final IAttributeNode target, final AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType) {
			case VALUE:
				// Compute the shift
				boolean shiftUp = this.mTimeEditNode.getAuiShift() == Shift.UP;
				boolean shiftDown = this.mTimeEditNode.getAuiShift() == Shift.DOWN;
				String value = this.mValueNode.getAuiValue();
				if (shiftUp) {
					value = value.toUpperCase(Locale.getDefault());
				} else if (shiftDown) {
					value = value.toLowerCase(Locale.getDefault());
				}
				updateValueFromVM(value);
				break;

			case COLOR:
			case REVERSE:
				// In reverse mode the attribute color goes on the background and the text color is
				// restored; otherwise the color goes on the text and the background is restored.
				if (target.isAuiReverse()) {
					StyleHelper.applyBackgroundColor(getView(),
							reverseBackgroundColor((AbstractNode) target, target.getAuiColor()).getColorId(StyleHelper.From.ATTRIBUTE),
							StyleHelper.From.ATTRIBUTE);
					StyleHelper.restoreTextColor(this.mTimeEdit, StyleHelper.From.ATTRIBUTE);
				} else {
					StyleHelper.restoreBackgroundColor(getView(), StyleHelper.From.ATTRIBUTE);
					StyleHelper.applyTextColor(this.mTimeEdit, target.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE),
							StyleHelper.From.ATTRIBUTE);
				}
				break;

			case ACTIVE:
				// Enabling follows the container's editability, and the hint is only offered while
				// editable.
				boolean active = isEditable(this.mContainerNode);
				getView().setEnabled(active);

				// Hint comes from the placeholder, or else from the comment
				if (active) {
					final String placeHolderText = this.mTimeEditNode.getAuiPlaceHolder();
					final String commentText = this.mTimeEditNode.getAuiComment();
					if (placeHolderText != null && !placeHolderText.isEmpty()) {
						this.mTimeEdit.setHint(placeHolderText);
					} else if (commentText != null && !commentText.isEmpty()) {
						this.mTimeEdit.setHint(commentText);
					}
				} else {
					this.mTimeEdit.setHint("");
				}
				break;

			case DIALOG_TYPE:
				getView().setEnabled(isEditable(this.mContainerNode));
				break;

			case MAX_LENGTH:
				final int length = this.mTimeEditNode.getAuiMaxLength();
				// Zero or negative lengths leave the filter unchanged.
				if (length > 0) {
					int max = length;
					// On 12-hour devices the limit grows by the AM marker length plus one for the
					// space before it; for example, a max of 5 with "AM" becomes 8, so "11:22 PM"
					// fits.
					if (!DateFormat.is24HourFormat(this.mTimeEditNode.getApplication().getActivity())) {
						final DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
						// This is the AM text Eg "AM"
						final String amText = symbols.getAmPmStrings()[0];
						max += (amText.length() + 1);
					}
					this.mInputFilterLength.setMax(max);
					this.mInputFilterLength.setEnabled(true);
				}
				break;

			case SCROLL:
				// Scrolling text disables the length limit, and non-scrolling text enables it.
				this.mInputFilterLength.setEnabled(!this.mTimeEditNode.isAuiScroll());
				break;

			case FONT_PITCH:
				FontPitch fontPitch = mTimeEditNode.getAuiFontPitch();
				if (fontPitch == FontPitch.FIXED) {
					applyTypeface(mTimeEdit, Typeface.MONOSPACE);
				} else {
					applyTypeface(mTimeEdit, Typeface.DEFAULT);
				}
				break;

			case BOLD:
				applyTypefaceStyle(this.mTimeEdit, Typeface.BOLD, mTimeEditNode.isAuiBold());
				break;

			case UNDERLINE:
				if (target.isAuiUnderline()) {
					// Sets or clears only the underline bit and keeps the other paint flags.
					this.mTimeEdit.setPaintFlags(this.mTimeEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					this.mTimeEdit.setPaintFlags(this.mTimeEdit.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
				break;

			case HIDDEN:
				// Any visibility other than VISIBLE uses GONE, so the field also gives up its
				// layout space.
				if (this.mContainerNode.getAuiHidden() != Visibility.VISIBLE) {
					this.mTimeEdit.setVisibility(View.GONE);
				} else {
					this.mTimeEdit.setVisibility(View.VISIBLE);
				}
				break;

			case TEXT:
				this.mTimePickerDialog.setTitle(this.mContainerNode.getAuiText());
				break;

			case VAR_TYPE:
                this.mVarType = true;
				// An interval type creates the interval picker, which switches the controller to
				// interval mode; other types only pass the var-type formats to the time picker.
				if (this.mContainerNode.getAuiVarType().getVarType().equals(VarType.INTERVAL)) {
					initIntervalPicker();
				} else {
					this.mTimePickerDialog.initFormats(this.mTimeEditNode.getApplication(), this.mContainerNode.getAuiVarType());
				}
				break;

			case JUSTIFY:
				final TextJustify justify = this.mTimeEditNode.getAuiJustify();
				// Starts centered; RIGHT maps to END, CENTER keeps the center, and any other
				// justify maps to START.
				int gravity = Gravity.CENTER_HORIZONTAL;
				switch (justify) {
					case RIGHT:
						gravity = Gravity.END;
						break;

					case CENTER:
						// keep the horizontally centered gravity
						break;

					default:
						gravity = Gravity.START;
						break;
				}
				this.mTimeEdit.setGravity(gravity);
				break;

			case SHIFT:
				final Shift shift = this.mTimeEditNode.getAuiShift();
				switch (shift) {
					case UP:
						this.mTextWatcherShift.setShift(TextWatcherShift.Shift.UP);
						break;

					case DOWN:
						this.mTextWatcherShift.setShift(TextWatcherShift.Shift.DOWN);
						break;

					default:
						this.mTextWatcherShift.setShift(TextWatcherShift.Shift.NONE);
						break;
				}

				// The watcher is attached after its shift is chosen, and the input type is
				// adjusted to match the node's shift; the case then falls into default, which only
				// breaks.
				this.mTimeEdit.addTextWatcher(this.mTextWatcherShift);
				this.mTextWatcherShift.setInputType(this.mTimeEdit, this.mTimeEditNode.getAuiShift());

			default:
				break;
		}
	}

	@Override
	public final FEditText getView() {
		return this.mTimeEdit;
	}

	@Override
	public View getView(final String input, final String id) {
		// Looks up the button with this id in the picker for the current mode, and falls back to
		// the text field when none matches.
		View mimicedView = null;
		if (mIntervalPickerDialog != null) {
			mimicedView = mIntervalPickerDialog.getButton(id);
		} else {
			mimicedView = this.mTimePickerDialog.getButton(id);
		}
		if (mimicedView != null) {
			return mimicedView;
		} else {
			return getView();
		}
	}

	@Override
	public final void onRemoved() {
		Log.v("public void onRemoved()");

		removeViewFromParent(this.mTimeEditNode, this.mTimeEdit);
	}

	// Add the cursor attributes to the event if the selection differs from the node
	@Override
	protected final void addCursorsChangeIfModified(final ConfigureEvent configureEvent) {
		Log.v("protected void addCursorsChangeIfModified(configureEvent='", configureEvent, "')");

		// Start and end are compared separately, so only the end that differs from the node's
		// value is added to the event.
		final int cursor = this.mTimeEdit.getSelectionStart();
		final int cursor2 = this.mTimeEdit.getSelectionEnd();

		if (cursor != this.mContainerNode.getAuiCursor()) {
			configureEvent.add(AbstractNode.AttributeType.CURSOR, Integer.toString(cursor));
		}
		if (cursor2 != this.mContainerNode.getAuiCursor2()) {
			configureEvent.add(AbstractNode.AttributeType.CURSOR2, Integer.toString(cursor2));
		}
	}

	@Override
	protected final String getNodeValue() {
		return this.mValueNode.getAuiValue();
	}

	@Override
	protected final IValueNode getValueNode() {
		return this.mValueNode;
	}

	// Get value from widget
	/**
	 * Parse the calendar string (widget value) Expecting widget value to be in format "18:00" or "11:22 PM" if calendar object is
	 * null or an interval picker is used then return the string value (so doesn't get lost) else return the iso date block
	 *
	 * @return date
	 */
	@Override
	protected final String getWidgetValue() {
		Editable editable = this.mTimeEdit.getText();
		// The locale parse runs in both modes, but its result is used only in time mode; for
		// example "18:00" becomes an ISO string, while interval text such as "  5:07:03" is
		// returned as typed.
		Calendar calendar = this.mTimePickerDialog.timeLocaleStringToCalendar(editable.toString());
		if (calendar != null && mIntervalPickerDialog == null) {
			Date date = calendar.getTime();
			return this.mTimePickerDialog.dateToIsoDateString(date);
		} else {
			// return INTERVAL value
			return editable.toString();
		}
	}

	@Override
	public void registerDialogTouchedListener() {
		Log.v("public void registerDialogTouchedListener()");
		this.mTimeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
				// When the shown value differs and a dialog-touched action exists, the value and
				// cursors are sent before the action fires, so the event follows the update.
				ActionNode dialogTouchNode = getDialogTouchedNode(TimeEditController.this.mTimeEditNode);
				if (hasWidgetValueChanged() && dialogTouchNode != null) {
					sendValueAndCursorsIfModified();
					final ActionEvent onDialogTouchEvent = new ActionEvent(dialogTouchNode);
					onDialogTouchEvent.fire();
				}
			}

			@Override
			public void afterTextChanged(final Editable s) {
				Log.v("public void afterTextChanged(s='", s, "')");
			}

		});
	}

	@Override
	public void onSaveInstanceState(final Bundle state) {
		Log.v("public void onSaveInstanceState(state='", state, "')");

		// Saves the display text and the time picker state, and saves the interval picker state
		// only in interval mode.
		state.putString("WIDGET_VALUE", this.mTimeEdit.getText().toString());
		state.putBundle(TIMEPICKER, this.mTimePickerDialog.onSaveInstanceState());
		if (mIntervalPickerDialog != null) {
			state.putBundle(INTERVALPICKER, this.mIntervalPickerDialog.onSaveInstanceState());
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle state) {
		Log.v("public void onRestoreInstanceState(state='", state, "')");

		this.mTimeEdit.setText(state.getString("WIDGET_VALUE"));
		this.mTimePickerDialog.onRestoreInstanceState(state.getBundle(TIMEPICKER));
		// The interval bundle is restored only when the dialog exists and the key was saved,
		// because state saved before interval mode has no such key.
		if (mIntervalPickerDialog != null && state.containsKey(INTERVALPICKER)) {
			this.mIntervalPickerDialog.onRestoreInstanceState(state.getBundle(INTERVALPICKER));
		}
	}

	public final void updateValueFromTimePicker(final int hourOfDay, final int minute) {
		Log.v("public void updateValueFromTimePicker(hour='", hourOfDay, "', minute='", minute, "')");
		// The calendar keeps the current date and takes the picked hour and minute with seconds
		// set to zero; the ISO string is sent, then the locale form is shown.
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		sendValueAndCursorIfModified(this.mTimePickerDialog.dateToIsoDateString(calendar.getTime()));

		this.mTimeEdit.setText(this.mTimePickerDialog.dateToLocaleDateString(calendar.getTime()));
	}

	public final void updateValueFromIntervalPicker(final int hour, final int minute, final int second) {
		Log.v("public void updateValueFromIntervalPicker(hour='", hour, "', minute='", minute, "', second='", second, "')");
		// Hours are right-aligned in three characters and minutes and seconds are two digits; for
		// example 5, 7, 3 gives "  5:07:03", or "  5:07" when the dialog picks hours to minutes.
		String intervalPicked = String.format("%3d:%02d:%02d", hour, minute, second);
		if (mIntervalPickerDialog.isHourToMinute()) {
			intervalPicked = String.format("%3d:%02d", hour, minute);
		}

		sendValueAndCursorIfModified(intervalPicked);
		this.mTimeEdit.setText(intervalPicked);
	}

	private void clearValue() {
		Log.v("private void clearValue()");
		// sending empty string for cleared values
		sendValueAndCursorIfModified("");

		this.mTimeEdit.setText("");
	}

	// allowing to display again the time picker with the correct values
	private void cancelValue() {
		Log.v("private void cancelValue()");
		// Only sets the flag; the dialog is rebuilt when it is next shown.
		this.mIgnoreTimeSet = true;
	}

	public final void updateValueFromVM(final String value) {
		Log.v("public void updateValueFromVM(value='", value, "')");

		// There are three cases: in time mode, unparsable text clears the field and parsed text
		// shows in locale form; in interval mode the raw value is shown.
		final Calendar c = this.mTimePickerDialog.timeIsoStringToCalendar(value);
		if (c == null && mIntervalPickerDialog == null) {
			this.mTimeEdit.setText("");
		} else if (c != null && mIntervalPickerDialog == null) {
			this.mTimeEdit.setText(this.mTimePickerDialog.dateToLocaleDateString(c.getTime()));
		} else {
			// INTERVAL display value
			this.mTimeEdit.setText(value);
		}
	}

	private void showTimePicker() {
		Log.v("private void showTimePicker()");

		// A tap on an unfocused field only focuses it, and a dialog that is already showing is not
		// opened twice.
		if (!this.mTimeEdit.hasFocus() || this.mTimePickerDialog.isShowing()) {
			Log.w("Unable to show the time picker dialog");
			return;
		}

		// For reusing the TIME PICKER
		if (this.mIgnoreTimeSet) {
			// The new dialog lacks the var-type formats and title of the old one, so both are
			// applied again here.
			this.mIgnoreTimeSet = false;
			initPickerDialog();
			if (this.mVarType) {
				this.mTimePickerDialog.initFormats(this.mTimeEditNode.getApplication(), this.mContainerNode.getAuiVarType());
			}
			if (this.mContainerNode.hasAuiText()) {
				this.mTimePickerDialog.setTitle(this.mContainerNode.getAuiText());
			}
		}

		final Editable editableContent = this.mTimeEdit.getText();
		Calendar calendar = this.mTimePickerDialog.timeLocaleStringToCalendar(editableContent.toString());
		// Empty or unparsable text opens the picker at the current time.
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}

		this.mTimePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

		this.mTimePickerDialog.show();
	}

	private void showIntervalPicker() {
		Log.v("private void showIntervalPicker()");

		if (!this.mTimeEdit.hasFocus() || this.mIntervalPickerDialog.isShowing()) {
			Log.w("Unable to show the interval picker dialog");
			return;
		}

		// For reusing the INTERVAL PICKER
		if (this.mIgnoreTimeSet) {
			this.mIgnoreTimeSet = false;
			initIntervalPicker();
		}

		// Splits the shown text on colons; for example "  5:07:03" gives 5, 7 and 3, two parts
		// leave the seconds at 0, and fewer than two parts leave all three at 0.
		String[] splitDate = mTimeEdit.getText().toString().split(":");
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (splitDate.length >= 2) {
			hour = Integer.valueOf(splitDate[0].trim());
			minute = Integer.valueOf(splitDate[1].trim());
		}
		if (splitDate.length == 3) {
			second = Integer.valueOf(splitDate[2].trim());
		}
		mIntervalPickerDialog.updateTime(hour, minute, second);
		mIntervalPickerDialog.show();
	}

	private void initPickerDialog() {
		Log.v("private void initPickerDialog()");
		// The listener routes a set time to updateValueFromTimePicker, a clear to clearValue and a
		// cancel to cancelValue.
		this.mTimePickerDialog = new TimePickerDialog(this.mTimeEditNode.getApplication().getActivity(),
				new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
				Log.v("public void onTimeSet(view='", view, "', hourOfDay='", hourOfDay, "', minute='", minute, "')");
				TimeEditController.this.updateValueFromTimePicker(hourOfDay, minute);
			}

			@Override
			public void onTimeCleared() {
				Log.v("public void onTimeCleared()");
				TimeEditController.this.clearValue();
			}

			@Override
			public void onTimeCanceled() {
				Log.v("public void onTimeCleared()");
				TimeEditController.this.cancelValue();
			}
		});

		// Only the activity's default formats are set here; var-type formats are applied by
		// VAR_TYPE handling or on rebuild.
		this.mTimePickerDialog.initFormats(this.mTimeEditNode.getApplication().getActivity());
	}

	private void initIntervalPicker() {
		Log.v("private void initIntervalPicker()");
		this.mIntervalPickerDialog = new IntervalPickerDialog(this.mTimeEditNode.getApplication().getActivity(),
				new IntervalPickerDialog.OnIntervalSetListener() {
			@Override
			public void onIntervalSet(NumberPicker mHourPicker, NumberPicker mMinutePicker, NumberPicker mSecondPicker, int hour,
					int minute, int second) {
				Log.v("public void onIntervalSet(mHourPicker='", mHourPicker, "', mMinutePicker='", mMinutePicker,
						"', mSecondPicker='", mSecondPicker, "', hour='", hour, "', minute='", minute, "', second='", second, "')");
				updateValueFromIntervalPicker(hour, minute, second);
			}

			@Override
			public void onIntervalCleared() {
				Log.v("public void onIntervalCleared()");
				TimeEditController.this.clearValue();
			}

			@Override
			public void onIntervalCanceled() {
				Log.v("public void onIntervalCleared()");
				TimeEditController.this.cancelValue();
			}
		});
		// The title is copied at creation, so a dialog rebuilt after a cancel keeps it.
		if (this.mContainerNode.hasAuiText()) {
			this.mIntervalPickerDialog.setTitle(this.mContainerNode.getAuiText());
		}
		this.mIntervalPickerDialog.initFormats(this.mTimeEditNode.getApplication(), this.mContainerNode.getAuiVarType());
	}

	@Override
	public AlertDialog getDialog() {
		// Returns the current mode's picker only while it is showing, and null otherwise; in
		// interval mode the time picker is never returned.
		AlertDialog output = null;
		if (mIntervalPickerDialog != null) {
			if (mIntervalPickerDialog.isShowing()) {
				output = mIntervalPickerDialog;
			}
		} else if (mTimePickerDialog.isShowing()) {
			output = mTimePickerDialog;
		}
		return output;
	}

}
