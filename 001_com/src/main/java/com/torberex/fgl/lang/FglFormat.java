/*
 * Static native formatters that turn a double, int, FglDate or FglDecimal into a string using a
 * pattern. The private constructor means the class has no instances.
 */
package com.torberex.fgl.lang;

public class FglFormat
{
	/**
	 * Copyright.
	 */

	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	public native static String format(double value, String pattern);
	public native static String format(int  value, String pattern);
	public native static String format(FglDate  value, String pattern);
	public native static String format(FglDecimal value, String pattern);

	private native static void initIDs();
	static
	{
		System.loadLibrary("fglwrapper");
		initIDs();
	}

	private FglFormat()
	{
	}

}
