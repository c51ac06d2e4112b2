/*
 * Shows a group node as a card-framed box. The constructor inflates the group layout, places the
 * base class's stacked layout inside the inner container and attaches the outer frame to the
 * parent's view. Style updates give the frame and card the same background, and set the label's
 * text color, typeface and font size. Attribute changes show or hide the whole frame, and show the
 * label and comment only when their text is non-empty. The constructor uses the parent node's
 * controller view as the inflation parent, so that view must already exist.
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

public class GroupStackedController extends AbstractStackLayoutController {

	/**
	 * The group node whose hidden, text and comment attributes drive this widget.
	 */
	private final GroupNode mGroupNode;

	/**
	 * Outer root inflated from the group layout; getView returns it, it is attached to the parent,
	 * and it is the view hidden or shown.
	 */
	private final FrameLayout mFrameLayout;

    /**
     * Inner frame that hosts the stacked child layout.
     */
    private final FrameLayout mContainer;

    private final CardView mCardView;

    private final TextView mLabel;

    private final TextView mComment;


    public GroupStackedController(GroupNode groupNode) {
        super(groupNode);
        Log.v("public GroupStackedController(groupNode='", groupNode, "')");

        mGroupNode = groupNode;
        // The parent's view is passed so layout parameters resolve against it, and attachToRoot is
        // false because addViewToParent attaches the frame below.
        mFrameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.gma_widget_group_stack,
                (ViewGroup) mGroupNode.getParent().getController().getView(), false);
        mFrameLayout.setLayoutTransition(new LayoutTransition()); // Apply animations for show/hide children
        mContainer = (FrameLayout) mFrameLayout.findViewById(R.id.groupContainer);
        mCardView = (CardView) mFrameLayout.findViewById(R.id.groupCardView);
        mLabel = (TextView) mFrameLayout.findViewById(R.id.groupLabel);
        mComment = (TextView) mFrameLayout.findViewById(R.id.groupComment);
        // Child widgets added to the stacked layout therefore render inside the group container.
        mContainer.addView(getStackedLayout());
    	// Runs last, so the parent receives the frame with its stacked layout already in place.
    	addViewToParent(mGroupNode, this, mFrameLayout);
    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
    	Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
        // The base class applies its own styles first, and this override then adds background and
        // label text styling.
        super.onUpdateStyles(stylePseudoSelectors);

        // The same color goes to both the frame and the card, so both views share one background.
        // A non-OK status restores each view's background for the given source instead.
        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onBackgroundColorChanged(StylesManager.Status status, int colorInt, StyleHelper.From from) {
            	Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorInt, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(mFrameLayout, colorInt, from);
                    StyleHelper.applyBackgroundColor(mCardView, colorInt, from);
                } else {
                    StyleHelper.restoreBackgroundColor(mFrameLayout, from);
                    StyleHelper.restoreBackgroundColor(mCardView, from);
                }
            }
        }, mGroupNode, mFrameLayout, StylesManager.Style.BACKGROUND);

        // Text styles reach only the label; the comment view is not restyled here.
        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onTextColorChanged(StylesManager.Status status, int colorInt, StyleHelper.From from) {
            	Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorInt, "')");
                // On a non-OK status, each text handler restores the label property rather than
                // keeping the previous value.
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextColor(mLabel, colorInt, from);
                } else {
                    StyleHelper.restoreTextColor(mLabel, from);
                }
            }

            @Override
            public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace) {
            	Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextTypeface(mLabel, typeFace);
                } else {
                    StyleHelper.restoreTextTypeface(mLabel);
                }
            }

            @Override
            public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
            	Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyTextFontSize(mLabel, fontSize);
                } else {
                    StyleHelper.restoreTextFontSize(mLabel);
                }
            }
        }, mGroupNode, mLabel, StylesManager.Style.TEXT);
    }
    
    @Override
    public GroupNode getNode() {
        return mGroupNode;
    }

    @Override
    public int getGridExtraWidth() {
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }
     
    @Override
    public FrameLayout getView() {
        return mFrameLayout;
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {

    	Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        // Attributes other than hidden, text and comment are ignored.
        switch (attributeType) {
        case HIDDEN:
        	// GroupBox hidden value overwrites all lower hierarchy nodes' hidden value;
        	mFrameLayout.setVisibility(mGroupNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? View.VISIBLE : View.GONE);
        	break;
        case TEXT:
        	// When the group has no text, its label is not displayed, regardless of the style settings.
        	mLabel.setVisibility((mGroupNode.getAuiText().isEmpty() ? View.GONE : View.VISIBLE));
            mLabel.setText(mGroupNode.getAuiText());
            break;
        // Same rule as the label: an empty comment gives GONE, while "Note" gives VISIBLE with
        // that text.
        case COMMENT:
            mComment.setVisibility((mGroupNode.getAuiComment().isEmpty() ? View.GONE : View.VISIBLE));
            mComment.setText(mGroupNode.getAuiComment());
            break;
        default:
            break;
        }
    }

}
