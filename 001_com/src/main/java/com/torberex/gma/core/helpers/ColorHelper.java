package com.torberex.gma.core.helpers;

import com.torberex.gma.core.android.Log;

/**
 * <h2>ColorHelper</h2>
 * This class is used for performing operations on colors
 */

public class ColorHelper {

    /***
     * Checks if a color is in hexadecimal format
     * @param color color to check
     * @return true if color is in hexadecimal format, otherwise false
     */

    public static boolean isHexColor(String color) {
        // Accepts only "#" followed by six characters; the digits themselves are not checked. A
        // null color throws.
        return color.startsWith("#") && color.length() == 7;
    }

    public static String intColorToRGBString(int intColor) {
        Log.v("public String intColorToRGBString(intColor='", intColor, "')");

        // Alpha is dropped and digits are upper case, e.g. 0x80FF0000 gives "#FF0000".
        int rgb = intColor & 0xFFFFFF;
        return String.format("#%06X", rgb);
    }


}
