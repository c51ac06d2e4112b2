/*
 * Implements localStorage.removeItem by deleting one key from the shared preference file and
 * returning no values.
 */
package com.torberex.gma.client.controllers.functioncalls.localStorage;

import android.content.SharedPreferences;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

/** Javascript localStorage.removeItem(key). */
public class RemoveItem extends AbstractLocalStorage {

	@Override
	public void invoke(Object args[]) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");

		if (args.length != 1) throwIllegalArgumentException(AbstractFunctionCall.Arg.ONE);

		String key = (String) args[0];
		SharedPreferences sharedPref = getSharedPreferences();
		final SharedPreferences.Editor editor = sharedPref.edit();
		// Removing an absent key leaves the store unchanged; apply() updates memory at once and
		// writes to disk in the background.
		editor.remove(key);
		editor.apply();

		returnValues();
	}

}
