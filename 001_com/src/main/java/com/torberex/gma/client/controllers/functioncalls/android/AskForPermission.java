/*
 * Function call that takes one permission name and ends with either OK or REJECTED, never with an
 * error for a refusal. On API 23 and above it asks ActivityPermissionsHelper, and the granted or
 * denied callback returns the value later. On older versions it returns OK at once.
 */
package com.torberex.gma.client.controllers.functioncalls.android;

import android.os.Build;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

/**
 * Used to ask for a permission from GMA.<br>
 * <p>
 * Will only returns {@link AbstractFunctionCall#OK} or 
 * {@link #REJECTED} depending on the user decision.
 */
public class AskForPermission extends AbstractFunctionCall {
	
	/**
	 * Returned as a normal value through returnValues, not through raiseError, when the user
	 * denies the permission.
	 */
	private static final String REJECTED = "rejected";
	
	@Override
	public void invoke(Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", (Object) args, "')");
		
		// check the arguments
		if (args.length != 1) {
			// This always throws, so zero or several arguments never reach the cast below.
			throwIllegalArgumentException(Arg.ONE);
		}
		// A non-String argument fails here with a ClassCastException.
		String permission = (String) args[0];
		
		// check the permission
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			
			// invoke returns before the user answers; the call finishes only when one of the
			// callbacks below runs.
			ActivityPermissionsHelper.askForPermission(getCurrentActivity(), permission, new IPermissionsRequester() {
				
				@Override
				public void onPermissionResult(int aRequestCode, String[] permissions, int[] grantResults) {
					// Only logs; just the granted and denied callbacks call returnValues.
					Log.v("public void onPermissionResult(requestCode='", aRequestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
				}
				
				@Override
				public void onPermissionGranted(int aRequestCode, String... permissions) {
					Log.v("public void onPermissionGranted(permissions='", (Object) permissions, "')");
					returnValues(OK);
				}
				
				@Override
				public void onPermissionDenied(int aRequestCode, String... permissions) {
					Log.v("public void onPermissionDenied(permissions='", (Object) permissions, "')");
					returnValues(REJECTED);
				}
				
			});
			
		} else {
			// Below API 23 permissions come with the install, so there is nothing to ask.
			returnValues(OK);
		}
		
	}

}
