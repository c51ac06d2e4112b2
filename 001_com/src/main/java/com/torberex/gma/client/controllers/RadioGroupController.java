/*
 * Presents a radio-group node as a RadioGroup view with one FRadioButton per item child, and keeps
 * the view and the node in step. The constructor builds the buttons, applies font pitch and bold,
 * and attaches the view. onSetAttribute then reacts to each changed node attribute, and
 * onUpdateStyles applies style-sheet colors, typefaces and sizes to the group and its buttons. The
 * value is a list of item names joined by "|": the VALUE attribute checks the matching buttons,
 * and getWidgetValue rebuilds the string from the checked ones. A click sends the value if it
 * changed and then fires any dialog-touched action.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.ItemNode;
import com.torberex.gma.client.model.RadioGroupNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.widgets.FRadioButton;
import com.torberex.gma.client.widgets.RadioGroup;
import com.torberex.gma.core.android.Log;

public final class RadioGroupController extends AbstractFocusableController implements IDecorationController {

    private final RadioGroupNode mRadioGroupNode;
    private final IValueContainerNode mContainerNode;
    private final IValueNode mValueNode;
    private final RadioGroup mRadioGroup;
    /**
     * Button stored by setButtonPressed. Its click is replayed, and the field cleared, the next
     * time the group gains focus through a motion event; null when no press is pending.
     */
    private FRadioButton mButtonPressed;

    public RadioGroupController(RadioGroupNode radioGroupNode, IValueContainerNode valueContainerNode, IValueNode valueNode) {
        super(radioGroupNode);

        Log.v("public RadioGroupController(radioGroupNode='", radioGroupNode,
              "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

        mRadioGroupNode = radioGroupNode;
        mContainerNode = valueContainerNode;
        mValueNode = valueNode;

        // 0 = horizontal, 1 = vertical
        int orientation = mRadioGroupNode.getAuiOrientation() == AbstractNode.Orientation.HORIZONTAL ? 0 : 1;
        // RadioGroup takes the orientation as an int, and the ORIENTATION case in onSetAttribute
        // uses the same mapping when the attribute changes later.
        mRadioGroup = new RadioGroup(getActivity(), orientation);
        mRadioGroup.setFocusable(true);
        mRadioGroup.setFocusableInTouchMode(true);
        mRadioGroup.setId(getNextViewId());

        // Buttons are added in the order of the item children, and each button keeps its ItemNode
        // as its tag. The VALUE case, getWidgetValue and the style loops cast every child of
        // mRadioGroup to FRadioButton and read that tag.
        for (ItemNode itemNode : mRadioGroupNode.getChildren(ItemNode.class)) {
            final FRadioButton radioButton = new FRadioButton(getActivity());

            radioButton.setText(itemNode.getAuiText());
            radioButton.setTag(itemNode);

            radioButton.getTypeface();
            // The nearest ancestor that sets a font pitch picks monospace for FIXED and the
            // default face otherwise; if no ancestor sets one, the button keeps its face. The
            // group's own pitch, checked next, wins whenever it is set, because it is applied
            // after the ancestor's.
            final AbstractNode formParent = itemNode.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);
            if (null != formParent) {
                final AbstractNode.FontPitch parentFontPitch = AbstractNode.FontPitch.fromDvmName(formParent.getAttribute(AbstractNode.AttributeType.FONT_PITCH));
                if (AbstractNode.FontPitch.FIXED == parentFontPitch) {
                    applyTypeface(radioButton, Typeface.MONOSPACE);
                } else {
                    applyTypeface(radioButton, Typeface.DEFAULT);
                }
            }
            radioButton.getTypeface();
            if (mRadioGroupNode.hasAuiFontPitch()) {
                if (AbstractNode.FontPitch.FIXED == mRadioGroupNode.getAuiFontPitch()) {
                    applyTypeface(radioButton, Typeface.MONOSPACE);
                } else {
                    applyTypeface(radioButton, Typeface.DEFAULT);
                }
            }
            // Each button follows the group node's bold setting.
            applyTypefaceStyle(radioButton, Typeface.BOLD, mRadioGroupNode.isAuiBold());

            mRadioGroup.addView(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("public void onClick(v='", v, "')");
                    // The value is sent before the action is fired, and an action event is fired
                    // only when getDialogTouchedNode returns an action node for this group.
                    sendValueAndCursorsIfModified();
                    ActionNode touchedNode = getDialogTouchedNode(mRadioGroupNode);
                    if(touchedNode != null) {
                        new ActionEvent(touchedNode).fire();
                    }
                }
            });

            // Each button's listeners are registered against the group's parent node, while the
            // group view itself is registered against the group node once it has been attached.
            registerListeners(mRadioGroupNode.getParent(), radioButton);
        }

        // The group starts disabled. The ACTIVE and DIALOG_TYPE attributes enable it later when
        // isEditable allows.
        mRadioGroup.setEnabled(false);

        addViewToParent(mRadioGroupNode, this, mRadioGroup);

        registerListeners(mRadioGroupNode, mRadioGroup);
    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... pseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", pseudoSelectors, "')");
        super.onUpdateStyles(pseudoSelectors);

        // Background styles go to the group view, while text color, typeface and font size go to
        // each button. Any status other than OK restores the earlier setting instead of applying a
        // new one.
        getStylesManager().apply(

            new OnStyleChangedListener() {
                @Override
                public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
                    Log.v("public void onBackgroundColorChanged(status='", status,
                          "', colorId='", colorId, "')");

                    if(status == StylesManager.Status.OK) {
                        StyleHelper.applyBackgroundColor(mRadioGroup, colorId, from);
                    } else {
                        StyleHelper.restoreBackgroundColor(mRadioGroup, from);
                    }
                }

                @Override
                public void onTextColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
                    Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");

                    if(status == StylesManager.Status.OK) {
                        for(int i = 0; i < mRadioGroup.getChildCount(); ++i ) {

                            StyleHelper.applyTextColor((FRadioButton)mRadioGroup.getChildAt(i), colorId, from);
                        }
                    } else {
                        for(int i = 0; i < mRadioGroup.getChildCount(); ++i ) {
                            StyleHelper.restoreTextColor((FRadioButton)mRadioGroup.getChildAt(i), from);
                        }
                    }
                }

                @Override
                public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace) {
                    Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");

                    if(status == StylesManager.Status.OK) {
                        for(int i = 0; i < mRadioGroup.getChildCount(); ++i ) {
                            StyleHelper.applyTextTypeface((FRadioButton)mRadioGroup.getChildAt(i), typeFace);
                        }
                    } else {
                        for(int i = 0; i < mRadioGroup.getChildCount(); ++i ) {
                            StyleHelper.restoreTextTypeface((FRadioButton)mRadioGroup.getChildAt(i));
                        }
                    }
                }

                @Override
                public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
                    Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");

                    if(status == StylesManager.Status.OK) {
                        for(int i = 0; i < mRadioGroup.getChildCount(); ++i ) {
                            StyleHelper.applyTextFontSize((FRadioButton)mRadioGroup.getChildAt(i), fontSize);
                        }
                    } else {
                        for(int i = 0; i < mRadioGroup.getChildCount(); ++i ) {
                            StyleHelper.restoreTextFontSize((FRadioButton)mRadioGroup.getChildAt(i));
                        }
                    }
                }

            },
            mRadioGroupNode,
            mRadioGroup,
            StylesManager.Style.ALL);
    }

    @Override
    public final void onSetAttribute(IAttributeNode node, AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        FRadioButton widget;
        switch(attributeType) {

            case COLOR:
            case REVERSE:
                for(int i = 0; i < mRadioGroup.getChildCount(); ++i) {
                    widget = (FRadioButton)mRadioGroup.getChildAt(i);
                    // Without reverse, the group background is restored and the node color becomes
                    // each button's text color. With reverse, reverseBackgroundColor turns that
                    // color into the group background and the text color is restored.
                    if (!node.isAuiReverse()) {
                        StyleHelper.restoreBackgroundColor(mRadioGroup, StyleHelper.From.ATTRIBUTE);
                        StyleHelper.applyTextColor(widget, node.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
                    } else {
                        StyleHelper.applyBackgroundColor(mRadioGroup, reverseBackgroundColor((AbstractNode)node, node.getAuiColor()).getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
                        StyleHelper.restoreTextColor(widget, StyleHelper.From.ATTRIBUTE);
                    }
                }
                break;

            case ACTIVE:
                // Editability is judged from the container node, not from the group node.
                mRadioGroup.setEnabled(isEditable(mContainerNode));
                break;

            case DIALOG_TYPE:
                getView().setEnabled(isEditable(mContainerNode));
                // More than one button may be checked at once only in a CONSTRUCT dialog, which is
                // why the value can hold several names.
                mRadioGroup.setMultiSelectionAllowed(mContainerNode.getAuiDialogType() == AbstractNode.DialogType.CONSTRUCT);
                break;

            case HIDDEN:
                // Any hidden value other than VISIBLE uses GONE, so the group also gives up its
                // layout space.
                mRadioGroup.setVisibility(mContainerNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? View.VISIBLE : View.GONE);
                break;

            case NAME:
                mRadioGroup.setContentDescription(mRadioGroupNode.getAttribute(AbstractNode.AttributeType.NAME));
                break;

            case ORIENTATION:
                AbstractNode.Orientation auiOrientation = mRadioGroupNode.getAuiOrientation();
                mRadioGroup.setOrientation(auiOrientation == AbstractNode.Orientation.HORIZONTAL ? 0 : 1);
                break;

            case NOT_NULL:
                // Each NOT_NULL change makes the group refuse an empty selection.
                mRadioGroup.setNoSelectionAllowed(false);
                break;

            case VALUE:
                String VBarValue = mValueNode.getAuiValue();
                // The bar has to be escaped because split takes a regular expression. Example:
                // value "a|c" with items named a, b and c leaves a and c checked and b unchecked
                // once clearCheck has reset all three.
                String[] values = VBarValue.split("\\|");
                mRadioGroup.clearCheck();
                for(int i = 0; i < mRadioGroup.getChildCount(); ++i) {
                    FRadioButton button = (FRadioButton)mRadioGroup.getChildAt(i);
                    for (String valueAux : values) {
                        // Matching uses the item name, not the displayed text, and the inner break
                        // stops at the first matching entry.
                        if (((ItemNode)button.getTag()).getAuiName().equals(valueAux)) {
                            button.setChecked(true);
                            break;
                        }
                    }
                }
                break;

            case BOLD:
                for(int i = 0; i < mRadioGroup.getChildCount(); ++i) {
                    applyTypefaceStyle((FRadioButton)mRadioGroup.getChildAt(i), Typeface.BOLD, mRadioGroupNode.isAuiBold());
                }
                break;

            case FONT_PITCH:
                for(int i = 0; i < mRadioGroup.getChildCount(); ++i) {
                    widget = (FRadioButton)mRadioGroup.getChildAt(i);
                    if (AbstractNode.FontPitch.FIXED == mRadioGroupNode.getAuiFontPitch()) {
                        applyTypeface(widget, Typeface.MONOSPACE);
                    } else {
                        applyTypeface(widget, Typeface.DEFAULT);
                    }
                }
            case UNDERLINE:
                for(int i = 0; i < mRadioGroup.getChildCount(); ++i) {
                    FRadioButton radioButton = (FRadioButton)mRadioGroup.getChildAt(i);
                    boolean underline = node.isAuiUnderline();
                    // The underline bit is set in, or masked out of, the current paint flags, so
                    // the other paint flags stay as they are.
                    if (underline) {
                        radioButton.setPaintFlags(radioButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    } else {
                        radioButton.setPaintFlags(radioButton.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                    }
                }
                break;

            case STYLE:
                // Runs the whole style pass again with no pseudo-selectors.
                this.onUpdateStyles();
                break;
        }
    }

    @Override
    public final View getView() {
        return mRadioGroup;
    }

    @Override
    public View getView(String elementId, String elementFieldName) {
        // Finds the item by its displayed text, not its name, and uses that item's position among
        // all of the group node's children as the index of the child view. If no item matches, the
        // group view itself is returned.
        for (ItemNode node: mRadioGroupNode.getChildren(ItemNode.class)) {
            if (node.getAuiText().equals(elementFieldName)){
                final int indexInContainer = mRadioGroupNode.getChildren().indexOf(node);
                final View childAt = mRadioGroup.getChildAt(indexInContainer);
                return childAt;
            }
        }
        return  mRadioGroup;
    }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");
        removeViewFromParent(mRadioGroupNode, mRadioGroup);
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
        // Builds the value in the form the VALUE case reads: the names of the checked items, in
        // getCheckedButtons order, joined by "|" with no leading or trailing bar. For example,
        // checked a and c give "a|c".
        StringBuilder checkedItemsBuilder = new StringBuilder();

        for (FRadioButton widget : mRadioGroup.getCheckedButtons())
        {
            if (checkedItemsBuilder.length() != 0)
            {
                checkedItemsBuilder.append("|");
            }
            checkedItemsBuilder.append(((ItemNode)widget.getTag()).getAuiName());
        }
        return checkedItemsBuilder.toString();
    }

    @Override
    public void registerDialogTouchedListener() {
        // Only logs. Dialog-touched actions are fired from each button's click listener instead.
        Log.v("public void registerDialogTouchedListener()");
    }

    @Override
    public void onFocusedChangedByMotionEvent(boolean focused) {
        Log.v("public void onFocusedChangedByMotionEvent(polarity='", focused, "')");
        super.onFocusedChangedByMotionEvent(focused);

        // When focus is gained, a pending press is replayed through performClick, which runs that
        // button's click listener, and the press is then cleared. When focus is lost, the press
        // stays pending.
        if(focused) {
            if(mButtonPressed != null) {
                // Simulate user interface event : a button has been pressed
                mButtonPressed.performClick();
            }
            mButtonPressed = null;
        }
    }

    void setButtonPressed(FRadioButton button) {
        Log.v("public void setButtonPressed(button='", button, "')");
        mButtonPressed = button;
    }

    @Override
    public int getGridExtraWidth() {
        // Sum of the group's horizontal padding, for example 4 left plus 4 right gives 8.
        // getGridExtraHeight does the same with top and bottom padding.
        return mRadioGroup.getPaddingLeft() + mRadioGroup.getPaddingRight();
    }

    @Override
    public int getGridExtraHeight() {
        return mRadioGroup.getPaddingTop() + mRadioGroup.getPaddingBottom();
    }
}
