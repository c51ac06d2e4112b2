/*
 * Implements localStorage.setItem by saving one string under a key in the shared preference file.
 */
package com.torberex.gma.client.controllers.functioncalls.localStorage;

import android.content.SharedPreferences;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

/** Javascript localStorage.setItem(key, value). */
public class SetItem extends AbstractLocalStorage {

	@Override
	public void invoke(Object args[]) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");

		if (args.length != 2) throwIllegalArgumentException(AbstractFunctionCall.Arg.TWO);

		// Both arguments are cast to String, so a non-string argument throws ClassCastException
		// before anything is written.
		String key = (String) args[0];
		String value = (String) args[1];

		final SharedPreferences sharedPref = getSharedPreferences();
		final SharedPreferences.Editor editor = sharedPref.edit();
		// putString replaces any earlier value for the key, and a null value removes it; apply()
		// makes the change visible at once and persists it asynchronously.
		editor.putString(key, value);
		editor.apply();

		returnValues();
	}

}
