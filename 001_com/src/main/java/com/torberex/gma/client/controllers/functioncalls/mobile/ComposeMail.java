/*
 * Opens a mail composer prefilled from the arguments and reports how the user left it. invoke
 * expects at least three arguments (recipients, subject, body), takes optional CC and BCC at
 * positions four and five and file paths from the sixth on. Comma-separated address lists are
 * split into arrays, and attachments become FileProvider URIs only when the runtime is an embedded
 * DVM connection. onActivityResult maps the composer's result code to ok, cancel or failed.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ComposeMail extends AbstractFunctionCall {

	@Override
	public void invoke(Object args[]) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");

		if (args.length < 3) throwIllegalArgumentException(AbstractFunctionCall.Arg.THREE, AbstractFunctionCall.Arg.MORE);

		// Installs an empty VM policy, replacing any StrictMode VM checks set earlier for the
		// whole process.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain");

		// Null or empty fields are left out of the Intent; a recipient string "a,b" becomes the
		// array {"a", "b"}.
		if (args[0] != null && !args[0].toString().isEmpty()) {
			intent.putExtra(Intent.EXTRA_EMAIL, args[0].toString().split(","));
		}
		if (args[1] != null && !args[1].toString().isEmpty()) {
			intent.putExtra(Intent.EXTRA_SUBJECT, args[1].toString());
		}
		if (args[2] != null && !args[2].toString().isEmpty()) {
			intent.putExtra(Intent.EXTRA_TEXT, args[2].toString());
		}

		if (Arrays.asList(args).size() >= 4 && args[3] != null && !args[3].toString().isEmpty()) {
			intent.putExtra(Intent.EXTRA_CC, args[3].toString().split(","));
		}
		if (Arrays.asList(args).size() >= 5 && args[4] != null && !args[4].toString().isEmpty()) {
			intent.putExtra(Intent.EXTRA_BCC, args[4].toString().split(","));
		}

		AbstractClientActivity abstractClientActivity = (AbstractClientActivity) getCurrentActivity();

		// Attachments start at args[5]: with seven arguments the loop runs i = 6 and 7, reading
		// args[5] and args[6], and null entries are skipped.
		if (Arrays.asList(args).size() >= 6) { // case of attachment
			ArrayList<Uri> uris = new ArrayList<>();
			AbstractDvmConnection dvmConnection = abstractClientActivity.getDvmConnection();

			if (dvmConnection instanceof EmbeddedDvmConnection) {
				for (int i = 6; i <= Arrays.asList(args).size(); i++) {
					if (args[i - 1] != null) {
						String path = args[i - 1].toString();
						// resolve against the application directory first, then use the path as given
						String applicationRootPath = ((EmbeddedDvmConnection) dvmConnection).getFGLServer().getApplicationSettings().getApplicationDirectory();
						File file = new File(applicationRootPath, path);
						if (!file.exists()) {
							file = new File(path);
						}
						// One missing or unreadable file aborts the whole call with an error, so
						// no composer opens.
						if (!file.exists() || !file.canRead()) {
							raiseError("the file '" + path + "' doesn't exists or is unreadable. Cannot add it as an attachment");
							return;
						}
						// The authority must match a FileProvider declared as the package name
						// plus ".provider", or getUriForFile throws IllegalArgumentException.
						String authority = getCurrentActivity().getPackageName() + ".provider";
						Uri uri = FileProvider.getUriForFile(getCurrentActivity(), authority, file);
						uris.add(uri);
					}
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				// The grant flags let the receiving mail app open the content URIs; setFlags
				// replaces any flags already on the Intent.
				intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				// With a remote DVM the composer still opens, only without attachments.
				Log.e("[CLIENT][CONTROLLER] Unable to add attachments with a remote DVM");
			}
		}

		try {
			startActivityForResult(intent);
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed app handles ACTION_SEND_MULTIPLE for text/plain.
			raiseError("No mail client installed");
		}
	}

	@Override
	public void onActivityResult(int resultCode, Intent data) {
		Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");

		if (resultCode == Activity.RESULT_OK) {
			returnValues("ok");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d("[CLIENT][CONTROLLER] Activity canceled");
			returnValues("cancel");
		} else {
			raiseError("Activity doesn't succeeded, code: " + resultCode);
			// An unknown result code both raises an error and returns failed.
			returnValues("failed");
		}
	}
}
