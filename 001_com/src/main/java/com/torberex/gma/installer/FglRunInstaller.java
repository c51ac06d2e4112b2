/*
 * Installs the runtime in three steps. It wipes the private FGL folder and extracts fgldir.zip
 * with its digest recorded, then extracts a library archive chosen by CPU ABI into the same
 * folder. Finally it turns small placeholder files under dbdrivers into symbolic links.
 */
package com.torberex.gma.installer;

import android.content.Context;
import android.os.Build;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FglRunInstaller extends AbstractInstaller {
	private static final String FGL_ZIP_MD5_FLAG = "FGL_ZIP_MD5";
	private static final String FGL_ASSET_NAME = "fglgws" + File.separatorChar + "fgldir.zip";
	/**
	 * Chosen by the device's primary ABI, e.g. fglgws/libs/arm64-v8a/fgldir-libs.zip with '/' as
	 * separator; no digest is stored for this archive.
	 */
	private static final String FGL_LIBS_ASSET_NAME = "fglgws" + File.separatorChar + "libs" + File.separatorChar + Build.CPU_ABI + File.separatorChar + "fgldir-libs.zip";

	public FglRunInstaller(final Context context) {
        super(context, FGL_ASSET_NAME, Path.getPrivateFglDirPath( context ), FGL_ZIP_MD5_FLAG );
        Log.v( "public FglRunInstaller(context='", context, "')" );
    }

	@Override
    protected Boolean doInBackground(final Callback... callbacks) {
		Log.v( "protected Integer doInBackground(callbacks='", callbacks, "')" );
		setCallbacks( callbacks );
		// The non-short-circuit & makes the library archive extract even when the main install
		// failed; the result is true only when both succeed, and linking runs either way.
		final boolean ret = installResources(true) & extractZipArchive( FGL_LIBS_ASSET_NAME, getInstallFolderFile() );
		linkDbDrivers( getInstallFolderFile() );

		return ret;
	}

	private void linkDbDrivers(final File fglDir) {
		Log.v( "private void linkDbDrivers(directory='", fglDir, "')" );
		File[] dbLibs = new File( fglDir, "dbdrivers" ).listFiles();
		// A missing dbdrivers folder, or one that cannot be listed, leaves nothing to link.
		if ( dbLibs == null )
            return;

		for ( File lib : dbLibs ){
			// Files under 1024 bytes are treated as link placeholders whose first line is the
			// target path. Each one naming a target is deleted and recreated with "ln -s". The exit status is not
			// checked.
			if ( lib.length() < 1024 ){
				try {
					BufferedReader br = new BufferedReader(new FileReader(lib));
					String line = br.readLine();
					br.close();
					// An empty placeholder is left in place untouched.
					if ( line == null )
						continue;

					if ( !lib.delete() ){
						Log.e( "[INSTALLER] Unable to remove the link file" );
					}

					try {
						String[] args = {"ln", "-s", line, lib.getAbsolutePath()};
						Process proc = Runtime.getRuntime().exec( args );//Executes ln -s on the commandline
						proc.waitFor();
					} catch( InterruptedException e ) {
						Log.w( "Interrupted wait call", e );
					}

				} catch ( FileNotFoundException e ){
					Log.e( "[INSTALLER] Unable to open the link file", e );
				} catch ( IOException e ){
					Log.e( "[INSTALLER] Unable to read the link file", e );
				}
			}
		}
	}

	@Override
	public String getName() {
		return "FGLGWS";
	}
}
