/*
 * Keeps its own reference to the long-click listener passed to setOnLongClickListener and hands it
 * back through getOnLongClickListener, because View itself exposes no public getter for it. Each
 * of the four constructors forwards to LinearLayout's matching one and logs its arguments.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torberex.gma.core.android.Log;

/**
 * A LinearLayout whose role is to keep the OnLongClickListener that is set on a Table line, so that it can be
 * retrieved later.
 */
public class TableLineLinearLayout extends LinearLayout
{
    /**
     * Null until setOnLongClickListener is called, and null again if it is called with null.
     */
    private OnLongClickListener mOnLongClickListener;

    public TableLineLinearLayout(final Context context)
    {
        super(context);
        Log.v("public TableLineLinearLayout(context='", context, "')");
    }

    public TableLineLinearLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        Log.v("public TableLineLinearLayout(context='", context, "', attrs='", attrs, "')");
    }

    public TableLineLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Log.v("public TableLineLinearLayout(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyleAttr,
                "')");
    }

    /**
     * The LinearLayout constructor that takes defStyleRes exists only from API level 21, so this
     * overload can be used only on those platforms.
     */
    public TableLineLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        Log.v("public TableLineLinearLayout(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyleAttr,
                "', defStyleRes='", defStyleRes, "')");
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener onLongClickListener)
    {
        Log.v("public void setOnLongClickListener(onLongClickListener='", onLongClickListener, "')");
        // The reference is stored and also passed on to View; super also makes the view
        // long-clickable when the listener is non-null, so the stored value and the framework's
        // listener stay in step.
        mOnLongClickListener = onLongClickListener;
        super.setOnLongClickListener(onLongClickListener);
    }

    /**
     * @return
     *          The long click listener associated to the TableLine
     */
    public OnLongClickListener getOnLongClickListener()
    {
        return mOnLongClickListener;
    }
}
