/*
 * Manages the groups that top-menu nodes add to the navigation view's menu of the enclosing user
 * interface. Each group node gets a submenu whose group id is the node's idRef, and mGroupStates
 * records per group id whether the group is a root group, meaning a direct child of the
 * TopMenuNode. Groups start hidden; showSubMenuFromGroupId decides which groups become visible,
 * while showSubMenuFromNode drives the drawer and its back navigation through the user interface
 * controller.
 */
package com.torberex.gma.client.controllers;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.TopMenuGroupNode;
import com.torberex.gma.client.model.TopMenuNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.core.android.Log;

public class TopMenuController extends AbstractController {

    /**
     * Order values for new submenus: a menu attached directly to the user interface uses 1 and any
     * other uses 2, so global groups sort ahead of form groups.
     */
    private static final int MENU_ORDER_GLOBAL = 1;
    private static final int MENU_ORDER_FORM = 2;

    /**
     * Sentinel group id that stands for the set of root groups rather than one submenu.
     */
    public static final int ROOT_GROUP = -1;
    private final TopMenuNode mTopMenuNode;
    private final SparseBooleanArray mGroupStates = new SparseBooleanArray();
    private final UserInterfaceNode mUserInterfaceNode;

    public TopMenuController(TopMenuNode topMenuNode) {
        super(topMenuNode);
        Log.v("public TopMenuController(topMenuNode='", topMenuNode, "')");

        mTopMenuNode = topMenuNode;
        mUserInterfaceNode = mTopMenuNode.getAncestor(UserInterfaceNode.class);

        mTopMenuNode.getApplication().getDvmInputHandler().post(new Runnable() {
            @Override
            public void run() {
                mUserInterfaceNode.getController().invalidateDrawer();
            }
        });
    }

    private int getOrder() {
        if (mTopMenuNode.getParent() instanceof UserInterfaceNode) {
                return MENU_ORDER_GLOBAL;
            } else {
                return MENU_ORDER_FORM;
            }
    }

    public Menu getMenu() {
        return mUserInterfaceNode.getController().getNavigationView().getMenu();
    }

    public SubMenu createSubMenu(AbstractNode topMenuGroupNode) {
        Log.v("public SubMenu createSubMenu(topMenuGroupNode='", topMenuGroupNode, "')");
        int groupId = topMenuGroupNode.getIdRef();
        boolean root = topMenuGroupNode.getParent() instanceof TopMenuNode;
        // The submenu has no title and is hidden at once; it becomes visible only through
        // showSubMenuFromGroupId.
        SubMenu subMenu = getMenu().addSubMenu(groupId, 0, getOrder(), null);
        getMenu().setGroupVisible(groupId, false);
        mGroupStates.put(groupId, root);
        return subMenu;
    }

    public void removeSubMenu(SubMenu subMenu) {
        Log.v("public void removeSubMenu(subMenu='", subMenu, "')");
        // The group id is read back from the submenu's header item, which carries the idRef used
        // in createSubMenu.
        int groupId = subMenu.getItem().getGroupId();
        getMenu().removeGroup(groupId);
        mGroupStates.delete(groupId);
    }

    public void showSubMenuFromNode(final TopMenuGroupNode topMenuGroupNode) {
        Log.v("public void showSubMenuFromNode(topMenuGroupNode='", topMenuGroupNode, "')");
        final int subMenuId = topMenuGroupNode.getController().getSubMenu().getItem().getGroupId();
        // A group directly under the TopMenuNode maps to ROOT_GROUP, so opening it shows the root
        // level with no back action; a nested group shows its own submenu and gets a back listener
        // that reopens its parent, climbing one level per press until the root level clears the
        // listener.
        final int groupId = topMenuGroupNode.getParent() instanceof TopMenuNode ? ROOT_GROUP : subMenuId;
        final boolean isBackEnabled = groupId != ROOT_GROUP;

        mUserInterfaceNode.getController().showDrawerGroupFromId(groupId);

        // back enabled if group !=ROOT
        // group is retrieved from parent
        // if root -> group=ROOT
        // else group = sub menu group id
        mTopMenuNode.getApplication().getActivity().setOnNavigationBackClickListener(isBackEnabled ? new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.v("public boolean onMenuItemClick(item='", item, "')");
                showSubMenuFromNode((TopMenuGroupNode) topMenuGroupNode.getParent());
                return false;
            }
        } : null);
    }

    public void showSubMenuFromGroupId(int groupId) {
        Log.v("public void showSubMenuFromGroupId(groupId='", groupId, "')");
        // The menu counts as inactive only when it belongs to a window other than the current one
        // and is not attached directly to the user interface.
        boolean active = !(mUserInterfaceNode.getCurrentWindowNode() != mTopMenuNode.getAncestor(WindowNode.class) && !(mTopMenuNode.getParent() instanceof UserInterfaceNode));
        boolean rootGroupActive = groupId == ROOT_GROUP;
        for (int i = 0, groupStatesSize = mGroupStates.size(); i < groupStatesSize; i++) {
            int key = mGroupStates.keyAt(i);

            boolean isRoot = mGroupStates.get(key);
            // Example: for ROOT_GROUP on an active menu, every root group is shown and nested
            // groups are hidden, while on an inactive form menu all root groups stay hidden; a
            // group whose id equals groupId is shown either way.
            boolean visible = (rootGroupActive && isRoot && active) || key == groupId;
            getMenu().setGroupVisible(key, visible);
        }
    }

    public void hide() {
        Log.v("public void hide()");
        // Hides every registered group but keeps the state map, so the groups can be shown again
        // later.
        for (int i = 0, groupStatesSize = mGroupStates.size(); i < groupStatesSize; i++) {
            int groupId = mGroupStates.keyAt(i);
            getMenu().setGroupVisible(groupId, false);
        }
    }
}
