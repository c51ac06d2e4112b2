/*
 * Defines the log categories, each with display text and a bit flag, and a lookup from constant
 * name to category.
 */
package com.torberex.gas.logger;

import java.util.HashMap;

public enum Category {
	ERROR("Errors", 0x01),
	WARNING("Warning messages", 0x02),
	INFO("Informative messages", 0x04),
	VM("AUI Tree", 0x08),
	DEBUG("Full logs enabled", 0x10), 
	ALL("All categories enabled", 0xFFFFFFFF), ;

	private final String name;
	private final int value;

	Category(String name, int value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name;
	}

	public int getValue() {
		return value;
	}

	private static final HashMap<String, Category> categories = new HashMap<String, Category>();
	static {
		for (Category c : Category.values())
			categories.put(c.name(), c);
	}

	/**
	 * Keys are name() identifiers, so get("ERROR") finds ERROR, but get("Errors") or an unknown
	 * name returns null.
	 */
	public static Category get(String name) {
		return categories.get(name);
	}
}
