/*
 * Shows a menu node's visible action children as a single-choice ListView without dividers, and
 * keeps that list in step with the menu's attributes. The anonymous adapter holds no copy of the
 * children: getCount and getVisibleMenuActionNode rescan the menu node on each call. Each row's
 * view comes from the action child's own controller, so this class supplies only the position and
 * size. Changes to children arrive through addView and removeView, which just ask the adapter to
 * rescan. Attribute changes switch the list's visibility and ask the enclosing user interface
 * controller to refresh the window title and icon.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FormNode;
import com.torberex.gma.client.model.MenuActionNode;
import com.torberex.gma.client.model.MenuNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;

import java.util.Iterator;

public final class ListMenuController extends AbstractActionContainerController {

    /**
     * Starts false; setCanShowImages redraws the rows only when this value changes.
     */
    private boolean mShowImages = false;
    private final MenuNode mMenuNode;
    private final BaseAdapter mMenuAdapter;
    private final ListView mListView;

    public ListMenuController(MenuNode menuNode) {
        super(menuNode);
        Log.v("public ListMenuController(menuNode='", menuNode, "')");
        mMenuNode = menuNode;
        mMenuAdapter = new BaseAdapter() {
            @Override
            public final int getCount() {
                int count = 0;
                // A menu hidden by any value other than VISIBLE reports zero rows, so the list is
                // empty even if the ListView itself is still shown.
                final boolean isMenuHidden = mMenuNode.hasAuiHidden() && mMenuNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE;

                if (!isMenuHidden) {
                    // Only visible actions count. For children [A visible, B hidden, C visible]
                    // this returns 2.
                    for (MenuActionNode menuActionNode : mMenuNode.getChildren(MenuActionNode.class)) {
                        if (menuActionNode.isVisible()) {
                            count++;
                        }
                    }
                }

                return count;
            }

            @Override
            public final Object getItem(int position) {
                return getVisibleMenuActionNode(position);
            }

            @Override
            public final long getItemId(int position) {
                return getVisibleMenuActionNode(position).getIdRef();
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                // The row view is built by the action's controller. The extras give it the row's
                // place in the list, for example POSITION 1 and SIZE 3.
                MenuActionNode visibleMenuActionNodePosition = getVisibleMenuActionNode(position);
                final AbstractController menuAction = visibleMenuActionNodePosition.getController();

                final Bundle extras = new Bundle();
                extras.putInt("POSITION", position);
                extras.putInt("SIZE", getCount());
                menuAction.configureView(extras, parent);

                return menuAction.getView();
            }

            // Maps a list position to the nth visible action by skipping hidden ones. For [A
            // visible, B hidden, C visible], position 1 gives C. Returns null when fewer visible
            // actions exist than position + 1.
            public final MenuActionNode getVisibleMenuActionNode(int position) {
                MenuActionNode visibleMenuActionNodePosition = null;
                int i = 0;
                for (MenuActionNode menuActionNode : mMenuNode.getChildren(MenuActionNode.class)) {
                    if (menuActionNode.isVisible()) {
                        if (i == position) {
                            visibleMenuActionNodePosition = menuActionNode;
                            break;
                        }
                        i++;
                    }
                }
                // No hidden-menu check here, unlike getCount.
                return visibleMenuActionNodePosition;
            }
        };
        mListView = new ListView(getActivity());
        mListView.setId(getNextViewId());
        mListView.setAdapter(mMenuAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setDividerHeight(0);
        mListView.setDivider(new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent)));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Log.v("public void onItemClicked(adapter='", adapter, "', view='", view, "', position='", position, "', id='", id,
                    "')");

                MenuActionNode menuActionNode = (MenuActionNode) mMenuAdapter.getItem(position);

                // Clicks fire an action event only when the row is driven by a
                // ListMenuActionController. Other row controllers are left to handle their own
                // input.
                if (menuActionNode.getController() instanceof ListMenuActionController) {
                    new ActionEvent(menuActionNode).fire();
                }
            }
        });

        // The list is attached to the menu's parent, and the node is flagged as added. The ACTIVE
        // branch of onSetAttribute reads that flag.
        addViewToParent(mMenuNode, this, mListView);
        mMenuNode.setAlreadyAdded(true);
    }

    public boolean canShowImages() {
        Log.v("public boolean canShowImages()");
        return mShowImages;
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it forces the visible rows to redraw so
     * they pick up the new image setting.
     */
    public void setCanShowImages(boolean showImages) {
        Log.v("public void setCanShowImages(showImages='", showImages, "')");
        if (showImages != mShowImages) {
            mShowImages = showImages;
            mListView.invalidateViews();
        }
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        super.onSetAttribute(attributeType);
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        switch (attributeType) {
            case HIDDEN:
                if (mMenuNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE) {
                    mListView.setVisibility(View.VISIBLE);
                }
                else {
                    mListView.setVisibility(View.GONE);
                }
                // Rescans the rows, because getCount also depends on the hidden state.
                mMenuAdapter.notifyDataSetChanged();
                break;
            case ACTIVE:
                // Assumes the menu's parent is a WindowNode. Any other parent makes this cast
                // throw.
                final WindowNode parentWindow = (WindowNode) mMenuNode.getParent();
                if (mMenuNode.isAuiActive()) {
                    final Iterator<FormNode> formIt = parentWindow.getChildren(FormNode.class).iterator();
                    // An active menu shows its list only when the window holds no form. With one
                    // or more forms present, the list is hidden.
                    mListView.setVisibility(formIt.hasNext() ? View.GONE : View.VISIBLE);
                }
                else {
                    int menuCount = 0;
                    for (MenuNode menuNode : parentWindow.getChildren(MenuNode.class)) {
                        menuCount++;
                    }

                    // An inactive menu with no other menus in its window is always hidden. With
                    // several menus, it is hidden once the scan meets a DEFAULT-style sibling or
                    // this menu itself already flagged as added. If the scan finds neither, the
                    // visibility is left unchanged.
                    if (menuCount > 1) {
                        boolean sibling = false;
                        final Iterator<MenuNode> menuIt = parentWindow.getChildren(MenuNode.class).iterator();
                        while (!sibling && menuIt.hasNext()) {
                            final MenuNode siblingNode = menuIt.next();
                            sibling = siblingNode != mMenuNode && siblingNode.getAuiStyle() == MenuNode.MenuStyle.DEFAULT || siblingNode == mMenuNode
                                && siblingNode.isAlreadyAdded();
                        }
                        if (sibling) {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        mListView.setVisibility(View.GONE);
                    }
                }
                // Activation can change which menu the window shows, so the title and icon are
                // recomputed in every ACTIVE case.
                final UserInterfaceNode userInterfaceNode = parentWindow.getAncestor(UserInterfaceNode.class);
                userInterfaceNode.getController().updateWindowTitle();
                userInterfaceNode.getController().updateWindowIcon();
                break;
            case NAME:
            case TEXT:
                mMenuNode.getAncestor(UserInterfaceNode.class).getController().updateWindowTitle();
                break;
            case IMAGE:
                mMenuNode.getAncestor(UserInterfaceNode.class).getController().updateWindowIcon();
                break;
        }
    }

    @Override
    public View getView() {
        return mListView;
    }

    public final void notifyDataSetChanged() {
        Log.v("public void notifyDataSetChanged()");
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public final void removeView(AbstractNode child, View widget) {
        Log.v("public void removeView(node='", child, "', widget='", widget, "')");
        // Nothing is removed here. Because the adapter reads the node's children directly, a
        // refresh is enough to drop the row.
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public final void addView(AbstractNode child, AbstractController childController, View view) {
        Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "')");
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");
        // Detaches the list first. The title and icon are then recomputed without this menu.
        removeViewFromParent(mMenuNode, mListView);
        final UserInterfaceNode uin = mMenuNode.getAncestor(UserInterfaceNode.class);
        uin.getController().updateWindowTitle();
        uin.getController().updateWindowIcon();
    }

}
