/*
 * Appends log entries in UTF-8 to a file named after the renderer, inside a per-day subdirectory
 * of the log path, and opens a new file when the day of year changes. Each open writes #Version,
 * #Date and #Fields lines, the last listing the configured columns. While no file is open, writes
 * are skipped, and I/O errors are dropped silently.
 */
package com.torberex.gas.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.GregorianCalendar;

class FileRenderer extends Renderer {
	private final File logPath;
	private File logDirectory;
	private OutputStreamWriter fos = null;
	
	public FileRenderer(File logPath, String name, String[] sCategories, String[] sColumns, String multiline, int maxLength) {
		super(name, sCategories, sColumns, multiline, maxLength);
		this.logPath = logPath;
		updateLogFile();
	}

	@Override
	protected void checkRotation() {
		GregorianCalendar cal = new GregorianCalendar();
		if (cal.get(GregorianCalendar.DAY_OF_YEAR) != today)
			updateLogFile();
	}

	@Override
	protected void writeHeader(String header) {
		try {
			if (fos != null)
				fos.write(header);
		} catch (IOException e) {
			//Can't log error
		}
	}

	@Override
	protected void writeParams(String params) {
		try {
			if (fos != null) {
				fos.write(params);
				fos.write("\n");
				fos.flush();
			}
		} catch (IOException e) {
			//Can't log error
		}
	}
	
	@Override
	protected void close() {
		closeLogFile();
	}

	private void closeLogFile() {
		if (fos == null)
			return;
		
		try {
			fos.close();
		} catch (IOException e) {
		}
		// Cleared even if close fails, so writes stop instead of reaching a dead stream.
		fos = null;
	}
	
	private void updateLogFile() {
		closeLogFile();
		updateToday();
		logDirectory = new File(logPath, this.sTodayNoSlash);
		logDirectory.mkdirs();
		// Checked this way because mkdirs also returns false for a directory that already exists.
		if (!logDirectory.exists()) {
			fos = null;
			return;
		}

		try {
			boolean sep = false;
			File logFile = new File(logDirectory, name + ".log");
			// A leading $ is stripped, so "$System" writes System.log, and the path is printed.
			if (name.startsWith("$")) {
				logFile = new File(logDirectory, name.substring(1) + ".log");
				System.out.println("SYSTEM LOG: '"+name+"' log location: "+logFile.getPath());
			} else {
				logFile = new File(logDirectory, name + ".log");
			}
			
			fos = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
			fos.write("#Version: 1.0\n");
			fos.write("#Date: " + sToday + " " + timeNow() + "\n");
			fos.write("#Fields: ");
			for (Column column : columns) {
				if (sep)
					fos.write(" ");
				fos.write(column.toString());
				sep = true;
			}
			fos.write("\n");
		} catch (IOException ioe) {
			
		}
	}
	
	public File getLogDirectory() {
		return logDirectory;
	}
}
