/*
 * Fills one field of an owner object, through reflection, from the strings given for an option.
 * The constructor inspects the field once. It rejects final fields and makes the field accessible.
 * It then classifies the field as a collection (with its element type and the existing collection
 * instance), a boolean, or a plain value, and sets the inherited valueLeft counter. Each
 * loadTarget call uses up one unit of that counter and resolves a converter class, from the option
 * or else from the ConverterProvider by target type. It then appends the converted value to the
 * collection or assigns it to the field, rethrowing reflection failures as OptionException.
 */
package com.torberex.gas.common.getopt;

import com.torberex.gas.common.getopt.converters.ConverterProvider;
import com.torberex.gas.common.getopt.converters.NullConverter;
import com.torberex.gas.common.getopt.converters.ParameterConverter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;

/**
 * OptionHandler implementation to fill variables declared in classes.
 *
 */
class OptionFieldHandler extends OptionHandler {
    /**
     * Reflected field that receives the converted values; it is made accessible in the constructor
     * so that private fields can be written.
     */
    private final Field target;
    private final boolean isCollection;
    private final boolean isBoolean;
    /**
     * Type used to pick a converter: the element type for collections, the field's own type
     * otherwise.
     */
    private final Class<?> targetType;
    /**
     * Collection instance read from the owner at construction; values are added to this same
     * object, so the owner must have initialised it before the handler is built.
     */
    private final Collection<?> targetCollection;
    private final ConverterProvider converterProvider;

    public OptionFieldHandler(Option option, Object owner, Field target, ConverterProvider converterProvider) {
        super(option, owner);
        this.target = target;
        // valueLeft starts at nargs. A negative one is never decremented in loadTarget, so it
        // allows any number of values; nargs 0 (one or more values) starts at -1 for that.
        this.valueLeft = option.nargs() == 0 ? -1 : option.nargs();
        this.converterProvider = converterProvider;

        // A final field cannot be assigned through Field.set, so it is refused before any values
        // arrive.
        if (Modifier.isFinal(target.getModifiers()))
        	throw new OptionException(String.format("The field member %s declared final can't be used for options processing.", target.getName()));

        try {
            target.setAccessible(true);
        } catch (SecurityException se) {
            throw new OptionException(String.format("The field member %s is private and can't be accessed.", target.getName()), se);
        }

        if (Collection.class.isAssignableFrom(target.getType())) {
            this.isCollection = true;
            this.isBoolean = false;
            // The element type comes from the first generic type argument, so for a List<Integer>
            // field targetType is Integer.class and IntegerConverter is chosen.
            ParameterizedType type = (ParameterizedType) target.getGenericType();
            this.targetType = (Class<?>) type.getActualTypeArguments()[0];
        } else {
            this.isCollection = false;
            this.targetType = target.getType();
            if (this.targetType == boolean.class || this.targetType == Boolean.class) {
                this.isBoolean = true;
                // A boolean field takes exactly one value whatever nargs says, so a second value
                // for it hits the "Too many arguments" check.
                this.valueLeft = 1;
            } else
                this.isBoolean = false;
        }

        if (isCollection) {
            try {
                targetCollection = (Collection<?>) target.get(owner);
                if (targetCollection == null) {
                    throw new OptionException("The list field member "+target.getName()+" must not be null");
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                throw new OptionException("Failed to retrieve "+target.getName()+" field value");
            }
        } else
            targetCollection = null;
    }

    @SuppressWarnings("unchecked")
	protected void loadTarget(String value) {
        // The counter guards the value count: with nargs 2 it goes 2 → 1 → 0, and a third value
        // throws, while a negative counter never changes and accepts any number of values.
        if (valueLeft == 0)
            throw new OptionException("Too many arguments for option " + getOptionName());
        else if (valueLeft > 0)
            valueLeft--;

        try {
            Class<? extends ParameterConverter<?>> converterClass = option.converter();

            // NullConverter marks that the option named no converter, so the provider is asked by
            // targetType instead.
            if (converterClass == NullConverter.class) {
                converterClass = converterProvider.get(targetType);
            }
            if (converterClass == null)
                throw new OptionException("No converter found for type: " + targetType.toString());

            ParameterConverter<?> converter;
            try {
                // A fresh converter is built for every value through its no-argument constructor.
                converter =  converterClass.getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException | NoSuchMethodException e) {
                throw new OptionException("Failed to load variable " + target.getName(), e);
            }

            if (isCollection) {
                Collection<Object> l = (Collection<Object>) targetCollection;
                l.add(converter.convert(value));
            } else {
                target.set(owner, converter.convert(value));
            }
        } catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
            throw new OptionException("Failed to load variable " + target.getName(), e);
        } catch (InstantiationException ie) {
            throw new OptionException("Failed to instanciate converter for type: " + targetType.getName(), ie);
        }
    }

    protected boolean isBoolean() {
        return isBoolean;
    }

    protected boolean isCollection() {
        return isCollection;
    }
}
