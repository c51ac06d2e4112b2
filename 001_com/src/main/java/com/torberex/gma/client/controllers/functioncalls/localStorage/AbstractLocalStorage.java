/*
 * Gives the localStorage function calls one shared, app-private SharedPreferences file, so every
 * key they write or read lives in the same store.
 */
package com.torberex.gma.client.controllers.functioncalls.localStorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;

abstract class AbstractLocalStorage extends AbstractFunctionCall {

	private static final String PREFERENCE_NAME = "LOCAL_STORAGE";

	SharedPreferences getSharedPreferences() {
		return getCurrentActivity().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

}
