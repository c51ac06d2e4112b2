package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;

import com.torberex.gma.client.cache.DrawableFactory;

/**
 * Asks DrawableFactory for an image and gets it when it is ready.
 */
public interface IDrawableRequester {

    /** The image, and how it was found; null with LoadedBy.INIT when there is none. */
    void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy);
}
