package com.torberex.gas.common.getopt;

import com.torberex.gas.common.getopt.converters.NullConverter;
import com.torberex.gas.common.getopt.converters.ParameterConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is needed because Getopt reads this annotation by reflection from both fields
 * and methods.
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Option {
	/**
	 * Option name (exemple: "--help" or "-h")
	 * 
	 * @return an Array of String which must considere as the same options.
	 */
	String[] names() default {};

	/**
	 * The option description used for the help message.
	 */
	String description() default "";

	/**
	 * The possible default values.
	 */
	String[] defaults() default {};

	/**
	 * The converter class used to convert the string value(s) to the variable
	 * type.
	 */
	Class<? extends ParameterConverter<?>> converter() default NullConverter.class;

	/**
	 * The number of expected arguments. If nargs = 1, then a single value is
	 * expected. If nargs = -1 then the argument can only be a boolean flag, no
	 * values are expected. If nargs = 0 then the argument can have one or more
	 * values. In all other case, the option requires exactly <em>nargs</em>
	 * arguments.
	 */
	int nargs() default -1; // Default -1 means options is a flag. True if present.

	/**
	 * If true, the option is required and an exception is thrown if the option is
	 * not set.
	 */
	boolean required() default false;

	/**
	 * If true, stop the command-line parameters parsing and ignore other options.
	 */
	boolean help() default false;

	/**
	 * If true, hides the option in the usage message.
	 */
	boolean hidden() default false;
}
