/*
 * Holds a size as an integer and a unit, parsed from text where a two-letter suffix names the unit
 * and no suffix means characters, and printed back the same way.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.core.android.Log;

public class SizeAttribute
{
    public SizeAttribute()
    {
        Log.v("public SizeAttribute()");
        
        mValue = 1;
        mUnit = Unit.CHARACTER;
    }
    
    public SizeAttribute(final int value, final Unit unit)
    {
        Log.v("public SizeAttribute(value='", value, "', unit='", unit, "')");
        
        mValue = value;
        mUnit = unit;
    }
	
    public SizeAttribute(final String dvmValue)
    {
    	Log.v("public SizeAttribute(dvmValue='", dvmValue, "')");
    	
        // A trailing digit means a plain character count: "12" gives 12 CHARACTER. Otherwise the
        // last two characters are the unit: "30px" gives 30 PIXEL. An empty string throws
        // StringIndexOutOfBoundsException.
        if (Character.isDigit(dvmValue.charAt(dvmValue.length() - 1))) {
            mValue = Integer.parseInt(dvmValue);
            mUnit = Unit.CHARACTER;
        }
        else {
            mValue = Integer.parseInt(dvmValue.substring(0, dvmValue.length() - 2));
            mUnit = Unit.fromDvmName(dvmValue);
        }
    }

    public int getValue() { return mValue; }
    public Unit getUnit() { return mUnit; }

    @Override
    public String toString() { return Integer.toString(mValue) + mUnit.getDvmName(); }

    private int mValue;
    private Unit mUnit;

    public enum Unit
    {
        COLUMN("co"),
        LINE("ln"),
        POINT("pt"),
        PIXEL("px"),
        CHARACTER("");

        private final String mDvmName;

        Unit(final String dvmName)
        {
            mDvmName = dvmName;
        }

        public String getDvmName()
        {
            return mDvmName;
        }

        public static Unit fromDvmName(final String name)
        {
        	Log.v("public Unit fromDvmName(name='", name, "')");
        	
            // The first unit in declaration order whose suffix ends the name wins. CHARACTER is
            // skipped because its empty suffix matches every string, and it is returned only when
            // nothing else matches.
            for (final Unit u : values()) {
                if (name.endsWith(u.mDvmName) && u != CHARACTER)
                    return u;
            }
            return CHARACTER;
        }
    }
}
