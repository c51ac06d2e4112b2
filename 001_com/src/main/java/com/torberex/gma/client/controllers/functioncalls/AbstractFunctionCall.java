package com.torberex.gma.client.controllers.functioncalls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.extension.v1.IFunctionCall;
import com.torberex.gma.extension.v1.IFunctionCallController;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract basic function call
 */
public abstract class AbstractFunctionCall implements IFunctionCall {
	
	/**
	 * Set through setFunctionCallController; every helper below that delegates to the controller
	 * dereferences it, so none of them may run before it is set.
	 */
	private IFunctionCallController mController;

	// the function call succeeded
	public static final String OK = "ok"; 
	// the function call failed
	public static final String FAILED = "failed"; 
	// the function call was canceled
	public static final String CANCEL = "cancel"; 
	
	
	/**
	 * Define the possible argument number for a function call
	 */
	public enum Arg {
		/** No argument. */
		NO, 
	 	ONE, 
	 	TWO,
		THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, MORE
	};
	
	@Override
	public void setFunctionCallController(IFunctionCallController aController) {
		Log.v("public void setFunctionCallController(controller='", aController, "')");
		mController = aController;
	}
	
	public IFunctionCallController getFunctionCallController() {
		return mController;
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		Log.v("public void onSaveInstanceState(state='", saveState, "')");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v("public void onRestoreInstanceState(state='", savedInstanceState, "')");
	}

	@Override
	public void onActivityResult(int resultCode, Intent data) {			
		Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {			
		Log.v("public void onActivityResult(requestCode='", requestCode,"',resultCode='",resultCode, "', data='", data, "')");
	}

	/**
	 * Finishes the execution of the function call with the values
	 * returned by the function call.
	 * 
	 * @param values The values returned by the function call
	 */
	public void returnValues(Object... values) {
		Log.v("public void returnValues(values='", values, "')");
		// The controller gets the values before the loading indicator is cleared. The cast
		// requires the current activity to be an AbstractClientActivity.
		mController.returnValues(this, values);
		// remove the spinner display
		AbstractClientActivity activity = (AbstractClientActivity) getCurrentActivity();
		activity.getCurrentApplication().addOrRemoveLoadingIndicator(false);
	}

	/**
	 * Propagates an error in the execution of the function call.
	 * 
	 * @param message Description of the error, for the logs.
	 */
	public void raiseError(String message) {
		Log.v("public void raiseError(message='", message, "')");
		// Same order as returnValues: the controller is told first, then the indicator is removed.
		// The same cast rule applies.
		mController.raiseError(this, message);
		// remove the spinner display
		AbstractClientActivity activity = (AbstractClientActivity) getCurrentActivity();
		activity.getCurrentApplication().addOrRemoveLoadingIndicator(false);
	}
	
	/**
	 * Create and start an activity with the given intent.
	 * This method is provided to give easy way to support multiple activities.
	 * 
	 * @param intent The intent to start
	 * 
	 * @see IFunctionCall#onActivityResult(int, Intent)
	 */
	public void startActivity(Intent intent) {
		Log.v("public void startActivity(intent='", intent, "')");
		mController.startActivity(this, intent);
	}
	
	/**
	 * Create and start an activity with the given intent.
	 * This method is provided to give easy way to support multiple activities.
	 * 
	 * @param intent The intent to start
	 * 
	 * @see IFunctionCall#onActivityResult(int, Intent)
	 */
	public void startActivityForResult(Intent intent) {
		Log.v("public void startActivityForResult(intent='", intent, "')");
		mController.startActivityForResult(this, intent);
	}
	
	/**
	 * Create and start an activity with the given intent.
	 * This method is provided to give easy way to support multiple activities.
	 * 
	 * @param intent The intent to start
	 * 
	 * @see IFunctionCall#onActivityResult(int, Intent)
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		Log.v("public void startActivityForResult(intent='", intent, "')");
		mController.startActivityForResult(this, intent, requestCode);
	}
	
	/**
	 * @return The activity currently shown by the controller
	 */
	public Activity getCurrentActivity() {
		return mController.getCurrentActivity();
	}

	/**
	 * Throws an exception listing the accepted numbers of arguments.<br>
	 * For example, a function call accepting 2 or 3 arguments calls
	 * <code>throwIllegalArgumentException(Arg.TWO, Arg.THREE)</code>.
	 * 
	 * @param arguments the list of accepted number of arguments
	 * 
	 * @throws IllegalArgumentException always
	 */
	protected void throwIllegalArgumentException(Arg... arguments) {
		Log.v("protected void throwIllegalArgumentException(arguments='", (Object) arguments, "')");
		StringBuilder builder = new StringBuilder();
		for (Arg arg : arguments) {
			builder.append(arg.name().toLowerCase(Locale.US));
			// Compares by identity with the last entry. An earlier entry equal to the last one
			// also gets no separator. For example, (TWO, THREE) gives "expects two or three
			// argument(s)".
			if (arguments[arguments.length - 1] != arg) {
				builder.append(" or ");
			}
		}
		// Always throws. Callers rely on this and go on to read args right after calling it.
		throw new IllegalArgumentException("expects " + builder.toString()
				+ " argument(s)");
	}
	
	/**
	 * Get a Uri FileProvider and return uri.
	 * @param uri The uri parsed and cleaned
	 * @return The FileProvider uri
	 * @throws FileNotFoundException If the uri doesn't point to an existing absolute file
	 */
	protected Uri getFinalUriFromFileProvider(Uri uri) throws FileNotFoundException {
		// Only an absolute Unix path to an existing file is converted. A relative path, a null
		// path or a missing file all end in FileNotFoundException. The authority is the package
		// name plus ".provider", which must match the declared FileProvider.
		if (uri.getPath() != null && FileHelper.isUnixAbsolute(uri.getPath())) {
			File file = new File(uri.getPath());
			if (file.exists()) {
				return FileProvider.getUriForFile(getCurrentActivity(), getCurrentActivity().getPackageName() + ".provider", file);
			}
		}
		throw new FileNotFoundException("File from uri " + uri.toString() + " doesn't exist");
	}
	
	/**
	 * Parse a JSONObject to get all the extras of the Intent
	 * 
	 * @param intent
	 * 		The intent receiving the extras
	 * @param data
	 * 		The JSON content parsed
	 * @throws JSONException 
	 * 		If the JSON is not valid
	 */
	protected void parseExtras(Intent intent, JSONObject data) throws JSONException {
		Log.v("protected void parseExtras(intent='", intent, "', jsonObject='", data, "')");
		// Nested objects are flattened into the same intent, so a nested key replaces an extra of
		// the same name that was put earlier.
		for (Iterator<?> iterator = data.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			Object value = data.get(key);
			// The JSON parser yields Integer for values that fit in an int and Long otherwise. So
			// 5 becomes an int extra and 5000000000 a long extra, and the receiver must read each
			// with the matching type.
			if (value instanceof Integer) {
				intent.putExtra(key, data.getInt(key));
			} else if (value instanceof Boolean) {
				intent.putExtra(key, data.getBoolean(key));
			} else if (value instanceof Long) {
				intent.putExtra(key, data.getLong(key));
			} else if (value instanceof Double) {
				intent.putExtra(key, data.getDouble(key));
			} else if (value instanceof JSONObject) {
				parseExtras(intent, data.getJSONObject(key));
			} else {
				// Any other value, such as an array, is put as its string form.
				intent.putExtra(key, data.getString(key));
			}
		}
	}
	
}
