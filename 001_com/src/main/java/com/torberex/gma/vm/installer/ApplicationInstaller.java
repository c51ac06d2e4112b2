/*
 * Installs the first zip found in the "app" asset folder into the private apps directory;
 * AbstractInstaller stores its digest under APPLICATION_ZIP_MD5.
 */
package com.torberex.gma.vm.installer;

import android.content.Context;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;

import java.io.File;
import java.io.IOException;

public class ApplicationInstaller extends AbstractInstaller
{
	private static final String APP_ASSET_FOLDER_NAME = "app";
	public static final String APPLICATION_ZIP_MD5 = "APPLICATION_ZIP_MD5";

	public ApplicationInstaller( Context context, Runnable callback )
	{
		super(context, callback);
		Log.v( "public ApplicationInstaller(context='", context, "', callback='", callback, "')" );
	}

	@Override
	protected Integer doInBackground( String... fileNames )
	{
		Log.v( "protected Integer doInBackground(fileNames='", fileNames, "')" );
		// The target directory is created before extraction so entries have somewhere to go.
		File privateAppsDirectory = new File( Path.getPrivateAppsPath( getContext() ) );
		FileHelper.createFolder( privateAppsDirectory );
		return installResources( privateAppsDirectory, fileNames );
	}

	/**
	 * Checks only that the directory exists; whether its content matches the current asset is
	 * decided by hasSameMD5.
	 */
	public static boolean isInstalled( Context context )
	{
		File dir = new File( Path.getPrivateAppsPath( context ) );
		return dir.exists();
	}

	/**
	 * Returns null, after logging a warning, when the folder holds no zip or cannot be listed.
	 */
	public static String getAppAssetPath( Context context )
	{
		try
		{
			return getFirstAssetPathByName( context, APP_ASSET_FOLDER_NAME );
		}
		catch (IOException e)
		{
			Log.w( "Application archive not found: ", e.getMessage() );
		}
		return null;
	}
}
