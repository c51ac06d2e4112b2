/*
 * Binds a button-edit node (a single-line text field with an action button beside it) to views
 * inflated from a layout resource, and keeps the two in step in both directions. The constructor
 * builds the views, watchers and listeners and attaches the container to its parent.
 * onSetAttribute then applies each changed node attribute to the views. User edits flow back
 * through getValueToSend, the cursor reporting and the dialog-touched watcher. The button fires
 * the node's action either on click or, through the mButtonPressed flag set by setButtonPressed,
 * on the next focus gain reported by a motion event.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberex.gma.client.cache.DrawableFactory.LoadedBy;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.DialogType;
import com.torberex.gma.client.model.AbstractNode.FontPitch;
import com.torberex.gma.client.model.AbstractNode.RuntimeStatus;
import com.torberex.gma.client.model.AbstractNode.StylePseudoSelector;
import com.torberex.gma.client.model.AbstractNode.TextJustify;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.ButtonEditNode;
import com.torberex.gma.client.model.CompleterNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StyleHelper.From;
import com.torberex.gma.client.styles.StylesManager.Status;
import com.torberex.gma.client.styles.StylesManager.Style;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.TextWatcherAutoNext;
import com.torberex.gma.client.widgets.TextWatcherPicture;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.UriHelper;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic.Icon;

import java.text.DecimalFormatSymbols;

/**
 * Controller for one button-edit widget; it requests the button image as a drawable, exposes its
 * completer child's controller, and lets style changes target the whole container or just the text
 * field.
 */
public class ButtonEditController extends AbstractFocusableController implements IDrawableRequester, ICompletableController, IDecorationController {

    private ButtonEditNode mButtonEditNode;

    // Layouts
    private LinearLayout mButtonEdit;
    /**
     * Both views are looked up inside mButtonEdit by resource id; the layout must contain these
     * ids with these view classes or the casts fail.
     */
    private ImageView mButton;
    private FEditText mEdit;

    // Listeners
    private final TextWatcherShift mTextWatcherShift;
    /**
     * Length limit filter; it starts inactive and is switched on by MAX_LENGTH with a positive
     * value and toggled by SCROLL.
     */
    private final InputFilterLength mInputFilterLength;
    /**
     * Applies the PICTURE format mask; it is attached to the field only once that attribute
     * arrives.
     */
    private final TextWatcherPicture mTextWatcherPicture;
    private final TextWatcherAutoNext mTextWatcherAutoNext;

    // Node
    private IValueContainerNode mContainerNode;
    /**
     * mValueNode holds the value shown in the field, while mContainerNode supplies dialog type,
     * cursors, var type, visibility, name and activity state.
     */
    private IValueNode mValueNode;
    /**
     * Set from outside through setButtonPressed and consumed on the next focus gain in
     * onFocusedChangedByMotionEvent.
     */
    private boolean mButtonPressed;

    /**
     * Order matters here: views are created and configured first, then the listeners, and only at
     * the end is the container added to its parent and the dialog-touched watcher registered.
     */
    public ButtonEditController(final ButtonEditNode buttonEditNode, final IValueContainerNode valueContainerNode, final IValueNode valueNode) {
        super(buttonEditNode);
        Log.v("public ButtonEditController(buttonEditNode='", buttonEditNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

        mButtonEditNode = buttonEditNode;
        mValueNode = valueNode;
        mContainerNode = valueContainerNode;

        // Inflated with no parent; addViewToParent at the end of the constructor attaches it.
        mButtonEdit = (LinearLayout) mButtonEditNode.getApplication().getActivity().getLayoutInflater().inflate(R.layout.gma_widget_button_edit, null);

        mButton = (ImageView) mButtonEdit.findViewById(R.id.buttonEditButton);
        mEdit = (FEditText) mButtonEdit.findViewById(R.id.buttonEditEdit);

        // Each view gets a fresh id so several button-edits on one form do not share ids.
        mEdit.setId(getNextViewId());
        mEdit.setSingleLine(true);
        mEdit.setEllipsize(TextUtils.TruncateAt.END);
        mEdit.setLines(1);
        mEdit.setAbstractController(this);
        // Field and button start disabled; the ACTIVE and ACTION_ACTIVE attributes decide when
        // they become usable.
        mEdit.setEnabled(false);
        // Grey arrow icon shown until an IMAGE attribute loads a drawable through
        // onDrawableRetrieved.
        mButton.setImageDrawable(new GeneroIconicsDrawable(getActivity())
                .icon(Icon.gmi_arrow_right)
                .color(Color.GRAY));
        mButton.setContentDescription("Default Image");

        // Font pitch is inherited from the nearest ancestor that sets it; with no such ancestor
        // the typeface from the layout stays, and a later FONT_PITCH attribute on this node
        // overrides either choice.
        AbstractNode closestParentWithFontPitchAttribute = mButtonEditNode.getFirstParentWithAttributeSet(AttributeType.FONT_PITCH);
        if (closestParentWithFontPitchAttribute != null) {
            FontPitch fontPitch = FontPitch.fromDvmName(closestParentWithFontPitchAttribute.getAttribute(AttributeType.FONT_PITCH));
            if (fontPitch == FontPitch.FIXED) {
                applyTypeface(mEdit, Typeface.MONOSPACE);
            } else {
                applyTypeface(mEdit, Typeface.DEFAULT);
            }
        }

        // Form Listeners
        mTextWatcherShift = new TextWatcherShift();
        mInputFilterLength = new InputFilterLength(mEdit);
        mTextWatcherPicture = new TextWatcherPicture(mEdit);
        mTextWatcherAutoNext = new TextWatcherAutoNext(mButtonEditNode);
        // setFilters replaces the field's filter array, so the length filter is the only input
        // filter in effect.
        mEdit.setFilters(new InputFilter[]{mInputFilterLength});

        mButton.setId(getNextViewId());
        mButton.setEnabled(false);
        // ImageView alpha on the 0–255 scale, so 100 shows the disabled button dimmed;
        // setButtonEnabled switches between 100 and 255.
        mButton.setAlpha(100);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Log.v("public void onClick(v='", v, "')");
                // The action is fired only while the node reports its action as active, even if
                // the button itself is enabled.
                if (mButtonEditNode.isActionActive()) {
                    new ActionEvent(mButtonEditNode).fire();
                }
            }
        });

        // Both the field and the button are registered with the parent node's listeners, so
        // touches on either are handled the same way.
        registerListeners(mButtonEditNode.getParent(), mEdit);
        registerListeners(mButtonEditNode.getParent(), mButton);

        addViewToParent(mButtonEditNode, this, mButtonEdit);
        registerDialogTouchedListener();
    }

    @Override
    public int getGridExtraWidth() {
        // Extra width the grid needs beyond the text, for example 8 + 8 padding plus a 48 px
        // button gives 64; before layout getWidth returns 0, so the button adds nothing then.
        return mEdit.getPaddingLeft()
                + mEdit.getPaddingRight()
                + mButton.getWidth();
    }

    @Override
    public int getGridExtraHeight() {
        // Only the field's vertical padding counts; the button adds no height.
        return mEdit.getPaddingTop()
                + mEdit.getPaddingBottom();
    }


    @Override
    public void onUpdateStyles(final StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
        super.onUpdateStyles(stylePseudoSelectors);

        // Background styles go on the whole container, while the text styles below go only on the
        // field; any non-OK status restores the earlier look instead of leaving a stale style.
        getStylesManager().apply(new OnStyleChangedListener() {

            @Override
            public void onBackgroundColorChanged(final Status status, final int colorId, final From from) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
                if (status == Status.OK) {
                    StyleHelper.applyBackgroundColor(mButtonEdit, colorId, from);
                } else {
                    StyleHelper.restoreBackgroundColor(mButtonEdit, from);
                }

            }
        }, mButtonEditNode, mButtonEdit, Style.BACKGROUND);

        getStylesManager().apply(new OnStyleChangedListener() {

            @Override
            public void onTextColorChanged(final Status status, final int colorId, final From from) {
                Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");
                if (status == Status.OK) {
                    StyleHelper.applyTextColor(mEdit, colorId, from);
                } else {
                    StyleHelper.restoreTextColor(mEdit, from);
                }

            }

            @Override
            public void onTextTypefaceChanged(final Status status, final Typeface typeFace) {
                Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
                if (status == Status.OK) {
                    StyleHelper.applyTextTypeface(mEdit, typeFace);
                } else {
                    StyleHelper.restoreTextTypeface(mEdit);
                }
            }

            @Override
            public void onTextFontSizeChanged(final Status status, final float fontSize) {
                Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
                if (status == Status.OK) {
                    StyleHelper.applyTextFontSize(mEdit, fontSize);
                } else {
                    StyleHelper.restoreTextFontSize(mEdit);
                }
            }
        }, mButtonEditNode, mEdit, Style.TEXT);

    }


    @Override
    public FEditText getEdit() {
        return mEdit;
    }

    @Override
    public CompleterController getCompleterController() {
        // Returns the controller of the first CompleterNode child, or null when the node has none.
        if (mButtonEditNode.getChildren(CompleterNode.class).iterator().hasNext()) {
            return mButtonEditNode.getChildren(CompleterNode.class).iterator().next().getController();
        } else {
            return null;
        }
    }

    @Override
    public LinearLayout getView() {
        return mButtonEdit;
    }

    @Override
    public View getView(final String viewType, final String viewName) {
        // The view type string picks the button or the field; any other type, and the view name in
        // all cases, falls back to the whole container.
        if (viewType.equals("ButtonEdit_BUTTON")) {
            return mButton;
        } else if (viewType.equals("ButtonEdit_FIELD")) {
            return mEdit;
        }

        return getView();
    }

    @Override
    public void onSetAttribute(final IAttributeNode attributeNode, final AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            case ACTION_ACTIVE:
                // The button is enabled only when both the container and the node's action are
                // active; setButtonEnabled also updates its alpha.
                setButtonEnabled(mContainerNode.isAuiActive() && mButtonEditNode.isActionActive());
                break;
            case NO_ENTRY:
                // NO_ENTRY is shown through the activated state, not the enabled state, so the
                // field keeps its enabled status.
                mEdit.setActivated(mContainerNode.isAuiNoEntry());
                break;
            case ACTIVE:
                // When editable, a placeholder takes priority over a comment as the hint; if both
                // are empty the previous hint stays. When not editable, field and button are
                // disabled and the hint is cleared.
                if (isEditable(mContainerNode)) {
                    mEdit.setEnabled(!mButtonEditNode.isAuiNotEditable());
                    if (mButtonEditNode.isAuiNotEditable()) {
                        resetCursor(mEdit);
                    } else {
                        handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
                    }
                    // Only the enabled state changes here; the button's alpha is updated only
                    // through setButtonEnabled.
                    mButton.setEnabled(mButtonEditNode.isAuiActionActive());
                    String auiPlaceHolder = mButtonEditNode.getAuiPlaceHolder();
                    String auiComment = mButtonEditNode.getAuiComment();
                    if (auiPlaceHolder != null && !auiPlaceHolder.isEmpty()) {
                        mEdit.setHint(auiPlaceHolder);
                    } else if (auiComment != null && !auiComment.isEmpty()) {
                        mEdit.setHint(auiComment);
                    }

                } else {
                    mEdit.setEnabled(false);
                    resetCursor(mEdit);
                    mButton.setEnabled(false);
                    mEdit.setHint("");
                }
                break;
            case CURSOR:
            case CURSOR2:
                // Cursor updates are ignored while the field is not editable, because NOT_EDITABLE
                // and ACTIVE reset the cursor in that state.
                if (!mButtonEditNode.isAuiNotEditable()) {
                    int cursorStart = mContainerNode.getAuiCursor();
                    int cursorEnd = mContainerNode.getAuiCursor2();
                    handleCursor(mEdit, cursorStart, cursorEnd);
                }

                break;
            case HIDDEN:
                // Any visibility other than VISIBLE uses GONE, so a hidden widget takes no space
                // in the form.
                if (mContainerNode.getAuiHidden() != Visibility.VISIBLE) {
                    mButtonEdit.setVisibility(View.GONE);
                } else {
                    mButtonEdit.setVisibility(View.VISIBLE);
                }
                break;
            case VAR_TYPE:
            case KEYBOARD_HINT:
                // The base input type comes from var type and keyboard hint. The password
                // variation is the numeric one for numeric input and the text one otherwise, and
                // it is added only when the node is a password.
                int inputTypeandVarType = translateInputTypeFromKeyboardHintAndVarType(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint());
                int varClass = !isInputNumeric(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint()) ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                int inputType = mButtonEditNode.isAuiIsPassword() ? inputTypeandVarType | varClass : inputTypeandVarType;
                mEdit.setRawInputType(inputType);
                break;
            case TEXT:
                // TEXT sets the hint, but a later ACTIVE handling can replace it with the
                // placeholder or comment, or clear it.
                mEdit.setHint(mButtonEditNode.getAuiText());
                break;
            case BOLD:
                applyTypefaceStyle(mEdit, Typeface.BOLD, mButtonEditNode.isAuiBold());
                break;
            case NAME:
                // The node's own name wins over the container's; with name "city" the field is
                // described as "city" and the container as "LAYOUT_city".
                mEdit.setContentDescription(mButtonEditNode.hasAuiName() ? mButtonEditNode.getAuiName() : mContainerNode.getAuiName());
                mButtonEdit.setContentDescription("LAYOUT_" + (mButtonEditNode.hasAuiName() ? mButtonEditNode.getAuiName() : mContainerNode.getAuiName()));
                break;
            case MAX_LENGTH:
                int maxLength = mButtonEditNode.getAuiMaxLength();
                // A zero or negative max length leaves the filter as it was, and a positive one
                // re-enables the filter even if SCROLL had disabled it.
                if (maxLength > 0) {
                    mInputFilterLength.setMax(maxLength);
                    mInputFilterLength.setEnabled(true);
                }
                break;
            case NUM_ALIGN:
            case JUSTIFY:
                // An explicit justify wins over numeric alignment: RIGHT maps to END, CENTER to
                // centre and anything else to START; with no justify, numeric alignment set to
                // true gives END.
                int gravity = Gravity.START;
                if (mButtonEditNode.hasAuiJustify()) {
                    TextJustify textJustify = mButtonEditNode.getAuiJustify();
                    switch (textJustify) {
                        case RIGHT:
                            gravity = Gravity.END;
                            break;
                        case CENTER:
                            gravity = Gravity.CENTER_HORIZONTAL;
                            break;
                        default:
                            break;
                    }
                } else if (mContainerNode.hasAuiNumAlign() && mContainerNode.isAuiNumAlign()) {
                    gravity = Gravity.END;
                }

                mEdit.setGravity(gravity);
                break;
            case VALUE:
                String value = mValueNode.getAuiValue();
                // In an input dialog with numeric input, the value is shown with the device
                // locale's decimal separator; getValueToSend converts it back to the UI's
                // separator before sending.
                if (mContainerNode.getAuiDialogType() == DialogType.INPUT && isInputNumeric(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint())) {
                    DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
                    char decSeparator = dfs.getDecimalSeparator();
                    value = replaceNumericSeparators(value, String.valueOf(decSeparator), mContainerNode.getAuiVarType().getVarType());
                }
                // Written without calling the watchers so a value set by the node is not taken as
                // a user edit by the dialog-touched watcher; the node's cursors are then reapplied
                // to the new text.
                mEdit.setTextWithoutCallingWatchers(value);
                handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
                break;
            case COLOR:
            case REVERSE:
                    // Without reverse, the attribute color is applied to the text over the
                    // restored background. With reverse, the reversed color becomes the container
                    // background and the text color is restored.
                    if (!attributeNode.isAuiReverse()) {
                        StyleHelper.restoreBackgroundColor(getView(), From.ATTRIBUTE);
                        StyleHelper.applyTextColor(mEdit, attributeNode.getAuiColor().getColorId(From.ATTRIBUTE), From.ATTRIBUTE);
                    } else {
                        StyleHelper.applyBackgroundColor(getView(), reverseBackgroundColor((AbstractNode) attributeNode, attributeNode.getAuiColor()).getColorId(From.ATTRIBUTE), From.ATTRIBUTE);
                        StyleHelper.restoreTextColor(mEdit, From.ATTRIBUTE);
                    }
                break;
            case IMAGE:
                // An empty image keeps the current icon. The load is posted to the input handler
                // so the button's height is read when that runnable runs, and that height is used
                // for both dimensions, giving a square image delivered to onDrawableRetrieved.
                if (!mButtonEditNode.getAuiImage().isEmpty()) {
                    mButtonEditNode.getApplication().getDvmInputHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            int height = mButton.getHeight();
                            mButtonEditNode.getApplication().getDrawableFactory().build(ButtonEditController.this, mButtonEditNode)
                                    .setUri(UriHelper.parseAndCleanUri(mButtonEditNode.getAuiImage()))
                                    .setWidth(height)
                                    .setHeight(height)
                                    .fire();
                        }
                    });
                }
                break;
            case UNDERLINE:
                if (attributeNode.isAuiUnderline()) {
                    mEdit.setPaintFlags(mEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    mEdit.setPaintFlags(mEdit.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
                break;
            case PICTURE:
                // Suggestions are turned off for picture input, and the watcher is removed before
                // being added so repeated PICTURE updates leave only one instance attached.
                mEdit.setInputType(mEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                mTextWatcherPicture.setPicture(mButtonEditNode.getAuiPicture());
                mEdit.removeTextChangedListener(mTextWatcherPicture);
                mEdit.addTextChangedListener(mTextWatcherPicture);
                break;
            case AUTO_NEXT:
                // Remove-then-add keeps a single auto-next watcher however often AUTO_NEXT is
                // applied.
                mEdit.removeTextChangedListener(mTextWatcherAutoNext);
                mEdit.addTextChangedListener(mTextWatcherAutoNext);
                break;
            case SCROLL:
                // A scrolling field accepts text beyond the max length, so the length filter is
                // disabled while scroll is on.
                mInputFilterLength.setEnabled(!mButtonEditNode.isAuiScroll());
                break;
            case SHIFT:
                // Node shift values other than UP and DOWN map to no case conversion.
                switch (mButtonEditNode.getAuiShift()) {
                    case UP:
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.UP);
                        break;
                    case DOWN:
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.DOWN);
                        break;
                    default:
                        mTextWatcherShift.setShift(TextWatcherShift.Shift.NONE);
                }

                mEdit.addTextWatcher(mTextWatcherShift);
                mTextWatcherShift.setInputType(mEdit, mButtonEditNode.getAuiShift());
                break;
            case DIALOG_TYPE:
                // The separator conversion in VALUE depends on the dialog type, so the value is
                // handled again after the type changes and the cursor is then reset or reapplied
                // to match editability.
                mButtonEdit.setEnabled(isEditable(mContainerNode));
                onSetAttribute(AttributeType.VALUE);
                if (!isEditable(mContainerNode)) {
                    resetCursor(mEdit);
                } else {
                    handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
                }
                break;
            case FONT_PITCH:
                // Only FIXED selects monospace; any other pitch returns to the default typeface.
                FontPitch fontPitch = mButtonEditNode.getAuiFontPitch();
                if (fontPitch == FontPitch.FIXED) {
                    applyTypeface(mEdit, Typeface.MONOSPACE);
                } else {
                    applyTypeface(mEdit, Typeface.DEFAULT);
                }
                break;
            case NOT_EDITABLE:
                // Same editability handling as ACTIVE, but without checking the container's
                // editability first.
                mEdit.setEnabled(!mButtonEditNode.isAuiNotEditable());
                if (mButtonEditNode.isAuiNotEditable()) {
                    resetCursor(mEdit);
                } else {
                    handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
                }
                break;
            case IS_PASSWORD:
                // A password gets the full input type rebuilt from var type and keyboard hint plus
                // the matching password variation; otherwise both password variation bits are
                // masked out of the current type.
                int inputTypeandVarTypePsw = translateInputTypeFromKeyboardHintAndVarType(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint());
                int varClassPsw = !isInputNumeric(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint()) ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                if (mButtonEditNode.isAuiIsPassword()) {
                    mEdit.setInputType(inputTypeandVarTypePsw | varClassPsw);
                }else {
                    mEdit.setInputType(mEdit.getInputType() & ~InputType.TYPE_TEXT_VARIATION_PASSWORD & ~InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");
        // Detaches the container from its parent view when the node is removed.
        removeViewFromParent(mButtonEditNode, mButtonEdit);
    }

    @Override
    protected final String getValueToSend() {
        // Non-numeric text is sent as typed. Numeric input in an input dialog is converted to the
        // UI's decimal separator, and when that equals the node's current value the field is
        // rewritten with the locale separator without calling the watchers.
        String value = getWidgetValue();
        if (mContainerNode.getAuiDialogType() == DialogType.INPUT && isInputNumeric(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint())) {
            UserInterfaceNode ui = getApplication().getUserInterfaceNode();
            value = replaceNumericSeparators(getWidgetValue(), ui.getAuiDecimalSeparator(), mContainerNode.getAuiVarType().getVarType());
            if (mValueNode.getAuiValue().equals(value)) {
                DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
                char decSeparator = dfs.getDecimalSeparator();
                mEdit.setTextWithoutCallingWatchers(replaceNumericSeparators(getWidgetValue(), String.valueOf(decSeparator), mContainerNode.getAuiVarType().getVarType()));
            }
        }

        return value;
    }

    @Override
    protected final void addCursorsChangeIfModified(final ConfigureEvent configureEvent) {
        Log.v("protected void addCursorsChangeIfModified(configureEvent='", configureEvent, "')");

        // Each selection end is compared with the node's cursor separately, and only the ends that
        // differ are added to the event, so one event may carry none, one or both.
        int selectionStart = mEdit.getSelectionStart();
        int selectionEnd = mEdit.getSelectionEnd();

        if (selectionStart != mContainerNode.getAuiCursor()) {
            configureEvent.add(AttributeType.CURSOR, Integer.toString(selectionStart));
        }

        if (selectionEnd != mContainerNode.getAuiCursor2()) {
            configureEvent
                    .add(AttributeType.CURSOR2, Integer.toString(selectionEnd));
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
        // A null Editable is reported as an empty string so callers never receive null.
        Editable editable = mEdit.getText();
        if (editable != null) {
            return editable.toString();
        }
        return "";
    }

    @Override
    public void registerDialogTouchedListener() {
        Log.v("public void registerDialogTouchedListener()");
        // Only changes that differ from the node value, and only when a dialog-touched action
        // exists, are reported. The value and cursors are sent before the action fires so it sees
        // the latest text.
        mEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
                ActionNode dialogTouchedNode = getDialogTouchedNode(mButtonEditNode);
                if (hasWidgetValueChanged() && dialogTouchedNode != null) {
                    sendValueAndCursorsIfModified();
                    new ActionEvent(dialogTouchedNode).fire();
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.v("public void afterTextChanged(s='", s, "')");

            }
        });
    }

    @Override
    public Runnable setFocus(AbstractNode detailsToSend) {
        Log.v("public void setFocus(node='", detailsToSend, "')");

        // Focus always goes to the text field, not to the button or the container.
        return super.setFocus(mEdit, detailsToSend);
    }

    @Override
    public void onDrawableRetrieved(final Drawable drawable, final LoadedBy loadedBy) {
        Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
        // A null drawable keeps the current icon. The description joins the node name and image
        // with "_", so name "btn" and image "search" give "btn_search", and the image alone when
        // there is no name.
        if (drawable != null) {
            mButton.setImageDrawable(drawable);
            mButton.setContentDescription((mButtonEditNode.hasAuiName() ? (mButtonEditNode.getAuiName() + "_") : "") + mButtonEditNode.getAuiImage());
            mButton.requestLayout();
        }

    }

    @Override
    protected final void sendFocusRequest(final AbstractNode detailsToSend, final MotionEvent motionEvent, final View view) {
        Log.v("protected void sendFocusRequest(node='", detailsToSend, "', motionEvent='", motionEvent, "', view='", view, "')");
        if (motionEvent == null) {
            sendFocusRequest(detailsToSend, 0);
        } else {
            Layout layout = mEdit.getLayout();
            float x = motionEvent.getX();
            int line = 0;
            x += mEdit.getScrollX();
            int offset = layout.getOffsetForHorizontal(line, x);
            if (offset > 0) {
                sendFocusRequest(detailsToSend, offset);
            } else {
                sendFocusRequest(detailsToSend, 0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        Log.v("public void onSaveInstanceState(bundle='", bundle, "')");

        // Text and selection are saved under fixed keys that onRestoreInstanceState reads back.
        bundle.putString("WIDGET_VALUE", getWidgetValue());
        bundle.putInt("SELECTION_START", mEdit.getSelectionStart());
        bundle.putInt("SELECTION_END", mEdit.getSelectionEnd());
    }

    @Override
    public void onRestoreInstanceState(final Bundle bundle) {
        Log.v("public void onRestoreInstanceState(bundle='", bundle, "')");


        // Restored without calling the watchers so restoring state does not count as a user edit
        // or fire the dialog-touched action.
        mEdit.setTextWithoutCallingWatchers(bundle.getString("WIDGET_VALUE"));
        mEdit.setSelection(bundle.getInt("SELECTION_START"), bundle.getInt("SELECTION_END"));
    }

    public void setButtonPressed(final boolean pressed) {
        Log.v("public void setButtonPressed(buttonPressed='", pressed, "')");
        // Only records the press; onFocusedChangedByMotionEvent decides whether to fire the
        // action.
        mButtonPressed = pressed;
    }

    @Override
    public void onFocusedChangedByMotionEvent(final boolean hasFocus) {
        Log.v("public void onFocusedChangedByMotionEvent(polarity='", hasFocus, "')");
        super.onFocusedChangedByMotionEvent(hasFocus);

        // A press recorded before the field gains focus fires the action once, if it is still
        // active; the flag is cleared on every focus gain and left untouched on focus loss.
        if (hasFocus) {
            if (mButtonPressed && mButtonEditNode.isActionActive()) {
                new ActionEvent(mButtonEditNode).fire();
            }

            mButtonPressed = false;
        }
    }

    @Override
    public void onRuntimeStatusUpdated(final RuntimeStatus runtimeStatus) {
        Log.v("public void onRuntimeStatusChanged(status='", runtimeStatus, "')");

        // Only a button whose action is named "interrupt" follows runtime status, enabled while
        // processing and disabled otherwise.
        if (mButtonEditNode.getActionName().equals("interrupt")) {
            setButtonEnabled(runtimeStatus == RuntimeStatus.PROCESSING);
        }
    }

    /**
     * Enabled buttons are fully opaque (255) and disabled ones dimmed (100), matching the
     * constructor's initial state.
     */
    private void setButtonEnabled(final boolean enabled) {
        Log.v("private void setButtonEnabled(enabled='", enabled, "')");

        mButton.setEnabled(enabled);
        mButton.setAlpha(enabled
                ? 255
                : 100);
    }

}
