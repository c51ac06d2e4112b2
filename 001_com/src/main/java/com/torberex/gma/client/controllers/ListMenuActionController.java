/*
 * Builds one row of a list-style menu for a menu action node, inflating a list-line layout against
 * the ancestor menu's view. The constructor looks up the row's child views and hides the comment
 * area with the main text vertically centred, then attaches the row. onSetAttribute updates text,
 * comment, enabled state and image. Hidden and default-view changes instead ask the parent
 * ListMenuController to refresh its rows. configureView reads POSITION and SIZE from a bundle to
 * lay out the icon column and the divider. A loaded image for a visible action tells the menu
 * controller images can be shown, which configureView then reads.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.MenuActionNode;
import com.torberex.gma.client.model.MenuNode;
import com.torberex.gma.client.widgets.ProgressImage;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

public final class ListMenuActionController extends AbstractActionController implements IDrawableRequester {
    /**
     * Bundle keys read by configureView. POSITION is zero-based and is compared with SIZE minus
     * one to find the last row.
     */
    public final static String POSITION = "POSITION";
    public final static String SIZE = "SIZE";

    private final MenuActionNode mMenuActionNode;
    private final MenuNode mMenuNode;

    private final LinearLayout mLinearLayout;
    private final FrameLayout mProgressImageContainer;
    private final ProgressImage mProgressImage;
    private final LinearLayout mMainTextContainer;
    private final LinearLayout mSecondaryTextContainer;
    private final TextView mMainText;
    private final TextView mCommentText;
    private final RelativeLayout mTextContainer;
    private final LinearLayout mContentContainer;
    private final View mDivider;

    public ListMenuActionController(MenuActionNode menuActionNode) {
        super(menuActionNode);
        Log.v("public ListMenuActionController(menuActionNode='", menuActionNode, "')");

        mMenuActionNode = menuActionNode;
        mMenuNode = mMenuActionNode.getAncestor(MenuNode.class);
        // The menu's view is passed only so layout parameters can be resolved; attachToRoot is
        // false because addViewToParent attaches the row later.
        mLinearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.gma_widget_list_line, (ViewGroup) mMenuNode.getController().getView(), false);

        mProgressImageContainer = (FrameLayout) mLinearLayout.findViewById(R.id.listLineProgressImageContainer);
        mProgressImage = (ProgressImage) mLinearLayout.findViewById(R.id.listLineProgressImage);
        mMainTextContainer = (LinearLayout) mLinearLayout.findViewById(R.id.listLineMainContainer);
        mSecondaryTextContainer = (LinearLayout) mLinearLayout.findViewById(R.id.listLineSecondaryContainer);
        mMainText = (TextView) mLinearLayout.findViewById(R.id.listLineMainText);
        mCommentText = (TextView) mLinearLayout.findViewById(R.id.listLineSecondaryText);
        mTextContainer = (RelativeLayout) mLinearLayout.findViewById(R.id.listLineTextContainer);
        mContentContainer = (LinearLayout) mLinearLayout.findViewById(R.id.listLineContentContainer);
        mDivider = mLinearLayout.findViewById(R.id.listLineDivider);

        mMainTextContainer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The row starts as if there were no comment, and the COMMENT case switches this when a
        // non-empty comment arrives.
        mSecondaryTextContainer.setVisibility(View.GONE);

        addViewToParent(mMenuActionNode, this, mLinearLayout);
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            case ACTIVE:
                boolean isActive = mMenuActionNode.isAuiActive();
                mLinearLayout.setEnabled(isActive);
                break;
            case HIDDEN:
            case DEFAULT_VIEW:
                ((ListMenuController)mMenuActionNode.getParent().getController()).notifyDataSetChanged();
                break;
            case TEXT:
                // The action's name is shown when no explicit text is set.
                final String text = mMenuActionNode.hasAuiText() ? mMenuActionNode.getAuiText() : mMenuActionNode.getAuiName();
                mMainText.setText(text);
                break;
            case NAME:
                final String name = mMenuActionNode.hasAuiText() ? mMenuActionNode.getAuiText() : mMenuActionNode.getAuiName();
                mMainText.setText(name);

                // Without an explicit image, a default image is looked up by the action name.
                if (!mMenuActionNode.hasAuiImage()) {
                    fetchDefaultActionImageWithName(mMenuActionNode, mMenuActionNode.getActionName());
                }
                break;
            case COMMENT:
                final String comment = mMenuActionNode.getAuiComment();
                // The comment serves both as the hint of the main text and as the secondary line.
                mMainText.setHint(comment);
                mCommentText.setText(comment);

                // An empty comment hides the secondary line and centres the main text vertically.
                // A non-empty one shows the secondary line and moves the main text to the top.
                if (comment.isEmpty()) {
                    mMainTextContainer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                    mSecondaryTextContainer.setVisibility(View.GONE);
                }
                else {
                    mMainTextContainer.setGravity(Gravity.START | Gravity.TOP);

                    mSecondaryTextContainer.setVisibility(View.VISIBLE);
                }
                break;
            case IMAGE:
                // The image is requested as a square the size of the platform's app icon. The
                // result arrives in onDrawableRetrieved.
                final float imageSize = mMenuActionNode.getApplication().getActivity().getResources().getDimension(android.R.dimen.app_icon_size);

                mMenuActionNode.getApplication().getDrawableFactory().build(this, mMenuActionNode)
                        .setUri(UriHelper.parseAndCleanUri(mMenuActionNode.getAuiImage()))
                        .setWidth(imageSize)
                        .setHeight(imageSize)
                        .fire();
                break;
        }
    }

    @Override
    public void configureView(Bundle bundle, ViewGroup parent) {
        Log.v("public void configureView(bundle='", bundle, "', parent='", parent, "')");

        if (mMenuNode.getController() instanceof  ListMenuController) {
            final int leftMargin = Math.round(mLinearLayout.getContext().getResources().getDimension(R.dimen.list_line_base_padding));


            // The base padding moves between the two containers. With images it indents the
            // content container ahead of the icon; without images it indents the text, so the
            // inset is applied only once.
            if (((ListMenuController) mMenuNode.getController()).canShowImages()) {
                mProgressImageContainer.setVisibility(View.VISIBLE);
                mContentContainer.setPadding(leftMargin, mContentContainer.getPaddingTop(), mContentContainer.getPaddingRight(), mContentContainer.getPaddingBottom());
                mTextContainer.setPadding(0, mTextContainer.getPaddingTop(), mTextContainer.getPaddingRight(), mTextContainer.getPaddingBottom());
            }
            else {
                mProgressImageContainer.setVisibility(View.GONE);
                mContentContainer.setPadding(0, mContentContainer.getPaddingTop(), mContentContainer.getPaddingRight(), mContentContainer.getPaddingBottom());
                mTextContainer.setPadding(leftMargin, mTextContainer.getPaddingTop(), mTextContainer.getPaddingRight(), mTextContainer.getPaddingBottom());
            }

            // For example, with SIZE 5 only POSITION 4 hides the divider, and positions 0 to 3
            // show it. A bundle without POSITION leaves the divider unchanged.
            if (bundle.containsKey(POSITION)) {
                if (bundle.getInt(POSITION) == (bundle.getInt(SIZE) - 1)) {
                    mDivider.setVisibility(View.GONE);
                }
                else {
                    mDivider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final LinearLayout getView() {
        return mLinearLayout;
    }

    @Override
    public final void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
        Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
        mProgressImage.flipToDrawable(drawable);

        // A null drawable leaves the flag alone, and this code only ever turns it on. Hidden
        // actions are ignored so they cannot add an icon column to the list.
        if (drawable != null && mMenuNode.getController() instanceof ListMenuController && mMenuActionNode.isVisible()) {
            ((ListMenuController) mMenuNode.getController()).setCanShowImages(true);
        }
    }

    @Override
    void setItemVisible(boolean isVisible) {
        mLinearLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    @Override
    void setItemVisiblePermanently(boolean isVisiblePermanently) {
        // Permanent visibility is handled the same way as ordinary visibility.
        setItemVisible(isVisiblePermanently);
    }

    @Override
    public Drawable getImageDrawable() {
        return mProgressImage.getImageView().getDrawable();
    }

    @Override
    public void onRuntimeStatusUpdated(AbstractNode.RuntimeStatus runtimeStatus) {
        Log.v("public void onRuntimeStatusChanged(status='", runtimeStatus, "')");
        // Only the action named "interrupt" reacts. It is enabled only while the runtime status is
        // PROCESSING.
        if (mMenuActionNode.getActionName().equals("interrupt")) {
            mLinearLayout.setEnabled(runtimeStatus == AbstractNode.RuntimeStatus.PROCESSING);
        }
    }
}
