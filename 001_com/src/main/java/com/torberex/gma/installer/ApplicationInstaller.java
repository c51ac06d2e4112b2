/*
 * Installs the first .zip found in the "app" asset folder into the private apps path, keeping
 * earlier files because installResources runs without deleting, and records its digest under
 * APPLICATION_ZIP_MD5.
 */
package com.torberex.gma.installer;

import android.content.Context;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;

public class ApplicationInstaller extends AbstractInstaller {
	private static final String APPLICATION_ZIP_MD5_FLAG = "APPLICATION_ZIP_MD5";
	private static final String APP_ASSET_FOLDER_NAME = "app";

	public ApplicationInstaller(final Context context) {
		super(context, APP_ASSET_FOLDER_NAME, Path.getPrivateAppsPath( context ), APPLICATION_ZIP_MD5_FLAG );
		Log.v( "public ApplicationInstaller(context='", context, "')" );
	}

	@Override
	protected Boolean doInBackground(final Callback... callbacks) {
		Log.v( "protected Integer doInBackground(callbacks='", callbacks, "')" );
		setCallbacks( callbacks );
		return installResources( false );
	}

	@Override
	public String getName() {
		return "APPLICATIONS";
	}
}
