package com.torberex.gma.core.android;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that yields only the elements the filter accepts. It reads one matching element ahead,
 * so the constructor already consumes the source up to the first match.
 */
public class FilteredIterator<T> implements Iterator<T> {

    public interface Filter {
        boolean matches(Object o);
    }

    private Iterator<T> mIterator;
    private Filter mFilter;
    private boolean mHasNext;
    private T mNextValue;

    public FilteredIterator(Iterator iterator, FilteredIterator.Filter filter) {
        mIterator = iterator;
        mFilter = filter;
        mNextValue = null;
        mHasNext = false;
        findNext();  // Initialize mHasNext
    }

    @Override
    public boolean hasNext() {
        return mHasNext;
    }

    @Override
    public T next() {
        // Jump to next element after the previous call to hasNext()
        if (!mHasNext) {
            throw new NoSuchElementException();
        }
        // Returns the buffered element and advances to the following match, so the filter runs one
        // element ahead of the caller.
        return findNext();
    }

    @Override
    public void remove() {
        // Removal is unsupported because the source has already moved past the element last
        // returned.
        throw new UnsupportedOperationException();
    }

    /** Search for the next valuable element
     *
     * Set the mNextValue if any and update mHasNext
     * @return The previous value that mNextValue had
     */
    private T findNext() {
        T returnValue = mNextValue;
        // Skip the elements that do not match the filter
        while (mIterator.hasNext()) {
            T value = mIterator.next();
            if (mFilter.matches(value)) {
                mHasNext = true;
                mNextValue = value;
                return returnValue; // Success
            }
        }

        mHasNext = false;
        return returnValue;     // Failed
    }
}
