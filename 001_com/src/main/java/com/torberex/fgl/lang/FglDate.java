package com.torberex.fgl.lang;

/**
 * Internal representation of the 4GL <code>DATE</code> type.
 */

public class FglDate
{
	/**
	 * Copyright.
	 */
	
	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	private native static void initIDs();
	static
	{
		System.loadLibrary("fglwrapper");
		// Must follow loadLibrary, since initIDs is native and needs fglwrapper loaded.
		initIDs();
	}
	
	/**
	 * Private, so Java callers obtain instances only through valueOf.
	 */
	private FglDate()
	{
	}

	public static native FglDate valueOf(String value);
	
	public native String toString();
	
	/**
	 * The native Date.
	 */
	
	@SuppressWarnings("unused")
	private byte[] impl;
}
