/*
 * Parses text with Double.parseDouble and turns a NumberFormatException into an OptionException
 * naming the bad value, so number errors surface like other option errors.
 */
package com.torberex.gas.common.getopt.converters;

import com.torberex.gas.common.getopt.OptionException;

public class DoubleConverter implements ParameterConverter<Double> {
    public Double convert(String value) {
        try {
            double dValue = Double.parseDouble(value);
            return Double.valueOf(dValue);
        } catch (NumberFormatException nfe) {
            throw new OptionException("Failed to convert value: " + value + " to Double.", nfe);
        }
    }
}
