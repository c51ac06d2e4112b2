package com.torberex.gma.client;

import android.content.Intent;

/**
 * Interface meant to handle activity result
 */
public interface IActivityResultListener
{
	/**
	 * This method will be called when an activity launched by the current one will finish
	 * @param resultCode the result code indicating if it was successful or not
	 * @param data the result stuff
	 * @param requestCode the request code designating what activity it was
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception;

	/**
	 * Deprecated variant without resultCode. Every implementer must still provide it because it
	 * remains an interface method.
	 */
	@Deprecated
	void onActivityResult(int requestCode, Intent data) throws Exception;
}
