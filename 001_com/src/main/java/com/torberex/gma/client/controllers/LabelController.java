/*
 * Builds an FLabel for a label node and keeps it in step with the node's attributes and with style
 * changes. The constructor creates the view, sets its padding and tag, and turns off multiline
 * inside a grid layout. It picks a monospace or default typeface from an inherited font pitch,
 * then attaches the view to its parent. onSetAttribute maps each attribute change onto a view
 * property, reading from the label node, the optional container node or the value node.
 * onUpdateStyles pushes style results onto the view and re-renders the value whenever the text
 * format changes. The grid methods report the view's padding as its margins.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.LabelNode;
import com.torberex.gma.client.model.SizeAttribute;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.widgets.FLabel;
import com.torberex.gma.client.widgets.GeneroGridLayout;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

public final class LabelController extends AbstractLayoutableController implements IDecorationController {
    private final LabelNode mLabelNode;
    /**
     * May be null. The ACTIVE, JUSTIFY/NUM_ALIGN and HIDDEN cases check it before use and
     * otherwise fall back to the label node or defaults.
     */
    private final IValueContainerNode mContainerNode;
    /**
     * Supplies the text shown when the VALUE attribute is applied.
     */
    private final IValueNode mValueNode;
    private final FLabel mLabel;
    /**
     * Set only by onTextFormatChanged. It stays false, so values show as plain text, until a style
     * reports the "html" format.
     */
    private boolean mIsHTMLFormatted = false;

    public LabelController(LabelNode labelNode, IValueContainerNode valueContainerNode, IValueNode valueNode) {
        super(labelNode);
        Log.v("public LabelController(labelNode='", labelNode, "', valueContainerNode='", valueContainerNode , "', " +
                "valueNode='", valueNode, "')");

        mLabelNode = labelNode;
        mValueNode = valueNode;
        mContainerNode = valueContainerNode;
        mLabel = new FLabel(getActivity());
mLabel.setPadding(Application.TEXT_PADDING_LEFT, Application.TEXT_PADDING_TOP , Application.TEXT_PADDING_RIGHT, Application.TEXT_PADDING_BOTTOM);
        mLabel.setTag("LABEL_CONTROLLER");

        // Inside a grid layout the label is kept from wrapping onto several lines.
        if (isViewChildOfLayoutWithType(mLabel, GeneroGridLayout.class)) {
            mLabel.noMultiline();
        }

        // The font pitch is inherited from the nearest node up the parent chain that sets it. If
        // no node sets it, the typeface is left as FLabel created it.
        AbstractNode fontPitchNode = mLabelNode.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);

        if (fontPitchNode != null) {
            AbstractNode.FontPitch fontPitch = AbstractNode.FontPitch.fromDvmName(fontPitchNode.getAttribute(AbstractNode.AttributeType.FONT_PITCH));
            if (fontPitch == AbstractNode.FontPitch.FIXED) {
                applyTypeface(mLabel, Typeface.MONOSPACE);
            }
            else {
                applyTypeface(mLabel, Typeface.DEFAULT);
            }
        }

        // The view is attached to its parent only after padding, tag, line mode and typeface are
        // set.
        addViewToParent(mLabelNode, this, mLabel);
    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

        // The parent class handles its own styles first; the listener below then adjusts the label
        // itself.
        super.onUpdateStyles(stylePseudoSelectors);

        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onTextColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
                Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");
                // Any status other than OK undoes the text colour for this source through
                // StyleHelper's restore call.
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextColor(mLabel, colorId, from);
                }
                else {
                    StyleHelper.restoreTextColor(mLabel, from);
                }
            }

            @Override
            public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace) {
                Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextTypeface(mLabel, typeFace);
                }
                else {
                    StyleHelper.restoreTextTypeface(mLabel);
                }
            }

            @Override
            public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
                Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextFontSize(mLabel, fontSize);
                }
                else {
                    StyleHelper.restoreTextFontSize(mLabel);
                }
            }

            @Override
            public void onTextFormatChanged(StylesManager.Status status, String textFormat) {
                Log.v("public void onSpellCheckChanged(status='", status, "', textFormat='", textFormat, "')");
                // The match ignores case, so "HTML" also counts, and a null format gives false.
                // VALUE is re-applied so the current value is redrawn in the new format at once.
                mIsHTMLFormatted = textFormat != null && textFormat.equalsIgnoreCase("html");

                onSetAttribute(AbstractNode.AttributeType.VALUE);
            }

            @Override
            public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(mLabel, colorId, from);
                }
                else {
                    StyleHelper.restoreBackgroundColor(mLabel, from);
                }
            }
        }, mLabelNode, mLabel, StylesManager.Style.ALL);
    }

    @Override
    public final FLabel getView() {
        return mLabel;
    }

    @Override
    public final void onSetAttribute(IAttributeNode node, AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            case ACTIVE:
                if (mContainerNode != null) {
                    getView().setEnabled(mContainerNode.isAuiActive());
                }
                break;
            case JUSTIFY:
            case NUM_ALIGN:
                // Explicit justification wins over numeric alignment. For example, with no justify
                // set and a container whose numAlign is true, the gravity becomes END. With
                // neither set, it stays START.
                int gravity = Gravity.START;

                if (mLabelNode.hasAuiJustify()) {
                    AbstractNode.TextJustify textJustify = mLabelNode.getAuiJustify();

                    switch (textJustify) {
                        case RIGHT:
                            gravity = Gravity.END;
                            break;
                        case CENTER:
                            gravity = Gravity.CENTER_HORIZONTAL;
                            break;
                        case LEFT:
                            gravity = Gravity.START;
                            break;
                    }
                }
                else if (mContainerNode != null && mContainerNode.hasAuiNumAlign() && mContainerNode.isAuiNumAlign()) {
                    gravity = Gravity.END;
                }

                // Vertical centring is always combined with the chosen horizontal gravity.
                mLabel.setGravity(gravity | Gravity.CENTER_VERTICAL);
                break;
            case COLOR:
            case REVERSE:
                // Without reverse video, the background goes back to its pre-attribute state and
                // the node's colour is used for the text.
                if (!node.isAuiReverse()) {
                    StyleHelper.restoreBackgroundColor(mLabel, StyleHelper.From.ATTRIBUTE);
                    StyleHelper.applyTextColor(mLabel, node.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
                }
                else {
                    StyleHelper.applyBackgroundColor(mLabel, reverseBackgroundColor((AbstractNode) node, node.getAuiColor()).getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);

                    // In reverse video the text turns white on a black derived background so it
                    // stays readable. On any other background the text colour is restored.
                    if (StyleHelper.getBackgroundColor(mLabel).intValue() == Color.BLACK) {
                        StyleHelper.applyTextColor(mLabel, Color.WHITE, StyleHelper.From.ATTRIBUTE);
                    }
                    else {
                        StyleHelper.restoreTextColor(mLabel, StyleHelper.From.ATTRIBUTE);
                    }
                }
                break;
            case FONT_PITCH:
                AbstractNode.FontPitch fontPitch = mLabelNode.getAuiFontPitch();

                if (fontPitch == AbstractNode.FontPitch.FIXED) {
                    applyTypeface(mLabel, Typeface.MONOSPACE);
                }
                else {
                    applyTypeface(mLabel, Typeface.DEFAULT);
                }
                break;
            case BOLD:
                applyTypefaceStyle(mLabel, Typeface.BOLD, mLabelNode.isAuiBold());
                break;
            case TEXT:
                // TEXT and VALUE both write the label's text, so whichever is applied last is what
                // shows.
                mLabel.setText(mLabelNode.getAuiText());
                break;
            case VALUE:
                CharSequence value = mValueNode.getAuiValue();

                CharSequence valueToSet;
                if (mIsHTMLFormatted) {
                    // With HTML formatting on, the value's string form goes through
                    // StringHelper.toHtml before display.
                    valueToSet = StringHelper.toHtml(value.toString());
                }
                else {
                    valueToSet = value;
                }

                mLabel.setText(valueToSet);
                break;
            case SIZE_POLICY:
                AbstractNode.SizePolicy sizePolicy = mLabelNode.getAuiSizePolicy();
                // Only FIXED changes the line limit here. Other policies leave any limit set
                // earlier by HEIGHT or GRID_HEIGHT in place.
                if (sizePolicy == AbstractNode.SizePolicy.FIXED) {
                    mLabel.setMaxLines(1);
                }
                break;
            case HEIGHT:
                SizeAttribute height = mLabelNode.getAuiHeight();
                // HEIGHT and GRID_HEIGHT both set the maximum line count, so the one applied last
                // takes effect.
                mLabel.setMaxLines(height.getValue());
                break;
            case GRID_HEIGHT:
                int gridHeight = mLabelNode.getAuiGridHeight();
                mLabel.setMaxLines(gridHeight);
                break;
            case HIDDEN:
                AbstractNode.Visibility visibility;

                // When a container node exists, its hidden state decides visibility instead of the
                // label's own.
                if (mContainerNode != null) {
                    visibility = mContainerNode.getAuiHidden();
                }
                else {
                    visibility = mLabelNode.getAuiHidden();
                }

                // Any state other than VISIBLE uses GONE, so the label also gives up its space in
                // the layout.
                mLabel.setVisibility((visibility == AbstractNode.Visibility.VISIBLE) ? View.VISIBLE : View.GONE);
                break;
            case UNDERLINE:
                if (node.isAuiUnderline()) {
                    // Only the underline bit is set or cleared; all other paint flags keep their
                    // values.
                    mLabel.setPaintFlags(mLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                else {
                    mLabel.setPaintFlags(mLabel.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                }
                break;
        }
    }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");

        removeViewFromParent(mLabelNode, mLabel);
    }

    @Override
    public int getGridMarginHeight() {
        // The label's padding serves as its grid margin. The extra-size methods below add nothing
        // beyond it.
        return mLabel.getPaddingTop() + mLabel.getPaddingBottom();
    }

    @Override
    public int getGridMarginWidth() {
        return mLabel.getPaddingLeft() + mLabel.getPaddingRight();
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
