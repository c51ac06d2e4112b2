/*
 * Switches among three stacked children of a view flipper: an empty placeholder at index 0, a
 * progress bar at index 1 and an image view last. The progress bar and image view come from
 * layouts named by the progressLayout and imageLayout attributes, or are created in code when
 * those are absent, and the view starts on the progress bar. Flipping to the empty or progress
 * child clears the image first.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class ProgressImage extends ViewFlipper {
	private ImageView mImageView;

	public ProgressImage(Context context) {
		this(context, null);
		Log.v("public ProgressImage(context='", context, "')");
	}

	public ProgressImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.v("public ProgressImage(context='", context, "', attrs='", attrs, "')");
	
		int progressLayout = 0;
		int imageLayout = 0;

		// Without attributes or a theme both layout ids stay 0 and default widgets are built; the
		// typed array is recycled even if reading throws.
		if (attrs != null && context.getTheme() != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressImage, 0, 0);
			if (a != null) {
				try {					
					progressLayout = a.getResourceId(R.styleable.ProgressImage_progressLayout, 0);
					imageLayout = a.getResourceId(R.styleable.ProgressImage_imageLayout, 0);
				} finally {
					a.recycle();
				}		
			}
		}
					
		// Index 0: the blank child shown by flipToEmpty.
		addView(new View(context));

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ProgressBar progressBar = null;
		
		if (progressLayout != 0) {
			// The inflated layout's root must be a ProgressBar or the cast throws
			// ClassCastException; with a null parent its own layout params are not applied, so it
			// is added below with centred wrap-content params.
			progressBar = (ProgressBar)li.inflate(progressLayout, null);
		}
		else {
			progressBar = new ProgressBar(context);
		}

		if (imageLayout != 0) {
			mImageView = (ImageView)li.inflate(imageLayout, null);
		}
		else {
			mImageView = new ImageView(context);
		}

		if (progressBar != null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			addView(progressBar, layoutParams); 			
		}

		addView(mImageView);

		flipToProgress();
	}

	public void flipToEmpty() {
		Log.v("public void flipToEmpty()");
		mImageView.setImageDrawable(null);
		setDisplayedChild(0);
	}

	public void flipToProgress() {
		Log.v("public void flipToProgress()");
		mImageView.setImageDrawable(null);
		setDisplayedChild(1);
	}
	
	public void flipToBitmap(Bitmap image) {
		Log.v("public void flipToBitmap(bitmap='", image, "')");
		mImageView.setImageBitmap(image);
		// The image view is always the last child, here index 2.
		setDisplayedChild(getChildCount() - 1);
	}
	
	public void flipToDrawable(Drawable drawable) {
		Log.v("public void flipToDrawable(drawable='", drawable, "')");
		mImageView.setImageDrawable(drawable);
		setDisplayedChild(getChildCount() - 1);
	}

	public ImageView getImageView() {
		return mImageView;
	}

    @Override
	protected void onDetachedFromWindow() {
		Log.v("protected void onDetachedFromWindow()");

    	try {
    		super.onDetachedFromWindow();
    	}
    	catch (IllegalArgumentException e) {
    		// Detaching failed; make sure the flipper stops anyway
    		stopFlipping();
    	}
	}
}
