package com.torberex.gma.core.helpers;

import android.widget.ImageView;

/**
 * Image view helpers.
 */
public final class ImageViewHelper {

    private ImageViewHelper() {
    }

    /** The image's opacity, from 0 (transparent) to 255 (opaque). */
    public static void setImageAlpha(ImageView view, int alpha) {
        view.setImageAlpha(alpha);
    }
}
