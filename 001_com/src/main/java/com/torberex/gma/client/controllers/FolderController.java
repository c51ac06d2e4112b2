/*
 * Shows a folder node's pages as tabs of a TabView, which is added to the parent view on
 * construction. Every tab change, whether from the user or from switchTabTo, goes through one
 * listener. That listener maps the tab id to a PageNode child, fires the page's action if it has
 * one, and sends focus to the page's first focusable node. addPageView adds each page with a
 * styled title color and keeps the tab's initial colors so a failed style can restore them. The
 * TabView state is saved to and restored from the bundle under a single key.
 */
package com.torberex.gma.client.controllers;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FolderNode;
import com.torberex.gma.client.model.PageNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.widgets.TabView;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.listeners.AnimatedTabHostListener;

/**
 * Controller of a folder: shows its pages as tabs of a TabView.
 */
public class FolderController extends AbstractLayoutableController {

    /**
     * Bundle key for the TabView's saved state.
     */
    private static final String TAB_VIEW = "TAB_VIEW";

    private final FolderNode mFolderNode;
    private final TabView mTabView;

    public FolderController(final FolderNode folderNode) {
        super(folderNode);
        Log.v("public FolderController(folderNode='", folderNode, "')");

        mFolderNode = folderNode;

        // Add the tab host
        mTabView = new TabView(mFolderNode.getApplication().getActivity());
        mTabView.setLayoutTransition(new LayoutTransition());

        mTabView.getTabHost().setOnTabChangedListener(new AnimatedTabHostListener(mTabView.getTabHost()) {

            @Override
            public void onTabChanged(String tabId) {
                // The inherited listener behavior runs first, before the page-specific handling
                // below.
                super.onTabChanged(tabId);
                Log.v("public void onTabChanged(tabId='", tabId, "')");

                // Tab ids must be decimal child indices: "2" selects the third PageNode child. A
                // non-numeric id throws NumberFormatException.
                PageNode pageNode = mFolderNode.getChild(PageNode.class, Integer.parseInt(tabId));
                if (!pageNode.getAuiAction().isEmpty()) {         // if the pageNode has the "action" attribute set
                    new ActionEvent(pageNode).fire();                // then trigger an action event
                }
                // Focus goes first to the node that comes first in tab-index order. If there is
                // none, it falls back to the first descendant with a focusable controller; with
                // neither, no focus request is sent.
                AbstractNode focusableNode = pageNode.getFirstTabIndexFocusableNode();
                if (focusableNode == null) {
                    focusableNode = pageNode.getFirstDescendantWithControllerType(AbstractFocusableController.class);
                }
                // The instanceof check guards the cast, since the node found may have a controller
                // of another type.
                if (focusableNode != null && focusableNode.getController() instanceof AbstractFocusableController) {
                    AbstractFocusableController controller = (AbstractFocusableController) focusableNode.getController();
                    controller.sendFocusRequest(focusableNode, 0);
                }
            }
        });
        addViewToParent(mFolderNode, this, mTabView);
    }

    @Override
    public final TabView getView() {
        return mTabView;

    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
        // The superclass styles apply first. Then an OK status sets the background color and any
        // other status restores it.
        super.onUpdateStyles(stylePseudoSelectors);
        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onBackgroundColorChanged(StylesManager.Status status, int color, StyleHelper.From from) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", color, "')");

                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(mTabView, color, from);
                } else {
                    StyleHelper.restoreBackgroundColor(mTabView, from);
                }
            }
        }, mFolderNode, mTabView, StylesManager.Style.BACKGROUND);
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        super.onSetAttribute(attributeType);
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        switch (attributeType) {
            case HIDDEN:
                // Only VISIBLE shows the tabs; every other visibility value uses GONE, which also
                // frees the layout space.
                if (mFolderNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE) {
                    mTabView.setVisibility(View.VISIBLE);
                } else {
                    mTabView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");

        removeViewFromParent(mFolderNode, mTabView);
    }

    public TextView addPageView(PageNode childNode, final View widget) {
        Log.v("public TextView addPageView(child='", childNode, "', view='", widget, "')");

        String stringColor = childNode.getStyleAttributeString("textColor");
        // Passes 0 as the color when the page has no textColor style attribute.
        int color = (stringColor != null) ? StyleHelper.stringColorToColorId(stringColor) : 0;

        final TextView tabWidget = mTabView.addPageWithTitle(childNode.getAuiText(), widget, color);
        // Captured before any style is applied, so a non-OK status can restore the tab's original
        // colors.
        final ColorStateList initialTextColors = tabWidget.getTextColors();

        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onTextColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
                Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");

                if (status == StylesManager.Status.OK) {
                    tabWidget.setTextColor(colorId);
                } else {
                    tabWidget.setTextColor(initialTextColors);
                }
            }
        }, childNode, tabWidget, StylesManager.Style.TEXT_COLOR);

        return tabWidget;
    }

    public void switchTabTo(int index) {
        Log.v("public void switchTabTo(index='", index, "')");

        // Changes the tab only when it differs from the current one. A change runs the listener
        // above, which may fire the page's action event.
        if (mTabView.getTabHost().getCurrentTab() != index) {
            mTabView.getTabHost().setCurrentTab(index);
        }
    }

    @Override
    public final void removeView(AbstractNode node, View widget) {
        Log.v("public void removeView(node='", node, "', widget='", widget, "')");

        mTabView.removeView(widget);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Log.v("public void onSaveInstanceState(state='", state, "')");

        // Saves this controller's state before the superclass; restore runs in the opposite order.
        state.putParcelable(TAB_VIEW, mTabView.onSaveInstanceState());
        super.onSaveInstanceState(state);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        Log.v("public void onRestoreInstanceState(state='", state, "')");

        mTabView.onRestoreInstanceState(state.getParcelable(TAB_VIEW));
    }

    @Override
    public int getGridExtraWidth() {
        // Folders add no extra width or height to the grid.
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }
}
