package com.torberex.gma.client.controllers.functioncalls.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.torberex.gma.core.android.Log;

import java.util.Set;

import org.json.JSONObject;

/**
 * This function call extends {@link StartActivity}, but the invoked activity's result state will be
 * given back.
 */
public class StartActivityForResult extends StartActivity {

	@Override
	public void invoke(Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", (Object) args, "')");

		Intent intent = createIntent(args);
		if (intent != null) {
			try {
				// No value is returned here. onActivityResult ends the call when the target
				// finishes.
				startActivityForResult(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("[CLIENT][CONTROLLER] Activity not found");
				throw e;
			}
		} else {
			raiseError("Cannot create intent");
		}
	}

	@Override
	public void onActivityResult(int resultCode, Intent data) {
		Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");

		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Bundle extras = data.getExtras();
				// build a JSON object from the result extras
				StringBuilder extraJSON = new StringBuilder();
				extraJSON.append('{');
				if (extras != null) {
					boolean first = true;
					Set<String> keySet = extras.keySet();
					// Builds the JSON by hand. Every value becomes a quoted string of its
					// toString, so an extra count=3 gives {"count":"3"}; a null value gives null.
					for (String key : keySet) {
						if (first) {
							first = false;
						} else {
							extraJSON.append(',');
						}
						extraJSON.append(JSONObject.quote(key));
						extraJSON.append(':');
						Object value = extras.get(key);
						extraJSON.append(value == null ? "null" : JSONObject.quote(value.toString()));
					}
				}
				extraJSON.append('}');
				// Returns two values: the result data URI, which may be null, and the extras JSON,
				// which is "{}" when there are no extras.
				returnValues(data.getData(), extraJSON.toString());
			} else {
				returnValues((Object) null, (Object) null);
			}
		} else {
			// A cancel returns the same two nulls as an OK without data. Any other result code
			// raises an error instead.
			if (resultCode == Activity.RESULT_CANCELED) {
				Log.d("[CLIENT][CONTROLLER] Activity canceled");
				returnValues((Object) null, (Object) null);
			} else {
				raiseError("Activity doesn't succeeded, code: " + resultCode);
			}
		}
	}

}
