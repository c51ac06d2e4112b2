/*
 * Builds absolute paths for the app's folders from an Android Context, and creates or deletes some
 * of those folders. Private paths start from the application data directory or the internal cache
 * directory, and public ones from the external cache or external files directory. Per-connection
 * folders add the connection id as a directory name; for example, id 42 gives connections/42/tmp
 * under the internal cache. The getters only join strings with File.separatorChar and do not touch
 * the disk. The create and delete methods pass those paths to FileHelper and log each boolean
 * result without acting on a failure.
 */
package com.torberex.gma.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;

import java.io.File;
import java.io.IOException;

public class Path {
	//////////////////////////////////////////////////////////////////////
	// APK private folders (internal storage)
	//////////////////////////////////////////////////////////////////////

	public static String getPrivateRootPath(Context context) {
		// dataDir is the app's internal data directory; every private path in this class that is
		// not under the cache starts here.
		return context.getApplicationInfo().dataDir;
	}

	// [private root]/InternalGeneroApps
	public static String getPrivateAppsPath(Context context) {
		return getPrivateRootPath(context) + File.separatorChar + "InternalGeneroApps";
	}

	// [private root]/fgldir
	public static String getPrivateFglDirPath(Context context) {
		return getPrivateRootPath(context) + File.separatorChar + "fgldir";
	}

	// [private root]/fgldir/web_utilities/gbc/gbc
	public static String getPrivateFglURPath(Context context) {
		// Nests under fgldir, giving [private root]/fgldir/web_utilities/gbc/gbc.
		return getPrivateFglDirPath(context) + File.separatorChar + "web_utilities" + File.separatorChar + "gbc" + File.separatorChar + "gbc";
	}


	//////////////////////////////////////////////////////////////////////
	// Private cache folders
	//////////////////////////////////////////////////////////////////////

	public static String getPrivateCachePath(Context context) {
		// Cache data may be deleted if cache folder size is near or over capacity
		return context.getCacheDir().getAbsolutePath();
	}

	// [private cache]/dumps
	public static String getPrivateRootDumpsPath(Context context) {
		return getPrivateCachePath(context) + File.separatorChar + "dumps";
	}

	public static String getPrivateLogcatLogsPath(Context context) {
		// A sibling of dumps under the private cache, created together with it by
		// createStaticCacheFolders.
		return getPrivateCachePath(context) + File.separatorChar + "logcat_logs";
	}

	//////////////////////////////////////////////////////////////////////
	// Apk internal storage
	//////////////////////////////////////////////////////////////////////

	// [private root]/ur
	public static String getPrivateURPath(Context context) {
		return getPrivateRootPath(context) + File.separatorChar + "ur";
	}

	// [private root]/ur/runtimes
	public static String getPrivateCustomURRuntimePath(Context context) {
		return getPrivateURPath(context) + File.separatorChar + "runtimes";
	}

	// [private root]/ur/gbc
	public static String getPrivateGbcPath(Context context) {
		return getPrivateURPath(context) + File.separatorChar + "gbc";
	}

	//////////////////////////////////////////////////////////////////////
	// ANDROID Internal Private CACHE folders (internal storage) [NOT EXTERNAL !]
	//////////////////////////////////////////////////////////////////////

	// [private cache]/connections
	public static String getPrivateCacheConnectionsPath(Context context) {
		return getPrivateCachePath(context) + File.separatorChar + "connections";
	}

	// [private cache]/tmp
	public static String getPrivateCacheTmpPath(Context context) {
		return getPrivateCachePath(context) + File.separatorChar + "tmp";
	}

	// [private cache]/http
	public static String getPrivateHttpCachePath(Context context) {
		return getPrivateCachePath(context) + File.separatorChar + "http";
	}

	public static String getPrivateFglResourcesCachePath(Context context) {
		return getPrivateCachePath(context) + File.separatorChar + "fgl_resources";
	}

	public static String getPrivateAppCacheRootPath(Context context, long dvmConnectionId) {
		// The id is appended in decimal as a folder name, so id 42 gives [private
		// cache]/connections/42; the per-connection getters below all build on this root.
		return getPrivateCacheConnectionsPath(context) + File.separatorChar + dvmConnectionId;
	}

	public static String getPrivateAppHttpTempCachePath(Context context, long dvmConnectionId) {
		return getPrivateAppCacheRootPath(context, dvmConnectionId) + File.separatorChar + "http_tmp";
	}

	public static String getPrivateAppVMLogsCachePath(Context context, long dvmConnectionId) {
		return getPrivateAppCacheRootPath(context, dvmConnectionId) + File.separatorChar + "vm_logs";
	}

	public static String getPrivateAppTempCachePath(Context context, long dvmConnectionId) {
		return getPrivateAppCacheRootPath(context, dvmConnectionId) + File.separatorChar + "tmp";
	}

	//////////////////////////////////////////////////////////////////////
	// Public external storage
	//////////////////////////////////////////////////////////////////////

	public static boolean doesExternalCacheDirExists(Context context) {
		Log.v("public boolean doesExternalCacheDirExists(context='", context, "')");

		// getExternalCacheDir can be null when external storage is unavailable, so it is checked
		// before exists(). The public cache getters dereference it without this check, so callers
		// need this method to return true before using them.
		return (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists());
	}

	// [external cache]/connections/[connection id]
	public static String getPublicCacheRootPath(Context context, long dvmConnectionId) {
		// Precondition: the external cache directory must be available, because its result is
		// dereferenced directly.
		return context.getExternalCacheDir().getAbsolutePath() + File.separatorChar + "connections" + File.separatorChar + dvmConnectionId;
	}

	// [external cache]/connections/[connection id]/vcard
	public static String getPublicVCardCachePath(Context context, long dvmConnectionId) {
		return getPublicCacheRootPath(context, dvmConnectionId) + File.separatorChar + "vcard";
	}

	// [external cache]
	public static String getPublicCacheRootPath(Context context) {
		// This is the same external root without the connections/[id] suffix; the about, appdata
		// and GeneroApps folders sit directly under it.
		return context.getExternalCacheDir().getAbsolutePath();
	}

	public static String getPublicAboutCachePath(Context context) {
		return getPublicCacheRootPath(context) + File.separatorChar + "about";
	}

	public static String getPublicAppdataCachePath(Context context) {
		return getPublicCacheRootPath(context) + File.separatorChar + "appdata";
	}

	// [external files]
	public static String getPublicRootPath(Context context) {
		// With a null type, getExternalFilesDir returns the app's top external files folder; the
		// overload below passes a folder name to get a named subfolder of it instead.
		return context.getExternalFilesDir(null).getAbsolutePath();
	}

	public static String getPublicRootPath(Context context, String folderName) {
		// Like the getter above, this dereferences the result directly, so external storage must
		// be available.
		return context.getExternalFilesDir(folderName).getAbsolutePath();
	}

	// [external cache]/GeneroApps
	public static String getPublicAppsPath(Context context) {
		return getPublicCacheRootPath(context) + File.separatorChar + "GeneroApps";
	}

	//////////////////////////////////////////////////////////////////////
	// Creating and deleting folders
	//////////////////////////////////////////////////////////////////////

	public static void createStaticFolders(Context context) {
		Log.v("public void createStaticFolders(context='", context, "')");

		// Acts only when the GeneroApps folder is missing; an existing folder is left as it is,
		// even if it has no placeholder file.
		File folderFile = new File(getPublicAppsPath(context));
		if (!folderFile.exists()) {
			boolean result = FileHelper.createFolder(folderFile);

			Log.d("[CORE] Try to create public Genero applications folder: ", folderFile.getAbsolutePath(), " > ", result);

			if (result) {
				// Empty file whose name tells the user what the folder is for
				String fileName = "Place any Genero executable here";
				File demoFile = new File(folderFile, fileName);

				// The placeholder is created only once, after a successful folder creation, and
				// only if no file of that name is already there.
				if (!demoFile.exists()) {
					try {
						boolean result2 = demoFile.createNewFile();
						if (result2) {
							Log.d("[CORE] Try to create placeholder text file: ", demoFile.getAbsolutePath(), " > ", result2);

							// Asks the media scanner to index the placeholder as text/plain; the
							// completion listener only logs the path.
							MediaScannerConnection.scanFile(context, new String[] { demoFile.getAbsolutePath() }, new String[] { "text/plain" }, new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
									Log.v("public void onScanCompleted(path='", path, "', uri='", uri, "')");

									Log.e("[CORE] Scan completed ", path);
								}
							});
						} else {
							Log.e("[CORE] Couldn't create file ", demoFile.getAbsolutePath());
						}
					} catch (IOException e) {
						Log.e("[CORE] Unable to create the placeholder text", e);
					}
				}

			} else {
				Log.e("[CORE] Unable to create folder ", folderFile);
			}
		}
	}


	public static void createVMLogsCacheFolder(Context context, long dvmConnectionId) {
		Log.v("public void createVMLogsCacheFolder(context='", context, "', dvmConnectionId='", dvmConnectionId, "')");

		// The connection root is attempted first and then its vm_logs child; each result is only
		// logged.
		boolean result1 = FileHelper.createFolder(Path.getPrivateAppCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateAppCacheRootPath(context, dvmConnectionId), " > ", result1);

		boolean result2 = FileHelper.createFolder(Path.getPrivateAppVMLogsCachePath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateAppVMLogsCachePath(context, dvmConnectionId), " > ", result2);
	}

	public static void createStaticCacheFolders(Context context) {
		Log.v("public void createStaticCacheFolders(context='", context, "')");

		// Creates four private cache folders and then the public appdata folder; that last one
		// needs the external cache directory, because its getter dereferences it.
		boolean result1 = FileHelper.createFolder(Path.getPrivateRootDumpsPath(context));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateRootDumpsPath(context), " > ", result1);

		boolean result2 = FileHelper.createFolder(Path.getPrivateLogcatLogsPath(context));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateLogcatLogsPath(context), " > ", result2);

		boolean result3 = FileHelper.createFolder(Path.getPrivateHttpCachePath(context));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateHttpCachePath(context), " > ", result3);

		boolean result4 = FileHelper.createFolder(Path.getPrivateCacheTmpPath(context));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateCacheTmpPath(context), " > ", result4);

		boolean result5 = FileHelper.createFolder(Path.getPublicAppdataCachePath(context));
		Log.d("[CORE] Try to create cache folder: ", Path.getPublicAppdataCachePath(context), " > ", result5);
	}

	public static void createApplicationCacheFolders(Context context, long dvmConnectionId) {
		Log.v("public void createApplicationCacheFolders(context='", context, "', dvmConnectionId='", dvmConnectionId, "')");

		// Creates the private and public folders for one connection id, attempting each parent
		// before its child: the private root before tmp, and the public root before vcard.
		boolean result1 = FileHelper.createFolder(Path.getPrivateAppCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateAppCacheRootPath(context, dvmConnectionId), " > ", result1);

		boolean result2 = FileHelper.createFolder(Path.getPrivateAppTempCachePath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateAppTempCachePath(context, dvmConnectionId), " > ", result2);

		boolean result3 = FileHelper.createFolder(Path.getPublicCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", Path.getPublicCacheRootPath(context, dvmConnectionId), " > ", result3);

		boolean result4 = FileHelper.createFolder(Path.getPublicVCardCachePath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", Path.getPublicVCardCachePath(context, dvmConnectionId), " > ", result4);
	}

	public static void deleteApplicationCacheFolders(Context context, long dvmConnectionId) {
		Log.v("public void deleteApplicationCacheFolders(context='", context, "', dvmConnectionId='", dvmConnectionId, "')");

		// Targets only the two per-connection roots for this id, which are the parents of the
		// folders made by createApplicationCacheFolders and createVMLogsCacheFolder.
		boolean result1 = FileHelper.delete(Path.getPrivateAppCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to delete cache folder: ", Path.getPrivateAppCacheRootPath(context, dvmConnectionId), " > ", result1);

		boolean result2 = FileHelper.delete(Path.getPublicCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to delete cache folder: ", Path.getPublicCacheRootPath(context, dvmConnectionId), " > ", result2);
	}

	public static void createURCacheFolders(Context context, long dvmConnectionId) {
		Log.v("public void createURCacheFolders(context='", context, "', dvmConnectionId='", dvmConnectionId, "')");

		// Creates only the private connection root, with none of its tmp, http_tmp or vm_logs
		// children.
		boolean result1 = FileHelper.createFolder(Path.getPrivateAppCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", Path.getPrivateAppCacheRootPath(context, dvmConnectionId), " > ", result1);
	}

	public static void createAboutCacheFolder(Context context) {
		Log.v("public void createAboutCacheFolder(context='", context, "')");

		// The about folder lives under the external cache, so external storage must be available.
		boolean result = FileHelper.createFolder(Path.getPublicAboutCachePath(context));
		Log.d("[CORE] Try to create cache folder: ", Path.getPublicAboutCachePath(context), " > ", result);
	}

	public static void deleteAboutCacheFolder(Context context) {
		Log.v("public void deleteAboutCacheFolder(context='", context, "')");

		// Removes the folder made by createAboutCacheFolder, using the same path getter.
		boolean result = FileHelper.delete(Path.getPublicAboutCachePath(context));
		Log.d("[CORE] Try to delete cache folder: ", Path.getPublicAboutCachePath(context), " > ", result);
	}
}
