package com.torberex.gas.common.getopt;

import com.torberex.gas.common.StringUtils;

/**
 * Base class handling the way options are going to be filled in the owner instance.
 *
 * For example, options can access a field in a class.
 *
 */
abstract class OptionHandler implements Comparable<OptionHandler> {
    protected final Option option;
    protected final Object owner;
    /**
     * How many more values this option may take; -1 means no limit. Subclasses set it from nargs.
     */
    protected int valueLeft;

    public OptionHandler(Option option, Object owner) {
        this.option = option;
        this.owner = owner;
        this.valueLeft = -1;
    }

    protected final Option getOption() {
        return option;
    }

    /**
     * Method used to provide default values to the option.
     *
     * Each default value is passed to {@link #loadTarget(String)}.
     *
     */
    protected final void loadDefaults() {
        String defaults[] = option.defaults();

        // A scalar target accepts at most one default. Collections take every default, in order.
        // An empty defaults array loads nothing.
        if (!isCollection() && defaults.length > 1) {
            throw new OptionException("Multiple default values provided for option " + getOptionName());
        }
        for (int i = 0; i < defaults.length; ++i) {
            // Defaults go through loadTarget, so they use up valueLeft exactly like command-line
            // values do.
            loadTarget(defaults[i]);
        }
    }

    /**
     * Return a String with all names separated by ", ", or "(unnamed)" when the option has no name.
     * Used for error messages and ordering.
     */
    public final String getOptionName() {
    	if (option.names().length == 0)
    		return "(unnamed)";
        // Names are joined in declaration order, for example "-v, --verbose".
        return StringUtils.join(option.names(),", ");
    }

    /**
     * abstract method concrete implementations must provide to coerce the values provided by the command line and fill the options variables.
     *
     * A value provided for an optional is parsed, converted and then assigned the variable it represents.
     *
     * @param value String parsed from the command line.
     * @throws OptionException when the option failed to load the new value in the variable it represents.
     */
    protected abstract void loadTarget(String value);

    /**
     * public interface to coerce the values provided by the command line and fill the options variables.
     *
     * A value provided for an optional is parsed, converted and then assigned the variable it represents.
     *
     * @param value String parsed from the command line.
     * @throws OptionException when the option failed to load the new value in the variable it represents.
     */
    protected final void addValue(String value) {
        loadTarget(value);
    }

    /**
     * Number of values still expected, for error reporting. Returns 0 when nargs is unlimited, and
     * also while valueLeft still equals nargs. For example, nargs 3 after one value gives 2.
     */
    protected final int getValueLeft() {
        if (option.nargs() == -1)
            return 0;
        return option.nargs() == valueLeft ? 0 : valueLeft;
    }

    /**
     * Abstract method declared boolean indicates whether the variable represented by the option is a boolean or not.
     *
     * Booleans are used differently than other type variables. Need specific handling.
     *
     * @return true if the variable represented by the option is a boolean.
     */
    protected abstract boolean isBoolean();

    /**
     * Abstract method declared boolean indicates whether the variable represented by the option is a collection or not.
     *
     * Collection are used differently than other type variables, need specific handling.
     *
     * @return true if the variable represented by the option is a collection of type.
     */
    protected abstract boolean isCollection();

    protected final int nargs() {
        return option.nargs();
    }

    protected final boolean isHelp() {
        return option.help();
    }

    public final int compareTo(OptionHandler o) {
        // Orders by the joined name string, so handlers with the same names compare as equal.
        return getOptionName().compareTo(o.getOptionName());
    }

}
