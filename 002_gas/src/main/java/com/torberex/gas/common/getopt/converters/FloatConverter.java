/*
 * Parses text with Float.parseFloat and rethrows a NumberFormatException as an OptionException
 * naming the value; the result is unboxed and reboxed on return.
 */
package com.torberex.gas.common.getopt.converters;

import com.torberex.gas.common.getopt.OptionException;

public class FloatConverter implements ParameterConverter<Float> {
    public Float convert(String value) {
        try {
            Float fValue = Float.parseFloat(value);
            return fValue.floatValue();
        } catch (NumberFormatException nfe) {
            throw new OptionException("Failed to convert value: " + value + " to Float.", nfe);
        }
    }
}
