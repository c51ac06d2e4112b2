/*
 * Hosts one page of a folder: a FrameLayout that holds the page's child views, plus a tab label
 * obtained from the parent folder controller. The constructor requires the node's parent to be a
 * FolderNode. It registers the frame with that folder's controller and receives the tab's TextView
 * in return. Attribute changes drive the tab's enabled state, label and icon, and the frame's
 * visibility.
 */
package com.torberex.gma.client.controllers;

import android.animation.LayoutTransition;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FolderNode;
import com.torberex.gma.client.model.PageNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

public class PageController extends AbstractController implements IDrawableRequester {
  private PageNode mPageNode;
  private FolderNode mFolderNode;
  private final FrameLayout mFrameLayout;
  private TextView mTabTextView;

  public PageController(PageNode pageNode) {
    super(pageNode);

    Log.v("public PageController(pageNode='", pageNode, "')");

    mPageNode = pageNode;
    mFolderNode = (FolderNode) mPageNode.getParent();

    mFrameLayout = new FrameLayout(pageNode.getApplication().getActivity());
    // LayoutTransition animates child views as they are added to or removed from the frame.
    mFrameLayout.setLayoutTransition(new LayoutTransition());

    mTabTextView = mFolderNode.getController().addPageView(mPageNode, mFrameLayout);
  }

  @Override
  public final FrameLayout getView() {
    return mFrameLayout;
  }

  public final TextView getTabView() {
    return mTabTextView;
  }

  @Override
  public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
    Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

    switch (attributeType) {
      case HIDDEN:
        // The local holds true when the page is not VISIBLE. In that case the tab is disabled and
        // the frame set to GONE; a VISIBLE page gets an enabled tab and a shown frame.
        boolean visible = mPageNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE;
        mFolderNode.getController().getView().enableTab(mTabTextView, !visible);
        mFrameLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        break;
      case TEXT:
        mTabTextView.setText(mPageNode.getAuiText());
        break;
      case IMAGE:
        // The image is fetched at the menu icon size in pixels, and this controller receives it in
        // onDrawableRetrieved.
        float size = mPageNode.getApplication().getActivity().getResources().getDimension(R.dimen.menu_icon_size);

        mPageNode.
            getApplication().
            getDrawableFactory().
            build(this, mPageNode).
            setUri(UriHelper.parseAndCleanUri(mPageNode.getAuiImage())).
            setWidth(size).
            setHeight(size).
            fire();

        break;
    }
  }

  @Override
  public void removeView(AbstractNode child, View childView) {
    Log.v("public void removeView(node='", child, "', widget='", childView, "')");

    mFrameLayout.removeView(childView);
  }

  @Override
  public void onRemoved() {
    Log.v("public void onRemoved()");

    removeViewFromParent(mPageNode, mFrameLayout);
  }

  @Override
	public final void addView(AbstractNode child, AbstractController childController, View childView) { 
    Log.v("public void addView(child='", child, "', childController='", childController, "', view='", childView, "')");

    // Each child fills the whole frame.
    mFrameLayout.addView(childView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  @Override
  //@formatter:off
  public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
  //@formatter:on
    Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");

    // The drawable becomes the tab label's left icon, using its intrinsic size as bounds.
    mTabTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
  }
}
