package com.torberex.fgl.lang;

/**
 * Text blob type.
 */
public final class FglTextBlob
{
	/**
	 * Copyright.
	 */
	
	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	private native static void initIDs();
	static
	{
		System.loadLibrary("fglwrapper");
		initIDs();
	}
	
	private FglTextBlob()
	{
	}

	/**
	 * Fallback release on collection. After an explicit dispose call this runs dispose again, so
	 * repeat calls must be harmless.
	 */
	protected void finalize() throws Throwable
	{
		dispose();
	}
	
	public static native FglTextBlob valueOf(String value);
	
	/**
	 * Disposes of any internal native resources.
	 */
	
	public native void dispose();
	
	public native String toString();

	/**
	 * The native handle.
	 */
	
	private long impl;
}
