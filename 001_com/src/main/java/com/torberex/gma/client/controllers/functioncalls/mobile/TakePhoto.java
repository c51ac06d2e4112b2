/*
 * Captures a photo with the system camera app for a call that takes no arguments, and returns the
 * stored image as encoded content. On Android M and later, invoke first asks for storage and
 * camera permissions. takePhoto then checks that a camera exists, creates an empty MediaStore
 * image entry and starts the capture intent pointed at that entry. The entry's Uri is kept in
 * mPhotoFile, which onActivityResult reads to return or delete the entry, and which the save and
 * restore hooks carry across activity recreation.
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

public class TakePhoto extends AbstractFunctionCall {

	/**
	 * Bundle key under which the string form of mPhotoFile is saved and read back; both
	 * instance-state hooks must use this same key.
	 */
	private static final String PHOTO_PATH = "PHOTO_PATH";
	private static final String PHOTO_FILE_NAME_PREFIX = "JPEG";
	private static final String PHOTO_FILE_EXTENSION = "jpg";

	/**
	 * MediaStore entry created just before the camera starts; it must stay set between takePhoto
	 * and onActivityResult, and it is null if the insert returned nothing.
	 */
	private Uri mPhotoFile;

	@Override
	public void invoke(final Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", args,"')");
		// The call takes no arguments, so any count other than zero goes to
		// throwIllegalArgumentException before permissions are asked.
		if (args.length != 0) {
			throwIllegalArgumentException(Arg.NO);
		}

		// Runtime permissions start at Android M; on older versions they are granted at install,
		// so takePhoto runs directly.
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
					// Capture starts only when the callback reports all three requested
					// permissions; a shorter list leads to neither a capture nor an error in this
					// method.
					if (permissions.length == 3) {
						takePhoto();
					}
				}

				@Override
				public void onPermissionDenied(final int requestCode, final String ... permissions) {
					Log.v("public void onPermissionDenied(permissions='", permissions, "')");
					// A denial ends the call with an error that names the denied permissions,
					// joined by ListHelper.
					raiseError("Permissions '" + ListHelper.formatToString(permissions) + "' has been denied.");
				}
			});
		} else {
			takePhoto();
		}
	}

	private void takePhoto() {
		Log.v("private void takePhoto()");
		// From Lollipop on, cameras are counted through camera2's CameraManager; earlier versions
		// use the old Camera count. Zero cameras ends in an error instead of an intent.
		final int numberOfCameras = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				? getNumberOfCamerasApi21(getCurrentActivity()) : Camera.getNumberOfCameras();

		if (numberOfCameras > 0) {
			// The name follows JPEG_GMA_yyyyMMdd_HHmmss.jpg in the default locale, so two photos
			// taken in the same second get the same display name.
			final String photoFileName =
					PHOTO_FILE_NAME_PREFIX + "_GMA_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + '.' + PHOTO_FILE_EXTENSION;
			final ContentResolver resolver = getCurrentActivity().getContentResolver();
            final Uri collection;
            // From Android Q, volumes are named, so the primary external volume is given
            // explicitly; older versions use the fixed external content Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            final ContentValues imageDetail = new ContentValues();
            imageDetail.put(MediaStore.Images.Media.DISPLAY_NAME, photoFileName);
            // MediaStore dates are in seconds, hence the division: 1700000000500 ms becomes
            // 1700000000.
            imageDetail.put(MediaStore.Images.Media.DATE_MODIFIED, String.valueOf(System.currentTimeMillis() / 1000));
            // Inserting first gives the camera app a content Uri to write into; insert can return
            // null, which is why each later delete checks for null.
            mPhotoFile = resolver.insert(collection, imageDetail);
			//Now we are waiting the end of this activity because the camera will fill the Uri! So be patient.
			final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to this Uri, so the result intent
			// does not need to carry the picture.
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoFile); // set the image file name
			ActivityHelper.grantUriPermissionOnIntent(getCurrentActivity(), takePhotoIntent, mPhotoFile);

			// Avoid a crash on devices without camera
			if (takePhotoIntent.resolveActivity(getCurrentActivity().getPackageManager()) != null) {
				// start the image capture Intent
				startActivityForResult(takePhotoIntent);
			} else {
				// No app can handle the capture intent, so the empty entry created above is
				// removed before the error is raised.
				if (mPhotoFile != null) {
					resolver.delete(mPhotoFile, null, null);
				}
				raiseError("No activity resolved for photo capture");
			}
		} else {
			raiseError("No camera available");
		}
	}

	/**
	 * Counts the ids CameraManager reports; a CameraAccessException is logged and counted as zero
	 * cameras, which takePhoto reports as no camera available.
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
		// On success the Uri stored before launch is encoded and returned; the data intent is not
		// read, because the output location was fixed through EXTRA_OUTPUT.
		if (resultCode == Activity.RESULT_OK) {
			returnValues(UriHelper.encodeGeneroContent(getCurrentActivity(), mPhotoFile));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled capture leaves an empty entry, so it is deleted and the call returns a
			// single null value instead of an error.
			Log.d("[CLIENT][CONTROLLER] Activity canceled");
			if (mPhotoFile != null) {
				getCurrentActivity().getContentResolver().delete(mPhotoFile, null, null);
			}
			returnValues(new Object[] { null });
		} else {
			// Any other result code becomes an error that carries the code.
			raiseError("Activity doesn't succeeded, code: " + resultCode);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle state) {
		Log.v("public void onSaveInstanceState(state='", state, "')");
		// Only a non-null Uri is saved, so the key is absent when no entry was created.
		if (mPhotoFile != null) {
			state.putString(TakePhoto.PHOTO_PATH, mPhotoFile.toString());
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle state) {
		Log.v("public void onRestoreInstanceState(state='", state, "')");
		// Restoring the Uri lets onActivityResult still find the entry when the activity was
		// recreated while the camera app was in front.
		if (state.containsKey(TakePhoto.PHOTO_PATH)) {
			mPhotoFile = Uri.parse(state.getString(TakePhoto.PHOTO_PATH));
		}
	}
}
