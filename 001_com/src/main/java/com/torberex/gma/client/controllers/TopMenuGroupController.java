/*
 * Binds one group node of the top menu to a submenu of the navigation menu and, for nested groups,
 * to an entry item in the parent group's submenu that opens it. The constructor registers the
 * submenu with the TopMenuController and keeps its header item in mMenuItemGroup. For a nested
 * group it also creates the entry item, whose click calls showSubMenuFromNode. Child commands and
 * groups get their items through createMenuItem and give them back through removeMenuItem. Title,
 * visibility and icon changes go to the header item and also to the entry item when one exists.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.TopMenuGroupNode;
import com.torberex.gma.client.model.TopMenuNode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

import java.util.Locale;

public class TopMenuGroupController extends AbstractController implements IDrawableRequester {

    private TopMenuGroupNode mTopMenuGroupNode;
    private final TopMenuNode mTopMenuNode;
    private AbstractNode mParentNode;
    /**
     * Entry item in the parent group's submenu; null for a group whose parent is the TopMenuNode
     * itself.
     */
    private MenuItem mMenuItem;
    private SubMenu mSubMenu;
    private MenuItem mMenuItemGroup;
    /**
     * Static counter shared by every group controller, so item ids handed out by createMenuItem
     * differ across all submenus until the int wraps.
     */
    private static int sNextItemId = 1;

    public TopMenuGroupController(TopMenuGroupNode topMenuGroupNode) {
        super(topMenuGroupNode);
        Log.v("public TopMenuGroupController(topMenuGroupNode='", topMenuGroupNode, "')");

        mTopMenuGroupNode = topMenuGroupNode;

        // Get TopMenuNode from ancestors
        mTopMenuNode = mTopMenuGroupNode.getAncestor(TopMenuNode.class);

        // Get parent node (TopMenuGroup or TopMenu)
        mParentNode = mTopMenuGroupNode.getParent();

        // The submenu is registered first because its header item is needed below and by
        // onSetAttribute.
        mSubMenu = mTopMenuNode.getController().createSubMenu(mTopMenuGroupNode);
        mMenuItemGroup = mSubMenu.getItem();

        if (mParentNode instanceof TopMenuGroupNode) {
            mMenuItem = ((TopMenuGroupNode) mParentNode).getController().createMenuItem();
            mMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Log.v("public boolean onMenuItemClick(item='", item, "')");
                    mTopMenuNode.getController().showSubMenuFromNode(mTopMenuGroupNode);
                    return false;
                }
            });
        }

        setAllAttributes(mTopMenuGroupNode);
    }

    public SubMenu getSubMenu() {
        return mSubMenu;
    }

    @Override
    public SubMenu getComponent() {
        return getSubMenu();
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        String text = "";
        switch (attributeType) {
            case NAME:
                text = mTopMenuGroupNode.hasAuiText() ? mTopMenuGroupNode.getAuiText() : mTopMenuGroupNode.getAuiName();
                mMenuItemGroup.setTitle(text);
                if (mMenuItem != null) {
                    mMenuItem.setTitle(text);
                }
                // Without an explicit image, the lower-cased title is used as the image URI, so a
                // title of Edit requests edit; setAskToVm(false) is set on this request only and
                // not in the IMAGE case.
                if (!mTopMenuGroupNode.hasAuiImage()) {
                    mTopMenuGroupNode.getApplication().getDrawableFactory().build(this, mTopMenuGroupNode)
                            .setUri(UriHelper.parseAndCleanUri(text.toLowerCase(Locale.getDefault()))).setWidth(Application.MENU_ICON_SIZE).setHeight(Application.MENU_ICON_SIZE).setAskToVm(false).fire();
                }
                break;
            case IMAGE:
                text = mTopMenuGroupNode.getAuiImage();
                // An empty image string sends no request and keeps the current icon.
                if (!text.isEmpty()) {
                    onDrawableRetrieved(null, DrawableFactory.LoadedBy.INIT);
                    mTopMenuGroupNode.getApplication().getDrawableFactory().build(this, mTopMenuGroupNode)
                            .setUri(UriHelper.parseAndCleanUri(text)).setWidth(Application.MENU_ICON_SIZE).setHeight(Application.MENU_ICON_SIZE).fire();
                }
                break;
            case HIDDEN:
                boolean visible = mTopMenuGroupNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE;
                mMenuItemGroup.setVisible(visible);
                if (mMenuItem != null) {
                    mMenuItem.setVisible(mTopMenuGroupNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE);
                }
                break;
            case TEXT:
                text = mTopMenuGroupNode.hasAuiText() ? mTopMenuGroupNode.getAuiText() : mTopMenuGroupNode.getAuiName();
                mMenuItemGroup.setTitle(text);
                if (mMenuItem != null) {
                    mMenuItem.setTitle(text);
                }
                break;
        }
    }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");
        // Only a nested group owns an entry item; it is removed from the parent's submenu before
        // this group's own submenu is dropped.
        if(mMenuItem != null) {
            if(mParentNode instanceof TopMenuGroupNode) {
                ((TopMenuGroupNode) mParentNode).getController().removeMenuItem(mMenuItem);
            }
        }
        mTopMenuNode.getController().removeSubMenu(mSubMenu);
    }

    public MenuItem createMenuItem() {
        Log.v("public MenuItem createMenuItem()");
        // Items are created with no group, no order and no title; each child sets its title
        // through its own attributes.
        return mSubMenu.add(Menu.NONE, sNextItemId++, Menu.NONE, null);
    }

    public void removeMenuItem(MenuItem menuItem) {
        Log.v("public void removeMenuItem(menuItem='", menuItem, "')");
        // Removal is by item id, which is why createMenuItem assigns distinct ids.
        mSubMenu.removeItem(menuItem.getItemId());
    }

    @Override
    public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
        Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
        // A null drawable leaves both icons unchanged.
        if (drawable != null) {
            mMenuItemGroup.setIcon(drawable);
            if(mMenuItem != null) {
                mMenuItem.setIcon(drawable);
            }
        }
    }
}
