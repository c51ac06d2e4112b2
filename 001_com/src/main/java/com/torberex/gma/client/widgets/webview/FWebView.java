package com.torberex.gma.client.widgets.webview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.widgets.StackLayout;
import com.torberex.gma.core.android.Log;

/**
 * Web view that caps its own height when placed anywhere under a StackLayout, and lets parents
 * intercept touches again once its content is scrolled to an edge.
 */
public class FWebView extends WebView {

	private final View mContentView;
	private int mMaxHeightPixels = -1;//Default to no height restriction
	
	public FWebView(final AbstractClientActivity activity) {
		super(activity);
		Log.v("public FWebView(activity='", activity, "')");

		// The root content view's measured height is the source of the height cap used in
		// onMeasure.
		mContentView = activity.getWindow().findViewById(android.R.id.content);
		getSettings().setAllowFileAccess(true);
	}
    
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.v("protected void onMeasure(widthMeasureSpec='", widthMeasureSpec, "', heightMeasureSpec='", heightMeasureSpec, "')");

		//If the webView is in a stack layout, its height is limited to the height of the content view.
		if(isInStackLayout()) {
			int height = getMeasuredHeight();
			// The cap is only taken when the web view measures to zero height, and it is kept
			// until the next zero measurement. Until then it stays -1 and nothing is clamped.
			if(height == 0) {
				mMaxHeightPixels = mContentView.getMeasuredHeight();
			}
			
			if(mMaxHeightPixels != -1 && height > mMaxHeightPixels) {
				setMeasuredDimension(getMeasuredWidth(), mMaxHeightPixels);
			}
		}
	}
	
	/**
	 * Keeps the parents from intercepting touch events while the web view is touched.
	 * They are allowed again once scrolling reaches an edge (see onOverScrolled).
	 */
	@Override
    public boolean onTouchEvent(final MotionEvent event) {
		Log.v("public boolean onTouchEvent(event='", event, "')");
		requestDisallowInterceptTouchEvent(true);
		
	    return super.onTouchEvent(event);
    }
	
	@Override
	protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		Log.v("protected void onOverScrolled(scrollX='", scrollX, "', scrollY='", scrollY, "', clampedX='", clampedX, "', clampedY='", clampedY, "')");
		
		if(clampedY || clampedX) {//If scrolling has reached an edge, let the parents intercept touch events again
			requestDisallowInterceptTouchEvent(false);
		}
	}
	
	/**
	 * Walks the whole ancestor chain, so a StackLayout several levels up also counts.
	 */
	private boolean isInStackLayout() {
		ViewParent parent = getParent();
		
		while(parent != null){
			if(parent instanceof StackLayout) {
				return true;
			}
			
			parent = parent.getParent();
		}
		
		return false;
	}
}
