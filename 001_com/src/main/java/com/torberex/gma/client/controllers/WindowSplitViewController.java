/*
 * Places two window nodes side by side in a horizontal LinearLayout with a drop-shadow divider
 * between them, one in the left pane and one in the right, according to each window's aui window
 * type. Windows are registered with canAdd then addWindow, which also gives the window a back
 * reference to this controller, and unregistered with removeWindow. refreshLayout, also run on
 * orientation change, picks the layout from the current configuration: landscape shows both panes
 * weighted by resource integers, portrait shows only the current window's pane. The implicit left
 * and right actions switch the current window to the other pane by firing a configure event on the
 * user interface node.
 */
package com.torberex.gma.client.controllers;

import android.animation.LayoutTransition;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class WindowSplitViewController {

	private final AbstractClientActivity	mActivity;
	private final LinearLayout				mLayout;
	private final UserInterfaceNode			mUserInterfaceNode;
	private WindowNode						mLeftPaneNode;
	private WindowNode						mRightPaneNode;

	/**
	 * Package-private, so only classes in this package create split views.
	 */
	WindowSplitViewController(final UserInterfaceNode userInterfaceNode) {
		Log.v("public WindowSplitViewController(userInterfaceNode='", userInterfaceNode, "')");

		mUserInterfaceNode	= userInterfaceNode;
		mActivity			= mUserInterfaceNode.getApplication().getActivity();
		mLayout				= new LinearLayout(mActivity);
		// The LayoutTransition animates the pane visibility changes made by the layout methods.
		mLayout.setLayoutTransition(new LayoutTransition());
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setDividerDrawable(mActivity.getResources().getDrawable(R.drawable.gma_drop_shadow));
		mLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	}

	public boolean isPortraitOrientation() {
		return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public void onOrientationChanged() {
		Log.v("public void onOrientationChanged()");
		refreshLayout();
	}

	public void refreshLayout() {
		Log.v("public void refreshLayout()");
		// Posted to the layout's queue so the choice runs on the UI thread after pending work;
		// both panes must be registered by then, since the layout methods read both pane views.
		mLayout.post(new Runnable() {

			@Override
			public void run() {
				if (isPortraitOrientation())
					applyPortraitLayout();
				else
					applyLandscapeLayout();
			}
		});
	}

	public View getView() {
		return mLayout;
	}

	private void applyLandscapeLayout() {
		Log.v("private void applyLandscapeLayout()");

		final int leftPaneWeight  = mActivity.getResources().getInteger(R.integer.split_view_left_pane_weight);
		final int rightPaneWeight = mActivity.getResources().getInteger(R.integer.split_view_right_pane_weight);

		// The pane weights come from integer resources.
		getLeftView().setLayoutParams (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, leftPaneWeight));
		getRightView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, rightPaneWeight));

		getLeftView().setVisibility (View.VISIBLE);
		getRightView().setVisibility(View.VISIBLE);

		mLayout.requestLayout();
	}

	private void applyPortraitLayout() {
		Log.v("private void applyPortraitLayout()");

		// No weights here; the hidden pane is set to GONE, so the visible one gets the whole
		// width.
		getLeftView().setLayoutParams (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		getRightView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Only one pane is shown in portrait: the current window's, or the left one by default
		if (mUserInterfaceNode.getCurrentWindowNode() == getLeftPaneNode()) {
			getRightView().setVisibility(View.GONE);
			getLeftView().setVisibility(View.VISIBLE);
		} else if (mUserInterfaceNode.getCurrentWindowNode() == getRightPaneNode()) {
			getLeftView().setVisibility(View.GONE);
			getRightView().setVisibility(View.VISIBLE);
		} else {
			getRightView().setVisibility(View.GONE);
			getLeftView().setVisibility(View.VISIBLE);
		}

		mLayout.requestLayout();
	}

	/**
	 * True only for a LEFT or RIGHT window whose pane is still empty; any other window type gives
	 * false.
	 */
	public boolean canAdd(final WindowNode window) {
		Log.v("public boolean canAdd(window='", window, "')");
		final AbstractNode.WindowType windowType = window.getAuiWindowType();
		return windowType == AbstractNode.WindowType.LEFT && mLeftPaneNode == null ||
				windowType == AbstractNode.WindowType.RIGHT && mRightPaneNode == null;
	}

	public void addWindow(final WindowNode window, final View view) {
		Log.v("public void addWindow(window='", window, "', view='", view, "')");
		// Registers the pane and the window's back reference; a window of another type is not
		// registered, but its view is still added below.
		if (window.getAuiWindowType() == AbstractNode.WindowType.LEFT) {
			Log.e("The left pane is already occupied");
			mLeftPaneNode = window;
			window.setSplitViewController(this);
		} else if (window.getAuiWindowType() == AbstractNode.WindowType.RIGHT) {
			Log.e("The right pane is already occupied");
			mRightPaneNode = window;
			window.setSplitViewController(this);
		} else {
			Log.e("The window is not a split view fragment or the pane is already occupied");
		}
		if (window.getAuiWindowType() == AbstractNode.WindowType.LEFT) {
			// The left view always goes first. Any other window goes at index 1, or at index 0
			// while the layout is still empty.
			mLayout.addView(view, 0);
		} else {
			// Math.min gives index 0 in an empty layout and 1 otherwise. If the right view arrives
			// first it goes to 0, and the left view inserted later at 0 pushes it to 1, so left
			// always ends up first.
			mLayout.addView(view, Math.min(1, mLayout.getChildCount()));
		}
	}

	public void removeWindow(final WindowNode window, final View view) {
		Log.v("public void removeWindow(window='", window, "', view='", view, "')");
		// Compares by identity, so only the registered instance clears its pane.
		if (window == mLeftPaneNode)
			mLeftPaneNode = null;
		else if (window == mRightPaneNode)
			mRightPaneNode = null;
		else
			Log.e("Trying to remove a window that is not involved in this split view");
		// The view is removed even when the window was not registered here.
		mLayout.removeView(view);
	}

	public boolean contains(final WindowNode window) {
		Log.v("public boolean contains(window='", window, "')");
		return window == mLeftPaneNode || window == mRightPaneNode;
	}

	public boolean triggerImplicitLeftAction() {
		Log.v("public boolean triggerImplicitLeftAction()");
		// With the left pane current, sets the user interface's current window to the right pane's
		// id, which requires a registered right pane. It returns false otherwise, leaving the
		// action to the caller.
		if (mUserInterfaceNode.getCurrentWindowNode() == mLeftPaneNode) {
			new ConfigureEvent(mUserInterfaceNode).add(AbstractNode.AttributeType.CURRENT_WINDOW, Integer.toString(mRightPaneNode.getIdRef())).fire();
			return true;
		}
		return false;
	}

	public boolean triggerImplicitRightAction() {
		Log.v("public boolean triggerImplicitRightAction()");
		// Mirror of the left action: with the right pane current, switches to the left pane, which
		// must be registered.
		if (mUserInterfaceNode.getCurrentWindowNode() == mRightPaneNode) {
			new ConfigureEvent(mUserInterfaceNode).add(AbstractNode.AttributeType.CURRENT_WINDOW, Integer.toString(mLeftPaneNode.getIdRef())).fire();
			return true;
		}
		return false;
	}

	public boolean isVisible() {
		// The split view counts as visible while the current window is one of its panes.
		return contains(mUserInterfaceNode.getCurrentWindowNode());
	}

	public WindowNode getLeftPaneNode() {
		return mLeftPaneNode;
	}

	public WindowNode getRightPaneNode() {
		return mRightPaneNode;
	}

	private View getLeftView() {
		// Requires a registered left pane; both view getters read the pane node's controller.
		return mLeftPaneNode.getController().getView();
	}

	private View getRightView() {
		return mRightPaneNode.getController().getView();
	}
}
