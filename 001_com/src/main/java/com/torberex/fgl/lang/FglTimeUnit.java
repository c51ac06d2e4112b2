/*
 * Integer unit codes shared by FglDateTime and FglInterval, which implement this interface. The
 * whole units step by two from YEAR 0 to SECOND 10, then the fractions step by one.
 */
package com.torberex.fgl.lang;

/**
 * Interface for date and time constants.
 */

public interface FglTimeUnit
{
	// ---------------------------------------------------------------------//
	// DATETIME Values
	// ---------------------------------------------------------------------//

	 public final static int YEAR       = 0;
	 public final static int MONTH      = 2;
	 public final static int DAY        = 4;
	 public final static int HOUR       = 6;
	 public final static int MINUTE     = 8;
	 public final static int SECOND     = 10;
	 public final static int FRACTION1  = 11;
	 public final static int FRACTION   = 12;
	 /**
	  * This has the same value as FRACTION, so the two are interchangeable.
	  */
	 public final static int FRACTION2  = 12;
	 public final static int FRACTION3  = 13;
	 public final static int FRACTION4  = 14;
	 public final static int FRACTION5  = 15;
}
