/*
 * Returns the name of every stored key as a JSON array, so the caller can test whether a key is
 * present.
 */
package com.torberex.gma.client.controllers.functioncalls.localStorage;

import android.content.SharedPreferences;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import org.json.JSONArray;

/** Javascript (key in localStorage). */
public class Keys extends AbstractLocalStorage {

	@Override
	public void invoke(Object args[]) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");

		if (args.length != 0) throwIllegalArgumentException(AbstractFunctionCall.Arg.NO);

		SharedPreferences sharedPref = getSharedPreferences();
		// getAll gives a map of all entries and only its key set is kept, so an empty store
		// returns [].
		returnValues(new JSONArray(sharedPref.getAll().keySet()));
	}

}
