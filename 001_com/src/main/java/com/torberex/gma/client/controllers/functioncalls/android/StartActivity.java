package com.torberex.gma.client.controllers.functioncalls.android;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

import java.io.FileNotFoundException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call an Activity. There is several inputs arguments.<br>
 * The function call does not wait for the target Activity to finish. It will succeed as soon as the
 * target is launched.
 * <ul>
 * <li>The first is a <code>String</code>, either a predefined android action, 
 * like Intent.ACTION_VIEW or a custom defined one.
 * <li>The second is the URI to use when launching the activity. It has to be 
 * <code>null</code> or a string representing a valid URI. 
 * The <code>Intent.FLAG_GRANT_READ_URI_PERMISSION</code> flag is always added.
 * <li>The third argument is also a <code>String</code>. It is a set of categories
 * to add or <code>null</code>. The categories are separated using a comma.
 * <li>The fourth argument is the MIME type of the data to pass to the Intent.
 * If <code>null</code>, automatically set using the URI passed as a second argument.
 * <li>The fifth argument is the qualified component name of the android component, 
 * a <code>package-name/class-name</code> string or a class name of the
 * current application package.
 * <li>The last argument is a JSON structure representing the extras to provide to 
 * the target Activity.
 * </ul> 
 * The category and the component name are optional. 
 * <p>
 * No value is returned.
 * <p>
 * See the official documentation for more information about {@link Intent Intent}.<br/>
 * 
 */
public class StartActivity extends AbstractFunctionCall {
	
	
	/**
	 * @param args
	 * <ul>
	 * <li>The first is the action, a <code>String</code> ;
	 * <li>The second is the URI to use when launching the activity. It has to be a valid URI ;
	 * <li>The third argument is also a <code>String</code>. It is a set of categories ;
	 * <li>The fourth argument is the MIME type of the data to pass to the Intent. 
	 * If <code>null</code>, automatically set using the URI passed as a second argument.  ;
	 * <li>The fifth argument is the qualified component name of the android component, 
	 * a <code>package-name/class-name</code> string or a class name of the
	 * current application package. 
	 * <li>The last argument is a String version of a JSON structure representing extra parameters. <br>
	 * Between 1 and 6 arguments can be given.<br>
	 * The MIME type cannot be set without setting the URI.
	 * </ul>
	 *    
	 * @return The valid intent, or <code>null</code> if the extras are not valid JSON or the local file is not found
	 * @throws IllegalArgumentException
	 */
	public Intent createIntent(Object[] args) throws IllegalArgumentException {
		Log.v("public Intent createIntent(args='", (Object) args, "')");
		// Arguments are positional. To pass a later one, every earlier one must be given, with
		// null allowed for the ones that are skipped.
		if (args.length < 1 || args.length > 6) {
			throwIllegalArgumentException(Arg.ONE, Arg.TWO, Arg.THREE, Arg.FOUR, Arg.FIVE, Arg.SIX);
		}
		String action = (String) args[0];
		String uri, categories, mimeType, component, extras;
		uri = categories = mimeType = component = extras = null; 
		if (args.length > 1) {
			uri = (String) args[1];
		}
		if (args.length > 2) {
			categories = (String) args[2];
		}
		if (args.length > 3) {
			mimeType = (String) args[3];
		}
		if (args.length > 4) {
			component = (String) args[4];
		}
		if (args.length > 5) {
			extras = (String) args[5];
		}
		
		Intent intent = new Intent(action);
		// Always set, so the target can read a content URI produced by the FileProvider below.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// define the uri, if not null
		if (uri != null) {
			Uri tempUri = Uri.parse(uri);
			String tempUriScheme = tempUri.getScheme();
			// Filter Content scheme
			if (tempUriScheme != null && tempUriScheme.contains("content")) { 
				tempUri = UriHelper.parseAndCleanUri(uri);
			// Filter HTTP scheme to avoid FileProvider to handle URL
			} else if (tempUriScheme != null && tempUriScheme.toLowerCase(Locale.US).startsWith("http")) {
				// Do nothing
			// Local files go through the FileProvider
			} else {
				try {
					tempUri = getFinalUriFromFileProvider(tempUri);
				} catch (FileNotFoundException e) {
					Log.e("[CLIENT][CONTROLLER] Unable to find the given file", uri, e.getMessage());
					return null;
				}
			}
			// The MIME type is guessed from the URI after rewriting, not from the raw string.
			if (mimeType == null) {
				// on null MIME type, try to guess from URI
				mimeType = UriHelper.getMimeType(tempUri);
			}
	
			if (mimeType != null) {
				// setDataAndType is used because setData and setType each clear the other.
				intent.setDataAndType(tempUri, mimeType);
			} else {
				intent.setData(tempUri);
			}
		}

		// add the categories, if any
		if (categories != null) {
			// Comma-separated, with each entry trimmed: "A, B" adds categories "A" and "B".
			String[] array = categories.split(",");
			for (String string : array) {
				intent.addCategory(string.trim());
			}
		}

		if (component != null) {
			// A "/" marks the flattened "package/class" form, such as "pkg/.Cls". Without one, the
			// name is a class in the current activity's package.
			if (component.contains("/")) {
				// the component is the full string of the component
				intent.setComponent(ComponentName.unflattenFromString(component));
			} else {
				// the component is a class name of the current package
				intent.setComponent(new ComponentName(getCurrentActivity(), component));
			}
		}
		
		if (extras != null) {
			try {
				parseExtras(intent, new JSONObject(extras));
			} catch (JSONException e) {
				Log.e("[CLIENT][CONTROLLER] Unable to read the given JSON", extras,e.getMessage());
				// Invalid extras JSON makes the whole intent null, which invoke reports through
				// raiseError.
				return null;
			}
		}
		return intent;
	}

	@Override
	public void invoke(Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", (Object) args, "')");

		Intent intent = createIntent(args);

		if (intent != null) {
			try {
				// Values are returned as soon as the launch is requested, without waiting for the
				// target. ActivityNotFoundException is logged and rethrown, so no value is
				// returned in that case.
				startActivity(intent);
				returnValues();
			} catch (ActivityNotFoundException e) {
				Log.e("[CLIENT][CONTROLLER] Activity not found");
				throw e;
			}
		} else {
			raiseError("Cannot create intent");
		}
	}
	
}
