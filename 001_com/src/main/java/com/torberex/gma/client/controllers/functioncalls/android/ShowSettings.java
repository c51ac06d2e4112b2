/*
 * Function call that opens SettingsActivity for result and finishes once it comes back.
 * onActivityResult ends the call with no values and ignores the result code and data, so backing
 * out of the settings also counts as success.
 */
package com.torberex.gma.client.controllers.functioncalls.android;

import android.content.Intent;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.settings.SettingsActivity;

/**
 * A function call to replace the «Settings» menu.
 *
 */
public class ShowSettings extends AbstractFunctionCall {

	@Override
	public void invoke(Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", (Object) args, "')");
		
		// check the arguments
		if (args.length != 0) {
			// Throws when any argument is given, so the settings screen is never opened.
			throwIllegalArgumentException(Arg.NO);
		}
		
		startActivityForResult(new Intent(getCurrentActivity(), SettingsActivity.class));
	}
	
	@Override
	public void onActivityResult(int resultCode, Intent data) {
		Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");
		
		
		returnValues();
	}

}
