/*
 * Shows a text-edit node as an FEditText wrapped in a NestedScrollView and keeps the two in step
 * with the node's attributes and styles. The constructor inflates the views, installs a length
 * filter, applies an inherited font pitch and attaches the scroll view to the parent. After that,
 * onSetAttribute pushes each changed node attribute into the widget, and onUpdateStyles applies
 * style results the same way. User typing flows back through a text watcher, which sends the value
 * and cursors and then fires the dialog-touched action. The widget text and selection also go
 * through onSaveInstanceState and onRestoreInstanceState under the same three keys.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.TextEditNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

/**
 * Controller of a TextEdit Node.
 *
 */
public class TextEditController extends AbstractFocusableController implements IDecorationController {

    /**
     * Node that owns the cursors, the hidden state and the editability checks; it is distinct from
     * mValueNode, which holds only the text value.
     */
    private IValueContainerNode mContainerNode;
    private TextEditNode mTextEditNode;
    private IValueNode mValueNode;

    private FEditText mEditText;
    private NestedScrollView mScrollView;

    /**
     * Single shift watcher that is reconfigured and added to the edit text whenever the SHIFT
     * attribute is applied.
     */
    private final TextWatcherShift mTextWatcherShift;
    /**
     * The only input filter on the edit text; it limits length only after MAX_LENGTH has set a
     * positive maximum and enabled it.
     */
    private final InputFilterLength mInputFilterLength;
    /**
     * Set by onTextFormatChanged; when true, the VALUE branch converts the node value through
     * StringHelper.toHtml before showing it.
     */
    private boolean mIsHtlmFormatted = false;
    /**
     * @param textEditNode TextEdit Node
     * @param valueContainerNode Input value containing Node
     * @param valueNode Input value Node
     */
    public TextEditController(final TextEditNode textEditNode, final IValueContainerNode valueContainerNode, final IValueNode valueNode) {
        super(textEditNode);
        Log.v("public TextEditController(textEditNode='", textEditNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");
        mTextEditNode = textEditNode;
        mContainerNode = valueContainerNode;
        mValueNode = valueNode;
        // The scroll view is the root of the inflated layout, and the edit text is looked up
        // inside it, so both fields refer to the same view tree.
        mScrollView = (NestedScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.gma_widget_text_edit, null);
        mScrollView.setFillViewport(true);
        mScrollView.setVerticalScrollBarEnabled(false);
        mEditText = (FEditText) mScrollView.findViewById(R.id.gmaWidgetTextEdit);
        mEditText.setWantReturns(mTextEditNode.isAuiWantReturns());
        mEditText.setAbstractController(this);

        mTextWatcherShift = new TextWatcherShift();
        mInputFilterLength = new InputFilterLength(mEditText);
        // Setting a new array replaces any filters the layout may have given the edit text,
        // leaving only the length filter.
        mEditText.setFilters(new InputFilter[]{mInputFilterLength});

        registerListeners(mTextEditNode.getParent(), mEditText);

        // Font pitch may be set on an ancestor rather than this node, so the nearest parent that
        // has it decides; if no ancestor has it, the typeface is left as inflated.
        AbstractNode parent = mTextEditNode.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);
        if (parent != null) {
            String fontPitch = parent.getAttribute(AbstractNode.AttributeType.FONT_PITCH);
            if (AbstractNode.FontPitch.fromDvmName(fontPitch) == AbstractNode.FontPitch.FIXED) {
                applyTypeface(mEditText, Typeface.MONOSPACE);
            } else {
                applyTypeface(mEditText, Typeface.DEFAULT);
            }
        }

        // Attaching comes after the listeners and typeface are set, so the view enters the parent
        // already configured.
        addViewToParent(mTextEditNode, this, mScrollView);

        registerDialogTouchedListener();
    }

    @Override
    public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
        super.onUpdateStyles(stylePseudoSelectors);

        // Each callback below applies the style value when the status is OK and otherwise restores
        // the widget's previous value for that property, so a style that is removed or fails does
        // not leave stale formatting.
        getStylesManager().apply(new OnStyleChangedListener() {

            @Override
            public void onBackgroundColorChanged(final StylesManager.Status status, final int colorId, final StyleHelper.From property) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(mEditText, colorId, property);
                } else {
                    StyleHelper.restoreBackgroundColor(mEditText, property);
                }
            }

            @Override
            public void onTextColorChanged(final StylesManager.Status status, final int textColor, final StyleHelper.From property) {
                Log.v("public void onTextColorChanged(status='", status, "', colorId='", textColor, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextColor(mEditText, textColor, property);
                } else {
                    StyleHelper.restoreTextColor(mEditText, property);
                }
            }

            @Override
            public void onTextTypefaceChanged(final StylesManager.Status status, final Typeface typeFace) {
                Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextTypeface(mEditText, typeFace);
                } else {
                    StyleHelper.restoreTextTypeface(mEditText);
                }
            }

            @Override
            public void onTextFontSizeChanged(final StylesManager.Status status, final float fontSize) {
                Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextFontSize(mEditText, fontSize);
                } else {
                    StyleHelper.restoreTextFontSize(mEditText);
                }
            }

            @Override
            public void onSpellCheckChanged(final StylesManager.Status status, final String spellCheck) {
                Log.v("public void onSpellCheckChanged(status='", status, "', spellCheck='", spellCheck, "')");
                Log.v("public void onSpellCheckChanged(status'", status, "', spellCheck='", spellCheck, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applySpellCheck(mEditText, spellCheck);
                } else {
                    StyleHelper.restoreSpellCheck(mEditText);
                }
            }

            @Override
            public void onTextFormatChanged(StylesManager.Status status, String format) {
                Log.v("public void onSpellCheckChanged(status='", status, "', textFormat='", format, "')");
                // Only a format equal to "html", ignoring case, turns on HTML rendering; null or
                // any other format turns it off.
                if (format != null && format.equalsIgnoreCase("html")) {
                    mIsHtlmFormatted = true;
                }else{
                    mIsHtlmFormatted = false;
                }

                //Force refresh
                onSetAttribute(AbstractNode.AttributeType.VALUE);
            }

        }, mTextEditNode, mEditText, StylesManager.Style.ALL);
    }

    @Override
    public void onSetAttribute(final IAttributeNode attributeNode, final AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            // Editability is taken from the container node; a non-editable widget loses its
            // cursor, and an editable one gets the node's cursor range back.
            case DIALOG_TYPE:
                mEditText.setEnabled(isEditable(mContainerNode));
                if (!isEditable(mContainerNode)) {
                    resetCursor(mEditText);
                } else {
                    handleCursor(mEditText, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
                }
                break;
            case ACTIVE:
                final boolean editable = isEditable(mContainerNode);
                mEditText.setEnabled(editable);

                // Clearing the hint when disabled prevents the placeholder or comment from showing
                // on an inactive field.
                if (!editable) {
                    resetCursor(mEditText);
                    mEditText.setHint("");
                } else {
                    handleCursor(mEditText, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());

                    String placeHolder = mTextEditNode.getAuiPlaceHolder();
                    String comment = mTextEditNode.getAuiComment();

                    // The placeholder wins over the comment; if both are null or empty, the hint
                    // is left as it was.
                    if (placeHolder != null && !placeHolder.isEmpty()) {
                        mEditText.setHint(placeHolder);
                    } else if (comment != null && !comment.isEmpty()) {
                        mEditText.setHint(comment);
                    }
                }
                break;
            case TEXT:
                mEditText.setHint(mTextEditNode.getAuiText());
                break;
            case CURSOR:
            case CURSOR2:
                // Cursor changes are applied only while editable; otherwise they are dropped until
                // DIALOG_TYPE or ACTIVE applies them again.
                if (isEditable(mContainerNode)) {
                    final int start = mContainerNode.getAuiCursor();
                    final int end = mContainerNode.getAuiCursor2();

                    handleCursor(mEditText, start, end);
                }
                break;
            case HIDDEN:
                // Any visibility other than VISIBLE hides the whole scroll view with GONE, so it
                // takes no layout space.
                if (mContainerNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
                    mScrollView.setVisibility(View.GONE);
                } else {
                    mScrollView.setVisibility(View.VISIBLE);
                }
                break;
            case FONT_PITCH:
                if (mTextEditNode.getAuiFontPitch() == AbstractNode.FontPitch.FIXED) {
                    applyTypeface(mEditText, Typeface.MONOSPACE);
                } else {
                    applyTypeface(mEditText, Typeface.DEFAULT);
                }
                break;
            case COLOR:
            case REVERSE:
                // Without reverse, the attribute colour tints the text and the background is
                // restored; with reverse, the colour is turned into a background through
                // reverseBackgroundColor and the text colour is restored instead.
                if (!attributeNode.isAuiReverse()) {
                    StyleHelper.restoreBackgroundColor(mEditText, StyleHelper.From.ATTRIBUTE);
                    StyleHelper.applyTextColor(mEditText, attributeNode.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
                } else {
                    StyleHelper.applyBackgroundColor(mEditText, reverseBackgroundColor((AbstractNode) attributeNode, attributeNode.getAuiColor()).getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
                    StyleHelper.restoreTextColor(mEditText, StyleHelper.From.ATTRIBUTE);
                }
                break;
            case BOLD:
                applyTypefaceStyle(mEditText, Typeface.BOLD, mTextEditNode.isAuiBold());
                break;
            case UNDERLINE:
                if (attributeNode.isAuiUnderline()) {
                    // Only the underline bit is set or cleared, so other paint flags on the widget
                    // are kept.
                    mEditText.setPaintFlags(mEditText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    mEditText.setPaintFlags(mEditText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
                break;
            case NAME:
                // The text-edit node's own name is preferred for accessibility; otherwise the
                // container's name is used.
                mEditText.setContentDescription(mTextEditNode.hasAuiName() ? mTextEditNode.getAuiName() : mContainerNode.getAuiName());
                break;
            case MAX_LENGTH:
                final int maxLen = mTextEditNode.getAuiMaxLength();
                // A maximum of zero or less changes nothing, so a length limit set earlier stays
                // in force.
                if (maxLen > 0) {
                    mInputFilterLength.setMax(maxLen);
                    mInputFilterLength.setEnabled(true);
                }
                break;
            case VALUE:
                final CharSequence value;
                CharSequence auiValue = mValueNode.getAuiValue();
                // The value is read as CharSequence and converted only when HTML formatting is
                // active.
                if (mIsHtlmFormatted){
                    value = StringHelper.toHtml(auiValue.toString());
                }else{
                    value = auiValue;
                }

                // Setting the text without watchers keeps this server-driven update from being
                // taken as user typing, which would otherwise send the value back and fire the
                // dialog-touched action.
                mEditText.setTextWithoutCallingWatchers(value);
                handleCursor(mEditText, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
                // The scrollbar appears only for non-empty text in a multi-line field; for
                // example, "abc" with height 3 enables it, and the same text with height 1 or an
                // empty text with height 3 disables it.
                final boolean isScrollbarEnabled = (value.length() > 0 && mTextEditNode.getAuiHeight().getValue() > 1);
                mScrollView.setVerticalScrollBarEnabled(isScrollbarEnabled);

                break;
            case SHIFT:
                final TextWatcherShift.Shift shift;
                // The node's shift is mapped to the watcher's own enum; any value other than UP or
                // DOWN becomes NONE.
                switch (mTextEditNode.getAuiShift()) {
                    case UP:
                        shift = TextWatcherShift.Shift.UP;
                        break;
                    case DOWN:
                        shift = TextWatcherShift.Shift.DOWN;
                        break;
                    default:
                        shift = TextWatcherShift.Shift.NONE;
                        break;
                }
                mTextWatcherShift.setShift(shift);
                mEditText.addTextWatcher(mTextWatcherShift);
                mTextWatcherShift.setInputType(mEditText, mTextEditNode.getAuiShift());
                break;
            case JUSTIFY:
                final AbstractNode.TextJustify justify = mTextEditNode.getAuiJustify();
                final int gravity;

                // RIGHT maps to END and CENTER to CENTER_HORIZONTAL; every other justification
                // falls back to START. All of them keep TOP so text starts at the first line of a
                // tall field.
                switch (justify) {
                    case RIGHT:
                        gravity = Gravity.END | Gravity.TOP;
                        break;
                    case CENTER:
                        gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        break;
                    default:
                        gravity = Gravity.START | Gravity.TOP;
                        break;
                }

                mEditText.setGravity(gravity);
                break;
            case HEIGHT:
                // The node height is used as a minimum line count, so the field can still grow,
                // and the same non-empty/height>1 rule as VALUE decides the scrollbar.
                final int height = mTextEditNode.getAuiHeight().getValue();
                mEditText.setMinLines(height);
                final boolean needScrollbar = (mEditText.getText().length() > 0 && height > 1);
                mScrollView.setVerticalScrollBarEnabled(needScrollbar);
                break;
            default:
                break;
        }
    }

    @Override
    public void resetViewState() {
        Log.v("public void resetViewState()");

        //Reset view scroll
        if (mScrollView.getScrollY() != 0) {
            mScrollView.scrollTo(mScrollView.getScrollX(), 0);
        }
    }

    @Override
    public FEditText getView() {
        return mEditText;
    }

    @Override
    public NestedScrollView getFullView() {
        return mScrollView;
    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");
        // Removes the scroll view, which is the view added in the constructor, so the edit text
        // leaves together with it.
        removeViewFromParent(mTextEditNode, mScrollView);
    }

    @Override
    protected final void addCursorsChangeIfModified(final ConfigureEvent configureEvent) {
        Log.v("protected void addCursorsChangeIfModified(configureEvent='", configureEvent, "')");
        // Each selection end is compared with its node cursor separately, and only a differing one
        // is added; for example, with node cursors 2 and 5 and a selection of 5..5, only CURSOR
        // "5" is added.
        final int start = mEditText.getSelectionStart();
        final int end = mEditText.getSelectionEnd();

        if (start != mContainerNode.getAuiCursor()) {
            configureEvent.add(AbstractNode.AttributeType.CURSOR, Integer.toString(start));
        }

        if (end != mContainerNode.getAuiCursor2()) {
            configureEvent.add(AbstractNode.AttributeType.CURSOR2, Integer.toString(end));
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
        // The widget text, compared with getNodeValue, tells whether the user has changed the
        // value since the node last set it.
        return mEditText.getText().toString();
    }

    @Override
    public void registerDialogTouchedListener() {
        Log.v("public void registerDialogTouchedListener()");

        mEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence cs, final int start, final int count, final int after) {
                Log.v("public void beforeTextChanged(s='", cs, "', start='", start, "', count='", count, "', after='", after, "')");
            }

            @Override
            public void onTextChanged(final CharSequence cs, final int start, final int before, final int count) {
                Log.v("public void onTextChanged(s='", cs, "', start='", start, "', before='", before, "', count='", count, "')");
                // Looked up on every change, so a dialog-touched node added or removed later is
                // noticed.
                final ActionNode dialogTouchedNode = getDialogTouchedNode(mTextEditNode);

                // Nothing is sent unless the widget differs from the node value and a
                // dialog-touched action exists; the value and cursors are sent before the action
                // fires, so the action's handler sees the current text.
                if (hasWidgetValueChanged() && dialogTouchedNode != null) {
                    sendValueAndCursorsIfModified();
                    new ActionEvent(dialogTouchedNode).fire();
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                Log.v("public void afterTextChanged(s='", editable, "')");
            }
        });
    }

    @Override
    protected final void sendFocusRequest(final AbstractNode pNode, final MotionEvent motionEvent, final View view) {
        Log.v("protected void sendFocusRequest(node='", pNode, "', motionEvent='", motionEvent, "', view='", view, "')");

        // Without a touch position the focus request uses offset 0; otherwise the character offset
        // on the first layout line under the touch is used.
        if (motionEvent == null) {
            sendFocusRequest(pNode, 0);
        } else {
            // The horizontal scroll is added so the offset matches the visible text; for example,
            // a touch at x=40 with scrollX=10 asks for the offset at 50 px. Math.max keeps the
            // offset from going below 0.
            sendFocusRequest(pNode, Math.max(mEditText.getLayout().getOffsetForHorizontal(0, motionEvent.getX() + mEditText.getScrollX()), 0));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        Log.v("public void onSaveInstanceState(bundle='", savedInstanceState, "')");
        // These three keys must match the ones read in onRestoreInstanceState.
        savedInstanceState.putString("WIDGET_VALUE", mEditText.getText().toString());
        savedInstanceState.putInt("SELECTION_START", mEditText.getSelectionStart());
        savedInstanceState.putInt("SELECTION_END", mEditText.getSelectionEnd());
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        Log.v("public void onRestoreInstanceState(bundle='", savedInstanceState, "')");
        // The text is restored without watchers so the restore is not sent as a user edit, and the
        // selection is set after the text so the offsets fall within it.
        mEditText.setTextWithoutCallingWatchers(savedInstanceState.getString("WIDGET_VALUE"));
        mEditText.setSelection(savedInstanceState.getInt("SELECTION_START"), savedInstanceState.getInt("SELECTION_END"));
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }

    @Override
    public int getGridExtraWidth() {
        return 0;
    }
}
