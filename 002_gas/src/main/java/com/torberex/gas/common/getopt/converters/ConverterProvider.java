/*
 * Registry mapping a target class to the converter class that parses it; OptionFieldHandler
 * consults it when an option names no explicit converter. Lookup uses the exact Class key, so each
 * primitive and its wrapper are registered separately, and subclasses or unlisted types get no
 * converter.
 */
package com.torberex.gas.common.getopt.converters;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

/**
 * Basic converter provider to convert Strings into Java base types, URL and File.
 *
 * This class must be overridden to be aware of converters for user defined types.
 *
 */
public class ConverterProvider {
    private HashMap<Class<?>, Class<? extends ParameterConverter<?>>> converters;

    public ConverterProvider() {
        converters = new HashMap<>();

        converters.put(String.class, StringConverter.class);
        converters.put(boolean.class, BooleanConverter.class);
        converters.put(Boolean.class, BooleanConverter.class);
        converters.put(int.class, IntegerConverter.class);
        converters.put(Integer.class, IntegerConverter.class);
        converters.put(float.class, FloatConverter.class);
        converters.put(Float.class, FloatConverter.class);
        converters.put(double.class, DoubleConverter.class);
        converters.put(Double.class, DoubleConverter.class);
        converters.put(URL.class, URLConverter.class);
        converters.put(File.class, FileConverter.class);
    }

    /**
     * Returns null for an unregistered type, which OptionFieldHandler turns into a "No converter
     * found" OptionException.
     */
    public Class<? extends ParameterConverter<?>> get(Class<?> clazz) {
    	return getConverterImpl(clazz);
    }

    private Class<? extends ParameterConverter<?>> getConverterImpl(Class<?> clazz) {
        Class<? extends ParameterConverter<?>> converter = converters.get(clazz);
        if (converter == null)
            return null;
        return converter;
    }

}
