/*
 * Displays and edits the value of one value node in a single-line FEditText and translates node
 * attribute changes into widget state. The constructor builds a disabled edit box with only a
 * length filter, and onSetAttribute later enables it, attaches the shift, picture and auto-next
 * watchers, and sets input type, alignment, colors, hint and cursor as each attribute arrives.
 * Text written from the node goes through setTextWithoutCallingWatchers, so only user typing
 * reaches the dialog-touched watcher, which sends the value and cursors and then fires the action.
 * Numeric input values are shown with the locale's decimal separator and sent with the user
 * interface node's separator.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.CompleterNode;
import com.torberex.gma.client.model.EditNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.TextWatcherAutoNext;
import com.torberex.gma.client.widgets.TextWatcherPicture;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.core.android.Log;

import java.text.DecimalFormatSymbols;

public final class EditController extends AbstractFocusableController implements ICompletableController, IDecorationController{
	/**
	 * The {@link FEditText} used to show the {@link IValueNode}'s value.
	 */
	private final FEditText mEdit;

	/**
	 * An {@link InputFilterLength} used to enforce the maximum text length in the {@link FEditText}.
	 */
	private final InputFilterLength mInputFilterLength;

	/**
	 * Case-changing watcher, configured and attached only when the SHIFT attribute is handled.
	 */
	private final TextWatcherShift mTextWatcherShift;

	/**
	 * Input-mask watcher, given its picture and attached only when the PICTURE attribute is
	 * handled.
	 */
	private final TextWatcherPicture mTextWatcherPicture;

	/**
	 * Watcher built from the edit node, attached only when the AUTO_NEXT attribute is handled.
	 */
	private final TextWatcherAutoNext mTextWatcherAutoNext;

	/**
	 * The ValueNode that this controller represents.
	 */
	private final IValueNode mValueNode;

	/**
	 * The ValueNode that contains the controller's ValueNode.
	 */
	private final IValueContainerNode mContainerNode;


	/**
	 * Node whose attributes drive this widget; mContainerNode supplies the dialog type, var type,
	 * cursors and hidden state instead.
	 */
	private final EditNode mEditNode;

	/**
	 * Constructor.
	 * @param editNode the {@link EditNode} that this controller represents.
	 * @param valueContainerNode the {@link IValueContainerNode} that contains the valueNode.
	 * @param valueNode the {@link IValueNode} that this controller represents.
	 */
	public EditController(final EditNode editNode, final IValueContainerNode valueContainerNode, final IValueNode valueNode) {
		// The superclass gets the edit node before any field is set, so it must not call back into
		// members that read these fields.
		super(editNode);

		Log.v("public EditController(editNode='", editNode, "', valueContainerNode='",
				valueContainerNode, "', valueNode='", valueNode, "')");

		mEditNode = editNode;
		mValueNode = valueNode;
		mContainerNode = valueContainerNode;

		// Create the FEditText
		mEdit = new FEditText(mEditNode.getApplication().getActivity());
		// A fresh view id for each widget, needed if several edit widgets share one parent.
		mEdit.setId(getNextViewId());
		mEdit.setSingleLine(true);
		mEdit.setEllipsize(TextUtils.TruncateAt.END);
		mEdit.setMaxLines(1);
		mEdit.setAbstractController(this);

		// Determine if the FONT_PITCH attribute is set on an ancestor node.
		final AbstractNode parentNodeWithFontPitchAttribute = mEditNode.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);
		// With no ancestor setting FONT_PITCH, the widget's typeface is left as created until this
		// node's own FONT_PITCH attribute arrives.
		if (parentNodeWithFontPitchAttribute != null) {
			// There exists a Node with the FONT_PITCH attribute set. Look at its value.
			final AbstractNode.FontPitch ancestorFontPitch = AbstractNode.FontPitch.fromDvmName(
					parentNodeWithFontPitchAttribute.getAttribute(AbstractNode.AttributeType.FONT_PITCH));
			if (ancestorFontPitch == AbstractNode.FontPitch.FIXED) {
				// Select the monospace typeface.
				applyTypeface(mEdit, Typeface.MONOSPACE);
			} else {
				applyTypeface(mEdit, Typeface.DEFAULT);
			}
		}

		// Create the input filters associated with the EditText.
		mInputFilterLength = new InputFilterLength(mEdit);

		// All three watchers exist from the start, so onSetAttribute only has to configure and
		// attach them.
		mTextWatcherShift = new TextWatcherShift();
		mTextWatcherPicture = new TextWatcherPicture(mEdit);
		mTextWatcherAutoNext = new TextWatcherAutoNext(mEditNode);

		// Only the length filter is installed; the other watchers are added on demand in onSetAttribute
		mEdit.setFilters(new InputFilter[]{mInputFilterLength});

		// Listeners are registered against the parent node.
		registerListeners(mEditNode.getParent(), mEdit);
		// Added in the constructor, before any VALUE attribute, so the node's own text updates
		// (written without watchers) never look like user edits.
		registerDialogTouchedListener();

		// Disabled until DIALOG_TYPE or ACTIVE shows the container is editable.
		mEdit.setEnabled(false);

		addViewToParent(mEditNode, this, mEdit);
	}

	/**
	 * Each case reads the current node state instead of the passed attribute value, so calling it
	 * again for the same type just re-applies that state.
	 */
	@Override
	public final void onSetAttribute(final IAttributeNode attributeNode, final AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {

			case NAME:
				mEdit.setContentDescription(mEditNode.hasAuiName() ? mEditNode.getAuiName() : mContainerNode.getAuiName());
				break;

			case DIALOG_TYPE:
				// Enabled state comes from the container, because the dialog type belongs to it.
				boolean isEnabled = isEditable(mContainerNode);
				mEdit.setEnabled(isEnabled);
				// A change of dialog type can change how the value is formatted (numeric values
				// are localized only for INPUT dialogs), so the text is rebuilt.
				onSetAttribute(AbstractNode.AttributeType.VALUE);

				if (!isEditable(mContainerNode)) {
					resetCursor(mEdit);
				} else {
					handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
				}
				break;
				
			case ACTIVE:
				isEnabled = isEditable(mContainerNode);
				getView().setEnabled(isEnabled);
				if (!isEnabled) {
					resetCursor(mEdit);
					// A disabled field shows no hint.
					mEdit.setHint("");
				} else {
					handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
					String placeHolder = mEditNode.getAuiPlaceHolder();
					String comment = mEditNode.getAuiComment();
							
					// The placeholder wins over the comment; if both are empty or null, the hint
					// already on the widget is kept.
					if ((placeHolder != null)&&(!placeHolder.isEmpty()) ) {
						mEdit.setHint(placeHolder);
					} else if ((comment != null)
						&&(!comment.isEmpty())){
						mEdit.setHint(comment);
					}
				}

				break;

			case FONT_PITCH:
				// Determine if the {@link FONT_PITCH} attribute is set to FIXED or VARIABLE.
				if (mEditNode.getAuiFontPitch() == AbstractNode.FontPitch.FIXED) {
					// Select the monospace typeface.
					applyTypeface(mEdit, Typeface.MONOSPACE);
				} else {
					applyTypeface(mEdit, Typeface.DEFAULT);
				}
				break;

			case VAR_TYPE:
			case KEYBOARD_HINT:

				// Raw input type changes only the keyboard requested, without replacing the
				// widget's key listener.
				int inputType = translateInputTypeFromKeyboardHintAndVarType(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint());

				final boolean isNumberInput = isInputNumeric(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint());

				if (mEditNode.isAuiIsPassword()) {
					if (isNumberInput) {
						// Password variation is chosen to match the input class: for a numeric var
						// type or hint the number password variation, otherwise the text one.
						inputType = inputType | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
					} else {
						inputType = inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}

				}
				mEdit.setRawInputType(inputType);
				break;

			case IS_PASSWORD:
				inputType = translateInputTypeFromKeyboardHintAndVarType(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint());
				final int passwordVariation = isInputNumeric(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint())
						? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;

				if (mEditNode.isAuiIsPassword()) {
					mEdit.setInputType(inputType | passwordVariation);
				} else {
					// Replace the current variation with the one from the keyboard hint and var type
					mEdit.setInputType((mEdit.getInputType() & ~InputType.TYPE_MASK_VARIATION) | (inputType & InputType.TYPE_MASK_VARIATION));
				}
				break;

			case UNDERLINE:
				if (attributeNode.isAuiUnderline()) {
					mEdit.setPaintFlags(mEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					mEdit.setPaintFlags(mEdit.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
				break;

			case SHIFT:
				switch (mEditNode.getAuiShift()) {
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
				// The watcher is attached in every case here, even when the shift is NONE.
				mEdit.addTextWatcher(mTextWatcherShift);
				mTextWatcherShift.setInputType(mEdit, mEditNode.getAuiShift());
				break;

			case CURSOR:      case CURSOR2:
				// Cursor positions are applied only while the container is editable; otherwise the
				// cursor stays as it is.
				if (isEditable(mContainerNode)) {
					int auiCursor = mContainerNode.getAuiCursor();
					int auiCursor2 = mContainerNode.getAuiCursor2();
					handleCursor(mEdit, auiCursor, auiCursor2);
				}
			break;

			case HIDDEN:
				// Any visibility other than VISIBLE removes the widget from layout (GONE), not
				// just hides it.
				if (mContainerNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
					mEdit.setVisibility(View.GONE);
				} else {
					mEdit.setVisibility(View.VISIBLE);
				}
				break;

			case TEXT: 
				// apply hint
				mEdit.setHint(mEditNode.getAuiText());
				break;

			case BOLD:
				applyTypefaceStyle(mEdit, Typeface.BOLD, mEditNode.isAuiBold());
				break;

			case MAX_LENGTH:
				final int auiMaxLength = mEditNode.getAuiMaxLength();
				// Zero or negative lengths leave the filter unchanged; SCROLL can also switch the
				// filter on or off, so whichever of the two is handled last decides.
				if (auiMaxLength > 0) {
					mInputFilterLength.setMax(auiMaxLength);
					mInputFilterLength.setEnabled(true);
				}
				break;

			case NUM_ALIGN:
			case JUSTIFY:
				// This node's justify has priority over the container's num align.
				int textAlign = Gravity.START;
				// Justify RIGHT gives END and CENTER gives CENTER_HORIZONTAL; any other justify
				// value keeps START, even if the container's num align is true.
				if (mEditNode.hasAuiJustify()) {
					 final AbstractNode.TextJustify anEnum = mEditNode.getAuiJustify();
					switch (anEnum) {
						case RIGHT:
							textAlign = Gravity.END; // LTR right aligned
							break;
						case CENTER:
							textAlign = Gravity.CENTER_HORIZONTAL;
							break;
					}
				} else if (mContainerNode.hasAuiNumAlign() && mContainerNode.isAuiNumAlign()) {
					// If the container's NumAlign is set and true, use it.
					textAlign = Gravity.END; // LTR right aligned
				} 
				// Example: with no justify and num align set to true on the container, the gravity
				// becomes END.
				mEdit.setGravity(textAlign);
				break;
			case VALUE:
				// Numeric input values are displayed with the localized decimal separator
				final String valueNodeText = mValueNode.getAuiValue();
				String widgetText = valueNodeText;

				if ((mContainerNode.getAuiDialogType() == AbstractNode.DialogType.INPUT) && isInputNumeric(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint())) {
					// Only the separator character from the default locale's symbols is used here.
					final char localizedDecimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()).charAt(0);
					widgetText = replaceNumericSeparators(valueNodeText, String.valueOf(localizedDecimalSeparator), mContainerNode.getAuiVarType().getVarType());
				}
				// Writing without watchers keeps the dialog-touched watcher from treating a value
				// pushed by the node as a user change.
				mEdit.setTextWithoutCallingWatchers(widgetText);

				// The cursor is reapplied after the text, because setting text can move the
				// selection.
				handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
				break;
			
			case COLOR:
			case REVERSE:
				// Reverse video puts a background derived from the color on the widget and resets
				// the text color; the normal case does the opposite, removing the attribute
				// background and applying the color to the text.
				if (attributeNode.isAuiReverse()) {
					StyleHelper.applyBackgroundColor(getView(), reverseBackgroundColor((AbstractNode)attributeNode, attributeNode.getAuiColor()).getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);

					StyleHelper.restoreTextColor(mEdit, StyleHelper.From.ATTRIBUTE);
				} else {
					// Apply text color
					StyleHelper.restoreBackgroundColor(getView(), StyleHelper.From.ATTRIBUTE);

					StyleHelper.applyTextColor(getView(), attributeNode.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
				}
				break;
			case NO_ENTRY:
				// No-entry is shown through the view's activated state, which state-based
				// drawables or colors can react to.
				mEdit.setActivated(mContainerNode.isAuiNoEntry());
				break;

			case PICTURE:
				// Suggestions are turned off so keyboard predictions don't insert text that breaks
				// the picture mask.
				mEdit.setInputType(mEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				mTextWatcherPicture.setPicture(mEditNode.getAuiPicture());
				mEdit.addTextWatcher(mTextWatcherPicture);
				break;
												
			case AUTO_NEXT:
				mEdit.addTextWatcher(mTextWatcherAutoNext);
				break;
			case SCROLL:
				// Scrolling input lifts the length limit; without scroll the filter is enabled
				// again, even if MAX_LENGTH was never set.
				mInputFilterLength.setEnabled(!mEditNode.isAuiScroll());
				break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onUpdateStyles( final AbstractNode.StylePseudoSelector... stylePseudoSelectorsEvent) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectorsEvent, "')");
		super.onUpdateStyles(stylePseudoSelectorsEvent);

		// Each callback applies the style value when the status is OK and otherwise restores the
		// widget's own value, so a removed style does not leave the old value behind.
		getStylesManager().apply(new OnStyleChangedListener() {
			@Override
			public void onBackgroundColorChanged(final StylesManager.Status status, final int colorId, final StyleHelper.From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
				if (status == StylesManager.Status.OK) {
					StyleHelper.applyBackgroundColor(mEdit, colorId, from);
				} else {
					StyleHelper.restoreBackgroundColor(mEdit, from);
				}
			}

			@Override
			public void onTextColorChanged(final StylesManager.Status status, final int colorId, final StyleHelper.From from) {
				Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");
				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextColor(mEdit, colorId, from);
				} else {
					StyleHelper.restoreTextColor(mEdit, from);
				}
			}

			@Override
			public void onTextTypefaceChanged(final StylesManager.Status status, final Typeface typeFace) {
				Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextTypeface(mEdit, typeFace);
				} else {
					StyleHelper.restoreTextTypeface(mEdit);
				}
			}

			@Override
			public void onTextFontSizeChanged(final StylesManager.Status status, final float fontSize) {
				Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextFontSize(mEdit, fontSize);
				} else {
					StyleHelper.restoreTextFontSize(mEdit);
				}
			}
		}, mEditNode, mEdit, StylesManager.Style.ALL);
	}

	@Override
	public final FEditText getView() {
		return mEdit;
	}

	@Override
	public final void onRemoved() {
		Log.v("public void onRemoved()");
		removeViewFromParent(mEditNode, mEdit);
	}

	@Override
	protected final String getValueToSend() {
		// For non-numeric or non-INPUT dialogs the raw widget text is returned as is.
		String widgetVal = getWidgetValue();
		if ((mContainerNode.getAuiDialogType() == AbstractNode.DialogType.INPUT) && isInputNumeric(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint())) {
			final UserInterfaceNode uiNode = getApplication().getUserInterfaceNode();
			// The text is converted to the decimal separator declared on the user interface node,
			// which is the form the node's value uses.
			widgetVal = replaceNumericSeparators(getWidgetValue(), uiNode.getAuiDecimalSeparator(), mContainerNode.getAuiVarType().getVarType());

			// Compare the value to see if it is the same as before
			if (mValueNode.getAuiValue().equals(widgetVal)) {
				// When the converted text equals the node value no update will come back from the
				// node, so the widget is reformatted to the locale's separator here instead.
				final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
				mEdit.setTextWithoutCallingWatchers( replaceNumericSeparators(getWidgetValue(), String.valueOf(symbols.getDecimalSeparator()), mContainerNode.getAuiVarType().getVarType()));
			}
		}
		return widgetVal;
	}

	@Override
	protected final void addCursorsChangeIfModified(final ConfigureEvent configureEvent) {
		Log.v("protected void addCursorsChangeIfModified(configureEvent='", configureEvent, "')");
		// Selection start and end map to CURSOR and CURSOR2.
		final int editTextSelectionStart = mEdit.getSelectionStart();
		final int editTextSelectionEnd = mEdit.getSelectionEnd();

		// Only positions that differ from the container's cursors are added, as decimal strings;
		// e.g. a selection of 3 to 3 against cursors 3 and 5 adds only CURSOR2 = "3".
		if (!(editTextSelectionStart == mContainerNode.getAuiCursor())) {
			configureEvent.add(AbstractNode.AttributeType.CURSOR, Integer.toString(editTextSelectionStart));
		}

		if (!(editTextSelectionEnd == mContainerNode.getAuiCursor2())) {
			configureEvent.add(AbstractNode.AttributeType.CURSOR2, Integer.toString(editTextSelectionEnd));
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
		return mEdit.getText().toString();
	}

	/**
	 * Register a text watcher that sends the value and fires the dialog touched action when the text changes
	 */
	@Override
	public void registerDialogTouchedListener() {
		Log.v("public void registerDialogTouchedListener()");
		mEdit.addTextWatcher(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.v("public void beforeTextChanged(s='", s, "', start='", start,
						"', count='", count, "', after='", after, "')");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.v("public void onTextChanged(s='", s, "', start='", start,
						"', before='", before, "', count='", count, "')");
				// The action is looked up on every change, so a dialog-touched action added later
				// still fires.
				final ActionNode dialogTouchedNode = getDialogTouchedNode(mEditNode);
				if (hasWidgetValueChanged() && dialogTouchedNode!= null){
					// Value and cursors are sent before the action fires, so the action runs
					// against the text just typed.
					sendValueAndCursorsIfModified();
					new ActionEvent(dialogTouchedNode).fire();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.v("public void afterTextChanged(s='", s, "')");
			}
		});
	}

	@Override
	protected final void sendFocusRequest(final AbstractNode node, final MotionEvent motionEvent, final View view) {
		Log.v("protected void sendFocusRequest(node='", node, "', motionEvent='", motionEvent, "', view='", view, "')");
		// Without a touch event (for example a keyboard-driven focus change) the cursor is placed
		// at 0.
		if (motionEvent == null) {
			sendFocusRequest(node, 0);
		} else {
			// Determine the character at the specified x coordinate in the FEditText
			final int characterAtX = mEdit.getLayout().getOffsetForHorizontal(0, motionEvent.getX() + mEdit.getScrollX());
			// Any offset not above zero is sent as 0.
			if (characterAtX > 0) {
				sendFocusRequest(node, characterAtX);
			} else {
				sendFocusRequest(node, 0);
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		Log.v("public void onSaveInstanceState(bundle='", outState, "')");
		// These keys must match the ones read in onRestoreInstanceState.
		outState.putString("WIDGET_VALUE", mEdit.getText().toString());
		outState.putInt("SELECTION_START", mEdit.getSelectionStart());
		outState.putInt("SELECTION_END", mEdit.getSelectionEnd());
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		Log.v("public void onRestoreInstanceState(bundle='", savedInstanceState, "')");
		// Restored without watchers, so reloading saved state sends nothing and fires no
		// dialog-touched action.
		mEdit.setTextWithoutCallingWatchers(savedInstanceState.getString("WIDGET_VALUE"));
		int selectionStart = savedInstanceState.getInt("SELECTION_START");
		int selectionEnd = savedInstanceState.getInt("SELECTION_END");
		mEdit.setSelection(selectionStart, selectionEnd);
	}

	@Override
	public FEditText getEdit() {
		return getView();
	}

	@Override
	public CompleterController getCompleterController() {
		// Only the first CompleterNode child is used; without one the result is null.
		if (mEditNode.getChildren(CompleterNode.class).iterator().hasNext()) {
			return mEditNode.getChildren(CompleterNode.class).iterator().next().getController();
		} else {
			return null;
		}
	}

	@Override
	public int getGridExtraWidth() {
		// The edit adds no width of its own to its grid cell.
		return 0;
	}

	@Override
	public int getGridExtraHeight() {
		// No extra grid height is needed either.
		return 0;
	}
}
