/*
 * Plain mutable holder for one action: its label, icon, optional control view and click listener.
 * Each setter logs and stores its argument, and each getter returns the stored value unchanged.
 * There is no validation, so any field stays null until it is set.
 */
package com.torberex.gma.monitor;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.torberex.gma.core.android.Log;

public class MonitorActionItem
{
	private String mText;
	private Drawable mDrawable;
	/**
	 * Optional extra view shown with the action. It is stored as given.
	 */
	private View mControlWidget;
	private View.OnClickListener mOnClickListener;

	public MonitorActionItem()
	{
		Log.v("public MonitorActionItem()");
	}

	public void setText(String text)
	{
		Log.v("public void setText(text='", text, "')");

		mText = text;
	}

	public String getText()
	{
		return (mText);
	}

	public void setDrawable(Drawable drawable)
	{
		Log.v("public void setDrawable(drawable='", drawable, "')");

		mDrawable = drawable;
	}

	public Drawable getDrawable()
	{
		return (mDrawable);
	}

	public void setControlWidget(View view)
	{
		Log.v("public void setControlWidget(view='", view, "')");

		mControlWidget = view;
	}

	public View getControlWidget()
	{
		return (mControlWidget);
	}

	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		Log.v("public void setOnClickListener(onClickListener='", onClickListener, "')");

		mOnClickListener = onClickListener;
	}

	public View.OnClickListener getOnClickListener()
	{
		return (mOnClickListener);
	}
}
