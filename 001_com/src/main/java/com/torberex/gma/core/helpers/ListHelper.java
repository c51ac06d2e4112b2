package com.torberex.gma.core.helpers;

import java.util.Arrays;

/**
 * Lists as text, for logs and messages.
 */
public final class ListHelper {

    private ListHelper() {
    }

    /** The items as "[a, b, c]". */
    public static String formatToString(Object... items) {
        return Arrays.toString(items);
    }
}
