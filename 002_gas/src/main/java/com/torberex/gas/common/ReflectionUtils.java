package com.torberex.gas.common;

public class ReflectionUtils {
	private ReflectionUtils() {
	}

	/**
	 * A new instance of the named class through its public no-argument constructor. A failure is
	 * thrown unchecked.
	 */
	public static Object newInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot instantiate class " + className, e);
		}
	}
}
