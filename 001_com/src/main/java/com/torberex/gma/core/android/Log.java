package com.torberex.gma.core.android;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class Log {

	/**
	 * Levels are ordered so that a message shows when LOG_LEVEL is at least its level. e and w
	 * ignore LOG_LEVEL entirely.
	 */
	public final static int WARN = 1;	//Only warnings or errors (most restrictive)
	public final static int INFO = 2;
	public final static int DEBUG = 3;
	public final static int VERB = 4;	//Will display all logs.
	
	public static int LOG_LEVEL = INFO;


	//Errors are always shown.
	public static void e(Object... args) {

		String message = concatenate(args);
		android.util.Log.e(getTag(), message);

	}

	//Warnings are always shown.
	public static void w(Object... args) {

		String message = concatenate(args);
		android.util.Log.w(getTag(), message);

	}

	//Infos are only shown when LOG_LEVEL is at least INFO.
	public static void i(Object... args) {

		if (LOG_LEVEL >= INFO) {
			String message = concatenate(args);
			android.util.Log.i(getTag(), message);
		}

	}

	//Debugs are only shown when LOG_LEVEL is at least DEBUG.
	public static void d(Object... args) {

		if (LOG_LEVEL >= DEBUG) {
			String message = concatenate(args);
			android.util.Log.d(getTag(), message);
		}

	}

	//Verbs are only shown when LOG_LEVEL is VERB.
	public static void v(Object... args) {
		
		if (LOG_LEVEL >= VERB) {
			String message = concatenate(args);
			android.util.Log.v(getTag(), message);
		}

	}

	private static String getTag() {

		// Index 4 is the direct caller of e, w, i, d or v. Reaching getTag through one more helper
		// method shifts this and tags the wrong line.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];

		return caller.getClassName()+":"+caller.getLineNumber();

	}

	private static String concatenate(Object... args) {

		StringBuilder sb = new StringBuilder();

		for (Object o : args) {

			// Exceptions expand to their full stack trace on a new line. Everything else,
			// including null, is appended in its string form with no separator, so callers supply
			// their own spacing.
			if ((o instanceof Exception)) {

				ByteArrayOutputStream stackTrace = new ByteArrayOutputStream();

				((Exception)o).printStackTrace(new PrintStream(stackTrace));

				if (sb.length() != 0)
					sb.append('\n');
				sb.append(stackTrace);

			} else {

				sb.append(o);

			}

		}

		return sb.toString();

	}
	
}
