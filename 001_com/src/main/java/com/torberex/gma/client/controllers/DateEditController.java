/*
 * Shows a date in a single-line edit field that is never typed into and opens a date picker dialog
 * when the focused field is tapped. Model values arrive as ISO "yyyy-MM-dd" strings through
 * updateValueFromVM, which remembers the raw value and displays it in the dialog's locale format,
 * or unchanged when it cannot be parsed. Picking or clearing a date in the dialog sends the ISO
 * string, or an empty string, back through sendValueAndCursorIfModified and then rewrites the
 * field text. Node attribute changes reach the widget through onSetAttribute and style rules
 * through onUpdateStyles. A text watcher fires the node's linked action whenever the shown value
 * differs from the model.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.FontPitch;
import com.torberex.gma.client.model.AbstractNode.Shift;
import com.torberex.gma.client.model.AbstractNode.StylePseudoSelector;
import com.torberex.gma.client.model.AbstractNode.TextJustify;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.DateEditNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StyleHelper.From;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.styles.StylesManager.Status;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.client.widgets.DatePickerDialog;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.FSpinnerEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateEditController extends AbstractFocusableController implements IDialogContainer, IDecorationController {

    /**
     * Bundle keys under which onSaveInstanceState stores the dialog state and the shown text.
     */
    private static final String DATEPICKER = "DATEPICKER";
    private static final String WIDGET_VALUE = "WIDGET_VALUE";
    private FSpinnerEditText mDateEdit;
    /**
     * Contains the DVM previous value
     */
    private String mDateFromVM;
    private DateEditNode mDateEditNode;
    private IValueNode mValueNode;
    private IValueContainerNode mContainerNode;
    /**
     * Used only in showDatePicker, to format today as an ISO string when no model value has
     * arrived yet. Locale.US keeps the digits and separators fixed whatever the device locale is.
     */
    private SimpleDateFormat mDateFormat;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Attached as the field's only input filter in the constructor, but given a limit and enabled
     * only when a MAX_LENGTH attribute with a positive value arrives.
     */
    private final InputFilterLength mInputFilterLength;
    /**
     * Set up by the SHIFT attribute, which picks its case mode and attaches it to the field.
     */
    private final TextWatcherShift mTextWatcherShift;

    /**
     * The field and the dialog are built before the click listener that needs them. The view is
     * added to its parent before listeners are registered on the parent node, and the text watcher
     * is attached last.
     */
    public DateEditController(DateEditNode dateEditNode, IValueContainerNode valueContainerNode, IValueNode valueNode) {
        super(dateEditNode);
        Log.v("public DateEditController(dateEditNode='", dateEditNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

        this.mDateEditNode = dateEditNode;
        this.mContainerNode = valueContainerNode;
        this.mValueNode = valueNode;

        mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        final AbstractClientActivity activity = mDateEditNode.getApplication().getActivity();
        mDateEdit = new FSpinnerEditText(activity);
        mDateEdit.setFocusableInTouchMode(true);
        mDateEdit.setId(getNextViewId());
        // Starts disabled; the ACTIVE and DIALOG_TYPE attributes later enable it according to
        // isEditable on the container node.
        mDateEdit.setEnabled(false);
        mDateEdit.setEllipsize(TruncateAt.END);
        mDateEdit.setLines(1);
        mDateEdit.setAbstractController(this);

        // The font pitch comes from the nearest ancestor that has the attribute set. With no such
        // ancestor the widget keeps its default typeface until a FONT_PITCH attribute arrives.
        AbstractNode fontPitchNode = mDateEditNode.getFirstParentWithAttributeSet(AttributeType.FONT_PITCH);

        if (fontPitchNode != null) {
            final FontPitch fontPitch = FontPitch.fromDvmName(fontPitchNode.getAttribute(AttributeType.FONT_PITCH));
            if (fontPitch == FontPitch.FIXED) {
                applyTypeface(mDateEdit, Typeface.MONOSPACE);
            } else {
                applyTypeface(mDateEdit, Typeface.DEFAULT);
            }
        }

        mInputFilterLength = new InputFilterLength(mDateEdit);

        mTextWatcherShift = new TextWatcherShift();

        // A chosen date goes to updateValueFromDatePicker and a cleared date goes to clearValue,
        // so both of the dialog's outcomes end up in the model value.
        mDatePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Log.v("public void onDateSet(view='", view, "', year='", year, "', monthOfYear='", monthOfYear, "', dayOfMonth='", dayOfMonth, "')");
                updateValueFromDatePicker(year, monthOfYear, dayOfMonth);
            }

            @Override
            public void onDateCleared() {
                Log.v("public void onDateCleared()");
                clearValue();
            }
        });
        // Set up here from the activity, then set up again from the application and the variable
        // type when a VAR_TYPE attribute arrives.
        mDatePickerDialog.initFormats(mDateEditNode.getApplication().getActivity());

        mDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Log.v("public void onClick(v='", v, "')");
                showDatePicker();
            }
        });

        // setFilters replaces the widget's whole filter array, so the length filter is the only
        // filter on the field.
        mDateEdit.setFilters(new InputFilter[]{mInputFilterLength});

        // The field is not typed into: the value only changes through the picker
        mDateEdit.setCursorVisible(false);
        mDateEdit.setInputType(InputType.TYPE_NULL);

        addViewToParent(mDateEditNode, this, mDateEdit);

        registerListeners(mDateEditNode.getParent(), mDateEdit);

        registerDialogTouchedListener();
    }

    /**
     * Grid layout adds the horizontal padding to the cell width, for example left 8 and right 8
     * give 16.
     */
    @Override
    public int getGridExtraWidth() {
        return mDateEdit.getPaddingLeft() + mDateEdit.getPaddingRight();
    }

    @Override
    public int getGridExtraHeight() {
        return mDateEdit.getPaddingTop() + mDateEdit.getPaddingBottom();
    }

    @Override
    public void onUpdateStyles(final StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
        super.onUpdateStyles(stylePseudoSelectors);

        // Each callback applies the new style when the status is OK; on any other status it
        // restores the widget's value for that style source.
        getStylesManager().apply(new OnStyleChangedListener() {

            @Override
            public void onBackgroundColorChanged(Status status, int colorId, From from) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
                if (status == Status.OK) {
                    StyleHelper.applyBackgroundColor(mDateEdit, colorId, from);
                } else {
                    StyleHelper.restoreBackgroundColor(mDateEdit, from);
                }
            }

            @Override
            public void onTextColorChanged(Status status, int colorId, From from) {
                Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");
                if (status == Status.OK) {
                    StyleHelper.applyTextColor(mDateEdit, colorId, from);
                } else {
                    StyleHelper.restoreTextColor(mDateEdit, from);
                }
            }

            @Override
            public void onTextTypefaceChanged(Status status, Typeface typeFace) {
                Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
                if (status == Status.OK) {
                    StyleHelper.applyTextTypeface(mDateEdit, typeFace);
                } else {
                    StyleHelper.restoreTextTypeface(mDateEdit);
                }
            }

            @Override
            public void onTextFontSizeChanged(Status status, float fontSize) {
                Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
                if (status == Status.OK) {
                    StyleHelper.applyTextFontSize(mDateEdit, fontSize);
                } else {
                    StyleHelper.restoreTextFontSize(mDateEdit);
                }
            }

        }, mDateEditNode, mDateEdit, StylesManager.Style.ALL);
    }

    @Override
    public void onSetAttribute(IAttributeNode node, AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        // Each case reads the current attribute value from the node again rather than from the
        // call, so the widget always reflects the node's latest state.
        switch (attributeType) {
            case ACTIVE:
                // When enabled, the placeholder wins over the comment as the hint; if both are
                // null or empty the old hint stays. A disabled field always loses its hint.
                boolean enabled = isEditable(mContainerNode);
                getView().setEnabled(enabled);
                if (enabled) {
                    String placeholder = mDateEditNode.getAuiPlaceHolder();
                    String comment = mDateEditNode.getAuiComment();

                    if (placeholder != null && !placeholder.isEmpty()) {
                        mDateEdit.setHint(placeholder);
                    } else if (comment != null && !comment.isEmpty()) {
                        mDateEdit.setHint(comment);
                    }
                } else {
                    mDateEdit.setHint("");
                }
                break;

            case COLOR:
            case REVERSE:
                // Normal mode restores the background and applies the attribute colour to the
                // text. Reverse mode does the opposite: the background takes the reversed colour
                // and the text colour is restored.
                if (!node.isAuiReverse()) {
                    StyleHelper.restoreBackgroundColor(getView(), From.ATTRIBUTE);
                    StyleHelper.applyTextColor(mDateEdit, node.getAuiColor().getColorId(From.ATTRIBUTE), From.ATTRIBUTE);
                } else {
                    StyleHelper.applyBackgroundColor(getView(), reverseBackgroundColor((AbstractNode) node, node.getAuiColor()).getColorId(From.ATTRIBUTE), From.ATTRIBUTE);
                    StyleHelper.restoreTextColor(mDateEdit, From.ATTRIBUTE);
                }
                break;

            case BOLD:
                applyTypefaceStyle(mDateEdit, Typeface.BOLD, mDateEditNode.isAuiBold());
                break;

            case HIDDEN:
                // Any visibility other than VISIBLE uses GONE, so the hidden field also gives up
                // its layout space.
                if (mContainerNode.getAuiHidden() == Visibility.VISIBLE) {
                    mDateEdit.setVisibility(View.VISIBLE);
                } else {
                    mDateEdit.setVisibility(View.GONE);
                }
                break;

            case UNDERLINE:
                if (node.isAuiUnderline()) {
                    // OR sets and AND-NOT clears only the underline bit, leaving every other paint
                    // flag, such as antialiasing, as it was.
                    mDateEdit.setPaintFlags(mDateEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    mDateEdit.setPaintFlags(mDateEdit.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
                break;

            case DIALOG_TYPE:
                getView().setEnabled(isEditable(mContainerNode));
                break;

            case TEXT:
                mDatePickerDialog.setTitle(mContainerNode.getAuiText());
                break;

            case FONT_PITCH:
                final FontPitch fontPitch = mDateEditNode.getAuiFontPitch();
                if (fontPitch == FontPitch.FIXED) {
                    applyTypeface(mDateEdit, Typeface.MONOSPACE);
                } else {
                    applyTypeface(mDateEdit, Typeface.DEFAULT);
                }
                break;

            case SHIFT:
                Shift shift = mDateEditNode.getAuiShift();
                // UP and DOWN map onto the watcher's own enum; any other shift value turns case
                // conversion off with NONE.
                switch (shift) {
                    case UP:
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.UP);
                        break;
                    case DOWN:
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.DOWN);
                        break;
                    default:
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.NONE);
                        break;
                }
                mDateEdit.addTextWatcher(mTextWatcherShift);
                mTextWatcherShift.setInputType(mDateEdit, mDateEditNode.getAuiShift());

                break;
            case VALUE:
                // The same case rule is applied to the model value before it is displayed, using
                // the default locale. When a shift is set, the value must not be null, because
                // toUpperCase and toLowerCase are called on it directly.
                boolean upperCase = mDateEditNode.getAuiShift() == Shift.UP;
                boolean lowerCase = mDateEditNode.getAuiShift() == Shift.DOWN;

                String dateFromVM = mValueNode.getAuiValue();
                if (upperCase) {
                    dateFromVM = dateFromVM.toUpperCase(Locale.getDefault());
                } else if (lowerCase) {
                    dateFromVM = dateFromVM.toLowerCase(Locale.getDefault());
                }

                updateValueFromVM(dateFromVM);

                break;
            case FORMAT: {
                final String format = mDateEditNode.getAuiFormat();
                // Only the ISO order is accepted, compared without regard to case. For example
                // "yyyy-mm-dd" upper-cases to "YYYY-MM-DD" and passes, while "dd/MM/yyyy" is
                // reported as unsupported.
                if (!format.toUpperCase(Locale.US).equals("YYYY-MM-DD")) {
                    mDateEditNode.getApplication().throwUnsupportedOperationException("DateEdit FORMAT: " + format);
                }
            }
            break;
            case MAX_LENGTH:
                // A limit of zero or below leaves the filter unchanged, so it does not disable an
                // earlier limit.
                int max = mDateEditNode.getAuiMaxLength();
                if (max > 0) {
                    mInputFilterLength.setMax(max);
                    mInputFilterLength.setEnabled(true);
                }
                break;
            case JUSTIFY: {
                TextJustify justify = mDateEditNode.getAuiJustify();
                int gravity;
                // RIGHT maps to END and anything other than RIGHT or CENTER maps to START; these
                // gravities follow the layout direction, so they swap sides in right-to-left
                // locales.
                switch (justify) {
                    case RIGHT:
                        gravity = Gravity.END;
                        break;
                    case CENTER:
                        gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    default:
                        gravity = Gravity.START;
                        break;
                }
                mDateEdit.setGravity(gravity);
            }
            break;
            case VAR_TYPE:
                mDatePickerDialog.initFormats(mDateEditNode.getApplication(), mContainerNode.getAuiVarType());
                break;
            default:
                // Ignore other attributes
                break;
        }
    }

    @Override
    public FEditText getView() {
        return mDateEdit;
    }

    @Override
    public View getView(String parentDialogName, String viewId) {
        // Button ids that belong to the picker dialog resolve to the dialog's buttons. Any other
        // id, including an unknown one, resolves to the edit field itself.
        Button view = mDatePickerDialog.getButton(viewId);
        if (view != null) {
            return view;
        }

        return getView();
    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");
        removeViewFromParent(mDateEditNode, mDateEdit);
    }

    @Override
    protected final void addCursorsChangeIfModified(ConfigureEvent configureEvent) {
        Log.v("protected void addCursorsChangeIfModified(configureEvent='", configureEvent, "')");
        // Each selection end is compared with its own node attribute, and only the ends that
        // differ are added. For example, a selection of 0 to 10 against node cursors 0 and 0 adds
        // only CURSOR2 with "10".
        int cursorStart = mDateEdit.getSelectionStart();
        int cursorEnd = mDateEdit.getSelectionEnd();
        if (cursorStart != mContainerNode.getAuiCursor()) {
            configureEvent.add(AttributeType.CURSOR, Integer.toString(cursorStart));
        }
        if (cursorEnd != mContainerNode.getAuiCursor2()) {
            configureEvent.add(AttributeType.CURSOR2, Integer.toString(cursorEnd));
        }
    }

    @Override
    protected final String getNodeValue() {
        return mValueNode.getAuiValue();
    }

    @Override
    protected final IValueNode getValueNode() {
        return mValueNode;
    }

    @Override
    protected final String getWidgetValue() {
        // The locale text is turned back into ISO form so it can be compared with the model value.
        // Text that does not parse, such as a model value that was shown unchanged, is returned
        // exactly as it is displayed.
        Editable editableDate = mDateEdit.getText();
        Calendar calendar = mDatePickerDialog.dateLocaleStringToCalendar(editableDate.toString());
        if (calendar == null) {
            return editableDate.toString();
        }
        return mDatePickerDialog.dateToIsoDateString(calendar.getTime());
    }

    @Override
    public void registerDialogTouchedListener() {
        Log.v("public void registerDialogTouchedListener()");
        // Only onTextChanged acts; the other two callbacks just log.
        mDateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("public void afterTextChanged(s='", s, "')");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
                // The action is looked up on every text change, so a linked action added or
                // removed later takes effect without registering a new watcher.
                ActionNode actionNode = getDialogTouchedNode(mDateEditNode);

                // There is an action linked to this event
                if (hasWidgetValueChanged() && actionNode != null) {
                    // The value and cursors are sent before the action event fires, so the action
                    // is handled with the field's current value.
                    sendValueAndCursorsIfModified();
                    new ActionEvent(actionNode).fire();
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Log.v("public void onSaveInstanceState(state='", state, "')");
        // Only the shown text and the dialog's own bundle are stored; mDateFromVM is not part of
        // the saved state.
        state.putString(WIDGET_VALUE, mDateEdit.getText().toString());
        state.putBundle(DATEPICKER, mDatePickerDialog.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        Log.v("public void onRestoreInstanceState(state='", state, "')");
        mDateEdit.setTextWithoutCallingWatchers(state.getString(WIDGET_VALUE));
        mDatePickerDialog.onRestoreInstanceState(state.getBundle(DATEPICKER));
    }

    private void updateValueFromDatePicker(int year, int monthOfYear, int dayOfMonth) {
        Log.v("private void updateValueFromDatePicker(year='", year, "', monthOfYear='", monthOfYear, "', dayOfMonth='", dayOfMonth, "')");

        // Calendar.set keeps the time-of-day fields of the current instant. The month is
        // zero-based, just as the dialog reports it, so 0 means January.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        String isoDateString = mDatePickerDialog.dateToIsoDateString(calendar.getTime());
        // The ISO value is sent to the model first, and then the field shows the locale form of
        // the same date.
        sendValueAndCursorIfModified(isoDateString);

        mDateEdit.setText(mDatePickerDialog.dateToLocaleDateString(calendar.getTime()));
    }

    private void clearValue() {
        Log.v("private void clearValue()");
        // Clearing sends an empty string as the value and empties the field in the same order as a
        // picked date.
        sendValueAndCursorIfModified("");
        mDateEdit.setText("");
    }

    /**
     * Called for the VALUE attribute. It stores the raw value so the picker can later open on that
     * date, even when the value is not a parsable date.
     */
    public final void updateValueFromVM(String dateFromVM) {
        Log.v("public void updateValueFromVM(value='", dateFromVM, "')");
        mDateFromVM = dateFromVM;

        Calendar calendar = mDatePickerDialog.dateIsoStringToCalendar(mDateFromVM);
        if (calendar == null) {
            // calendar cannot be parsed so just set the value from the VM
            mDateEdit.setText(dateFromVM);
        } else {
            mDateEdit.setText(mDatePickerDialog.dateToLocaleDateString(calendar.getTime()));
        }
    }

    private void showDatePicker() {
        Log.v("private void showDatePicker()");
        // The picker opens only for a focused field whose dialog is not already showing; in any
        // other case the tap just logs a warning.
        if (mDateEdit.hasFocus() && !mDatePickerDialog.isShowing()) {
            String dateToDisplay = mDateFromVM;
            // Without a model value the picker opens on today, formatted as ISO so it goes through
            // the same parser as model values. A value that does not parse also falls back to
            // today.
            if (mDateFromVM == null) {
                dateToDisplay = mDateFormat.format(Calendar.getInstance().getTime());
            }
            Calendar mCalendar = mDatePickerDialog.dateIsoStringToCalendar(dateToDisplay);
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }

            // Calendar.MONTH is zero-based, the same convention onDateSet reports back, so no
            // adjustment is needed either way.
            mDatePickerDialog.updateTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.show();
        } else {
            Log.w("Unable to show the date picker dialog");
        }
    }

    private void hideDatePicker() {
        Log.v("private void hideDatePicker()");
        if (mDatePickerDialog.isShowing()) {
            mDatePickerDialog.hide();
        } else {
            Log.w("Unable to close the date picker dialog");
        }
    }

    @Override
    public AlertDialog getDialog() {
        // Reports the picker only while it is on screen and null otherwise, so callers see no
        // dialog when the picker is closed.
        if (mDatePickerDialog.isShowing()) {
            return mDatePickerDialog;
        }
        return null;
    }

    @Override
    public void onFocusedChanged(boolean polarity) {
        Log.v("public void onFocused(polarity='", polarity, "')");
        super.onFocusedChanged(polarity);

        // The field never accepts typed input, so gaining focus hides the soft keyboard rather
        // than leaving it over the screen.
        if (polarity) {
            ActivityHelper.hideSoftKeyboard(getActivity());
        }
    }
}
