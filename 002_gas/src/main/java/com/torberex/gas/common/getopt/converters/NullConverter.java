package com.torberex.gas.common.getopt.converters;

import com.torberex.gas.common.getopt.OptionException;

/**
 * Placeholder converter meaning that no explicit converter was set on an option.
 *
 * In that case the converter is looked up in the ConverterProvider instead. This class must not be
 * used for conversion, so an exception is thrown when it is.
 *
 */
public class NullConverter implements ParameterConverter<String> {
    public String convert(String value) {
        // OptionFieldHandler replaces this class with a provider lookup before instantiating, so
        // reaching here means that step was bypassed.
        throw new OptionException("NullConverter must not be used.");
    }
}
