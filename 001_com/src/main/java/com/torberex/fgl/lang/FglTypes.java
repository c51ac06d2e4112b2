/*
 * Names the integer type codes, one distinct constant per type from ARRAY 0 through BIGINT 20 with
 * no gaps. The class holds only constants and one native declaration.
 */
package com.torberex.fgl.lang;

public class FglTypes
{
	/**
	 * Copyright.
	 */

	protected static final String COPYRIGHT = "$Copyright: (c) Copyright Example Vendor 1995, 2011. All Rights Reserved. $";

	/**
	 * Type constants.
	 */

	public final static int ARRAY = 0;
	public final static int BYTE = 1;
	public final static int CHAR = 2;
	public final static int DATE = 3;
	public final static int DATETIME = 4;
	public final static int DECIMAL = 5;
	public final static int FGL_OBJECT = 6;
	public final static int FLOAT = 7;
	public final static int INT = 8;
	public final static int INTERVAL = 9;
	public final static int JAVA_OBJECT = 10;
	public final static int MONEY = 11;
	public final static int RECORD = 12;
	public final static int SMALLFLOAT = 13;
	public final static int SMALLINT = 14;
	public final static int STRING = 15;
	public final static int TEXT = 16;
	public final static int VARCHAR = 17;
	/**
	 * The list is alphabetical up to VARCHAR 17. BOOLEAN, TINYINT and BIGINT continue the
	 * numbering after it, which leaves the earlier values unchanged.
	 */
	public final static int BOOLEAN = 18;
	public final static int TINYINT = 19;
	public final static int BIGINT = 20;

	private native void make_javah_happy();
}
