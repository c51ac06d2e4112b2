/*
 * Classifies the platform as Windows whenever the file separator is a backslash.
 */
package com.torberex.gas.common;

import java.io.File;

public class OsUtils {
	
	public static String osType() {
		return (File.separatorChar == '\\') ? "Windows" : "Unix";
	}

	public static boolean isWindows() {
		return (File.separatorChar == '\\');
	}
}
