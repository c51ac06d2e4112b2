package com.torberex.gma.core.listeners;

import android.view.View;
import android.widget.TabHost;

import com.torberex.gma.core.helpers.AnimationHelper;

/**
 * Slides the new tab's content in when the tab changes: from the right when it lies after the
 * previous tab, from the left when it lies before it.
 */
public class AnimatedTabHostListener implements TabHost.OnTabChangeListener {

    private final TabHost mTabHost;
    private int mPreviousTab;

    public AnimatedTabHostListener(TabHost tabHost) {
        mTabHost = tabHost;
        mPreviousTab = tabHost.getCurrentTab();
    }

    @Override
    public void onTabChanged(String tabId) {
        int currentTab = mTabHost.getCurrentTab();
        View currentView = mTabHost.getCurrentView();
        if (currentView != null && currentTab != mPreviousTab) {
            // inFromRight enters from the right edge; outToRight enters from the left edge
            currentView.startAnimation(currentTab > mPreviousTab ? AnimationHelper.inFromRight() : AnimationHelper.outToRight());
        }
        mPreviousTab = currentTab;
    }
}
