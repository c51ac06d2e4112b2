/*
 * Builds a File and rejects, with an OptionException, any path that is not an existing regular
 * file readable by the process, so directories fail too.
 */
package com.torberex.gas.common.getopt.converters;

import com.torberex.gas.common.getopt.OptionException;

import java.io.File;

public class ReadableFileConverter implements ParameterConverter<File> {
    public File convert(String value) {
        File fValue = new File(value);
        if (!fValue.isFile() || !fValue.canRead())
           throw new OptionException("The file " + fValue.getPath() + " is not readable.");

        return fValue;
    }
}
