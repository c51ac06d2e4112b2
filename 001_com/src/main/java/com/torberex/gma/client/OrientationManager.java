/*
 * Translates orientation names into Android requested orientations and reports the orientation
 * that results. changeScreenOrientation applies the request, records it for the sensor listener,
 * and calls back either at once or after polling the display until an accepted orientation
 * appears. For the two sensor modes, the listener pins the normal or reverse variant when the
 * device reads exactly 0 or 180 degrees. The listener is enabled in the constructor when the
 * sensor can detect orientation and must be stopped with cleanup.
 */
package com.torberex.gma.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.Locale;

public class OrientationManager {
		
	private final Activity mActivity;
	private final OrientationEventListener mOrientationListener;
	/**
	 * Starts at -1; the value last passed to setRequestedOrientation, read by the sensor listener.
	 */
	private int mRequestedOrientation = -1;

	public OrientationManager(Activity activity) {
		Log.v("public OrientationManager(activity='", activity, "')");

		this.mActivity = activity;

		final boolean isNaturalOrientationLandscape = ActivityHelper.isNaturalOrientationLandscape(mActivity);
		
		mOrientationListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
                Log.v("public void onOrientationChanged(orientation='", orientation, "')");

                // Only the two sensor modes react, and only to readings of exactly 0 or 180; for
                // example SENSOR_PORTRAIT and a reading of 180 pins REVERSE_PORTRAIT. In
                // SENSOR_LANDSCAPE on a naturally portrait device nothing is pinned.
                // mRequestedOrientation keeps the sensor mode, so later readings can switch again.
                if(mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
						|| mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
					switch(orientation) {
						case 0:
							if(isNaturalOrientationLandscape && mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
								mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							else if(mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
								mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
						case 180:
							if(isNaturalOrientationLandscape && mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
								mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							else if(mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
								mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
					}
				}
			}
		};

		if (mOrientationListener.canDetectOrientation())
			mOrientationListener.enable();
		else
			mOrientationListener.disable();
	}

	public interface OnOrientationChangedListener {
		void onOrientationChanged(final int orientation);
	}

	public void changeScreenOrientation(String userWantedOrientation, final OrientationManager.OnOrientationChangedListener onOrientationChangedListener) {
		Log.v("public void changeScreenOrientation(userWantedOrientation='", userWantedOrientation, "', onOrientationChangedListener='", onOrientationChangedListener, "')");

		int requestedOrientation = -1;

		// Null or empty names change nothing and report -1 below.
		if(userWantedOrientation != null && !userWantedOrientation.isEmpty()) {
			final int currentOrientation = getScreenOrientation();
			final ArrayList<Integer> validOrientations = new ArrayList<Integer>();
						
			// Names are matched case-insensitively by US uppercasing. ALL accepts all four fixed
			// orientations and leaves the request at -1, the value of
			// SCREEN_ORIENTATION_UNSPECIFIED. Any other name starts from the current orientation,
			// so an unknown name keeps it.
			if(userWantedOrientation.toUpperCase(Locale.US).equals("ALL")) {
				validOrientations.add(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				validOrientations.add(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				validOrientations.add(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				validOrientations.add(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				requestedOrientation = currentOrientation;
			}
			
			if(userWantedOrientation.toUpperCase(Locale.US).equals("LANDSCAPE"))
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			
			if(userWantedOrientation.toUpperCase(Locale.US).equals("LANDSCAPE_ALL")) {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				
				validOrientations.add(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				validOrientations.add(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			
			if(userWantedOrientation.toUpperCase(Locale.US).equals("LANDSCAPE_REVERSE"))
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

			if(userWantedOrientation.toUpperCase(Locale.US).equals("PORTRAIT"))
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					
			if(userWantedOrientation.toUpperCase(Locale.US).equals("PORTRAIT_ALL")) {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				
				validOrientations.add(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				validOrientations.add(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}

			if(userWantedOrientation.toUpperCase(Locale.US).equals("PORTRAIT_REVERSE"))
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

			// The requested value is always accepted as well; for ALL this adds -1.
			validOrientations.add(requestedOrientation);
			
			mRequestedOrientation = requestedOrientation;
			mActivity.setRequestedOrientation(requestedOrientation);

			// getScreenOrientation returns one of the four fixed values for the standard
			// rotations, so sensor and unspecified requests never match it and take the polling
			// path.
			if (currentOrientation != requestedOrientation) {
				if(onOrientationChangedListener != null) {
					// Bound to the calling thread's Looper, so this must run on a thread that has
					// one.
					final Handler handler = new Handler();
					final int[] count = {0};
					final int[] checkCurrentOrientation = {getScreenOrientation()};
					
					// Checks at once, then every 500 ms. It stops when the display shows an
					// accepted orientation or after 10 retries (11 checks, about 5 s), then
					// reports whatever orientation it last saw.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							checkCurrentOrientation[0] = getScreenOrientation();

							final boolean isValid = validOrientations.contains(checkCurrentOrientation[0]);
							final boolean reachedMaxNumberOfTries = count[0] == 10;

							if(!isValid && !reachedMaxNumberOfTries) {
								handler.postDelayed(this, 500);
								count[0]++;
							} else {
								if (reachedMaxNumberOfTries) {
									Log.e("[CLIENT] Couldn't change orientation");
								}
								onOrientationChangedListener.onOrientationChanged(checkCurrentOrientation[0]);
							}
						}
					});
				}
			} else {
				if(onOrientationChangedListener != null) {
					// Already there: report the requested value at once without polling.
					onOrientationChangedListener.onOrientationChanged(requestedOrientation);
				}
			}
		} else {
			if(onOrientationChangedListener != null) {
				onOrientationChangedListener.onOrientationChanged(-1);
			}
		}
	}

	/**
	 * For example ROTATION_90 with a wider-than-tall display gives LANDSCAPE, and ROTATION_270
	 * with a taller display gives REVERSE_PORTRAIT. Any other rotation falls back to the
	 * activity's requested orientation.
	 */
	public int getScreenOrientation() {
		final Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int rotation = display.getRotation();
		int orientation = mActivity.getRequestedOrientation();

		final DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Portrait when the current display is taller than wide
		final boolean isPortrait = displayMetrics.widthPixels < displayMetrics.heightPixels;

		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_90:
				orientation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				orientation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
		}

		return orientation;
	}

	public void cleanup() {
        Log.v("public void cleanup()");

        // Stops sensor callbacks, so the listener no longer changes the activity's orientation.
        mOrientationListener.disable();
	}

}
