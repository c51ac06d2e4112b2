package com.torberex.fgl.lang;

/**
 * Byte blob type.
 */
public final class FglByteBlob
{
	/**
	 * Copyright.
	 */
	
	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	private native static void initIDs();
	static
	{
		System.loadLibrary("fglwrapper");
		// initIDs is itself native, so it can only run after fglwrapper has been loaded on the
		// line above.
		initIDs();
	}
	
	private FglByteBlob()
	{
	}

	protected void finalize() throws Throwable
	{
		dispose();
	}
	
	public static native FglByteBlob valueOf(String value);
	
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
