package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.IRuntimeStatusListener;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FolderNode;
import com.torberex.gma.client.model.PageNode;
import com.torberex.gma.client.model.TopMenuNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the UserInterface node: it fills the activity's layout (gma_activity_layout_with_
 * sidebar). The windows' views go into its content frame, and only the current window shows;
 * LEFT and RIGHT windows share a split view. The top menus live in the drawer's navigation view.
 * The action bar shows the title and image of the current window.
 */
public class UserInterfaceController extends AbstractController implements IRuntimeStatusListener, IDrawableRequester {

    private final UserInterfaceNode mUserInterfaceNode;
    private final DrawerLayout mDrawerLayout;
    private final FrameLayout mContent;
    private final NavigationView mNavigationView;
    private final ActionBarDrawerToggle mDrawerToggle;
    private final List<WindowSplitViewController> mSplitViewControllers = new ArrayList<>();
    private boolean mDrawerEnabled;

    public UserInterfaceController(final UserInterfaceNode userInterfaceNode) {
        super(userInterfaceNode);
        Log.v("public UserInterfaceController(userInterfaceNode='", userInterfaceNode, "')");
        mUserInterfaceNode = userInterfaceNode;
        final AbstractClientActivity activity = getActivity();
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mContent = (FrameLayout) activity.findViewById(R.id.gmaUserInterfaceContent);
        mNavigationView = (NavigationView) activity.findViewById(R.id.gmaNavigationView);
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.string.gma_drawer_open, R.string.gma_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        activity.setDrawerToggle(mDrawerToggle);
        invalidateDrawer();
    }

    @Override
    public View getView() {
        return mContent;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    public boolean isDrawerEnabled() {
        return mDrawerEnabled;
    }

    @Override
    public void addView(final AbstractNode child, final AbstractController childController, final View childView) {
        Log.v("public void addView(child='", child, "', childController='", childController, "', view='", childView, "')");
        if (child instanceof WindowNode && ((WindowNode) child).isSplitViewFragment()) {
            final WindowNode window = (WindowNode) child;
            WindowSplitViewController splitViewController = null;
            for (WindowSplitViewController candidate : mSplitViewControllers) {
                if (candidate.canAdd(window)) {
                    splitViewController = candidate;
                    break;
                }
            }
            if (splitViewController == null) {
                splitViewController = new WindowSplitViewController(mUserInterfaceNode);
                mSplitViewControllers.add(splitViewController);
                mContent.addView(splitViewController.getView(), matchParent());
            }
            splitViewController.addWindow(window, childView);
        } else {
            mContent.addView(childView, matchParent());
        }
        showCurrentWindow();
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void removeView(final AbstractNode child, final View childView) {
        Log.v("public void removeView(child='", child, "', view='", childView, "')");
        for (WindowSplitViewController splitViewController : new ArrayList<>(mSplitViewControllers)) {
            if (child instanceof WindowNode && splitViewController.contains((WindowNode) child)) {
                splitViewController.removeWindow((WindowNode) child, childView);
                if (splitViewController.getLeftPaneNode() == null && splitViewController.getRightPaneNode() == null) {
                    mSplitViewControllers.remove(splitViewController);
                    mContent.removeView(splitViewController.getView());
                }
                showCurrentWindow();
                return;
            }
        }
        mContent.removeView(childView);
        showCurrentWindow();
    }

    /**
     * Shows the current window's view (or its split view) and hides the others; with no current
     * window, the last one added shows.
     */
    private void showCurrentWindow() {
        final WindowNode current = mUserInterfaceNode.getCurrentWindowNode();
        View currentView = null;
        for (WindowNode window : mUserInterfaceNode.getChildren(WindowNode.class)) {
            if (window == current && window.getController() != null) {
                currentView = window.getSplitViewController() != null ? window.getSplitViewController().getView()
                        : window.getController().getView();
            }
        }
        if (currentView == null && mContent.getChildCount() > 0) {
            currentView = mContent.getChildAt(mContent.getChildCount() - 1);
        }
        for (int i = 0; i < mContent.getChildCount(); i++) {
            final View view = mContent.getChildAt(i);
            view.setVisibility(view == currentView ? View.VISIBLE : View.GONE);
        }
        for (WindowSplitViewController splitViewController : mSplitViewControllers) {
            if (splitViewController.getLeftPaneNode() != null && splitViewController.getRightPaneNode() != null) {
                splitViewController.refreshLayout();
            }
        }
    }

    @Override
    public void onSetAttribute(final AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        switch (attributeType) {
            case CURRENT_WINDOW:
                showCurrentWindow();
                updateWindowTitle();
                updateWindowIcon();
                invalidateDrawer();
                break;
            case NAME:
            case TEXT:
                updateWindowTitle();
                break;
            case IMAGE:
                updateWindowIcon();
                break;
            default:
                break;
        }
    }

    /** The action bar shows the title of the current window (UserInterfaceNode.getTitle). */
    public void updateWindowTitle() {
        final ActionBar actionBar = getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mUserInterfaceNode.getTitle());
        }
    }

    /** The action bar shows the image of the current window (UserInterfaceNode.getImage), if any. */
    public void updateWindowIcon() {
        final String image = mUserInterfaceNode.getImage();
        if (image == null || image.isEmpty()) {
            onDrawableRetrieved(null, DrawableFactory.LoadedBy.INIT);
            return;
        }
        final float size = getActivity().getResources().getDimension(R.dimen.menu_icon_size);
        getApplication().getDrawableFactory().build(this, mUserInterfaceNode).setUri(UriHelper.parseAndCleanUri(image))
                .setWidth(size).setHeight(size).fire();
    }

    @Override
    public void onDrawableRetrieved(final Drawable drawable, final DrawableFactory.LoadedBy loadedBy) {
        final ActionBar actionBar = getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(drawable);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /** Whether a prompt window is open. */
    public boolean isChildrenPrompt() {
        for (WindowNode window : mUserInterfaceNode.getChildren(WindowNode.class)) {
            if (window.isPromptWindow()) {
                return true;
            }
        }
        return false;
    }

    /** Makes every folder page that holds the node the current page of its folder. */
    public void switchTabTo(final AbstractNode child) {
        for (AbstractNode node = child; node != null && node != mUserInterfaceNode; node = node.getParent()) {
            if (node instanceof PageNode && node.getParent() instanceof FolderNode) {
                final FolderNode folder = (FolderNode) node.getParent();
                if (folder.getController() != null) {
                    folder.getController().switchTabTo(folder.getChildren(PageNode.class).indexOf(node));
                }
            }
        }
    }

    /**
     * The drawer holds the top menus of the user interface and of the current window: it opens
     * only when there is one, and shows their first level.
     */
    public void invalidateDrawer() {
        final WindowNode current = mUserInterfaceNode.getCurrentWindowNode();
        boolean enabled = false;
        for (TopMenuNode topMenu : mUserInterfaceNode.getDescendants(TopMenuNode.class)) {
            if (topMenu.getParent() == mUserInterfaceNode || (current != null && topMenu.getAncestor(WindowNode.class) == current)) {
                enabled = true;
            }
        }
        mDrawerEnabled = enabled;
        showDrawerGroupFromId(TopMenuController.ROOT_GROUP);
        getActivity().setOnNavigationBackClickListener(null);
        mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (!enabled) {
            mDrawerLayout.closeDrawers();
        }
        mDrawerToggle.setDrawerIndicatorEnabled(enabled);
        final ActionBar actionBar = getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
        mDrawerToggle.syncState();
    }

    /** Every top menu shows that group of the drawer (TopMenuController.ROOT_GROUP: the first level). */
    public void showDrawerGroupFromId(final int groupId) {
        for (TopMenuNode topMenu : mUserInterfaceNode.getDescendants(TopMenuNode.class)) {
            if (topMenu.getController() != null) {
                topMenu.getController().showSubMenuFromGroupId(groupId);
            }
        }
    }

    @Override
    public void onRuntimeStatusChanged(final AbstractNode.RuntimeStatus status) {
        Log.v("public void onRuntimeStatusChanged(status='", status, "')");
        if (status == AbstractNode.RuntimeStatus.INTERACTIVE) {
            updateWindowTitle();
            invalidateDrawer();
        }
    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
        getActivity().setDrawerToggle(null);
        mContent.removeAllViews();
    }
}
