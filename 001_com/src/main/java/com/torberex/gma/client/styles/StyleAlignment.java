/*
 * Maps style alignment names to Android Gravity flags through the nested Alignment enum; fromName
 * turns a name into its constant.
 */
package com.torberex.gma.client.styles;

import android.view.Gravity;

import com.torberex.gma.core.android.Log;

import java.util.Locale;

public class StyleAlignment {
  public enum Alignment {
    /**
     * LEFT and RIGHT use START and END, so they follow the layout direction.
     */
    LEFT("left", Gravity.START),
    RIGHT("right", Gravity.END),
    HORIZONTAL_CENTER("horizontalCenter", Gravity.CENTER_HORIZONTAL),

    TOP("top", Gravity.TOP),
    VERTICAL_CENTER("verticalCenter", Gravity.CENTER_VERTICAL),
    BOTTOM("bottom", Gravity.BOTTOM),

    /**
     * CENTER uses the combined Gravity.CENTER flag rather than either single-axis center.
     */
    CENTER("center", Gravity.CENTER);

    private final String mName;
    private final int mGravity;

    private Alignment(String name, final int gravity) {
      mName = name;
      mGravity = gravity;
    }

    public String getName() {
      return mName;
    }

    public int getGravity() {
      return mGravity;
    }

    /**
     * Scans the constants, comparing lowercased names under Locale.US; for example,
     * "HorizontalCenter" gives HORIZONTAL_CENTER. An unknown name returns null, and a null name
     * throws NullPointerException.
     */
    public static Alignment fromName(String name) {
      Log.v("public Alignment fromName(name='", name, "')");
      Alignment[] alignments = Alignment.values();
      for(Alignment alignment : alignments) {
        if(alignment.getName().toLowerCase(Locale.US).equals(name.toLowerCase(Locale.US))) {
          return alignment;
        }
      }
      return null;
    }
  }
}
