/*
 * Where the UR runtime is loaded from; preferences store the constant's name, and getText returns
 * its localized label from resources.
 */
package com.torberex.gma.client.ur;

import android.content.Context;

import com.torberex.gma.core.R;

public enum URRuntimeConnectionType {
    DEFAULT(R.string._default),
    HTTP(R.string.http);

    private final int mTextIdentifier;

    URRuntimeConnectionType(final int textIdentifier) {
        mTextIdentifier = textIdentifier;
    }

    public String getText(final Context context) {
        return context.getString(mTextIdentifier);
    }
}
