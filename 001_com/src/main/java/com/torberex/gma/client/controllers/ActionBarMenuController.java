/*
 * Controls an action container node whose child actions appear as items in the action-bar menu,
 * and styles the action bar's background. The constructor picks an order offset from the kind of
 * parent node. Each ActionBarMenuActionController adds that offset to its same-type index, so
 * items from the global toolbar, a form toolbar and left or right windows sort in separate bands.
 * A background style change recolors the action bar or restores the background captured at
 * construction. A change of the active attribute recomputes every child item's visibility through
 * refreshActionsVisibility.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FormNode;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class ActionBarMenuController extends AbstractActionContainerController {

	private IActionContainerNode mActionContainerNode;

	private final ActionBar mActionBar;
	private final Drawable mOriginalBackgroundDrawable;

	/**
	 * Stays 0 when the parent is none of the recognised node types, so such items sort before the
	 * global toolbar band that starts at 1.
	 */
	private int mOrderOffset = 0;
	private static final int GLOBAL_TOOLBAR_DIALOG_ACTIONS = 1;
	private static final int FORM_TOOLBAR_DIALOG_ACTIONS = 2500;
	private static final int LEFT_DIALOG_ACTIONS = 5000;
	/**
	 * Bands are 2500 apart, so item orders stay in their band while a container has fewer than
	 * 2500 same-type actions; for example a right-window action with index 2 gets order 7502.
	 */
	private static final int RIGHT_DIALOG_ACTIONS = 7500;

	public ActionBarMenuController(@NonNull IActionContainerNode actionContainerNode) {
		super(actionContainerNode);
		Log.v("public ActionBarMenuController(actionContainerNode='", actionContainerNode, "')");
		mActionContainerNode = actionContainerNode;
		AbstractNode parentNode = mActionContainerNode.getParent();
		if(parentNode instanceof UserInterfaceNode) {
			mOrderOffset = GLOBAL_TOOLBAR_DIALOG_ACTIONS;
		} else if(parentNode instanceof FormNode) {
			mOrderOffset = FORM_TOOLBAR_DIALOG_ACTIONS;
		} else if(parentNode instanceof WindowNode) {
			if( ((WindowNode)parentNode).getAuiWindowType() == AbstractNode.WindowType.LEFT) {
				mOrderOffset = LEFT_DIALOG_ACTIONS;
			} else {
				mOrderOffset = RIGHT_DIALOG_ACTIONS;
			}
		}

		mActionBar = mActionContainerNode.getApplication().getActivity().getSupportActionBar();
		// Keep the original toolbar background to restore it when no background style applies.
		mOriginalBackgroundDrawable = getActivity().getWindow().getDecorView().
				findViewById(R.id.action_bar_container).getBackground();
	}

	@Override
	public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
		super.onUpdateStyles(stylePseudoSelectors);
		getStylesManager().apply(new OnStyleChangedListener() {
				@Override
				public void onBackgroundColorChanged(final StylesManager.Status status, final int colorId, StyleHelper.From from) {
					Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Handler handler = getActivity().getCurrentApplication().getDvmInputHandler();
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										// A finishing activity is skipped; an OK status installs
										// the style color as a ColorDrawable, and any other status
										// restores the captured original background.
										if (!getActivity().isFinishing()) {
											if (status == StylesManager.Status.OK) {
												mActionBar.setBackgroundDrawable(new ColorDrawable(colorId));
											}
											else {
												mActionBar.setBackgroundDrawable(mOriginalBackgroundDrawable);
											}
										}
									}
								});
							}
						}
					});

				}
			},
			mActionContainerNode,
			mActionBar.getCustomView(),
			WindowNode.class,
			StylesManager.Style.BACKGROUND);
	}

	@Override
	public void onSetAttribute(AbstractNode.AttributeType attributeType) {
		super.onSetAttribute(attributeType);
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
			case ACTIVE:
				refreshActionsVisibility();
				break;
			default:
				break;
		}
	}

	int getOrderOffset() {
		return  mOrderOffset;
	}

	// Actions are displayed only if the container is active and its window can display actions.
	// Nothing is refreshed while the window or the user interface is prompting.
	void refreshActionsVisibility() {
		Log.v("public void refreshActionsVisibility()");

		boolean canDisplay = mActionContainerNode.isActive();

		WindowNode windowParent = mActionContainerNode.getAncestor(WindowNode.class);
		UserInterfaceNode uiNode = mActionContainerNode.getAncestor(UserInterfaceNode.class);
		UserInterfaceController uiController = (UserInterfaceController) uiNode.getController();

		if( canDisplay && windowParent != null) {
			// The window can only narrow the result: an inactive container stays hidden even when
			// its window could display actions.
			canDisplay = windowParent.canDisplayActions();
		}

		if( windowParent != null
				&& !windowParent.isPromptWindow() && !uiController.isChildrenPrompt() ) {

			for(final IMenuActionNode menuActionNode : mActionContainerNode.getChildren(IMenuActionNode.class)) {
				((AbstractActionController)menuActionNode.getController()).setItemVisible(canDisplay);
			}
		}
	}

}
