package com.torberex.gas.common.getopt.converters;

import java.net.MalformedURLException;
import java.net.URL;

import com.torberex.gas.common.getopt.OptionException;

public class URLConverter implements ParameterConverter<URL> {
	public URL convert(String value) {
		try {
			return new URL(value);
		} catch (MalformedURLException mue) {
			throw new OptionException("Failed to convert value: " + value + " to URL.", mue);
		}
	}
}
