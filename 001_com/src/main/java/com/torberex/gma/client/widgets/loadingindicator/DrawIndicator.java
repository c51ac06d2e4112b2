/*
 * Builds filled, rounded-rectangle drawables in one solid color for the loading-indicator widgets.
 * The static factory needs no instance. A lazily created singleton is also available through a
 * synchronized getter, so concurrent first calls create only one instance.
 */
package com.torberex.gma.client.widgets.loadingindicator;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.torberex.gma.core.android.Log;

public class DrawIndicator {
    private static DrawIndicator mInstance = null;

    private DrawIndicator() {
        Log.v("private DrawIndicator()");
    }

    public static synchronized DrawIndicator getInstance() {
        if (mInstance == null) {
            mInstance = new DrawIndicator();
        }
        return mInstance;
    }

    public static ShapeDrawable roundedCornerRectWithColor(int color, float cornerRadius) {
        Log.v("public ShapeDrawable roundedCornerRectWithColor(color='", color, "', cornerRadius='", cornerRadius, "')");

        // RoundRectShape takes an x and y radius for each of the four corners, so eight equal
        // values give every corner the same circular radius.
        float[] radii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};

        // Null inset and inner radii give a solid shape with no hollow center.
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable roundRectDrawable = new ShapeDrawable();
        roundRectDrawable.getPaint().setColor(color);
        roundRectDrawable.setShape(roundRectShape);
        return roundRectDrawable;
    }
}
