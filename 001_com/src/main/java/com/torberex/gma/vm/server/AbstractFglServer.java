/*
 * Launches a program through the FglRun service and keeps the settings of the single pending
 * launch that a server subclass accepts connections for. startApplication checks the file, stores
 * new ApplicationSettings, fills the program environment and starts the service. While those
 * settings stay non-null, every later start is refused with a toast and -1; only
 * initPendingSettings clears them. Subclasses supply stop and getFGLServer, the address put into
 * FGLSERVER so that the program can connect back.
 */
package com.torberex.gma.vm.server;

import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.FglRun;
import com.torberex.gma.vm.connection.ApplicationSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * this class is the parent class of all servers that can manage DVM
 * connections.
 * 
 * It also provides attributes to set information for a pending connection.
 * 
 * 
 */
public abstract class AbstractFglServer {

	/**
	 * Sentinel first byte on a new connection that tells the accept loop to stop;
	 * EmbeddedFglServer.stop writes it and EmbeddedFglServer.run breaks on it.
	 */
	static final byte END_WAITING = (byte) 66;

	/**
	 * Settings of the launch in progress, or null when none is pending; StreamDvmConnection takes
	 * its connection id from them when present.
	 */
	private ApplicationSettings mSettings = null;
	private ConnectivityService mMessenger;

	AbstractFglServer(final ConnectivityService messenger) {
		Log.v("public AbstractFglServer(service='", messenger, "')");
		mMessenger = messenger;
	}

	public ConnectivityService getConnectivityService() {
		return mMessenger;
	}

	public ApplicationSettings getApplicationSettings() {
		return mSettings;
	}

	public abstract void stop();

	/**
	 * Reopens the server for a new startApplication, for example after
	 * EmbeddedFglServer.processKilled.
	 */
	void initPendingSettings() {
		mSettings = null;
	}

	public long startApplication(final String path,
			final ArrayList<String> parameters,
			final Map<String, String> environmentVariables)
			throws IllegalArgumentException, IOException {
		Log.v("public long startApplication(executablePath='", path, "', parameters='",
				parameters, "', environmentVariables='", environmentVariables,
				"')");

		File executableFile = new File(path);

		if (!executableFile.exists()) {
			throw new FileNotFoundException();
		}

		String extension = FileHelper.getExtension(executableFile)
				.toLowerCase(Locale.US);

		// The extension is lower-cased in the US locale first, so "APP.42R" is accepted; only 42r,
		// 42m and xcf pass.
		if (!extension.equals("42r") && !extension.equals("42m")
				&& !extension.equals("xcf")) {
			throw new IllegalArgumentException(
					"Only 42r or 42m files are allowed");
		}

		ConnectivityService messenger = getConnectivityService();

		// Check if a runner is already attempting a connection
		if (mSettings == null) {
			// The settings are stored before the intent is built, and this both marks the launch
			// as pending and fixes the id sent as CONNECTION_ID and returned at the end.
			mSettings = new ApplicationSettings(path, parameters,
					environmentVariables);
			final Intent runnerIntent = new Intent(messenger, FglRun.class);
			runnerIntent.putExtra("APPLICATION_PATH",
					mSettings.getApplicationDirectory());
			runnerIntent.putExtra("APPLICATION_NAME",
					mSettings.getModule());
			runnerIntent.putExtra("PARAMETERS",
					mSettings.getParameters());
			runnerIntent.putExtra("CONNECTION_ID",
					mSettings.getId());

			ArrayList<String> envList = new ArrayList<String>();

			// The map from getEnvironmentVariables is filled with defaults here and then read
			// again below, so that each entry becomes one KEY=VALUE string in the ENVIRONMENT
			// extra.
			setDefaultEnvironment(mSettings.getEnvironmentVariables(),
					mSettings.getApplicationDirectory(), mSettings.getId());

			for (String key : mSettings.getEnvironmentVariables().keySet()) {
				envList.add(key + "="
						+ mSettings.getEnvironmentVariables().get(key));
			}
			runnerIntent.putExtra("ENVIRONMENT",
					envList);

			// Create the VM logs cache folder
			Path.createVMLogsCacheFolder(getConnectivityService(),
					mSettings.getId());

			getConnectivityService().startService(runnerIntent);
		} else {
			Boast.showText(messenger, R.string.already_a_pending_connection,
					Toast.LENGTH_LONG);
			return -1;
		}

		// This is the same id that was put into the intent as CONNECTION_ID.
		return mSettings.getId();
	}

	/**
	 * Sets the program environment variable FGLPROFILE if it has not explicitly
	 * been set. Sets FGLSERVER to the value returned by getFGLServer(). If
	 * FGLRESOURCEPATH is not set, sets it to the locale and "defaults"
	 * subdirectories of the application directory.
	 * 
	 * @param environ
	 *            the environment variable map
	 * @param applicationDirectory
	 *            the application directory
	 * @param id
	 *            the connection id
	 */
	private void setDefaultEnvironment(Map<String, String> environ,
			String applicationDirectory, long id) {
		// PWD, FGLDIR, FGLAPPDIR and FGLSERVER are always overwritten, and so is FGLDBIF while the
		// debug service runs; FGLPROFILE, FGLRESOURCEPATH, TMPDIR, DBDATE and DBFORMAT keep any
		// value the caller gave.
		Log.v("private void setDefaultEnvironment(environ='", environ,
				"', applicationPath='", applicationDirectory, "', connectionId='",
				id, "')");

		// FGLPROFILE
		if (!environ.containsKey("FGLPROFILE")) {
			File profileFile = new File(applicationDirectory, "fglprofile");
			// FGLPROFILE is set only when an fglprofile file exists in the application directory;
			// otherwise the variable is left unset.
			if (profileFile.exists()) {
				environ.put("FGLPROFILE", profileFile.getPath());
			}
		}

		// PWD
		environ.put("PWD", applicationDirectory);

		// FGLDBIF
		if (DebugService.isRunning())
			environ.put("FGLDBIF", "127.0.0.1");

		// FGLDIR
		environ.put("FGLDIR",
				Path.getPrivateFglDirPath(ConnectivityService.getInstance()));

		// FGLAPPDIR
		environ.put("FGLAPPDIR", applicationDirectory);

		// FGLSERVER
		environ.put("FGLSERVER", getFGLServer());

		// FGLRESOURCEPATH
		if (!environ.containsKey("FGLRESOURCEPATH")) {
			// The key is absent at this point, so the first call sets the value and the next two
			// append after ':'. For directory /a with locale helpers returning L1 and L2, the
			// result is /a/L1:/a/L2:/a/defaults.
			concatEnvironmentVariable(
					environ,
					"FGLRESOURCEPATH",
					applicationDirectory
							+ File.separatorChar
							+ ActivityHelper
									.getLocaleWithCountry(getConnectivityService()));
			concatEnvironmentVariable(
					environ,
					"FGLRESOURCEPATH",
					applicationDirectory
							+ File.separatorChar
							+ ActivityHelper
									.getLocaleLanguage(getConnectivityService()));
			concatEnvironmentVariable(environ, "FGLRESOURCEPATH",
					applicationDirectory + File.separatorChar + "defaults");
		}

		// TMPDIR
		if (!environ.containsKey("TMPDIR")) {
			environ.put("TMPDIR", Path.getPrivateAppTempCachePath(getConnectivityService(), id));			
		}

		// DBDATE
		if (!environ.containsKey("DBDATE")) {
			environ.put("DBDATE", getDbDate());
		}

		// DBFORMAT
		if (!environ.containsKey("DBFORMAT")) {
			environ.put("DBFORMAT", getDbFormat());
		}
	}

	/**
	 * Appends ":" plus the value when the name is already present, otherwise sets the value; a
	 * repeated value is appended again as it is.
	 */
	private void concatEnvironmentVariable(Map<String, String> environ,
			String name, String value) {
		Log.v("private void concatEnvironmentVariable(environ='", environ,
				"', key='", name, "', value='", value, "')");

		if (environ.containsKey(name)) {
			environ.put(name, environ.get(name).concat(":" + value));
		} else {
			environ.put(name, value);
		}
	}

	@SuppressWarnings("deprecation")
	private String getDbDate() {
		String format;
		java.text.DateFormat dateFormat = DateFormat
				.getDateFormat(getConnectivityService());
		// The deprecated constructor takes years since 1900 and zero-based months, so (100, 10,
		// 22) is 22 November 2000, formatted in the device's short date style.
		String output = dateFormat.format(new java.util.Date(2000 - 1900, 10,
				22));
		// dbdate format is MDY4, DMY4, Y4MD, etc. deduced from a
		// representation of 22 nov 2000
		// where the day is greater than 12 and the year is greater than
		// the month.
		String y4 = "2000";
		int y4pos = output.indexOf(y4);
		// With a two-digit year style, the year is found as "00" instead, and y4.length() then
		// becomes 2 for the separator substring below.
		if (y4pos == -1) {
			// 2-digit year
			y4 = "00";
			y4pos = output.indexOf(y4);
		}
		int mpos = output.indexOf("11");
		int dpos = output.indexOf("22");

		// The branch follows the order of year, month and day positions, and the separator after
		// the first field is appended. For "2000-11-22", y4pos is 0, mpos is 5 and dpos is 8,
		// which gives "Y4MD-".
		if ((y4pos < mpos) && (y4pos < dpos)) {
			if (mpos < dpos) {
				format = "Y4M"
						+ "D"
						+ output.substring(y4pos + y4.length(), mpos).trim();
			} else {
				format = "Y4D"
						+ "M"
						+ output.substring(y4pos + y4.length(), dpos).trim();
			}
		} else {
			if (mpos < dpos) {
				// For "11/22/2000", mpos is 0, dpos is 3 and y4pos is 6, and the text between
				// month and day is "/", which gives "MDY4/".
				if (dpos < y4pos) {
					format = "MD"
							+ "Y4"
							+ output.substring(mpos + 2, dpos).trim();
				} else {
					format = "MY4"
							+ "D"
							+ output.substring(mpos + 2, y4pos)
									.trim();
				}
			} else {
				// For "22.11.00", the year is found as "00" at 6, dpos is 0 and mpos is 3, and the
				// separator is ".", which gives "DMY4.".
				if (mpos < y4pos) {
					format = "DM"
							+ "Y4"
							+ output.substring(dpos + 2, mpos).trim();
				} else {
					format = "DY4"
							+ "M"
							+ output.substring(dpos + 2, y4pos)
									.trim();
				}
			}
		}

		return format;
	}

	private String getDbFormat() {
		String dbFormat;

		// Formats 1000 in the default locale's currency style; the character right after the '1'
		// is taken as the thousands separator.
		java.text.NumberFormat currFormat = NumberFormat
				.getCurrencyInstance();
		String formatted = currFormat.format(1000d);
		int oneIndex = formatted.indexOf('1');
		String thousandsSeparator = formatted
				.substring(oneIndex + 1, oneIndex + 2);
		char thousandsSeparatorFirstChar = thousandsSeparator.charAt(0);
		// A '0' there means no grouping, and a character above 'z' (such as a non-breaking space)
		// is not kept; both cases become "*".
		if (thousandsSeparator.equals("0")
				|| (thousandsSeparatorFirstChar >= ('z' + 1))) {
			thousandsSeparator = "*";
		}

		char decimalSeparator = ',';
		// The decimal separator is '.' only if a '.' appears past the thousands separator,
		// otherwise ','. "$1,000.00" gives ":,:.:", and "1.000,00 €" gives ":.:,:".
		int decimalSeparatorIndex = formatted.indexOf('.', oneIndex + 2);
		if (decimalSeparatorIndex != -1) {
			decimalSeparator = '.';
		}

		dbFormat = ":" + thousandsSeparator + ":" + decimalSeparator + ":";

		return dbFormat;
	}

	/**
	 * Address that the launched program connects back to; startApplication writes it into
	 * FGLSERVER.
	 */
	public abstract String getFGLServer();
}
