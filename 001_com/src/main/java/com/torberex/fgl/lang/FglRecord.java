package com.torberex.fgl.lang;

public class FglRecord
{
	/**
	 * Copyright.
	 */

	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	private native static void initIDs();
	static
	{
		System.loadLibrary("fglwrapper");
		// initIDs is native, so it must run after fglwrapper is loaded.
		initIDs();
	}

	private FglRecord()
	{
	}

	/**
	 * Fallback release when the record is collected. After an explicit dispose, this calls dispose
	 * a second time, so dispose has to tolerate repeat calls.
	 */
	protected void finalize() throws Throwable
	{
		dispose();
	}

	/**
	 * Disposes of any internal native resources.
	 */

	public native void dispose();

	// ---------------------------------------------------------------------//
	// Properties
	// ---------------------------------------------------------------------//
	
	/**
	 * Returns the number of fields.
	 */
	
	public native int getFieldCount();

	// ---------------------------------------------------------------------//
	// General
	// ---------------------------------------------------------------------//

	/**
	 * Returns the name of a field.  
	 * 
	 * @param index The field index.  
	 */
	
	public native String getFieldName(int index);

	/**
	 * Returns the type of a field.  
	 * 
	 * @param index The field index.  
	 */
	
	public native int getType(int index);

	/**
	 * Returns the type qualifier of a field.  
	 * 
	 * @param index The field index.  
	 */
	
	public native int getTypeQualifier(int index);

	/**
	 * Returns the type name of a field.  
	 * 
	 * @param index The field index.  
	 */
	
	public native String getTypeName(int index);

	// ---------------------------------------------------------------------//
	// Typed getters
	// ---------------------------------------------------------------------//

	public native double getDouble(int index);
	/**
	 * The typed getters take the same field index as getFieldName, getType and getTypeQualifier.
	 */
	public native int    getInt(int index);
	public native String getString(int index);
	public native FglByteBlob getFglByteBlob(int index);
	public native FglDate getFglDate(int index);
	public native FglDateTime getFglDateTime(int index);
	public native FglDecimal getFglDecimal(int index);
	public native FglInterval getFglInterval(int index);
	public native FglTextBlob getFglTextBlob(int index);
	
	/**
	 * The native Record handle.
	 */
	
	@SuppressWarnings("unused")
	private byte[] impl;

	/**
	 * The native type handle.
	 */
	
	@SuppressWarnings("unused")
	private long type;
}
