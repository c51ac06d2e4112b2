/*
 * Shows a node's numeric value in a centered, single-line field that cannot be typed into, and
 * opens a number-picker dialog when the focused field is clicked. A number picked in the dialog is
 * sent as the new value and then written into the field. Model attribute changes arrive through
 * onSetAttribute, which maps each attribute type onto the field or the dialog: enabled state,
 * colors, case shift, displayed value, justification, length limit and dialog title. A text
 * watcher added at the end of construction sends the value and fires the dialog-touched action
 * when the widget value differs from the node value. The field text and the dialog state are saved
 * and restored under two bundle keys.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.SpinEditNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.FSpinnerEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.NumberPickerDialog;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.client.widgets.number_picker.NumberPicker;
import com.torberex.gma.core.android.Log;

import java.util.Locale;

/**
 * Spinner editor handler for showing the android number picker.
 * @see AbstractFocusableController
 */
public final class SpinEditController extends AbstractFocusableController implements IDialogContainer, IDecorationController {

    /**
     * The displayed field; its keyboard input is switched off in the constructor, so its text
     * changes only through code such as the picker callback, VALUE updates or state restore.
     */
    private final FSpinnerEditText mEditText;

    private final SpinEditNode mSpinEditNode;

    private final IValueContainerNode mContainerNode;

    private final IValueNode mValueNode;

    /**
     * Length filter that the constructor installs as the field's only input filter; MAX_LENGTH
     * sets its limit and turns it on, and SCROLL turns it on or off.
     */
    private final InputFilterLength mInputFilterLength;

    /**
     * Watcher that applies the node's case shift; it is configured and attached to the field only
     * when a SHIFT attribute update arrives.
     */
    private final TextWatcherShift mTextWatcherShift;

    /**
     * Number-picker dialog, assigned only in the constructor, with its range and step taken from
     * the node's minimum, maximum and step.
     */
    private NumberPickerDialog mNumberPickerDialog;

    public SpinEditController(final SpinEditNode spinEditNode, final IValueContainerNode valueContainerNode, final IValueNode valueNode) {
        super(spinEditNode);

        Log.v("public SpinEditController(spinEditNode='", spinEditNode, "', valueContainerNode='",
                valueContainerNode, "', valueNode='", valueNode, "')");

        mSpinEditNode = spinEditNode;
        mContainerNode = valueContainerNode;
        mValueNode = valueNode;

        mEditText = new FSpinnerEditText(getActivity());
        mEditText.setFocusableInTouchMode(true);
        mEditText.setId(getNextViewId());
        // The field starts disabled; ACTIVE or DIALOG_TYPE updates later enable it through
        // isEditable on the container node.
        mEditText.setEnabled(false);

        mEditText.setEllipsize(TextUtils.TruncateAt.END);
        mEditText.setLines(1);
        mEditText.setAbstractController(this);
        mEditText.setCursorVisible(false);

        // TYPE_NULL together with a null key listener blocks typed input, so the picker is the
        // user's only way to change the number.
        mEditText.setInputType(EditorInfo.TYPE_NULL);
        mEditText.setKeyListener(null);

        mEditText.setGravity(Gravity.CENTER);

        // The font pitch is applied on the EditText not on its parent.
        final AbstractNode parentNode = mSpinEditNode.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);
        // The pitch comes from the nearest ancestor that sets FONT_PITCH; when no ancestor sets
        // it, the field keeps its default typeface.
        if (parentNode != null) {
            final AbstractNode.FontPitch fontPitch = AbstractNode.FontPitch.fromDvmName(parentNode.getAttribute(AbstractNode.AttributeType.FONT_PITCH));
            if (fontPitch == AbstractNode.FontPitch.FIXED) {
                applyTypeface(mEditText, Typeface.MONOSPACE);
            } else {
                applyTypeface(mEditText, Typeface.DEFAULT);
            }
        }
        mInputFilterLength = new InputFilterLength(mEditText);
        mTextWatcherShift = new TextWatcherShift();

        // The listener passes each picked number to updateValueFromNumberPicker, which sends the
        // value and then updates the field.
        mNumberPickerDialog = new NumberPickerDialog(
                getActivity(),
                new NumberPickerDialog.OnNumberSetListener() {
                    @Override
                    public void onNumberSet(final NumberPicker numberPicker, final int number) {
                        Log.v("public void onNumberSet(numberPicker='", numberPicker, "', number='", number, "')");
                        updateValueFromNumberPicker(number);
                    }
                },
                mSpinEditNode.getAuiValueMin(), mSpinEditNode.getAuiValueMax(),
                mSpinEditNode.getStep());

        // A click only requests the picker; showNumberPicker still refuses when the field lacks
        // focus or the dialog is already open.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.v("public void onClick(v='", v, "')");

                showNumberPicker();
            }
        });
        // This replaces any filters already on the field with the single length filter.
        mEditText.setFilters(new InputFilter[] {mInputFilterLength});

        // The field is added to the parent view first; then listeners are registered for the
        // parent node, and the dialog-touched watcher is attached last.
        addViewToParent(mSpinEditNode, this, mEditText);

        registerListeners(mSpinEditNode.getParent(), mEditText);

        registerDialogTouchedListener();
    }

    @Override
    public int getGridExtraWidth() {
        // The extra grid width is the field's horizontal padding; for example, 8 px on the left
        // and 8 px on the right give 16.
        return mEditText.getPaddingLeft() + mEditText.getPaddingRight();
    }

    @Override
    public int getGridExtraHeight() {
        // The extra grid height is the top plus bottom padding, in the same way as the width.
        return mEditText.getPaddingTop() + mEditText.getPaddingBottom();
    }

    @Override
    public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
        super.onUpdateStyles(stylePseudoSelectors);
        // All style kinds are applied to the field; for each property, a non-OK status restores
        // that property's default instead of applying the computed value.
        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onBackgroundColorChanged(StylesManager.Status computeStyleStatus, int backgroundColor, StyleHelper.From from) {
                Log.v("public void onBackgroundColorChanged(status='", computeStyleStatus, "', colorId='", backgroundColor, "')");
                if (computeStyleStatus == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(mEditText, backgroundColor, from);
                } else {
                    StyleHelper.restoreBackgroundColor(mEditText, from);
                }
            }

            @Override
            public void onTextColorChanged(StylesManager.Status computeStyleStatus, int foregroundColor, StyleHelper.From from) {
                Log.v("public void onTextColorChanged(status='", computeStyleStatus, "', colorId='", foregroundColor, "')");
                if (computeStyleStatus == StylesManager.Status.OK) {
                    StyleHelper.applyTextColor(mEditText, foregroundColor, from);
                } else {
                    StyleHelper.restoreTextColor(mEditText, from);
                }
            }

            @Override
            public void onTextTypefaceChanged(StylesManager.Status computeStyleStatus, Typeface typeFace) {
                Log.v("public void onTextTypefaceChanged(status='", computeStyleStatus, "', typeFace='", typeFace, "')");
                if (computeStyleStatus == StylesManager.Status.OK) {
                    StyleHelper.applyTextTypeface(mEditText, typeFace);
                } else {
                    StyleHelper.restoreTextTypeface(mEditText);
                }
            }

            @Override
            public void onTextFontSizeChanged(StylesManager.Status computeStyleStatus, float fontSize) {
                Log.v("public void onTextFontSizeChanged(status='", computeStyleStatus, "', fontSize='", fontSize, "')");
                if (computeStyleStatus == StylesManager.Status.OK) {
                    StyleHelper.applyTextFontSize(mEditText, fontSize);
                } else {
                    StyleHelper.restoreTextFontSize(mEditText);
                }
            }

        }, mSpinEditNode, mEditText, StylesManager.Style.ALL);
    }

    @Override
    public final FEditText getView() {
        return mEditText;
    }

    @Override
    public View getView(String tag, String parentTag) {
        // The dialog button matching parentTag is returned when one exists; otherwise the field
        // itself is returned.
        final Button button = mNumberPickerDialog.getButton(parentTag);
        if (button != null) {
            return button;
        }
        return getView();
    }

    @Override
    public final void onSetAttribute(final IAttributeNode attributeNode, final AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            case DIALOG_TYPE:
            case ACTIVE:
                // DIALOG_TYPE and ACTIVE both recompute the enabled state from the container node.
                getView().setEnabled(isEditable(mContainerNode));
                break;

            case COLOR:
            case REVERSE:
                // Reverse and normal modes are exclusive: reverse puts the reversed color on the
                // background and restores the text color, while normal restores the background and
                // puts the color on the text.
                if (attributeNode.isAuiReverse()) {
                    StyleHelper.applyBackgroundColor(getView(), reverseBackgroundColor((AbstractNode) attributeNode, attributeNode.getAuiColor()).getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
                    StyleHelper.restoreTextColor(mEditText, StyleHelper.From.ATTRIBUTE);
                } else {
                    StyleHelper.restoreBackgroundColor(getView(), StyleHelper.From.ATTRIBUTE);
                    StyleHelper.applyTextColor(mEditText, attributeNode.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
                }
                break;

            case SHIFT:
                switch (mSpinEditNode.getAuiShift()) {
                    case UP:
                        // The watcher's shift mode is set before it is attached; any value other
                        // than UP or DOWN means no case change.
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.UP);
                        break;
                    case DOWN:
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.DOWN);
                        break;
                    default:
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.NONE);
                        break;
                }
                mEditText.addTextWatcher(mTextWatcherShift);
                mTextWatcherShift.setInputType(mEditText, mSpinEditNode.getAuiShift());
                break;

            case VALUE:
                // apply the shift (if any) to the displayed value
                boolean shiftUp = mSpinEditNode.getAuiShift() == AbstractNode.Shift.UP;
                boolean shiftDown = mSpinEditNode.getAuiShift() == AbstractNode.Shift.DOWN;
                String updatedText = mValueNode.getAuiValue();
                if (shiftUp) {
                    updatedText = updatedText.toUpperCase(Locale.getDefault());
                } else if (shiftDown) {
                    updatedText = updatedText.toLowerCase(Locale.getDefault());
                }
                mEditText.setTextWithoutCallingWatchers(updatedText);
                break;

            case BOLD:
                applyTypefaceStyle(mEditText, Typeface.BOLD, mSpinEditNode.isAuiBold());
                break;

            case UNDERLINE:
                if (attributeNode.isAuiUnderline()) {
                    // Only the underline bit of the paint flags is set or cleared, and every other
                    // flag keeps its value.
                    mEditText.setPaintFlags(mEditText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    mEditText.setPaintFlags(mEditText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
                break;

            case TEXT:
                mNumberPickerDialog.setTitle(mContainerNode.getAuiText());
                break;

            case HIDDEN:
                // Any state other than VISIBLE uses GONE, so a hidden field takes no layout space.
                if (mContainerNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
                    mEditText.setVisibility(View.GONE);
                } else {
                    mEditText.setVisibility(View.VISIBLE);
                }
                break;

            case JUSTIFY:
                final AbstractNode.TextJustify justify = mSpinEditNode.getAuiJustify();
                int gravity;
                // RIGHT maps to END, CENTER maps to CENTER_HORIZONTAL, and everything else maps to
                // START. The new gravity replaces the Gravity.CENTER set in the constructor,
                // including its vertical part.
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
                mEditText.setGravity(gravity);
                break;

            case FONT_PITCH:
                if (mSpinEditNode.getAuiFontPitch() == AbstractNode.FontPitch.FIXED) {
                    applyTypeface(mEditText, Typeface.MONOSPACE);
                } else {
                    applyTypeface(mEditText, Typeface.DEFAULT);
                }
                break;

            case SCROLL:
                // When scrolling is on, the length filter is off, and it is on whenever scrolling
                // is off.
                mInputFilterLength.setEnabled(!mSpinEditNode.isAuiScroll());
                break;

            case MAX_LENGTH:
                final int maxlength = mSpinEditNode.getAuiMaxLength();
                // A limit of zero or less changes nothing, so any earlier filter setting stays as
                // it was.
                if (maxlength > 0) {
                    mInputFilterLength.setMax(maxlength);
                    mInputFilterLength.setEnabled(true);
                }
                break;

            case CURSOR:
                default:
                    break;
                }
            }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");
        removeViewFromParent(mSpinEditNode, mEditText);
    }

    @Override
    protected final void addCursorsChangeIfModified(final ConfigureEvent configureEvent) {
        Log.v("protected void addCursorsChangeIfModified(configureEvent='", configureEvent, "')");

        // Selection start and end are compared with CURSOR and CURSOR2, and each is added to the
        // event only when it differs.
        final int sel1 = mEditText.getSelectionStart();
        final int sel2 = mEditText.getSelectionEnd();
        if (sel1 != mContainerNode.getAuiCursor()) {
            configureEvent.add(AbstractNode.AttributeType.CURSOR, Integer.toString(sel1));
        }

        if (sel2 != mContainerNode.getAuiCursor2()) {
            configureEvent.add(AbstractNode.AttributeType.CURSOR2, Integer.toString(sel2));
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
        // A null text yields an empty string, so callers never receive null.
        return mEditText.getText() != null ? mEditText.getText().toString() : "";
    }

    @Override
    public void registerDialogTouchedListener() {
        Log.v("public void registerDialogTouchedListener()");
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");

                // This runs only when a dialog-touched action exists and the widget value differs
                // from the node value. The value and cursors are sent before the action fires, so
                // the action follows the new value.
                final ActionNode actionNode = getDialogTouchedNode(mSpinEditNode);
                if (hasWidgetValueChanged() && actionNode != null) {
                    sendValueAndCursorsIfModified();
                    new ActionEvent(actionNode).fire();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.v("public void afterTextChanged(s='", s, "')");
            }
        });
    }

    /**
     * Bundle key under which the picker dialog's own saved state is stored.
     */
    private static final String NUMBER_PICKER = "NUMBER_PICKER";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v("public void onSaveInstanceState(state='", outState, "')");

        // The field text goes under "WIDGET_VALUE" and the dialog state under NUMBER_PICKER;
        // onRestoreInstanceState reads both keys back.
        outState.putString("WIDGET_VALUE", mEditText.getText().toString());
        outState.putBundle(NUMBER_PICKER, mNumberPickerDialog.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v("public void onRestoreInstanceState(state='", savedInstanceState, "')");

        // The saved text is put back without calling the watchers, so restoring does not go
        // through the dialog-touched watcher.
        mEditText.setTextWithoutCallingWatchers(savedInstanceState.getString("WIDGET_VALUE"));
        mNumberPickerDialog.onRestoreInstanceState(savedInstanceState.getBundle(NUMBER_PICKER));
    }

    /**
     * The method is called when the user selects a new value through the number picker.
     * It sends the new value if it should be sent and it updates the EditText to display it.
     */
    private void updateValueFromNumberPicker(final int number) {
        Log.v("private void updateValueFromNumberPicker(number='", number, "')");

        // The value is sent before the field is updated. Because setText does not bypass watchers,
        // the dialog-touched watcher sees this change.
        sendValueAndCursorIfModified(String.valueOf(number));
        mEditText.setText(String.valueOf(number));
    }

    private void showNumberPicker() {
        Log.v("private void showNumberPicker()");

        // The dialog opens only while the field has focus and the dialog is not already showing;
        // otherwise a warning is logged and nothing happens.
        if (!mEditText.hasFocus() || mNumberPickerDialog.isShowing()) {
            Log.w("Unable to show the number picker dialog");
            return;
        }

        // mEditText.getText() can't be null
        @SuppressWarnings("ConstantConditions") final String text = mEditText.getText().toString();

        // Text that does not parse as an integer starts the picker at 0; for example, "42" starts
        // at 42, while "" or "abc" start at 0.
        int currentQuantity;
        try {
            currentQuantity = Integer.parseInt(text);
        } catch (final NumberFormatException ignored) {
            currentQuantity = 0;
        }
        mNumberPickerDialog.updateNumber(currentQuantity);
        mNumberPickerDialog.show();
    }

    @Override
    public AlertDialog getDialog() {
        // The dialog is exposed only while it is showing, and null is returned otherwise.
        if (mNumberPickerDialog.isShowing()) {
            return mNumberPickerDialog;
        } else {
            return null;
        }
    }
}
