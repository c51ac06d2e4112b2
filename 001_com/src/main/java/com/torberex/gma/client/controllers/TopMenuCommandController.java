/*
 * Binds one command node of the top menu to a MenuItem inside its parent group's submenu. The
 * constructor asks the parent group's controller for a new item, registers itself as the click
 * listener and applies the node's attributes. Later attribute changes arrive through
 * onSetAttribute and update the title, visibility, enabled state or icon. Icons are requested from
 * the application's DrawableFactory with this controller as requester, and the result comes back
 * through onDrawableRetrieved. A click fires an ActionEvent for the node and closes the drawers of
 * the enclosing user interface.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MenuItem;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.TopMenuCommandNode;
import com.torberex.gma.client.model.TopMenuGroupNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

public class TopMenuCommandController extends AbstractActionController implements IDrawableRequester, MenuItem.OnMenuItemClickListener {

    private final MenuItem mMenuItem;
    private TopMenuCommandNode mTopMenuCommandNode;
    /**
     * Kept so that onRemoved reaches the same group controller that created mMenuItem.
     */
    private TopMenuGroupNode mTopMenuGroupNode; // parent node

    public TopMenuCommandController(TopMenuCommandNode topMenuCommandNode) {
        super(topMenuCommandNode);
        Log.v("public TopMenuCommandController(topMenuCommandNode='", topMenuCommandNode, "')");

        mTopMenuCommandNode = topMenuCommandNode;

        // Get TopMenuGroupNode parent
        mTopMenuGroupNode = (TopMenuGroupNode) mTopMenuCommandNode.getParent();

        // The item is created by the parent group's controller, so it lives in that group's
        // submenu; the cast above throws ClassCastException if the parent is any other node type.
        mMenuItem = mTopMenuGroupNode.getController().createMenuItem();
        mMenuItem.setOnMenuItemClickListener(this);

        // Runs only after mMenuItem and the node fields are assigned, because the handlers in
        // onSetAttribute write to mMenuItem.
        setAllAttributes(mTopMenuCommandNode);
    }

    public MenuItem getMenuItem() {
        return mMenuItem;
    }

    @Override
    public MenuItem getComponent() {
        return getMenuItem();
    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
        super.onUpdateStyles(stylePseudoSelectors);
        // Captured because inside the anonymous classes below, this refers to the Runnable, while
        // the drawable factory needs this controller as requester.
        final TopMenuCommandController topMenuCommandController = this;
        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onDefaultTTFColorChanged(final StylesManager.Status status, final int colorId, StyleHelper.From from) {
                Log.v("public void onDefaultTTFColorChanged(status='", status, "', colorId='", colorId, "')");
                // The callback first moves to the UI thread and then posts the work to the handler
                // from getDvmInputHandler; if that handler is null, the style change triggers
                // nothing.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Handler dvmInputHandler = getActivity().getCurrentApplication().getDvmInputHandler();
                        if (dvmInputHandler != null) {
                            dvmInputHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The activity may start finishing between the style callback
                                    // and this posted task, and the icon reload is skipped in that
                                    // case.
                                    if (getActivity().isFinishing()) {
                                        return;
                                    }

                                    // Only a successful style application with a non-empty image
                                    // string triggers a new icon request; any other status leaves
                                    // the current icon.
                                    if (status == StylesManager.Status.OK) {
                                        final String auiImage = mTopMenuCommandNode.getAuiImage();
                                        if (!auiImage.isEmpty()) {
                                            onDrawableRetrieved(null, DrawableFactory.LoadedBy.INIT);
                                            // The icon is requested as a square of MENU_ICON_SIZE
                                            // from the cleaned URI, and the drawable is delivered
                                            // to this controller's onDrawableRetrieved.
                                            mTopMenuCommandNode.getApplication()
                                                    .getDrawableFactory()
                                                    .build(topMenuCommandController, mTopMenuCommandNode)
                                                    .setUri(UriHelper.parseAndCleanUri(auiImage))
                                                    .setWidth(Application.MENU_ICON_SIZE)
                                                    .setHeight(Application.MENU_ICON_SIZE)
                                                    .fire();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }, mTopMenuCommandNode, mMenuItem, TopMenuCommandNode.class, StylesManager.Style.DEFAULTTTF_COLOR);
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        String text = "";
        // Attribute types without a case here are ignored.
        switch (attributeType) {
            case HIDDEN:
                // Any hidden state other than VISIBLE hides the item.
                boolean visible = mTopMenuCommandNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE;
                mMenuItem.setVisible(visible);
                break;
            case NAME:
                // The title prefers the node's text and falls back to its name; only NAME also
                // looks up a default image named after the action, and only when the node has no
                // image of its own.
                text = mTopMenuCommandNode.hasAuiText() ? mTopMenuCommandNode.getAuiText() : mTopMenuCommandNode.getAuiName();
                mMenuItem.setTitle(text);
                if (!mTopMenuCommandNode.hasAuiImage()) {
                    fetchDefaultActionImageWithName(mTopMenuCommandNode, mTopMenuCommandNode.getActionName());
                }
                break;
            case TEXT:
                text = mTopMenuCommandNode.hasAuiText() ? mTopMenuCommandNode.getAuiText() : mTopMenuCommandNode.getAuiName();
                mMenuItem.setTitle(text);
                break;
            case ACTION_ACTIVE:
                boolean enabled = mTopMenuCommandNode.isActionActive();
                mMenuItem.setEnabled(enabled);
                break;
            case IMAGE:
                text = mTopMenuCommandNode.getAuiImage();
                // An empty image string sends no request and leaves the current icon unchanged.
                if (!text.isEmpty()) {
                    onDrawableRetrieved(null, DrawableFactory.LoadedBy.INIT);
                    mTopMenuCommandNode.getApplication().getDrawableFactory().build(this, mTopMenuCommandNode)
                            .setUri(UriHelper.parseAndCleanUri(text)).setWidth(Application.MENU_ICON_SIZE).setHeight(Application.MENU_ICON_SIZE).fire();
                }
                break;
        }
    }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");
        // Removes the item from the same group submenu that created it in the constructor.
        mTopMenuGroupNode.getController().removeMenuItem(mMenuItem);
    }

    public void triggerAction() {
        Log.v("public void triggerAction()");
        new ActionEvent(mTopMenuCommandNode).fire();
    }

    @Override
    public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
        Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
        // A null drawable leaves the current icon in place.
        if (drawable != null) {
            mMenuItem.setIcon(drawable);
        }
    }

    @Override
    void setItemVisible(boolean visible) {
        mMenuItem.setVisible(visible);
    }

    @Override
    void setItemVisiblePermanently(boolean visible) {
        // Behaves exactly like setItemVisible for this controller.
        setItemVisible(visible);
    }

    @Override
    public Drawable getImageDrawable() {
        // Returns whichever icon was last set on the item, which may be none.
        return mMenuItem.getIcon();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.v("public boolean onMenuItemClick(item='", item, "')");
        triggerAction();
        // Drawers are closed only when a UserInterfaceNode ancestor, its controller and its drawer
        // layout all exist.
        UserInterfaceNode userInterfaceNode = mTopMenuCommandNode.getAncestor(UserInterfaceNode.class);
        if (userInterfaceNode != null && userInterfaceNode.getController() != null && userInterfaceNode.getController().getDrawerLayout() != null) {
            userInterfaceNode.getController().getDrawerLayout().closeDrawers();
        }
        // Returning false does not consume the click, so the menu's normal handling continues
        // after the action fires.
        return false;
    }
}
