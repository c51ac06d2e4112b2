/*
 * Lets the user pick one video and returns a reference to it built by UriHelper. invoke checks for
 * no arguments, asks for external-storage read permission on Android M and later, then opens a
 * document or content picker filtered to videos. onActivityResult tries to keep long-term read
 * access to the chosen URI, returns its encoded form, returns null on cancel and raises an error
 * for any other result.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

public class ChooseVideo extends AbstractFunctionCall {

	@Override
	public void invoke(Object args[]) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");

		if (args.length != 0) throwIllegalArgumentException(AbstractFunctionCall.Arg.NO);

		// Runtime permission checks apply only from Android M; older versions open the picker at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ActivityPermissionsHelper.askForPermissions(getCurrentActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new IPermissionsRequester() {
				@Override
				public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
					Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
					// NTD
				}

				@Override
				public void onPermissionGranted(int requestCode, String... permissions) {
					Log.v("public void onPermissionGranted(permissions='", permissions, "')");
					chooseVideo();
				}

				@Override
				public void onPermissionDenied(int requestCode, String... permissions) {
					Log.v("public void onPermissionDenied(permissions='", permissions, "')");
					// A denial ends the call with an error before any picker opens.
					raiseError("Permission '" + Manifest.permission.READ_EXTERNAL_STORAGE + "' has been denied. Couldn't read to external storage");
				}
			});
		} else {
			chooseVideo();
		}
	}

	private void chooseVideo() {
		Log.v("private void chooseVideo()");

		Intent intent;
		// From KitKat, ACTION_OPEN_DOCUMENT yields URIs whose permission can be persisted; older
		// versions fall back to ACTION_GET_CONTENT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}

		intent.setType("video/*");

		startActivityForResult(intent);
	}

	@Override
	public void onActivityResult(int resultCode, Intent intent) {
		Log.v("public void onActivityResult(resultCode='", resultCode, "', intent='", intent, "')");

		if (resultCode == Activity.RESULT_OK) {
			Uri uri = intent.getData();
			if (uri != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Some providers return URIs whose permission cannot be persisted; the
					// SecurityException is only logged and the URI is still returned, readable
					// while the temporary grant lasts.
					try {
						getCurrentActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} catch (SecurityException e) {
						Log.v("URI permission not persistable: ", e.getMessage());
					}
				}
				returnValues(UriHelper.encodeGeneroContent(getCurrentActivity(), uri));
			} else {
				raiseError("No video was found with the return content path: " + intent.getDataString());
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d("[CLIENT][CONTROLLER] Activity canceled");
			// A cancelled picker is not an error: the caller receives null.
			returnValues((Object) null);
		} else {
			raiseError("Activity doesn't succeeded, code: " + resultCode);
		}
	}
}
