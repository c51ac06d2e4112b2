/*
 * Mirrors one menu-action node as an item in the activity's options menu: the constructor adds the
 * item, and onRemoved removes it. Attribute changes reach onSetAttribute and update the item's
 * title, visibility, enabled state and icon. Icons are requested from the application's
 * DrawableFactory with this controller as requester and arrive through onDrawableRetrieved. A
 * change of the default TTF color style reloads the icon, and a click fires an ActionEvent for the
 * node. Visibility combines a permanent flag, the node's own visibility and the parent
 * ActionBarMenuController's verdict on whether its window can display actions.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.UriHelper;

public final class ActionBarMenuActionController extends AbstractActionController implements IDrawableRequester,
		MenuItem.OnMenuItemClickListener {

	private static final String STYLE_ACTION_WITH_TEXT = "androidActionWithText";
	private static final String STYLE_ACTION_WITH_ICON = "androidActionWithIcon";
	private static final String STYLE_ACTION_POSITION  = "androidActionPosition";

	private final IMenuActionNode mActionNode;
	private MenuItem mMenuItem;
	/**
	 * Cleared through setItemVisiblePermanently; while false, no other visibility path except the
	 * interrupt status update can show the item.
	 */
	private boolean mItemVisiblePermanently = true;

	public ActionBarMenuActionController(@NonNull IMenuActionNode actionNode) {
		super(actionNode);
		Log.v("public ActionBarMenuActionController(actionNode='", actionNode, "')");
		mActionNode = actionNode;
		// The parent node's controller must be an ActionBarMenuController, otherwise this cast
		// throws before any menu item exists.
		ActionBarMenuController parentController = (ActionBarMenuController) mActionNode.getParent().getController();
		Menu menu = mActionNode.getApplication().getActivity().getMenu();
		int offset = parentController.getOrderOffset();
		int menuItemOrder = mActionNode.getSameTypeIndex();
		// The item id is the node's id reference, and its order is the parent's band offset plus
		// the node's same-type index; for example index 3 under a form toolbar gets order 2503.
		// The title stays empty until a NAME or TEXT attribute is set.
		mMenuItem = menu.add(Menu.NONE, mActionNode.getIdRef(), offset + menuItemOrder, "");
		mMenuItem.setOnMenuItemClickListener(this);

		int showAsAction = 0;
        boolean withText = mActionNode.getStyleAttributeBool(STYLE_ACTION_WITH_TEXT, true);
		if(withText) {
			showAsAction |= MenuItem.SHOW_AS_ACTION_WITH_TEXT;
		}
		final String position = mActionNode.getStyleAttributeString(STYLE_ACTION_POSITION, "default");
		// An unrecognised position adds no placement flag, so only WITH_TEXT (if enabled) is set;
		// for example "button" with text gives WITH_TEXT | ALWAYS.
		switch (position) {
			case "button":
				showAsAction |= MenuItem.SHOW_AS_ACTION_ALWAYS;
				break;
			case "overflow":
				showAsAction |= MenuItem.SHOW_AS_ACTION_NEVER;
				break;
			case "default":
				showAsAction |= MenuItem.SHOW_AS_ACTION_IF_ROOM;
				break;
		}
		mMenuItem.setShowAsAction(showAsAction);
	}

	@Override
	public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
			case NAME:
				if (!mActionNode.hasAuiImage() && mActionNode.getStyleAttributeBool(STYLE_ACTION_WITH_ICON,
            true)) {
					// A name change fetches a default icon for the action name only when the node
					// has no aui image and icons are enabled, then falls through so the title is
					// refreshed too.
					fetchDefaultActionImageWithName(mActionNode, mActionNode.getActionName());
				}
				// fall through
			case TEXT:
				// Use aui:text if present else aui:name
				final String text = mActionNode.hasActionText() ?  mActionNode.getActionText() : mActionNode.getActionName();

				mMenuItem.setTitle(text);
				mMenuItem.setTitleCondensed(text);
				break;
			case HIDDEN:
			case DEFAULT_VIEW:
				// The item shows only if it is permanently visible, the node is visible and,
				// inside a non-prompt window, that window can display actions.
				boolean defaultViewForCurrentNode = mItemVisiblePermanently && mActionNode.isVisible();
				WindowNode containerDialogNode = mActionNode.getAncestor(WindowNode.class);
				if (containerDialogNode != null && !containerDialogNode.isPromptWindow()) {
					defaultViewForCurrentNode &= containerDialogNode.canDisplayActions();
				}

				// Update actionNode visibility
				mMenuItem.setVisible(defaultViewForCurrentNode);
				break;
			case ACTIVE:
			case ACTION_ACTIVE:
				// Update item enabled state
				mMenuItem.setEnabled(mActionNode.isActionActive());
				// The icon is dimmed as well because a disabled item's icon is not dimmed here by
				// default; see toggleIconAlpha.
				toggleIconAlpha(mActionNode.isActionActive());
				break;
			case IMAGE:
				boolean withIcon = mActionNode.getStyleAttributeBool(STYLE_ACTION_WITH_ICON, true);
				if(withIcon) {
					// Passing this controller as requester makes the loaded image come back
					// through onDrawableRetrieved, at MENU_ICON_SIZE in both dimensions.
					mActionNode.getApplication().getDrawableFactory().build(this, mActionNode)
							.setUri(UriHelper.parseAndCleanUri(mActionNode.getAuiImage())).setWidth(
									Application.MENU_ICON_SIZE).setHeight(Application.MENU_ICON_SIZE).fire();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
		// Run the generic styles loader
		super.onUpdateStyles(stylePseudoSelectors);

		// Apply other styles
		final ActionBarMenuActionController actionBarMenuActionController = this;
		getStylesManager().apply(new OnStyleChangedListener() {
			@Override
			public void onDefaultTTFColorChanged(final StylesManager.Status status, final int colorId, StyleHelper.From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
				// The reload hops to the UI thread and then onto the DVM input handler; if that
				// handler is null the color change is ignored.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Handler handler = getActivity().getCurrentApplication().getDvmInputHandler();
						if (handler != null) {
							handler.post(new Runnable() {
								public void run() {
									if(!getActivity().isFinishing() && status == StylesManager.Status.OK &&
											!mActionNode.getAuiImage().isEmpty() &&
											 mActionNode.getStyleAttributeBool(STYLE_ACTION_WITH_ICON,
													true)) {
										//Set the fallback drawable
										onDrawableRetrieved(null, DrawableFactory.LoadedBy.INIT);
										//reload the drawable : it will pick up the new fallBackColor
										mActionNode.getApplication().getDrawableFactory().build(actionBarMenuActionController, mActionNode).
												setUri(UriHelper.parseAndCleanUri(mActionNode.getAuiImage())).
												setWidth(Application.MENU_ICON_SIZE).
												setHeight(Application.MENU_ICON_SIZE).
												fire();
									}
								}
							});
						}
					}
				});
			}
		},
		mActionNode, mMenuItem, IMenuActionNode.class, StylesManager.Style.DEFAULTTTF_COLOR);
	}

	@Override
	public final void onDrawableRetrieved(@Nullable Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
		Log.v("public void onDrawableRetrieved(drawable='", drawable, "', loadedBy='", loadedBy, "')");
		// A null drawable is ignored, and so is any image arriving after onRemoved has cleared the
		// item.
		if (drawable != null && mMenuItem != null) {
			mMenuItem.setIcon(drawable);
		}
	}

	@Override
	public void onRemoved() {
		Log.v("public void onRemoved()");
		Menu menu = mActionNode.getApplication().getActivity().getMenu();
		// After this the item reference is null; only onDrawableRetrieved checks for that, so the
		// other methods must not be called once the controller is removed.
		menu.removeItem(mMenuItem.getItemId());
		mMenuItem.setOnMenuItemClickListener(null);
		mMenuItem = null;
	}

	@Override
	public int getFallBackColor() {
		return ActivityHelper.getColor(mActionNode.getApplication().getActivity(), R.color.action_bar_text);
	}

	@Override
	public Drawable getImageDrawable() {
		return mMenuItem.getIcon();
	}

	private void toggleIconAlpha(boolean active) {
		Log.v("private void toggleIconAlpha(enabled='", active, "')");
		if(mMenuItem.getIcon() != null) {
			// Full opacity (255) when active, otherwise 100 of 255 so a disabled action looks
			// faded; an item without an icon is left alone.
			mMenuItem.getIcon().setAlpha(active ? 255 : 100);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		Log.v("public boolean onMenuItemClick(item='", menuItem, "')");
		// Notify the DVM that the action has been selected
		new ActionEvent(mActionNode).fire();
		// Returning true consumes the click, so the activity's own menu selection handling is not
		// invoked for this item.
		return true;
	}

	@Override
	public void onRuntimeStatusUpdated(AbstractNode.RuntimeStatus runtimeStatus) {
		Log.v("public void onRuntimeStatusChanged(status='", runtimeStatus, "')");
		if (mActionNode.getActionName().equals("interrupt")) {	// The interrupt menu item is only shown while a program is running
			// This sets visibility from the runtime status alone, without the permanent flag or
			// the node's visibility.
			mMenuItem.setVisible(runtimeStatus == AbstractNode.RuntimeStatus.PROCESSING);
		}
	}

	@Override
	public void setItemVisible(boolean state) {
		Log.v("public void setItemVisible(visible='", state, "')");
		// The item shows only when the permanent flag, the requested state and the node's
		// visibility are all true.
		mMenuItem.setVisible(mItemVisiblePermanently && state && mActionNode.isVisible());
	}

	@Override
	public void setItemVisiblePermanently(boolean visible) {
		Log.v("public void setItemVisiblePermanently(visible='", visible, "')");
		mItemVisiblePermanently = visible;
		// Reapplies visibility at once; passing true still hides the item if the node itself is
		// not visible.
		setItemVisible(visible);
	}

	@Override
	public Object getComponent() {
		return mMenuItem;
	}
}
