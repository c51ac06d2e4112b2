/*
 * Wraps a 4GL DECIMAL held in the impl byte array. Native valueOf factories build one from an int
 * or a string, and intValue and toString read it back.
 */
package com.torberex.fgl.lang;

/**
 * Internal representation of the 4GL <code>DECIMAL</code> type.
 */

public class FglDecimal
{
	/**
	 * Copyright.
	 */
	
	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	public static native int encodeTypeQualifier(int size, int decimals);
	
	private native static void initIDs();
	/**
	 * The library is loaded first because initIDs is itself native and needs it.
	 */
	static
	{
		System.loadLibrary("fglwrapper");
		initIDs();
	}
	
	private FglDecimal()
	{
	}

	public static native FglDecimal valueOf(int value);
	public static native FglDecimal valueOf(String value);
	
	public native int intValue();
	
	public native String toString();
	
	/**
	 * The native Decimal.
	 */
	
	@SuppressWarnings("unused")
	private byte[] impl;
}
