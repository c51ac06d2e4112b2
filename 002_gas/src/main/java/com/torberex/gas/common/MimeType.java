package com.torberex.gas.common;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

/**
 * File extension to MIME type table, loaded from WEB-INF/mimetypes.properties (extension=type).
 */
public class MimeType {

	private final Properties types;

	public MimeType(Properties types) {
		this.types = types;
	}

	/**
	 * The MIME type of the file's extension, or null when the extension is unknown.
	 */
	public String get(File file) {
		String extension = FileUtils.getExtension(file.getName());
		if (extension == null) {
			return null;
		}
		String type = types.getProperty(extension);
		return type != null ? type : types.getProperty(extension.toLowerCase(Locale.ROOT));
	}
}
