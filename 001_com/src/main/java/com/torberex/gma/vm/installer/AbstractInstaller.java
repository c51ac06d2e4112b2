/*
 * Extracts a zip archive from the app's assets into a directory on a background AsyncTask, then
 * records the asset's MD5 in shared preferences so hasSameMD5 can later tell whether the same
 * archive is already installed. Subclasses call installResources from doInBackground; it runs
 * extractArchive, which cancels the task on a stream error, and it stores the digest only if the
 * task was not cancelled. The callback runs from onPostExecute, which AsyncTask skips for a
 * cancelled task, so a failed extraction never triggers it.
 */
package com.torberex.gma.vm.installer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

abstract public class AbstractInstaller extends AsyncTask<String, Integer, Integer>
{
	/**
	 * Preferences file shared by both installers; each one keeps its digest under its own key.
	 */
	private static final String GMA_INSTALLER = "GMA_INSTALLER";

	private Runnable m_callback;

	/**
	 * The application's Context, held weakly; it lives as long as the process, so getContext()
	 * does not return null while the task runs.
	 */
	private WeakReference mWeakReferenceContext;

	/**
	 * Keeps the application context rather than the caller's context, so the task never holds on
	 * to a short-lived component.
	 */
	AbstractInstaller( Context context, Runnable callback )
	{
		Log.v( "public AbstractInstaller(context='", context, "', callback='", callback, "')" );
		mWeakReferenceContext = new WeakReference<>( context.getApplicationContext() );
		m_callback = callback;
	}

	/**
	 * True only when a digest was stored earlier under zipFlag and it equals the digest computed
	 * now; the "" default gives false, and a null asset digest never equals a non-empty string.
	 */
	public static boolean hasSameMD5( Context context, String fileString, String zipFlag )
	{
		SharedPreferences settings = context.getSharedPreferences( GMA_INSTALLER, 0 );

		String assetMD5 = getMD5FromAssetFileName( context, fileString );
		String storedMD5 = settings.getString( zipFlag, "" );
		return !storedMD5.isEmpty() && storedMD5.equals( assetMD5 );
	}

	/**
	 * apply() writes in the background, so the call returns before the value reaches disk.
	 */
	private static void storeResourceMD5( SharedPreferences settings, String md5, String zipFlag )
	{
		Log.v( "public void storeResourceMD5(settings='", settings, "', md5='", md5, "', zipFlag='", zipFlag, "')" );
		SharedPreferences.Editor editor = settings.edit();
		// remove old MD5
		if(settings.contains(zipFlag))
		{
			editor.remove( zipFlag );
		}
		editor.putString( zipFlag, md5 );
		editor.apply();
	}

	/**
	 * Open and digest failures are logged, not thrown; the caller gets null instead of a digest.
	 */
	private static String getMD5FromAssetFileName( Context context, String fileString )
	{
		String md5 = "";
		InputStream assetInputStream = null;

		try
		{
			assetInputStream = context.getAssets().open( fileString );
		}
		catch (IOException e)
		{
			Log.e( e );
		}

		if( assetInputStream != null )
		{
			try
			{
				md5 = FileHelper.getDigest( new BufferedInputStream( assetInputStream ), "MD5" );
			}
			catch (NoSuchAlgorithmException e)
			{
				Log.e( e );
			}
			catch (IOException e)
			{
				Log.e( e );
			}

			// An empty digest counts as a failure and falls through to null.
			if(!md5.isEmpty())
			{
				return md5;
			}
		}

		return null;
	}

	/**
	 * Only regular files are deleted; each directory is emptied by recursion but is itself left in
	 * place.
	 */
	static void recursiveDelete( File... files )
	{
		Log.v( "protected void recursiveDelete(files='", files, "')" );
		for (File file : files)
		{
			if( file.isDirectory() )
			{
				for (File file2 : file.listFiles())
				{
					recursiveDelete( file2 );
				}
			}
			else
			{
				file.delete();
			}
		}
	}

	/**
	 * Returns the first entry ending in ".zip", in listing order, joined to the folder: listing
	 * "app" as ["a.txt", "demo.zip"] gives "app/demo.zip". With no zip present it throws
	 * FileNotFoundException.
	 */
	static String getFirstAssetPathByName( Context context, String filename ) throws IOException
	{
		String[] assets = context.getAssets().list( filename );
		for (String string : assets)
		{
			if( string.endsWith( ".zip" ) )
			{
				return filename + File.separatorChar + string;
			}
		}
		throw new FileNotFoundException( "Unable to access to the asset file in '" + filename + "'" );
	}

	protected Context getContext()
	{
		return (Context) mWeakReferenceContext.get();
	}

	protected Runnable getCallback()
	{
		return m_callback;
	}

	/**
	 * Needs exactly one asset path, otherwise -1; a null path returns 1 without extracting. The
	 * digest key is chosen by the runtime type: ApplicationInstaller uses its own key, and any
	 * other subclass uses the fgl key.
	 */
	Integer installResources( File installDirectory, String... fileStrings )
	{
		Log.v( "protected Integer installResources(installDirectory='", installDirectory, "', fileStrings='", fileStrings, "')" );
		if( fileStrings.length != 1 )
		{
			return -1;
		}

		String fileString = fileStrings[0];
		if( fileString != null )
		{
			// installation; a failed extraction cancels the task and records no MD5
			extractArchive( installDirectory, fileString );
			// Set by extractArchive when unpacking hits an I/O error; returning here keeps a
			// broken install from being marked current.
			if( isCancelled() )
			{
				return -1;
			}

			// store MD5 to avoid new installation
			SharedPreferences settings = getContext().getSharedPreferences( GMA_INSTALLER, 0 );
			String md5 = getMD5FromAssetFileName( getContext(), fileString );
			storeResourceMD5( settings, md5, this instanceof ApplicationInstaller ? ApplicationInstaller.APPLICATION_ZIP_MD5 : FglRunInstaller.FGL_ZIP_MD5 );
		}
		return 1;
	}

	/**
	 * Each entry is written to installFile plus the entry name. A file that cannot be created is
	 * logged and skipped, while any other I/O error stops the loop and cancels the task. The
	 * finally block logs "extracted" in both cases.
	 */
	private void extractArchive( File installFile, String fileString )
	{
		Log.v( "protected void extractArchive(installFile='", installFile, "', fileString='", fileString, "')" );
		byte[] buffer = new byte[ 1024 * 4 ];
		int bytesRead = -1;
		InputStream stream = null;
		try
		{
			stream = getContext().getAssets().open( fileString );
		}
		catch (IOException e)
		{
			Log.e( e );
		}

		if( stream != null )
		{
			try
			{
				ZipInputStream zipStream = new ZipInputStream( stream );
				ZipEntry entry = null;
				while ( ( entry = zipStream.getNextEntry() ) != null )
				{
					File file = new File( installFile.getAbsolutePath() + File.separatorChar + entry.getName() );

					if( entry.isDirectory() )
					{
						file.mkdirs();
						continue;
					}

					try
					{

						// Parent directories are created here as well, since a file entry can come
						// before its directory entry or have none.
						if( !file.getParentFile().exists() )
						{
							file.getParentFile().mkdirs();
						}
						FileOutputStream outputStream = new FileOutputStream( file );
						// read() returns -1 at the end of the current entry, not the whole
						// archive.
						while ( ( bytesRead = zipStream.read( buffer ) ) != -1 )
						{
							outputStream.write( buffer, 0, bytesRead );
						}
						outputStream.close();
					}
					catch (FileNotFoundException e)
					{
						Log.e( "Writing output file", e );
					}
				}
				zipStream.close();
			}
			catch (IOException e)
			{
				Log.e( "Unpacking files", e );
				// Makes isCancelled() true, so installResources returns -1 and the callback is
				// skipped.
				this.cancel( true );
			}
			finally
			{
				Log.i( installFile.getPath() + " extracted" );
			}
		}
	}

	@Override
	protected void onPostExecute( Integer result )
	{
		super.onPostExecute( result );
		Log.v( "protected void onPostExecute(result='", result, "')" );
		m_callback.run();
	}

}
