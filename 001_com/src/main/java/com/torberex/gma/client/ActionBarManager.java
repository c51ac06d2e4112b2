package com.torberex.gma.client;

import android.view.Menu;
import android.view.MenuItem;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ActionBarManager manages all the action bar items ({@link MenuItem})
 */
public class ActionBarManager {

    /**
     * A StaticMenuItem wraps a {@link MenuItem} and also indicates if this menu item has just been created
     */
    public class StaticMenuItem {
        /**
         * Store the menu item
         */
        public MenuItem mMenuItem;

        /**
         * Store whether the menu item has just been created
         */
        public boolean mHasBeenCreated;

        /**
         * (Constructor)
         * @param menuItem The MenuItem to wrap
         * @param hasBeenCreated A boolean that indicates if the menu item has just been created
         */
        public StaticMenuItem(MenuItem menuItem, boolean hasBeenCreated) {
            Log.v("public StaticMenuItem(menuItem='", menuItem, "', hasBeenCreated='", hasBeenCreated, "')");
            mMenuItem = menuItem;
            mHasBeenCreated = hasBeenCreated;
        }

        /**
         * Get the menu item
         * @return the menu item
         */
        public MenuItem getMenuItem() {
            return mMenuItem;
        }

        /**
         * Returns true if this StaticMenuItem has just been created, false otherwise
         * @return whether the menu item has just been created
         */
        public boolean hasBeenCreated() {
            return mHasBeenCreated;
        }
    }

    /**
     * Store the application
     */
    private final Application mApplication;

    /**
     * Keep a mapping of menu items with their matching nodes
     * We can't just bind an ActionNode to MenuItem 1:1 as at a given time, an ActionNode could
     * imply several MenuItem
     */
    private final HashMap<MenuItem, List<AbstractNode>> mMenuNodes = new HashMap<>();

    /**
     * (Constructor)
     * Main constructor
     * @param application the application
     */
    public ActionBarManager(Application application) {
        Log.v("public ActionBarManager(application='", application, "')");
        mApplication = application;
    }

    /**
     * Wraps {@link Menu#add(int, int, int, String)} method
     * Add either an ACTION or MENU to the Action Bar
     * @param node the node registered for the menu item
     * @param menuId the menu item id
     * @param order the menu item order
     * @param title the menu item title
     * @return the wrapped menu item
     */
    public StaticMenuItem addOrGetLeftStaticMenuItem(AbstractNode node, int menuId, int order, String title) {
        Log.v("public StaticMenuItem addOrGetLeftStaticMenuItem(node='", node, "', itemId='", menuId, "', itemOrder='", order, "', title='", title, "')");

        Menu menu = mApplication.getActivity().getMenu();

        StaticMenuItem staticMenuItem = null;

        // If a MenuItem with the same ID already exists in the ActionBar
        MenuItem menuItem = menu.findItem(menuId);
        // An existing item with this ID is reused as is. The order and title passed here are then
        // ignored, and no second item is added.
        if (menuItem == null) {
            // Create and add menu item to the ActionBar
            menuItem = menu.add(Menu.NONE, menuId, order, title);
            // ALWAYS keeps the item on the bar rather than in the overflow menu.
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            // hasBeenCreated is true only for an item added by this call, so callers can configure
            // a new item once.
            staticMenuItem = new StaticMenuItem(menuItem, true);
        }
        else {
            staticMenuItem = new StaticMenuItem(menuItem, false);
        }

        // Each node is registered once per item, so one remove call undoes one registration. The
        // item lives while any node remains.
        if (mMenuNodes.containsKey(menuItem)) {
            // Get the list of nodes already registered for this MenuItem
            List<AbstractNode> nodes = mMenuNodes.get(menuItem);

            // If this same node is not already registered
            if (!nodes.contains(node)) {
                // Add the node to the list
                nodes.add(node);
            }
        }
        else {
            // Create a new list of nodes
            List<AbstractNode> nodes = new ArrayList<>();
            nodes.add(node);

            // Register this node for this MenuItem
            mMenuNodes.put(menuItem, nodes);
        }

        return staticMenuItem;
    }

    /**
     * Unregisters node from the item with this ID. Returns true only when that was the last node
     * and the item was removed from the menu. Returns false when the item is unknown, the node was
     * not registered, or other nodes still use it.
     */
    public boolean removeLeftStaticMenuItem(AbstractNode node, int menuItemId) {
        Log.v("public boolean removeLeftStaticMenuItem(node='", node, "', itemId='", menuItemId, "')");

        Menu menu = mApplication.getActivity().getMenu();

        MenuItem menuItem = menu.findItem(menuItemId);
        // If we have found it
        if (menuItem != null && mMenuNodes.containsKey(menuItem)) {
            // Get the list of action nodes that matches this MenuItem
            List<AbstractNode> nodes = mMenuNodes.get(menuItem);

            // Remove this node from the list
            nodes.remove(node);

            // If the nodes list is empty
            if (nodes.size() == 0) {
                // Unregister the menuItem
                mMenuNodes.remove(menuItem);

                // Remove the menu item from the menu
                menu.removeItem(menuItem.getItemId());

                return true;
            }
        }

        return false;
    }

    /**
     * Just clear the cache
     */
    public void cleanup() {
        Log.v("public void cleanup()");
        // Only the node mapping is cleared; items already added stay in the menu.
        mMenuNodes.clear();
    }

}
