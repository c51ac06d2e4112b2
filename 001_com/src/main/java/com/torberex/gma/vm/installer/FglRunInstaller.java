/*
 * Installs the fgl runtime archive for the device's CPU family, taken from the first zip under
 * fgl/<arch>. doInBackground runs in order: delete the previous install's files, recreate the
 * directory, extract and record the digest under FGL_ZIP_MD5, then turn small placeholder files in
 * dbdrivers into symbolic links with "ln -s".
 */
package com.torberex.gma.vm.installer;

import android.content.Context;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class FglRunInstaller extends AbstractInstaller
{
	private static final String FGL_ASSET_FOLDER_NAME = "fgl";
	public static final String FGL_ZIP_MD5 = "FGL_ZIP_MD5";

	public FglRunInstaller( Context context, Runnable callback )
	{
		super( context, callback );
		Log.v( "public FglRunInstaller(context='", context, "', callback='", callback, "')" );
	}

	@Override
	protected Integer doInBackground( String... fileNames )
	{
		Log.v( "protected Integer doInBackground(fileNames='", fileNames, "')" );
		File installDirectory = new File( Path.getPrivateFglDirPath( getContext() ) );
		// Clears files left by an older archive before extracting; recursiveDelete removes files
		// only, so the old directories remain.
		uninstall( getContext() );

		FileHelper.createFolder( installDirectory );
		int result  = installResources( installDirectory, fileNames );
		// Runs even when installResources returned -1, on whatever was extracted.
		linkDbDrivers( installDirectory );
		return result;
	}

	// Small files in dbdrivers hold a link target path; replace each by a symbolic link
	private void linkDbDrivers( File installDirectory )
	{
		Log.v( "private void linkDbDrivers(directory='", installDirectory, "')" );
		File dbDriverDirectory = new File( installDirectory, "dbdrivers" );

		File[] files = dbDriverDirectory.listFiles();
		if( files != null )
		{
			for (File file : files)
			{
				// Files under 1024 bytes are treated as placeholders whose first line is the link
				// target; larger files are kept as they are.
				if( file.length() < 1024 )
				{
					// file is really smaller than 1KB
					try
					{
						BufferedReader reader = new BufferedReader( new FileReader( file ) );
						String target = reader.readLine();
						reader.close();
						// The placeholder must be gone first because "ln -s" fails when the
						// destination already exists.
						if( !file.delete())
						{
							Log.e( "Unable to remove the link file" );
						}
						String[] command = {"ln","-s",target,file.getAbsolutePath()};
						Process cmd = Runtime.getRuntime().exec(command);
						// Only waits for the process to finish; its exit status is not checked.
						cmd.waitFor();
					}
					catch (FileNotFoundException e)
					{
						Log.e( "Unable to open the link file", e );
					}
					catch (IOException e)
					{
						Log.e( "Unable to read the link file", e );
					}
					catch (InterruptedException e)
					{
						Log.w( "Interrupted wait call", e );
					}
				}
			}
		}
	}

	/**
	 * Tests for the fglrun path, not just the directory.
	 */
	public static boolean isInstalled( Context context )
	{
		return new File( Path.getPrivateFglrunPath( context ) ).exists();
	}

	private static void uninstall( Context context )
	{
		Log.v( "public void uninstall(context='", context, "')" );
		recursiveDelete( new File( Path.getPrivateFglDirPath( context ) ) );
	}

	public static String getFglAssetPath( Context context ) throws IOException
	{
		return getFirstAssetPathByName( context, FGL_ASSET_FOLDER_NAME + File.separatorChar + getArchitecture() );
	}

	/**
	 * Maps os.arch to an asset subfolder: "armv7l" or "aarch64" becomes "arm", "i686" or "x86_64"
	 * becomes "x86", and "mips" stays "mips". Any other value gives "", so the lookup falls on
	 * "fgl/" itself.
	 */
	private static String getArchitecture()
	{
		String architecture = "";
		String cpuInfo = System.getProperty( "os.arch" ).toLowerCase(Locale.US);
		if( cpuInfo.startsWith( "arm" ) || cpuInfo.equals( "aarch64" ) )
		{
			architecture = "arm";
		}
		else if( cpuInfo.equals( "i686" ) || cpuInfo.equals( "x86_64" ) )
		{
			architecture = "x86";
		}
		else if( cpuInfo.equals( "mips" ) )
		{
			architecture = "mips";
		}
		return architecture;
	}
}
