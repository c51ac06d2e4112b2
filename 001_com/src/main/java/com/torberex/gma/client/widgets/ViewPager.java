/*
 * Pager that shows an ordered list of views supplied at run time through its own adapter, with
 * swiping that can be switched off. appendView adds a page at once, while deleteView only queues a
 * view. Queued views leave the list the next time setCurrentItem runs with a non-negative index.
 * The adapter reports every page as changed, so each notifyDataSetChanged rebuilds the pages from
 * the current list, and mLock guards the deletion queue shared by deleteView and setCurrentItem.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends android.support.v4.view.ViewPager
{
	private PagerAdapter mPagerAdapter;
	private boolean mIsSwipeEnabled;
	/**
	 * Views waiting for removal, read and cleared only while holding mLock.
	 */
	private List<View> mViewsToRemove;
	private final Object mLock;
	/**
	 * Backing list of pages in display order; the adapter's count and positions come from it.
	 */
	private List<View> mViews;

	public ViewPager(Context context)
	{
		super(context);
		Log.v("public ViewPager(context='", context, "')");
		mIsSwipeEnabled = true;
		mViewsToRemove = new ArrayList<>();
		mViews = new ArrayList<>();
		mLock = new Object();
		// init runs after the lists exist because the adapter it installs reads mViews.
		init();
	}

	public ViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Log.v("public ViewPager(context='", context, "', attrs='", attrs, "')");
		mIsSwipeEnabled = true;
		mViewsToRemove = new ArrayList<>();
		mViews = new ArrayList<>();
		mLock = new Object();
		init();
	}

	private void init()
	{
		Log.v("private void init()");
		this.mPagerAdapter = new ViewPager.PagerAdapter();
		this.setAdapter(this.mPagerAdapter);
	}

	/**
	 * When enabled, the base pager decides whether to claim a touch, and when disabled,
	 * touches go to the pages.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		Log.v("public boolean onInterceptTouchEvent(event='", event, "')");
		return mIsSwipeEnabled && super.onInterceptTouchEvent(event);
	}

	/**
	 * Returning false while swiping is disabled leaves the event unconsumed, so the pager does not
	 * scroll.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.v("public boolean onTouchEvent(event='", event, "')");
		return mIsSwipeEnabled && super.onTouchEvent(event);
	}

	/**
	 * The one-argument form never animates the page change.
	 */
	@Override
	public void setCurrentItem(int item)
	{
		Log.v("public void setCurrentItem(position='", item, "')");
		this.setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll)
	{
		Log.v("public void setCurrentItem(position='", item, "', smooth='", smoothScroll, "')");
		// A negative index is ignored, and any queued deletions wait for the next valid call.
		if (item >= 0)
		{
			if (getCurrentItem() != item)
			{
				super.setCurrentItem(item, smoothScroll);
				mPagerAdapter.notifyDataSetChanged();
			}
			// Views scheduled for deletion are only removed once the current page has changed
			synchronized (mLock)
			{
				// The queue is processed on every call with a non-negative index, including a call
				// for the page already shown.
				for (View v : mViewsToRemove)
				{
					mViews.remove(v);
					mPagerAdapter.notifyDataSetChanged();
				}
				mViewsToRemove.clear();
			}
		}
	}

	public void appendView(View view)
	{
		Log.v("public void appendView(view='", view, "')");
		mViews.add(view);
		mPagerAdapter.notifyDataSetChanged();
	}

	public void deleteView(View view)
	{
		Log.v("public void deleteView(view='", view, "')");
		synchronized (mLock)
		{
			mViewsToRemove.add(view);
		}
	}

	public void setSwipeEnabled(boolean enableSwipe)
	{
		Log.v("public void setSwipeEnabled(enableSwipe='", enableSwipe, "')");
		this.mIsSwipeEnabled = enableSwipe;
	}

	private class PagerAdapter extends android.support.v4.view.PagerAdapter
	{
		public int getCount()
		{
			return mViews.size();
		}

		public Object instantiateItem(ViewGroup collection, int position)
		{
			Log.v("public Object instantiateItem(collection='", collection, "', position='", position, "')");
			View v = mViews.get(position);

			// A view can have only one parent, so it is detached from its previous container
			// before being added here.
			if (v.getParent() != null)
			{
				((ViewGroup) v.getParent()).removeView(v);
			}

			collection.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return v;
		}

		public void destroyItem(ViewGroup collection, int position, Object view)
		{
			Log.v("public void destroyItem(collection='", collection, "', position='", position, "', view='", view, "')");
			collection.removeView((View) view);
		}

		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE marks every page as gone, so the pager destroys and re-creates all
			// pages on each notifyDataSetChanged.
			return POSITION_NONE;
		}
	}
}
