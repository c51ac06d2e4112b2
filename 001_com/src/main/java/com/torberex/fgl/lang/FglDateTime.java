/*
 * Wraps a 4GL DATETIME held in the impl byte array. All work is native: the static valueOf
 * factories build a value and toString renders it.
 */
package com.torberex.fgl.lang;

/**
 * Internal representation of the 4GL <code>DATETIME</code> type.
 */

public class FglDateTime implements FglTimeUnit
{
	/**
	 * Copyright.
	 */
	
	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	public native static int encodeTypeQualifier(int first, int last);
	
	private native static void initIDs();
	/**
	 * Loading fglwrapper must come before initIDs, because calling a native method whose library
	 * is not loaded throws UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("fglwrapper");
		initIDs();
	}
	
	private FglDateTime()
	{
	}

	public static native FglDateTime valueOf(long julian);
	public static native FglDateTime valueOf(String value);
	public static native FglDateTime valueOf(String value, int first, int last);
	
	public native String toString();
	
	/**
	 * The native DateTime.
	 */
	
	@SuppressWarnings("unused")
	private byte[] impl;
}
