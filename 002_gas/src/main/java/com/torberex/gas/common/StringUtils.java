package com.torberex.gas.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class StringUtils {
	private StringUtils() {
	}

	public static String join(String[] items, String separator) {
		return String.join(separator, items);
	}

	public static String join(String[] items, char separator) {
		return join(items, String.valueOf(separator));
	}

	/**
	 * The text as UTF-8 bytes.
	 */
	public static InputStream toInputStream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The exception with its stack trace, as printed by printStackTrace.
	 */
	public static String exceptionToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
