package com.torberex.gma.client.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

/**
 * This TabHost uses the android ViewPager feature. A view is shown in the tab and the user is able
 * to swipe between.
 */
public class TabViewPager extends TabHost
{

    /**
     * The constructor casts this context to FragmentActivity.
     */
    private final Context mContext;
    /**
     * The tab widget.
     */
    private final TabWidget mTabWidget;
    /**
     * The view pager for the tabs.
     */
    private final ViewPager mViewPager;
    /**
     * The adapter for the view pager.
     */
    private final ViewPagerAdapter mViewPagerAdapter;

    /**
     * Constructor
     *
     * @param context
     *            Simple context
     */
    public TabViewPager(final Context context)
    {
        // Logs after delegating, since this(...) must come first.
        this(context, null);
        Log.v("public TabViewPager(context='", context, "')");
    }

    public TabViewPager(final Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        Log.v("public TabViewPager(context='", context, "', attrs='", attributeSet, "')");
        mContext = context;
        final LinearLayout tabWidgetContainer = new LinearLayout(mContext);
        tabWidgetContainer.setOrientation(LinearLayout.VERTICAL);
        tabWidgetContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mTabWidget = new TabWidget(mContext);
        mTabWidget.setId(android.R.id.tabs);

        tabWidgetContainer.addView(mTabWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final FrameLayout tabContent = new FrameLayout(mContext);
        tabContent.setId(android.R.id.tabcontent);
        // tabcontent gets a 0x0 size because setup() requires it, while the pages are shown by the
        // ViewPager.
        tabWidgetContainer.addView(tabContent, new LinearLayout.LayoutParams(0, 0));

        mViewPager = new ViewPager(mContext);
        // FragmentStatePagerAdapter places fragments in the container with this id, so it must be
        // set before setAdapter.
        mViewPager.setId(R.id.viewPager);
        tabWidgetContainer.addView(mViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        addView(tabWidgetContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs only after the tabs and tabcontent children have been added.
        setup();

        setOnTabChangedListener(new OnTabChangeListener()
        {
            @Override
            public void onTabChanged(final String position)
            {
                Log.v("public void onTabChanged(position='", position, "')");
                // Tags are tab indexes set by addPage, and a non-numeric tag would throw
                // NumberFormatException.
                mViewPager.setCurrentItem(Integer.parseInt(position), true);
            }
        });

        // Initiate the ViewPagerAdapter to manage the pages
        mViewPagerAdapter = new ViewPagerAdapter(((FragmentActivity) context).getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
            {
                Log.v("public void onPageScrolled(position='", position, "', positionOffset='", positionOffset,
                        "', positionOffsetPixels='", positionOffsetPixels, "')");
            }

            @Override
            public void onPageSelected(final int position)
            {
                Log.v("public void onPageSelected(position='", position, "')");
                // Tabs and pager update each other; the second update targets the already-current
                // index.
                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state)
            {
                Log.v("public void onPageScrollStateChanged(state='", state, "')");
            }
        });
    }

    /**
     * Adds/Creates a page to the TabViewPager.
     *
     * @param view
     *            The view that will be set to the TabView.
     */
    public TextView addPage(final View view)
    {
        Log.v("public TextView addPage(view='", view, "')");

        // get number of tabs
        int numTabs = mTabWidget.getChildCount();

        // create a tab for the added view
        TabSpec tabSpec = newTabSpec(String.valueOf(numTabs)); // String.valueOf(numTabs) = tag
        // Left empty; addPageWithTitle sets the text afterwards.
        tabSpec.setIndicator("");
        tabSpec.setContent(new TabContentFactory()
        {
            @Override
            public View createTabContent(final String tag)
            {
                Log.v("public View createTabContent(tag='", tag, "')");
                // An empty placeholder, since the real page lives in the ViewPager.
                return new View(mContext);
            }
        });
        addTab(tabSpec);

        // add view to pager
        if (mViewPagerAdapter.getPages().add(view))
        {
            mViewPagerAdapter.notifyDataSetChanged();
        }

        // numTabs was read before addTab, so this is the new tab's indicator.
        ViewGroup tabViewContainer = (ViewGroup) mTabWidget.getChildTabViewAt(numTabs);

        // get tab Views from the tab view container
        if (tabViewContainer != null)
        {
            // Assumes the indicator's last child is a TextView.
            TextView tv = (TextView) tabViewContainer.getChildAt(tabViewContainer.getChildCount() - 1);

            // set some properties
            if (tv != null)
            {
                tv.setCompoundDrawablePadding(10);
                tv.setGravity(Gravity.CENTER);
                tv.setDuplicateParentStateEnabled(true);
            }

            return tv;
        }

        return null;
    }

    /**
     * Removes a page from the TabViewPager.
     *
     * @param view
     *            The view to remove.
     */
    public void removePage(View view)
    {
        Log.v("public void removePage(view='", view, "')");
        View viewToRemove = null;
        // Matching is by identity, not equals().
        for (View viewOnPager : mViewPagerAdapter.getPages())
        {
            if (viewOnPager == view)
            {
                viewToRemove = viewOnPager;
                break;
            }
        }

        if (viewToRemove != null)
        {
            mTabWidget.removeView(mTabWidget.getChildTabViewAt(mViewPagerAdapter.getPages().indexOf(viewToRemove)));

            // The adapter is notified only if the view was actually in the list.
            if (mViewPagerAdapter.getPages().remove(viewToRemove))
            {
                mViewPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds/Creates a page to the TabView.
     *
     * @param titleResId
     *            The id string title that will be set to the TabView.
     * @param view
     *            The view that will be set to the TabView.
     */
    public View addPageWithTitle(final int titleResId, final View view)
    {
        Log.v("public View addPageWithTitle(titleId='", titleResId, "', view='", view, "')");
        return addPageWithTitle(getContext().getString(titleResId), view);
    }

    /**
     * Adds/Creates a page to the TabView.
     *
     * @param title
     *            The string title that will be set to the TabView.
     * @param view
     *            The view that will be set to the TabView.
     */
    public View addPageWithTitle(final String title, final View view)
    {
        Log.v("public View addPageWithTitle(title='", title, "', view='", view, "')");

        TextView tv = addPage(view);

        // The title is set here because addPage gives the indicator an empty title.
        tv.setText(title);

        return tv;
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
        ViewGroup parent = (ViewGroup) tabTextView.getParent();
        if (parent != null)
        {
            parent.setVisibility(!enabled ? GONE : VISIBLE);
        }
        mTabWidget.invalidate();
        // getCount() re-runs visiblePagesSize(), which reapplies GONE or VISIBLE to every page.
        mViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * @return the TabHost's TabWidget.
     */
    @Override
    public final TabWidget getTabWidget()
    {
        return mTabWidget;
    }

    /**
     * @return the view pager for the TabWidget.
     */
    public final ViewPager getViewPager()
    {
        return mViewPager;
    }

    public static class ViewPager extends android.support.v4.view.ViewPager
    {

        public ViewPager(final Context context)
        {
            super(context);
            Log.v("public ViewPager(context='", context, "')");
        }

        @Override
        public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
        {
            Log.v("public void onMeasure(widthMeasureSpec='", widthMeasureSpec, "', heightMeasureSpec='",
                    heightMeasureSpec, "')");
            // super first sets the pager's own size, then the current page's natural height is
            // added. Example: 0 from super plus a 300 px page gives 300.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Get the selected child view
            int currentItem = getCurrentItem();
            // Assumes the adapter set in the TabViewPager constructor.
            ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
            View child = adapter.getVisiblePageView(currentItem);

            if (child != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            {
                // Measure the child with an unspecified height
                child.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
                int height = child.getMeasuredHeight();

                // Add the child height to the measured height of the pager
                setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + height);
            }
        }
    }

    /**
     * Wraps an existing view instead of inflating one. When recreated through the no-arg
     * constructor, mView is null and no view is shown.
     */
    public static class PageFragment extends Fragment
    {

        private View mView;

        public PageFragment()
        {
            Log.v("public PageFragment()");
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState)
        {
            Log.v("public View onCreateView(inflater='", inflater, "', container='", container,
                    "', savedInstanceState='", savedInstanceState, "')");

            // Remove the view from his current container, if it is attached
            if (mView != null && mView.getParent() != null)
            {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }

            return mView;
        }

        public void setView(final View view)
        {
            Log.v("public void setView(view='", view, "')");
            mView = view;
        }
    }

    /**
     * This class is to manage the adapter for the view pager.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Holds every page, hidden ones included, index-aligned with the tab indicators.
         */
        private final ArrayList<View> mPages;

        /**
         * Constructor
         *
         * @param fragmentManager
         *            A manager for Fragment objects.
         */
        public ViewPagerAdapter(final FragmentManager fragmentManager)
        {
            super(fragmentManager);
            Log.v("public ViewPagerAdapter(fragmentManager='", fragmentManager, "')");
            mPages = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position)
        {
            // A fresh fragment is created on every call. The state adapter keeps fragment state,
            // not the views.
            PageFragment pageFragment = new PageFragment();
            pageFragment.setView(getVisiblePageView(position));
            return pageFragment;
        }

        @Override
        public int getCount()
        {
            return visiblePagesSize();
        }

        /**
         * Returns the live list, and callers that change it must call notifyDataSetChanged.
         */
        public ArrayList<View> getPages()
        {
            return mPages;
        }

        /**
         * position is matched against a count of visible pages, not the raw page index. Example:
         * with tab 1 hidden, position 1 gives page 2.
         */
        public View getVisiblePageView(int position)
        {
            // Return the page at the given position among the pages whose tab is visible
            int visibleIndex = 0;
            for (int i = 0; i < mPages.size(); i++)
            {
                ViewGroup tabView = (ViewGroup) mTabWidget.getChildTabViewAt(i);
                if (tabView == null || tabView.getVisibility() == View.VISIBLE)
                {
                    if (visibleIndex == position)
                    {
                        //found, return it
                        return mPages.get(i);
                    }
                    ++visibleIndex;
                }
            }

            return null;
        }

        /**
         * Also sets each page GONE or VISIBLE to match its tab. A missing tab view counts as
         * visible. Example: 3 pages with 1 hidden returns 2.
         */
        private int visiblePagesSize()
        {
            Log.v("private int visiblePagesSize()");
            int nbHidden = 0;
            for (int i = 0; i < mPages.size(); i++)
            {
                ViewGroup tabView = (ViewGroup) mTabWidget.getChildTabViewAt(i);
                if (tabView != null && tabView.getVisibility() != View.VISIBLE)
                {
                    ++nbHidden;
                    mPages.get(i).setVisibility(GONE);
                }
                else
                {
                    mPages.get(i).setVisibility(VISIBLE);
                }
            }

            return mPages.size() - nbHidden;
        }
    }
}
