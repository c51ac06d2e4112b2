/*
 * Wraps the Iconics library's drawable so each instance starts with 2 dp padding and a size of 24
 * dp converted to pixels. It never shrinks below that size. Each constructor defers to the library
 * constructor and then runs init, which fixes the minimum before the first sizePx call; the
 * overridden sizePx clamps each later request against it. A font name can be recorded with a
 * character icon and read back.
 */
package com.torberex.gma.core.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.torberex.gma.core.android.Log;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

public class GeneroIconicsDrawable extends IconicsDrawable {

    private static final int DEFAULT_PADDING_DP = 2;
    private String mFontName;
    private int mDefaultTTFSizePx ;
    private int mSizePx;

    public GeneroIconicsDrawable(Context context) {
        super(context);
        Log.v("public GeneroIconicsDrawable(context='", context, "')");
        init(context);
    }

    public GeneroIconicsDrawable(Context context, Character icon) {
        super(context, icon);
        Log.v("public GeneroIconicsDrawable(context='", context, "', icon='", icon, "')");
        init(context);
    }

    public GeneroIconicsDrawable(Context context, String icon) {
        super(context, icon);
        Log.v("public GeneroIconicsDrawable(context='", context, "', icon='", icon, "')");
        init(context);
    }

    public GeneroIconicsDrawable(Context context, IIcon icon) {
        super(context, icon);
        Log.v("public GeneroIconicsDrawable(context='", context, "', icon='", icon, "')");
        init(context);
    }

    protected GeneroIconicsDrawable(Context context, ITypeface typefaceIcon, IIcon icon) {
        super(context, typefaceIcon, icon);
        Log.v("protected GeneroIconicsDrawable(context='", context, "', typeface='", typefaceIcon, "', icon='", icon, "')");
        init(context);
    }

    private void init(Context context) {
        Log.v("private void init(context='", context, "')");
        // This is computed before the sizePx call below, because sizePx clamps against this field.
        // On a display with density 2.0 it is 48 px.
        mDefaultTTFSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        paddingDp(DEFAULT_PADDING_DP);
        sizePx(mDefaultTTFSizePx);
    }

    public IconicsDrawable icon(Character icon, Typeface typeface, String fontName) {
        Log.v("public IconicsDrawable icon(icon='", icon, "', typeface='", typeface, "', fontName='", fontName, "')");
        // The font name is stored only here, so getFontName returns null for drawables built any
        // other way.
        mFontName = fontName;
        return icon(icon, typeface);
    }

    public String getFontName() {
        return mFontName;
    }

    /**
     * We want to keep a default minimal size.
     * @param sizePx The requested size in pixels
     * @return This drawable
     */
    @Override
    public IconicsDrawable sizePx(int sizePx) {
        Log.v("public IconicsDrawable sizePx(size='", sizePx, "')");
        // With a 48 px minimum, a request of 30 gives 48 and a request of 64 gives 64. The clamped
        // value is what getSizePx reports and what the library receives.
        mSizePx = Math.max(mDefaultTTFSizePx,sizePx) ;
        return super.sizePx(mSizePx);
    }

    public int getSizePx() { return mSizePx; }
}
