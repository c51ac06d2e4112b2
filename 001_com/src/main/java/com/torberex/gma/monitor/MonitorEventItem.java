/*
 * Holds the data for one event row on the monitor screen: the message text, a click listener, and
 * a flag for showing a progress bar. It is a plain mutable holder that MonitorActivity fills and
 * hands to the list adapter through addEvent.
 */
package com.torberex.gma.monitor;

import android.view.View;

import com.torberex.gma.core.android.Log;

public class MonitorEventItem {

    private String mText;
    private boolean mShowProgressBar;
    private View.OnClickListener mOnClickListener;

    //
    // Constructor
    //
    public MonitorEventItem() {
        Log.v("public MonitorEventItem()");
        // Rows start without a progress bar until a caller turns it on.
        mShowProgressBar = false;
    }

    //
    // Property accessors
    //
    public void setText(String text) {
        Log.v("public void setText(text='", text, "')");
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        Log.v("public void setShowProgressBar(showProgressBar='", showProgressBar, "')");
        mShowProgressBar = showProgressBar;
    }

    public boolean showProgressBar() {
        Log.v("public boolean showProgressBar()");
        return mShowProgressBar;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        Log.v("public void setOnClickListener(onClickListener='", onClickListener, "')");
        mOnClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
