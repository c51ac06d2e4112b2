package com.torberex.gma.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torberex.gma.core.android.Log;

/**
 * Vertical layout that always takes the full width allowed by its parent, and the full height when
 * its single child matches the parent height.
 */

public class StackLayout extends LinearLayout
{
    public StackLayout(Context context)
    {
        super(context);
        Log.v("public StackLayout(context='", context, "')");
        // The single-child height rule in onMeasure relies on children being stacked vertically.
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Log.v("protected void onMeasure(widthMeasureSpec='", widthMeasureSpec, "', heightMeasureSpec='", heightMeasureSpec, "')");
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The offered width is always forced to EXACTLY, so an AT_MOST parent spec still gives the
        // full width. An UNSPECIFIED spec may carry size 0.
        int widthLayoutMeasure = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        int heightLayoutMeasure = heightMeasureSpec;

        // Check if the layout has a single child that requires the whole height space.
        // In this case expand the measured height to the entire height available.
        if (getChildCount() == 1)
        {
            // Only the height is read, so any ViewGroup.LayoutParams held by the child is accepted.
            ViewGroup.LayoutParams lp = getChildAt(0).getLayoutParams();
            if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT)
            {
                // Only a MATCH_PARENT single child widens the height to EXACTLY. Otherwise the
                // parent's height spec is passed on unchanged.
                heightLayoutMeasure = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthLayoutMeasure, heightLayoutMeasure);
    }

    static public class LayoutParams extends LinearLayout.LayoutParams
    {
        /**
         * Values are distinct bits (1, 2, 4), so they can be combined with |.
         */
        public static final int DESIRED_SIZE_UNDEFINED = 1;
        public static final int DESIRED_SIZE_FIXED = 2;
        public static final int DESIRED_SIZE_MINIMUM = 4;

        public LayoutParams(Context c, AttributeSet attrs)
        {
            super(c, attrs);
            Log.v("public LayoutParams(c='", c, "', attrs='", attrs, "')");
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
            Log.v("public LayoutParams(width='", width, "', height='", height, "')");
        }

        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
            Log.v("public LayoutParams(source='", source, "')");
        }
    }

}
