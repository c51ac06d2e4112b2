/*
 * Provides a RelativeLayout whose background is an opaque white rounded rectangle from
 * DrawIndicator, with the corner radius fixed at construction. The whole view is then drawn at
 * half opacity.
 */
package com.torberex.gma.client.widgets.loadingindicator;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RelativeLayout;

import com.torberex.gma.core.android.Log;

public class LoadingIndicatorBarView extends RelativeLayout {
    private float mCornerRadius;

    public LoadingIndicatorBarView(Context context, float cornerRadius) {
        super(context);
        Log.v("public LoadingIndicatorBarView(context='", context, "', cornerRadius='", cornerRadius, "')");
        mCornerRadius = cornerRadius;
        initViews();
    }

    public void initViews() {
        Log.v("public void initViews()");
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable with
        // the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(DrawIndicator.roundedCornerRectWithColor(Color.argb(255, 255, 255, 255), mCornerRadius));
        } else {
            setBackgroundDrawable((DrawIndicator.roundedCornerRectWithColor(Color.argb(255, 255, 255, 255), mCornerRadius)));
        }
        // View alpha applies to the background and any children, so the opaque white appears at
        // 50%.
        setAlpha((float) 0.5);
    }
}
