/*
 * Fills an option by invoking a setter method on the owner with the raw command-line string; no
 * converter is involved, and the type flags are fixed as not a collection, not a boolean, with
 * String as the target type.
 */
package com.torberex.gas.common.getopt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * OptionHandler implementation to fill options through setter methods.
 *
 * The values provided on the command line are passed unchanged as arguments to the setter method.
 *
 */
class OptionMethodHandler extends OptionHandler {
    private final boolean isCollection;
    private final boolean isBoolean;
    private final Class<?> targetType;
    private final Method setter;

    public OptionMethodHandler(Option option, Object owner, Method setter) {
        super(option, owner);
        this.setter = setter;
        // Unlike the field handler, nargs is stored as is, and loadTarget never reads or
        // decrements the counter.
        this.valueLeft = option.nargs();

        isCollection = false;
        isBoolean = false;
        targetType = String.class;

    }

    protected void loadTarget(String value) {
        try {
            setter.setAccessible(true);
            setter.invoke(owner, value);
        } catch (OptionException oe) {
            throw oe;
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // InvocationTargetException wraps whatever the setter threw; unwrapping an
            // OptionException cause lets the setter's own validation message reach the caller
            // instead of the generic one.
            if (e.getCause() instanceof OptionException) {
                throw (OptionException) e.getCause();
            }
            throw new OptionException("Failed to call method " + setter.getName(), e);
        }
    }

    protected boolean isBoolean() {
        return isBoolean;
    }

    protected boolean isCollection() {
        return isCollection;
    }

}
