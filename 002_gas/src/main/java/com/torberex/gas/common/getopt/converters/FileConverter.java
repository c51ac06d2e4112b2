/*
 * Wraps the text in a File without checking whether the path exists or can be read.
 */
package com.torberex.gas.common.getopt.converters;

import java.io.File;

public class FileConverter implements ParameterConverter<File> {
	public File convert(String value) {
		File fValue = new File(value);
		return fValue;
	}
}
