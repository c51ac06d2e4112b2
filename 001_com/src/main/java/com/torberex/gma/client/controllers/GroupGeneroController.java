/*
 * Builds the view for a group node: a frame holding a card with a label and a comment, wrapped
 * around the grid layout from the superclass. The constructor inflates the group layout against
 * the parent controller's view, puts the grid into the container view and attaches the frame to
 * the parent, so the parent's controller and view must exist first. Styles are applied in two
 * passes: the background goes to both frame and card, and text color, typeface and size go to the
 * label. The grid's extra size comes from card padding, its margins from dimension resources, and
 * attribute changes switch visibility and text.
 */
package com.torberex.gma.client.controllers;

import android.animation.LayoutTransition;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.GroupNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class GroupGeneroController extends AbstractGeneroGridController
{
    /**
     * Root view of the group, returned by getView and attached to the parent.
     */
    private       FrameLayout mFrameLayout;
    /**
     * Its padding is what getGridExtraWidth and getGridExtraHeight report.
     */
    private final CardView    mCardView;
    private       TextView    mLabel;
    private       TextView    mComment;
    private       FrameLayout mContainer;
    private       GroupNode mGroupNode;

    public GroupGeneroController(GroupNode groupNode)
    {
        super(groupNode, groupNode.getWidth().getValue(), groupNode.getHeight().getValue());

        Log.v("public GroupGeneroController(groupNode='", groupNode, "')");

        mGroupNode = groupNode;

        // The parent view supplies layout parameters only. With attachToRoot false the frame is
        // not added yet, and addViewToParent below attaches it.
        mFrameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.gma_widget_group, (ViewGroup) mGroupNode.getParent().getController().getView(), false);
        // Animates the frame's layout changes, such as views being added, removed or changing
        // visibility.
        mFrameLayout.setLayoutTransition(new LayoutTransition());

        // The child views are found inside the inflated frame, so the group layout resource must
        // define all four ids.
        mContainer = (FrameLayout) mFrameLayout.findViewById(R.id.groupContainer);
        mCardView = (CardView) mFrameLayout.findViewById(R.id.groupCardView);
        mLabel = (TextView) mFrameLayout.findViewById(R.id.groupLabel);
        mComment = (TextView) mFrameLayout.findViewById(R.id.groupComment);

        // The grid goes into the container before the frame is attached, so the whole group enters
        // the parent in one step.
        mContainer.addView(getGridLayout());
        addViewToParent(mGroupNode, this, mFrameLayout);
    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors)
    {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

        super.onUpdateStyles(stylePseudoSelectors);

        getStylesManager().apply(new OnStyleChangedListener()
                                 {
                                     @Override
                                     public void onBackgroundColorChanged(StylesManager.Status result, int newColor, StyleHelper.From from)
                                     {
                                         Log.v("public void onBackgroundColorChanged(status='", result, "', colorId='", newColor, "')");

                                         // The frame and the card receive the same color, or are
                                         // both restored, so their backgrounds stay in step.
                                         if(result == StylesManager.Status.OK)
                                         {
                                             StyleHelper.applyBackgroundColor(mFrameLayout, newColor, from);
                                             StyleHelper.applyBackgroundColor(mCardView, newColor, from);
                                         }
                                         else
                                         {
                                             StyleHelper.restoreBackgroundColor(mFrameLayout, from);
                                             StyleHelper.restoreBackgroundColor(mCardView, from);
                                         }
                                     }
                                 },
                mGroupNode,
                mFrameLayout,
                StylesManager.Style.BACKGROUND);

        // Text styles are applied to the label only; the comment view is not styled here.
        getStylesManager().apply(new OnStyleChangedListener()
                                 {
                                     @Override
                                     public void onTextColorChanged(StylesManager.Status result, int newColor, StyleHelper.From from)
                                     {
                                         Log.v("public void onTextColorChanged(status='", result, "', colorId='", newColor, "')");

                                         if(result == StylesManager.Status.OK)
                                         {
                                             StyleHelper.applyTextColor(mLabel, newColor, from);
                                         }
                                         else
                                         {
                                             StyleHelper.restoreTextColor(mLabel, from);
                                         }
                                     }

                                     @Override
                                     public void onTextTypefaceChanged(StylesManager.Status result, Typeface newFont)
                                     {
                                         Log.v("public void onTextTypefaceChanged(status='", result, "', typeFace='", newFont, "')");

                                         // A failed typeface lookup restores the label's default
                                         // typeface rather than keeping the old one.
                                         if(result == StylesManager.Status.OK)
                                         {
                                             StyleHelper.applyTextTypeface(mLabel, newFont);

                                         }
                                         else
                                         {
                                             StyleHelper.restoreTextTypeface(mLabel);
                                         }
                                     }

                                     @Override
                                     public void onTextFontSizeChanged(StylesManager.Status result, float newFontSize)
                                     {
                                         Log.v("public void onTextFontSizeChanged(status='", result, "', fontSize='", newFontSize, "')");

                                         if(result == StylesManager.Status.OK)
                                         {
                                             StyleHelper.applyTextFontSize(mLabel, newFontSize);

                                         }
                                         else
                                         {
                                             StyleHelper.restoreTextFontSize(mLabel);
                                         }
                                     }
                                 },
                mGroupNode,
                mLabel,
                StylesManager.Style.TEXT);
    }

    @Override
    public AbstractNode getNode()
    {
        return mGroupNode;
    }

    @Override
    public int getGridExtraWidth()
    {
        // Horizontal card padding counts as extra grid width; 16 left plus 16 right gives 32
        // pixels.
        return mCardView.getPaddingLeft() + mCardView.getPaddingRight();
    }

    @Override
    public int getGridExtraHeight()
    {
        return mCardView.getPaddingTop() + mCardView.getPaddingBottom();
    }

    @Override
    public int getGridMarginWidth() {
        // getDimension returns pixels as floats, and they are added before rounding, so 8.5 +
        // 12.25 = 20.75 becomes 21.
        float base_padding =  getActivity().getResources().getDimension(R.dimen.base_padding);
        float group_margin_horizontal =  getActivity().getResources().getDimension(R.dimen.group_margin_horizontal);
        return Math.round(base_padding + group_margin_horizontal);
    }

    @Override
    public int getGridMarginHeight() {
        float base_padding =  getActivity().getResources().getDimension(R.dimen.base_padding);
        float group_margin_top =  getActivity().getResources().getDimension(R.dimen.group_margin_top);
        float group_margin_bottom =  getActivity().getResources().getDimension(R.dimen.group_margin_bottom);

        // The vertical margin counts base padding once, plus both the top and bottom group
        // margins; 8 + 4.25 + 4.25 = 16.5 rounds to 17.
        return Math.round(base_padding + group_margin_top + group_margin_bottom);
    }

    @Override
    public FrameLayout getView()
    {
        return mFrameLayout;
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType)
    {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType)
        {
            case HIDDEN:
                // Hiding the frame also hides the card, label, comment and grid inside it.
                mFrameLayout.setVisibility(mGroupNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? View.VISIBLE : View.GONE);
                break;

            case TEXT:
                // An empty text hides the label with GONE so no blank row takes space; the text is
                // still set, so the label stays current.
                mLabel.setVisibility(mGroupNode.getAuiText().isEmpty() ? View.GONE : View.VISIBLE);
                mLabel.setText(mGroupNode.getAuiText());
                break;

            case COMMENT:
                // Same rule for the comment: an empty comment collapses the view, and any other
                // value shows it.
                mComment.setVisibility(mGroupNode.getAuiComment().isEmpty() ? View.GONE : View.VISIBLE);
                mComment.setText(mGroupNode.getAuiComment());
                break;
        }
    }
}
