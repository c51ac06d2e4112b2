/*
 * Wraps a 4GL INTERVAL held in the impl byte array, built natively from a string, optionally with
 * from and to qualifiers. Implementing FglTimeUnit gives it the unit constants unqualified.
 */
package com.torberex.fgl.lang;

/**
 * Internal representation of the 4GL <code>INTERVAL</code> type.
 */

public class FglInterval implements FglTimeUnit
{
	/**
	 * Copyright.
	 */
	
	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	public native static int encodeTypeQualifier(int from, int to, int size);
	
	private native static void initIDs();
	static
	{
		System.loadLibrary("fglwrapper");
		initIDs();
	}
	
	/**
	 * Private, so Java callers get instances from valueOf.
	 */
	private FglInterval()
	{
	}

	public static native FglInterval valueOf(String value);
	public static native FglInterval valueOf(String value, int from, int to);
	
	public native String toString();
	
	/**
	 * The native Interval.
	 */
	
	@SuppressWarnings("unused")
	private byte[] impl;
}
