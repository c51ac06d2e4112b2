package com.torberex.gma.vm;

import android.content.Context;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class FglResourcesHelper
{
	public static File getFGLVMStderrFile(Context context) throws FileNotFoundException
	{
		return getFGLVMLogFileFromName(context, "stderr.log");
	}

	public static File getFGLVMStdoutFile(Context context) throws FileNotFoundException
	{
		return getFGLVMLogFileFromName(context, "stdout.log");
	}

	public static File getFGLVMLogFileFromName(Context context, final String filename) throws FileNotFoundException
	{
		File file;

		// Walk the sorted connection folders from the last one, which holds the logs
		// of the last established connection
		File privateCacheConnectionsPath = new File(Path.getPrivateCacheConnectionsPath(context));
		// list() returns null when the folder is missing or is not a directory.
		String[] list = privateCacheConnectionsPath.list();
		if (list != null) {
			Arrays.sort(list);
			for (int i = list.length - 1; i >= 0; i--) {
				try {
					// Entries with non-numeric names are logged and skipped.
					final long connectionId = Long.parseLong(list[i]);
					file = new File(Path.getPrivateAppVMLogsCachePath(context, connectionId), filename);
					if (!file.exists()) {
						// This exception escapes the loop. If the newest numeric folder lacks the
						// file, older folders are never tried.
						throw new FileNotFoundException("FGL log file path " + file.getAbsolutePath() + " doesn't exist");
					}
					return file;
				} catch (NumberFormatException e) {
					Log.e("[VM] Unable to convert '", list[i], "' to a connection ID");
				}
			}
		}

		// Reached when there are no folders or none of them has a numeric name.
		throw new FileNotFoundException("FGL log file " + filename + " not found");
	}
}
