/*
 * Contract for turning one command-line string into a typed value; implementations are created
 * reflectively through a no-argument constructor.
 */
package com.torberex.gas.common.getopt.converters;

public interface ParameterConverter<T> {
	public T convert(String value);
}
