/*
 * Extracts a ZIP archive shipped in the app assets, or found at a file path, into a private
 * install folder on an AsyncTask. It remembers the archive's MD5 in private SharedPreferences so
 * callers can tell whether the packaged archive changed since the last install. Subclasses pick
 * the asset, folder and preference key in the constructor, then call setCallbacks and
 * installResources from doInBackground. installResources optionally wipes the folder, runs
 * extractZipArchive, and stores the digest only after a successful extraction, while progress and
 * the final result go to each registered Callback.
 */
package com.torberex.gma.installer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

@SuppressWarnings( "WeakerAccess" )
public abstract class AbstractInstaller extends AsyncTask<AbstractInstaller.Callback, Integer, Boolean> {
	private static final String GMA_INSTALLER = "GMA_INSTALLER";

	/**
	 * onProgress receives an integer percentage from extraction; onFinish receives the Boolean
	 * returned by doInBackground.
	 */
	public interface Callback {
		void onFinish(AbstractInstaller installer, boolean b);
		void onProgress(AbstractInstaller installer, int percent);
	}

	/**
	 * Key under which the archive digest is stored in the GMA_INSTALLER preferences; each subclass
	 * passes its own key so their digests don't overwrite each other.
	 */
	private final String mMd5Flag;
	private final File mInstallFolderFile;
	/**
	 * Held weakly so the task does not keep the context alive; getContext returns null once it has
	 * been collected.
	 */
	private WeakReference mWeakReferenceContext;
	/**
	 * Asset path of the archive, or null when none was found, which makes doesExistInAssets false
	 * and installResources return false.
	 */
	private String mAsset;
	private Callback[] mCallbacks;

	AbstractInstaller(final Context context, final String assetName, final String installFolder, final String md5Flag) {
		Log.v( "public AbstractInstaller(context='", context, "')" );

		mWeakReferenceContext = new WeakReference<>( context );
		mInstallFolderFile = new File( installFolder );
		mMd5Flag = md5Flag;

		if( !mInstallFolderFile.exists() ) {
			FileHelper.createFolder( mInstallFolderFile );
		}

		// A name ending in .zip is taken as the archive itself; any other name is treated as an
		// asset folder whose first listed .zip entry is used, e.g. "app" holding demo.zip gives
		// "app/demo.zip".
		try {
			if( assetName.endsWith( ".zip" ) ) {
				mAsset = assetName;
			} else
				mAsset = getFirstAssetPathByName( assetName );
		} catch( IOException e ) {
			Log.w( "[INSTALLER] Asset ", assetName, " not found" );
		}
	}

	protected void setCallbacks(final Callback... callbacks) {
		Log.v( "protected void setCallbacks(callbacks='", callbacks, "')" );
		mCallbacks = callbacks;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.v( "protected void onPreExecute()" );
	}

	/**
	 * Allow to check whether the asset ZIP exists or not
	 * @return true or false
	 */
	public boolean doesExistInAssets() {
		Log.v( "public boolean doesExistInAssets()" );
		return mAsset != null;
	}

	File getInstallFolderFile() {
		return mInstallFolderFile;
	}

	/**
	 * Allow to check if the md5 of the asset zip is the same as the md5 stored at the last install
	 * @return boolean about :
	 *         <ul>
	 *         <li><b>true</b> : md5's are similares</li>
	 *         <li><b>false</b> : md5's are different</li>
	 *         </ul>
	 */
	public boolean hasSameMD5() {
		boolean hasSameMD5 = false;

		if( doesExistInAssets() ) {
			final SharedPreferences settings = getContext().getSharedPreferences( GMA_INSTALLER, Context.MODE_PRIVATE );
			final String fileMD5 = getMD5( this.getContext(), mAsset );
			final String fileMD5FromSharedPreferences = settings.getString( mMd5Flag, "" );
			// An empty stored value means no install has recorded a digest yet, so it never counts
			// as a match; an empty digest from a failed read of the asset also matches no stored
			// value.
			hasSameMD5 = !fileMD5FromSharedPreferences.isEmpty() && fileMD5FromSharedPreferences.equals( fileMD5 );
		}
		return hasSameMD5;
	}

	private void uninstall() {
		Log.v( "public void uninstall()" );

		FileHelper.delete( mInstallFolderFile );
	}

	public boolean isInstalled() {
		// Installed means the folder exists and holds at least one entry; listFiles returns null
		// when the path is not a readable directory.
		return mInstallFolderFile.exists() && mInstallFolderFile.listFiles() != null && mInstallFolderFile.listFiles().length > 0;
	}

	private void storeResourceMD5(final SharedPreferences settings, final String md5, final String zipFlag) {
		Log.v( "public void storeResourceMD5(settings='", settings, "', md5='", md5, "', zipFlag='", zipFlag, "')" );
		final SharedPreferences.Editor editor = settings.edit();

		if( settings.contains( zipFlag ) ) {
			editor.remove( zipFlag );
		}
		editor.putString( zipFlag, md5 );
		editor.apply();
	}

	private String getMD5(final Context context, final String relativePath) {
		InputStream input = null;
		// Tries the asset path first and falls back to treating it as a file system path, the same
		// order extractZipArchive uses; if neither opens, the digest is an empty string rather
		// than null.
		try {
			input = context.getAssets().open( relativePath );
		} catch (IOException e) {
			try {
				input = new FileInputStream( relativePath );
			} catch (FileNotFoundException e1) {
				Log.e( e1 );
			}
		}

		String r = null;
		if ( input != null ){
			try {
				r = FileHelper.getDigest( new BufferedInputStream( input ), "MD5" );
			} catch (NoSuchAlgorithmException e) {
				Log.e( e );
			} catch (IOException e) {
				Log.e( e );
			}
			if( r == null || r.isEmpty() ){
				r = "";
			}
		}
		else
			r = "";

		return r;
	}

	private String getFirstAssetPathByName(final String name) throws IOException {
		final String[] appFolderFiles = getContext().getAssets().list( name );
		if( appFolderFiles != null ) {
			for( final String appFolderFile : appFolderFiles ) {
				if( appFolderFile.endsWith( ".zip" ) ) {
					return name + File.separatorChar + appFolderFile;
				}
			}
		}
		throw new FileNotFoundException( "Unable to access to the asset file in '" + name + "'" );
	}

	protected Context getContext() {
		return (Context) mWeakReferenceContext.get();
	}

	public abstract String getName();

	boolean installResources(final boolean deletePreviouslyInstalled) {
		Log.v( "protected Integer installResources(shouldUninstallFirst='", deletePreviouslyInstalled, "')" );

		// With deletion, files from an earlier archive that are missing in the new one are
		// removed; without it they stay beside the newly extracted files.
		if( deletePreviouslyInstalled ) {
			uninstall();
		}

		if( doesExistInAssets() && extractZipArchive( mAsset, mInstallFolderFile ) ) {
			final SharedPreferences settings = getContext().getSharedPreferences( GMA_INSTALLER, Context.MODE_PRIVATE );
			// The digest is recorded only after extraction succeeded, so a failed install keeps
			// the previously stored value.
			storeResourceMD5( settings, getMD5( getContext(), mAsset ), mMd5Flag );
			return true;
		}
		return false;
	}

	protected boolean extractZipArchive(final String zipFilePath, final File finalDirectory) {
		Log.v( "protected void extractZipArchive(assetPath=" + zipFilePath + ", installFile='", finalDirectory, "')" );

		if( !finalDirectory.exists() ) {
			FileHelper.createFolder( finalDirectory );
		}

		final byte[] buffer = new byte[1024];
		int nZipFiles = 0;

		ZipFile inputZipFile = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		// The archive is read from the assets first, then from the file system
		try {
			inputStream = getContext().getAssets().open( zipFilePath );
		} catch (IOException e) {
			try {
				inputStream = new FileInputStream( zipFilePath );
			} catch (FileNotFoundException e1) {
				Log.e( "[INSTALLER] ", e1 );
				return false;
			}
		}

		ZipInputStream zipInputStream = null;
		try {
			final File assetFileName = new File( zipFilePath );

			// The archive is first copied to a file in the private cache tmp folder, named after
			// the archive's last path segment and replacing any earlier copy, so that ZipFile can
			// open it as a real file to count entries.
			final File temporaryZipFile = new File( Path.getPrivateCacheTmpPath( getContext() ), assetFileName.getName() );
			if( temporaryZipFile.exists() ) {
				FileHelper.delete( temporaryZipFile );
			}

			if( temporaryZipFile.createNewFile() ) {
				Log.d( "[INSTALLER] Created temporary asset file ", temporaryZipFile.getAbsolutePath() );
			}

			FileHelper.copy( inputStream, new FileOutputStream( temporaryZipFile ) );

			// ZipFile is opened only to read the entry count used for progress; a ZipException is
			// logged and extraction still proceeds through the stream.
			try {
				inputZipFile = new ZipFile(temporaryZipFile);
				nZipFiles = inputZipFile.size();
			} catch (ZipException ze) {
				Log.e( "[INSTALLER] ", ze );
			}

			zipInputStream = new ZipInputStream( new FileInputStream( temporaryZipFile ) );
			ZipEntry zipEntry;
			int count;
			int i = 0;
			final String finalDirectoryPath = finalDirectory.getCanonicalPath();
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String targetFileName = finalDirectory.getCanonicalPath() + File.separatorChar + zipEntry.getName();
				File targetFile = new File(targetFileName);
				final String targetFilePath = targetFile.getCanonicalPath();
				// Each entry path is canonicalised and must be the destination itself or lie under
				// it; an entry such as "../x" throws, which ends the loop, returns false and
				// leaves files already extracted in place.
				if (!targetFilePath.equals(finalDirectoryPath) && !targetFilePath.startsWith(finalDirectoryPath + File.separator)) {
					throw new IOException("Zip Path Traversal Issue: " + targetFile.getCanonicalPath());
				}

				if (zipEntry.isDirectory()) {
					targetFile.mkdirs();
				} else {
					// An existing file is deleted before writing; a FileNotFoundException on one
					// output file is logged and that entry is skipped while the loop goes on.
					if (targetFile.exists() && targetFile.delete()) {
						Log.d( "[INSTALLER] Deleted existing file ", targetFile.getAbsolutePath() );
					}
					try {
						File parent = targetFile.getParentFile();
						if (!parent.exists() && parent.mkdirs() ) {
							Log.d( "[INSTALLER] Created folder ", parent.getAbsolutePath() );
						}
						outputStream = new FileOutputStream(targetFileName);
						while ((count = zipInputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, count);
						}
						Log.d( "[INSTALLER] Unzipped file ", targetFileName );
						outputStream.close();
					} catch (FileNotFoundException e) {
						Log.e( "[INSTALLER] Writing output file ", e );
					}
				}
				// The percentage is taken before the increment, so with 4 entries the values are
				// 0, 25, 50 and 75.
				onProgressUpdate( (i++ * 100) / nZipFiles );
			}
			return true;
		} catch (IOException e) {
			Log.e( "[INSTALLER] ", e );
			return false;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					Log.w( "[INSTALLER] ", e1 );
				}
			}
			if (inputZipFile != null) {
				try {
					inputZipFile.close();
				} catch (IOException e1) {
					Log.w( "[INSTALLER] ", e1 );
				}
			}
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (IOException e1) {
					Log.w( "[INSTALLER] ", e1 );
				}
			}
			Log.d( "[INSTALLER] ", finalDirectory.getPath() + " extracted" );
		}
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate( values );
		Log.v( "protected void onProgressUpdate(progress='", values, "')" );

		// extractZipArchive calls this directly, not through publishProgress, so each callback
		// runs on the thread doing the extraction; mCallbacks must already be set by setCallbacks.
		for( final Callback callback : mCallbacks ) {
			callback.onProgress( this, values[0] );
		}
	}

	@Override
	protected void onPostExecute(final Boolean aBoolean)  {
		super.onPostExecute( aBoolean );
		Log.v( "protected void onPostExecute(state='", aBoolean, "')" );

		// Runs on the main thread after doInBackground and passes its result to each callback.
		for( final Callback callback : mCallbacks) {
			callback.onFinish( this, aBoolean );
		}
	}
}
