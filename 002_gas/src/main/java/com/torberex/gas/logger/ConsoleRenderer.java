/*
 * Prints log entries to standard output: the header, prefixed by the renderer name, goes out
 * without a line end, and the parameters end the line.
 */
package com.torberex.gas.logger;

import java.util.GregorianCalendar;

class ConsoleRenderer extends Renderer {
	
	public ConsoleRenderer(String name, String[] sCategories, String[] sColumns, String multiline, int maxLength) {
		super(name, sCategories, sColumns, multiline, maxLength);
	}

	@Override
	protected void checkRotation() {
		// There is no file to rotate, so only the stored day is refreshed.
		GregorianCalendar cal = new GregorianCalendar();
		if (cal.get(GregorianCalendar.DAY_OF_YEAR) != today)
			updateToday();
	}

	@Override
	protected void writeHeader(String header) {
		System.out.print(name+" "+header);
	}

	@Override
	protected void writeParams(String params) {
		System.out.println(params);
	}

	@Override
	protected void close() {
	}
}
