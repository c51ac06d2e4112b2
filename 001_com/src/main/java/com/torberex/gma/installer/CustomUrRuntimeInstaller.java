/*
 * Sets up AbstractInstaller to install assets from ur/runtimes into the context's private custom
 * runtime path, under an MD5 flag key.
 */
package com.torberex.gma.installer;

import android.content.Context;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;

import java.io.File;

public class CustomUrRuntimeInstaller extends AbstractInstaller {
	private static final String CUSTOM_UR_RUNTIME_ZIP_MD5_FLAG = "CUSTOM_UR_RUNTIME_ZIP_MD5";
	/**
	 * Built with File.separatorChar, so on Android this becomes ur/runtimes.
	 */
	private static final String CUSTOM_UR_RUNTIME_ASSET_FOLDER_NAME = "ur" + File.separatorChar + "runtimes"; 

	public CustomUrRuntimeInstaller(Context context) {
		super(context, CUSTOM_UR_RUNTIME_ASSET_FOLDER_NAME, Path.getPrivateCustomURRuntimePath(context), CUSTOM_UR_RUNTIME_ZIP_MD5_FLAG);

		Log.v("public FglRunInstaller(context='", context, "')");
	}

	@Override
	protected Boolean doInBackground(Callback... callbacks) {
		Log.v("protected Integer doInBackground(callbacks='", callbacks, "')");

		// Callbacks are set before the install call below.
		setCallbacks(callbacks);

		// The Boolean from installResources is returned unchanged as the background result.
		return this.installResources(true);
	}

	@Override
	public String getName() {
		return "CUSTOM UR RUNTIME";
	}
}
