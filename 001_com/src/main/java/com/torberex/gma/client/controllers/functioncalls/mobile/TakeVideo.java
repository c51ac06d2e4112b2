/*
 * Records a video with the system camera app for a call that takes no arguments, and returns the
 * stored clip as encoded content. invoke asks for storage and camera permissions on Android M and
 * later, then takeVideo checks for a camera, inserts an empty MediaStore video entry and starts
 * the video capture intent with that entry as its output. mMovieFile holds the entry between
 * launch and onActivityResult, which returns it on success or deletes it on cancel. The save and
 * restore hooks keep that Uri across activity recreation.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ListHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TakeVideo extends AbstractFunctionCall {

	/**
	 * Bundle key for the string form of mMovieFile; saving and restoring both depend on this one
	 * key.
	 */
	private static final String MOVIE_PATH = "MOVIE_PATH";
	private static final String PHOTO_FILE_NAME_PREFIX = "MP4";
	private static final String MOVIE_FILE_EXTENSION = "mp4";

	/**
	 * Video entry created before capture starts and read back in onActivityResult; it is null when
	 * the MediaStore insert returned nothing.
	 */
	private Uri mMovieFile;

	@Override
	public void invoke(final Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", args,"')");
		// Any argument count other than zero goes to throwIllegalArgumentException before any
		// permission request.
		if (args.length != 0) {
			throwIllegalArgumentException(Arg.NO);
		}

		// Only Android M and later ask for permissions at runtime; below that, capture starts at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ActivityPermissionsHelper.askForPermissions(getCurrentActivity(), new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA
			}, new IPermissionsRequester() {
				@Override
				public void onPermissionResult(final int requestCode, final String permissions[], final int[] grantResults) {
					Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
				}

				@Override
				public void onPermissionGranted(final int requestCode, final String ... permissions) {
					Log.v("public void onPermissionGranted(permissions='", permissions, "')");
					// takeVideo runs only when all three requested permissions come back granted;
					// a partial grant leads to no capture and no error in this method.
					if (permissions.length == 3) {
						takeVideo();
					}
				}

				@Override
				public void onPermissionDenied(final int requestCode, final String ... permissions) {
					Log.v("public void onPermissionDenied(permissions='", permissions, "')");
					// Denied permissions end the call with an error listing them.
					raiseError("Permissions '" + ListHelper.formatToString(permissions) + "' has been denied.");
				}
			});
		} else {
			takeVideo();
		}
	}

	private void takeVideo() {
		Log.v("private void takeVideo()");
		// Lollipop and later count cameras through CameraManager, and older releases through
		// Camera; a count of zero raises an error and starts nothing.
		final int numberOfCameras = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				? getNumberOfCamerasApi21(getCurrentActivity()) : Camera.getNumberOfCameras();
		if (numberOfCameras > 0) {
			// The display name follows MP4_GMA_yyyyMMdd_HHmmss.mp4 in the default locale, so it
			// changes only once per second.
			final String photoFileName =
					PHOTO_FILE_NAME_PREFIX + "_GMA_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + '.' + MOVIE_FILE_EXTENSION;
			final ContentResolver resolver = getCurrentActivity().getContentResolver();
            final Uri collection;
            // Android Q and later address the primary external volume by name; earlier releases
            // use the fixed external video Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }

            final ContentValues imageDetail = new ContentValues();
            imageDetail.put(MediaStore.Video.Media.DISPLAY_NAME, photoFileName);
            // The timestamp is stored in seconds: 1700000000500 ms divided by 1000 gives
            // 1700000000.
            imageDetail.put(MediaStore.Video.Media.DATE_MODIFIED, String.valueOf(System.currentTimeMillis() / 1000));
            // The empty entry gives the recorder a content Uri to fill; a null result is passed on
            // as the output, and each later delete checks for it.
            mMovieFile = resolver.insert(collection, imageDetail);
			final Intent takePhotoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMovieFile); // set the video file name
			// The recorder runs in another app, so it is given access to the entry's Uri through
			// the intent before launch.
			ActivityHelper.grantUriPermissionOnIntent(getCurrentActivity(), takePhotoIntent, mMovieFile);

			// Avoid a crash on devices without camera
			if (takePhotoIntent.resolveActivity(getCurrentActivity().getPackageManager()) != null) {
				// start the video capture Intent
				startActivityForResult(takePhotoIntent);
			} else {
				// When no app handles video capture, the unused entry is deleted so that no empty
				// item is left behind, and then the error is raised.
				if (mMovieFile != null) {
					resolver.delete(mMovieFile, null, null);
				}
				raiseError("No activity resolved for video capture");
			}
		} else {
			raiseError("No camera available, cannot capture video");
		}
	}

	/**
	 * Returns the number of camera ids, or zero after logging a CameraAccessException, which
	 * takeVideo then reports as no camera.
	 */
	private int getNumberOfCamerasApi21(final Context contextIn) {
		final CameraManager manager = (CameraManager) contextIn.getSystemService(Context.CAMERA_SERVICE);
		try {
			return manager.getCameraIdList().length;
		} catch (final CameraAccessException e) {
			Log.e(e);
			return 0;
		}
	}

	@Override
	public void onActivityResult(final int resultCode, final Intent data) {
		Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");
		getCurrentActivity();
		// RESULT_OK returns the encoded entry created before launch; data is only logged, because
		// the output location was set through EXTRA_OUTPUT.
		if (resultCode == Activity.RESULT_OK) {
			returnValues(UriHelper.encodeGeneroContent(getCurrentActivity(), mMovieFile));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// On cancel the empty entry is deleted and a single null value is returned, so a
			// cancel is not an error.
			Log.d("[CLIENT][CONTROLLER] Activity canceled");
			if (mMovieFile != null) {
				getCurrentActivity().getContentResolver().delete(mMovieFile, null, null);
			}
			returnValues(new Object[] { null });
		} else {
			// Result codes other than OK and cancelled are raised as an error with the code.
			raiseError("Activity doesn't succeeded, code: " + resultCode);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle state) {
		Log.v("public void onSaveInstanceState(state='", state, "')");
		// The Uri is stored as a string only when one exists, so restore sees no key if the insert
		// failed.
		if (mMovieFile != null) {
			state.putString(TakeVideo.MOVIE_PATH, mMovieFile.toString());
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle state) {
		Log.v("public void onRestoreInstanceState(state='", state, "')");
		// Parses the saved string back into mMovieFile so a recreated activity can still finish
		// the pending capture.
		if (state.containsKey(TakeVideo.MOVIE_PATH)) {
			mMovieFile = Uri.parse(state.getString(TakeVideo.MOVIE_PATH));
		}
	}
}
