package com.torberex.gas.common.getopt;

import com.torberex.gas.common.StringUtils;
import com.torberex.gas.common.getopt.converters.ConverterProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handles command-line parameters.
 */
public class Getopt {
	/**
	 * Each alias maps to the same handler, so one option can appear under several keys.
	 */
	private final HashMap<String, OptionHandler> options = new HashMap<>();
	/**
	 * Handlers whose defaults are still pending; parse removes those that were given on the
	 * command line.
	 */
	private final ArrayList<OptionHandler> optionsWithDefaults = new ArrayList<>();
	/**
	 * Required options not seen yet; any left after parsing cause an error.
	 */
	private final ArrayList<OptionHandler> optionsRequired = new ArrayList<>();
	/**
	 * The single option with no names, which receives the positional arguments.
	 */
	private OptionHandler remainingArgsHandler;

	/**
	 * Create a Getopt object for a given class. Note the getopt functionalities do
	 * NOT recurse the superclass.
	 * 
	 * @param source
	 */
	public Getopt(Object source) {
		var converterProvider = new ConverterProvider();

		// Scan fields
		Field[] fields = source.getClass().getDeclaredFields();
		for (var field : fields) {
			Option option = field.getAnnotation(Option.class);
			if (option != null) {
				var oh = new OptionFieldHandler(option, source, field, converterProvider);
				addOptionHandler(oh);
			}
		}

		// Scan methods
		Method[] methods = source.getClass().getDeclaredMethods();
		for (var method : methods) {
			Option option = method.getAnnotation(Option.class);
			if (option != null) {
				var oh = new OptionMethodHandler(option, source, method);
				addOptionHandler(oh);
			}
		}
	}

	private void addOptionHandler(OptionHandler oh) {
		Option option = oh.getOption();
		// With no names, the loop below registers nothing, so this handler never appears in the
		// usage, the defaults, the required list or the missing-argument check.
		if (option.names().length == 0) { // The unnamed/remaining arguments
			if (remainingArgsHandler != null) {
				throw new OptionException(
						"Multiple unnamed arguments provided. Only one defined as a List<.> is allowed.");
			}
			remainingArgsHandler = oh;
		}
		
		// Register the OptionHandler for each option name
		for (String name : option.names()) {
			if (options.get(name) != null) {
				throw new OptionException("Duplicate parameter name: " + name);
			}
			options.put(name, oh);

			if (option.defaults().length > 0) {
				optionsWithDefaults.add(oh); // Assign defaults at the end
			}
			// A required option with defaults can never be missing, so it is not tracked.
			if (option.required() && option.defaults().length == 0) {
				optionsRequired.add(oh); // Assign required value at the end
			}
		}
	}

	/**
	 * Returns A String with Usage message.
	 * 
	 * @param header
	 * @return String
	 */
	public String getUsage(String header) {
		// The TreeSet merges aliases into one line per handler and sorts them, which needs
		// OptionHandler to be Comparable.
		Set<OptionHandler> lopts = new TreeSet<>();
		StringBuilder sb = new StringBuilder();
		sb.append("Usage: " + header + "\n\n");
		for (String name : options.keySet()) {
			lopts.add(options.get(name));
		}

		for (OptionHandler oh : lopts) {
			Option option = oh.getOption();
			if (option.hidden()) {
				continue;
			}

			String defaultValues = option.defaults().length > 0 ? " (default: [" + StringUtils.join(option.defaults(), ", ") + "])"
					: "";

			String prefix = option.required() ? "  * " : "    ";
			String arguments = "";
			if (oh.isCollection()) {
				// One ARG per expected value, e.g. nargs 2 gives " ARG ARG "; nargs 0 means any
				// count.
				if (oh.nargs() > 0) {
					arguments = " ";
					for (int i = 0; i < oh.nargs(); i++) {
						arguments += "ARG ";
					}
				} else {
					arguments = " [ARG, ...]";
				}
			} else if (oh.isBoolean()) {
				arguments = "";
			} else {
				arguments = " ARG";
			}
			prefix += oh.getOptionName() + arguments;

			sb.append(String.format("%-30s %s %s\n", prefix, option.description(), defaultValues));

		}

		return sb.toString();
	}

	/**
	 * Named options come first. Parsing of options ends at "--" or at the first argument that does
	 * not start with "-", and everything after goes to the unnamed handler.
	 */
	public void parse(String... args) {
		boolean done = false;
		int argI = 0;

		while (!done && argI < args.length) {
			if (args[argI].trim().equals("--")) { 
				// '--' has been encountered
				++argI; // Forget the '--' arg.
				done = true; // To leave the loop
				continue;
			} else if (!args[argI].trim().startsWith("-")) {
				done = true; // The argument doesn't start with '-' -> That is the beginning of the unnamed (remaining) argument(s).
				continue;
			}

			// We found an argument which starts with '-'.
			var oh = options.get(args[argI]);
			if (oh == null) {
				throw new OptionException("Unknown parameter " + args[argI]);
			}

			optionsWithDefaults.removeAll(Collections.singleton(oh)); // Given values replace the default values.
			optionsRequired.removeAll(Collections.singleton(oh)); // Warning: help mode can ignore required flag.
			// The option is a boolean option without argument(s)
			if (oh.isBoolean() && oh.nargs() == -1) {
				oh.addValue("true");	
				++argI;
				if (oh.isHelp()) {
					return;
				}
				continue;
			}

			++argI;
			// Look for arguments
			if (argI >= args.length) {
				throw new OptionException(
						"The option " + oh.getOptionName() + " requires at lease one argument.");
			}
			// .. and fill the variables
			oh.addValue(args[argI]);

			++argI;

			// Returning here skips the positional arguments, the defaults and the required checks.
			if (oh.isHelp()) {
				return;
			}
		}

		// Consume remaining arguments
		if (remainingArgsHandler != null) {
			// With no unnamed handler, the remaining arguments are ignored.
			for (int i = argI; i < args.length; ++i) {
				remainingArgsHandler.addValue(args[i]);
			}
		}

		// Set defaults
		for (OptionHandler oh : optionsWithDefaults) {
			oh.loadDefaults();
		}

		// Look for non enough arguments
		for (String name : options.keySet()) {
			var oh = options.get(name);
			// A positive count means fewer values were given than nargs requires.
			if (oh.getValueLeft() > 0) {
				throw new OptionException("The option " + oh.getOptionName() + " requires at least " + oh.nargs()
						+ " argument(s).");
			}
		}

		if (optionsRequired.size() > 0) {
			// Only the first missing option is reported.
			throw new OptionException("Missing option " + optionsRequired.get(0).getOptionName());
		}

	}
}
