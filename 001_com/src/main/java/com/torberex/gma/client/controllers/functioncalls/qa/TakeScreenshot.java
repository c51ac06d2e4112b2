/*
 * Captures the current activity's window as a PNG, stores it as a new media-store image and
 * returns its URI encoded by UriHelper. On Android M and later, invoke first asks for
 * external-storage write and read permissions and captures only from the grant callback; earlier
 * versions capture at once. Denials and capture failures are reported through raiseError.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.io.OutputStream;
import java.util.Objects;

public class TakeScreenshot extends AbstractFunctionCall {
	@Override
	public void invoke(Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");
		if (args.length != 0) {
			throwIllegalArgumentException(Arg.NO);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String permissionWRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			String permissionREAD = Manifest.permission.READ_EXTERNAL_STORAGE;
			ActivityPermissionsHelper.askForPermissions(getCurrentActivity(),new String[]{permissionWRITE,permissionREAD}, new IPermissionsRequester() {
				@Override
				public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
					// This callback only logs; capture and error reporting happen in the granted
					// and denied callbacks.
					Log.v("public void onPermissionResult(requestCode='",requestCode,"', permissions='",permissions,"', grantResults='",grantResults,"')");
				}

				@Override
				public void onPermissionGranted(int requestCode, String... permissions) {
					Log.v("public void onPermissionGranted(permissions='",permissions,"')");
					// Both permissions are needed to take the screenshot and store it.
					if (permissions.length == 2) {
						takeScreenshot();
					}
				}

				@Override
				public void onPermissionDenied(int requestCode, String... permissions) {
					Log.v("public void onPermissionDenied(permissions='",permissions,"')");
					// The message names both permissions whichever one was refused.
					raiseError("Permission '"+permissionWRITE+", "+permissionREAD+"' has been denied. Couldn't read or write to external storage");
				}
			});
		} else {
			takeScreenshot();
		}
	}

	private void takeScreenshot() {
		Log.v("private void takeScreenshot()");
		try {
			//Make screenshot
			View v1 = getCurrentActivity().getWindow().getDecorView().getRootView();
			// The drawing cache must be enabled for getDrawingCache to hold the rendered decor
			// view, and the bitmap is built from it before the cache is switched off again.
			v1.setDrawingCacheEnabled(true);
			Bitmap viewBitmap = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);

			ContentResolver resolver = getCurrentActivity().getContentResolver();

			//Create the screenshot entry in the media store
			String fileName = "SCREENSHOT" + System.currentTimeMillis()+".png";
			Uri imageUri;
			// Android Q and later name the primary external volume explicitly; older versions use
			// the default external images URI. The SCREENSHOT name plus epoch milliseconds keeps
			// captures distinct.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				imageUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			else
				imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			// insert can return null, and requireNonNull then throws into the catch below, so
			// nothing is written and an error is raised.
			Uri externalContentUri = resolver.insert(imageUri, values);

			//Write bitmap to external uri
			OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(externalContentUri));
			// PNG is lossless, so the quality value 100 does not change the output.
			viewBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			Objects.requireNonNull(outputStream).close();
			// Return the screenshot uri encoded as Genero content
			returnValues (UriHelper.encodeGeneroContent (getCurrentActivity(), externalContentUri));
		} catch (Exception e) {
			// Any failure, including a missing media entry or stream, is reported with the
			// exception's message.
			raiseError(e.getMessage());
		}
	}
}
