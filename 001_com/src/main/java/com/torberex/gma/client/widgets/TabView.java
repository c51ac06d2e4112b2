package com.torberex.gma.client.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.listeners.AnimatedTabHostListener;
import com.torberex.gma.core.listeners.SwipeGestureListener;

/**
 * This view uses the multi-tab feature from android. All views are shown in the tab and the user is
 * able to swipe between.
 */
public class TabView extends LinearLayout implements SwipeGestureListener.OnSwipeListener
{
    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String CURRENT_TAB = "CURRENT_TAB";
    private static final String STATE = "STATE";

    /**
     * The tab widget.
     */
    private final TabWidget mTabWidget;
    /**
     * The tab host that contains the widget.
     */
    private final TabHost mTabHost;
    private GestureDetector mGestureDetector;

    /**
     * Constructor
     * 
     * @param context
     *            Simple context
     */
    public TabView(final Context context)
    {
        super(context);
        Log.v("public TabView(context='", context, "')");

        final LinearLayout tabWidgetContainer = new LinearLayout(this.getContext());
        tabWidgetContainer.setOrientation(VERTICAL);
        tabWidgetContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTabWidget = new TabWidget(this.getContext());
        // TabHost.setup() finds the tab widget by this id and throws if no child has it.
        mTabWidget.setId(android.R.id.tabs);
        tabWidgetContainer.addView(mTabWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout tabContent = new FrameLayout(this.getContext());
        // setup() also requires a child with the tabcontent id.
        tabContent.setId(android.R.id.tabcontent);
        tabWidgetContainer.addView(tabContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        mTabHost = new TabHost(this.getContext(), null);
        mTabHost.addView(tabWidgetContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Must run after both id'd children are in place and before any addTab.
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(new AnimatedTabHostListener(mTabHost));

        mGestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
        // This listener only sees touches that no child consumed. onInterceptTouchEvent also feeds
        // the detector, so swipes that start over a child are still detected.
        setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.v("public boolean onTouch(v='", v, "', event='", event, "')");
                return mGestureDetector.onTouchEvent(event);
            }
        });

        addView(mTabHost, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds/Creates a page to the TabView.
     * 
     * @param title
     *            The string title that will be set to the TabView.
     * @param view
     *            The view that will be set to the TabView.
     * @param tabTitleColor
     *            The color of the tab title.
     */
    public TextView addPageWithTitle(final String title, final View view, final int tabTitleColor)
    {
        Log.v("public TextView addPageWithTitle(title='", title, "', view='", view, "', textColor='", tabTitleColor,
                "')");

        // get number of tabs
        int numTabs = mTabWidget.getChildCount();

        // The tag is that index as a string: the first tab is "0", the second "1".
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(numTabs));
        tabSpec.setIndicator(title);
        tabSpec.setContent(new TabHost.TabContentFactory()
        {
            @Override
            public View createTabContent(final String tag)
            {
                Log.v("public View createTabContent(tag='", tag, "')");
                // Always hands back the caller's own view instance.
                return view;
            }
        });
        mTabHost.addTab(tabSpec);

        // If the new indicator cannot be found, the caller gets null and no styling is applied.
        ViewGroup tabViewContainer = (ViewGroup) mTabWidget.getChildTabViewAt(numTabs);
        if (tabViewContainer == null)
        {
            return null;
        }

        tabViewContainer.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(
                R.dimen.tabview_item_height);

        // get tab Views
        TextView tv = (TextView) tabViewContainer.getChildAt(tabViewContainer.getChildCount() - 1);
        if (tv != null)
        {
            // The padding value is in pixels.
            tv.setCompoundDrawablePadding(10);
            tv.setGravity(Gravity.CENTER);
            // The title follows the indicator's pressed and selected states.
            tv.setDuplicateParentStateEnabled(true);

            // 0 means keep the default color, so fully transparent black cannot be requested.
            if (tabTitleColor != 0)
            {
                tv.setTextColor(tabTitleColor);
            }
        }

        return tv;
    }

    /**
     * Adds/Creates a page to the TabView.
     * 
     * @param titleResId
     *            The id string title that will be set to the TabView.
     * @param view
     *            The view that will be set to the TabView.
     * @param tabTitleColor
     *            The color of the tab title.
     */
    public TextView addPageWithTitle(final int titleResId, final View view, final int tabTitleColor)
    {
        Log.v("public TextView addPageWithTitle(titleId='", titleResId, "', view='", view, "', textColor='",
                tabTitleColor, "')");
        return addPageWithTitle(getContext().getString(titleResId), view, tabTitleColor);
    }

    /**
     * Sets the given {@link TextView} to be enabled or disabled (invisible/visible).
     *
     * @param tabTextView
     *            The {@link TextView} that will be enabled or disabled as a tab.
     * @param enabled
     *            <code>true</code> if {@link TextView} tab is to be enable, otherwise
     *            <code>false</code>.
     */
    public void enableTab(final TextView tabTextView, final boolean enabled)
    {
        Log.v("public void enableTab(tabTextView='", tabTextView, "', enabled='", enabled, "')");
        // Hides the whole indicator (the title's parent), not the page content. A title with no
        // parent only triggers the invalidations.
        ViewGroup parent = (ViewGroup) tabTextView.getParent();
        if (parent != null)
        {
            parent.setVisibility(!enabled ? GONE : VISIBLE);
        }
        mTabWidget.invalidate();
        mTabHost.invalidate();
    }

    /**
     * @return the TabHost that has the TabSpecs that correspond to the views.
     */
    public final TabHost getTabHost()
    {
        return mTabHost;
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        Log.v("public Bundle onSaveInstanceState()");
        Bundle bundle = new Bundle();
        // View's own state is nested under STATE so the superclass can restore it.
        bundle.putParcelable(STATE, super.onSaveInstanceState());
        bundle.putInt(CURRENT_TAB, mTabHost.getCurrentTab());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedInstanceState)
    {
        // The cast assumes the state came from onSaveInstanceState above. A missing CURRENT_TAB
        // reads as 0.
        Bundle bundle = (Bundle) savedInstanceState;
        super.onRestoreInstanceState(bundle.getParcelable(STATE));
        Log.v("public void onRestoreInstanceState(savedInstanceState='", savedInstanceState, "')");
        mTabHost.setCurrentTab(bundle.getInt(CURRENT_TAB));
    }

    @Override
    public void onSwipe(final SwipeGestureListener.SwipeDirection swipeDirection)
    {
        Log.v("public void onSwipe(swipeDirection='", swipeDirection, "')");
        // RIGHT moves to the previous tab and LEFT to the next, skipping indicators that are not
        // VISIBLE. Example: with tabs 0..3, current 3 and tab 2 GONE, a right swipe selects 1. If
        // no visible tab is found, the selection stays.
        int currentTab = mTabHost.getCurrentTab();
        int tabCount = mTabWidget.getTabCount();

        if (swipeDirection == SwipeGestureListener.SwipeDirection.RIGHT)
        {
            int previousTab = currentTab - 1;
            View viewPrevious = mTabWidget.getChildAt(previousTab);

            // will find a visible tab
            while (previousTab >= 0 && viewPrevious != null && viewPrevious.getVisibility() != View.VISIBLE)
            {
                --previousTab;
                viewPrevious = mTabWidget.getChildAt(previousTab);
            }

            if (previousTab >= 0)
            {
                mTabHost.setCurrentTab(previousTab);
            }
        }
        else if (swipeDirection == SwipeGestureListener.SwipeDirection.LEFT)
        {
            int nextTab = currentTab + 1;
            View viewNext = mTabWidget.getChildAt(nextTab);

            // will find a visible tab
            while (nextTab < tabCount && viewNext != null && viewNext.getVisibility() != View.VISIBLE)
            {
                ++nextTab;
                viewNext = mTabWidget.getChildAt(nextTab);
            }

            if (nextTab < tabCount)
            {
                mTabHost.setCurrentTab(nextTab);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        Log.v("public boolean onInterceptTouchEvent(motionEvent='", ev, "')");
        if (mGestureDetector != null)
        {
            // The detector's result is ignored here, so children still receive the touch.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
