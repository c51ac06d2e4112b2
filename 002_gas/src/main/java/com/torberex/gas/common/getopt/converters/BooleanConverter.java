/*
 * Yields true only for the exact lowercase string "true"; "TRUE", "yes" or "1" all give false.
 */
package com.torberex.gas.common.getopt.converters;

public class BooleanConverter implements ParameterConverter<Boolean> {
	public Boolean convert(String value) {
		boolean bValue = value.equals("true");
		return Boolean.valueOf(bValue);
	}
}
