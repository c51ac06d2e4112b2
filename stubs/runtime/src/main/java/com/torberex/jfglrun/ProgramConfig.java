/*
 * Stand-in for the outside language runtime (see the README): where a program is found.
 */
package com.torberex.jfglrun;

import java.io.File;

public class ProgramConfig {
	private String applicationDir;
	private String applicationName;

	public void setApplicationDir(String applicationDir) {
		this.applicationDir = applicationDir;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/** The program file: the name as given, or with the .42r or .42m extension; null if none. */
	File getProgramFile() {
		if (applicationDir == null || applicationName == null) {
			return null;
		}
		for (String extension : new String[] { "", ".42r", ".42m" }) {
			File file = new File(applicationDir, applicationName + extension);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	public boolean isValid() {
		return getProgramFile() != null;
	}
}
