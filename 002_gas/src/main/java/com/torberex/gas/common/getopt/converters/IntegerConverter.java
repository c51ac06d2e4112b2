/*
 * Parses base-10 text with Integer.parseInt; text out of int range fails like malformed text, and
 * either failure becomes an OptionException naming the value.
 */
package com.torberex.gas.common.getopt.converters;

import com.torberex.gas.common.getopt.OptionException;

public class IntegerConverter implements ParameterConverter<Integer> {
    public Integer convert(String value) {
        try {
            int iValue = Integer.parseInt(value);
            return Integer.valueOf(iValue);
        } catch (NumberFormatException nfe) {
            throw new OptionException("Failed to convert value: " + value + " to Integer.", nfe);
        }
    }
}
