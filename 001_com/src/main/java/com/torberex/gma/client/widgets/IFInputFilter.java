package com.torberex.gma.client.widgets;

import android.text.InputFilter;

import com.torberex.gma.core.android.Log;

/**
 * This abstract class is here to get and store the FEditText to include it in the InputFilters subclasses.
 */
public abstract class IFInputFilter implements InputFilter {
    /**
     * This is null when the no-argument constructor is used.
     */
    private FEditText mFEditText;

    public IFInputFilter(FEditText fEditText) {
        Log.v("public IFInputFilter(fEditText='", fEditText, "')");
        mFEditText = fEditText;
        // This runs inside the superclass constructor, before subclass field initializers and
        // constructor bodies. Anything they assign replaces what initialize set.
        initialize();
    }

    public IFInputFilter() {
        Log.v("public IFInputFilter()");
        initialize();
    }

    public FEditText getEditText() {
        return mFEditText;
    }

    /**
     * Called from the constructors; must be defined by each subclass and should initiate the properties.
     */
    abstract void initialize();
}
