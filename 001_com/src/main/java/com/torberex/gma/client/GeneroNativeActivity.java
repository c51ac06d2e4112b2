/*
 * Default client activity that adds nothing to AbstractClientActivity beyond a verbose trace on
 * creation.
 */
package com.torberex.gma.client;

import android.os.Bundle;

import com.torberex.gma.core.android.Log;

/**
 * GeneroNativeActivity default client window
 */
public class GeneroNativeActivity extends AbstractClientActivity
{
    // ---------------------------------------------------------------------//
    // Activity Lifecycle
    // ---------------------------------------------------------------------//

    /* (non-Javadoc)
     * @see com.torberex.gma.client.AbstractClientActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

        // Unlike GeneroURActivity, it sets no content view and calls no bootstrap here, so any
        // such setup must come from the superclass.
        super.onCreate(savedInstanceState);
    }
}
