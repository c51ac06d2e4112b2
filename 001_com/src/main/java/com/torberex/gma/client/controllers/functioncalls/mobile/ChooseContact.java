/*
 * Lets the user pick one contact and returns it as an escaped vCard string. invoke checks that no
 * arguments were passed, asks for the contacts-read permission on Android M and later, and then
 * launches the system contact picker. onActivityResult receives the picker's answer, reads the
 * chosen contact's lookup key, opens its vCard through the content resolver and returns the
 * escaped text. A cancel, or success without data, returns null, and any other result code raises
 * an error.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChooseContact extends AbstractFunctionCall {

	@Override
	public void invoke(Object args[]) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");

		if (args.length != 0) throwIllegalArgumentException(AbstractFunctionCall.Arg.NO);

		// Runtime permissions exist only from Android M; on older versions the picker opens
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ActivityPermissionsHelper.askForPermission(getCurrentActivity(), Manifest.permission.READ_CONTACTS, new IPermissionsRequester() {
				@Override
				public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
					Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
					// NTD
				}

				@Override
				public void onPermissionGranted(int requestCode, String... permissions) {
					Log.v("public void onPermissionGranted(permissions='", permissions, "')");
					pickContact();
				}

				@Override
				public void onPermissionDenied(int requestCode, String... permissions) {
					Log.v("public void onPermissionDenied(permissions='", permissions, "')");
					// On denial the call ends with an error and the picker is never opened.
					raiseError("Permission '" + Manifest.permission.READ_CONTACTS + "' has been denied. Couldn't access to contacts feature");
				}
			});
		} else {
			pickContact();
		}
	}

	private void pickContact() {
		Log.v("private void pickContact()");
		// The chosen contact arrives later through onActivityResult, not as a return value here.
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI));
	}

	@Override
	public void onActivityResult(int resultCode, Intent data) {
		Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");

		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri contactData = data.getData();
				Activity activity = getCurrentActivity();
				// Queries the picked contact URI with all columns, only to read its lookup key.
				Cursor cursor = activity.getContentResolver().query(contactData, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					InputStream inputStream = null;
					try {
						// Opens a vCard stream for each row until the rows run out or an open
						// returns null; the stream read afterwards is the one from the last row
						// visited.
						do {
							String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
							// CONTENT_VCARD_URI plus the lookup key addresses the contact as a
							// vCard document.
							Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
							inputStream = activity.getContentResolver().openInputStream(uri);
						} while (cursor.moveToNext() && inputStream != null);
						if (inputStream != null) {
							ByteArrayOutputStream strBuilder = new ByteArrayOutputStream();
							int i;
							// Copies the stream byte by byte into memory and decodes it as UTF-8
							// only at the end, so multi-byte characters are never split while
							// decoding.
							while ((i = inputStream.read()) != -1) {
								strBuilder.write(i);
							}
							returnValues(StringHelper.escape(strBuilder.toString("UTF-8")));
						} else {
							raiseError("Input stream is null");
						}

					} catch (Exception e) {
						raiseError(e.toString());
					} finally {
						// The stream and cursor are closed on every path out of the try, including
						// after raiseError; a failure while closing is ignored.
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException ignored) {
							}
						}
						cursor.close();
					}
				}
			} else {
				// RESULT_OK without an Intent is answered with null, the same as a cancel.
				returnValues((Object) null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d("[CLIENT][CONTROLLER] Activity canceled");
			returnValues((Object) null);
		} else {
			raiseError("Activity doesn't succeeded, code: " + resultCode);
		}
	}
}
