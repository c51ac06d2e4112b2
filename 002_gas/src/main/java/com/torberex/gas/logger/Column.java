/*
 * Lists the columns a log line can hold, each with a hyphenated text form, and maps that text back
 * to its column.
 */
package com.torberex.gas.logger;

import java.util.ArrayList;
import java.util.HashMap;

enum Column {
	DATE("date"), 
	TIME("time"), 
	RTIME("relative-time"), 
	LOCATION("location"), 
	TID("thread-id"), 
	CONTEXTS("contexts"), 
	STACK_TRACE("stack-trace"), 
	EVENT_TYPE("event-type"), 
	EVENT_PARAMS("event-params");

	private final String name;

	Column(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	private static final HashMap<String, Column> columns = new HashMap<String, Column>();
	private static final ArrayList<String> allColumns = new ArrayList<String>();
	static {
		for (Column c : Column.values()) {
			columns.put(c.toString(), c);
			// Stack-trace is left out, so getALLColumns holds eight of the nine column texts.
			if (c != STACK_TRACE)
				allColumns.add(c.toString());
		}
	}

	/**
	 * Looks up by text such as "thread-id", not by constant name; unknown text gives null.
	 */
	public static Column get(String name) {
		return columns.get(name);
	}

	public static ArrayList<String> getALLColumns() {
		return allColumns;
	}
}
