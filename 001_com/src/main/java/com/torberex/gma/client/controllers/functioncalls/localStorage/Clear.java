/*
 * Implements localStorage.clear() by wiping every entry in the shared preference file and
 * returning no values.
 */
package com.torberex.gma.client.controllers.functioncalls.localStorage;

import android.content.SharedPreferences;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

/** Javascript localStorage.clear(). */
public class Clear extends AbstractLocalStorage {

	@Override
	public void invoke(Object args[]) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");

		if (args.length != 0) throwIllegalArgumentException(AbstractFunctionCall.Arg.NO);

		final SharedPreferences sharedPref = getSharedPreferences();
		final SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		// apply() empties the in-memory copy at once and writes to disk asynchronously, so a
		// following getItem already sees the empty store.
		editor.apply();

		returnValues();
	}

}
