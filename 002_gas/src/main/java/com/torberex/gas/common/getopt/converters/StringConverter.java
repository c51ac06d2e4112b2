/*
 * Identity converter: the command-line text is used unchanged as the value.
 */
package com.torberex.gas.common.getopt.converters;

public class StringConverter implements ParameterConverter<String> {
    public String convert(String value) {
        return value;
    }
}
