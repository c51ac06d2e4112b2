/*
 * Forces text typed into a field to upper or lower case using the default locale. onTextChanged
 * records where the newest characters were inserted and how many, and afterTextChanged rewrites
 * just that range. mIgnore keeps that rewrite from being processed again when replace notifies
 * this watcher. setInputType separately adjusts a view's input type from a model shift setting.
 */
package com.torberex.gma.client.widgets;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;

import java.util.Locale;

public class TextWatcherShift implements TextWatcher
{
	public enum Shift
	{
		UP,
		DOWN,
		NONE
	}

	/**
	 * True while afterTextChanged is editing the text itself, so the nested callbacks its replace
	 * triggers do nothing.
	 */
	private boolean mIgnore;
	private Shift mShift;
	/**
	 * Start and length of the characters added by the latest change, set in onTextChanged and used
	 * in afterTextChanged.
	 */
	private int mCount;
	private int mStart;

	public TextWatcherShift()
	{
		Log.v("public TextWatcherShift()");
		mIgnore = false;
	}

	/**
	 * Any edit that is not an FEditText must be a TextView, or the cast fails. NONE clears the
	 * visible-password variation bits, while any other shift sets them unless the field already
	 * has the password or URI variation. The typeface is saved first and set again afterwards
	 * because changing the input type can replace it.
	 */
	public <T> void setInputType(T edit, AbstractNode.Shift shift)
	{
		Log.v("public setInputType(edit='", edit, "', shift='", shift, "')");

		if( edit instanceof FEditText)
		{
			FEditText editText = (FEditText) edit;
			Typeface tf = editText.getTypeface();

			if (shift == AbstractNode.Shift.NONE)
			{
				editText.setInputType(editText.getInputType() & (~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
			}
			else if ((editText.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD && (editText.getInputType() & InputType.TYPE_TEXT_VARIATION_URI) != InputType.TYPE_TEXT_VARIATION_URI)
			{
				editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

			editText.setTypeface(tf);
		}
		else
		{
			TextView textView = (TextView) edit;
			Typeface tf = textView.getTypeface();

			if (shift == AbstractNode.Shift.NONE)
			{
				textView.setInputType(textView.getInputType() & (~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
			}
			else if ((textView.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD && (textView.getInputType() & InputType.TYPE_TEXT_VARIATION_URI) != InputType.TYPE_TEXT_VARIATION_URI)
			{
				textView.setInputType(textView.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

			textView.setTypeface(tf);
		}
	}

	public void setShift(Shift shift)
	{
		Log.v("public void setShift(shift='", shift, "')");
		mShift = shift;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		Log.v("public void afterTextChanged(s='", s, "')");

		// Until setShift is called mShift is null, which passes this test but matches neither
		// branch, so text stays as typed. A deletion reports a count of zero, giving an empty
		// range that changes nothing.
		if (!mIgnore && mShift != Shift.NONE)
		{
			mIgnore = true;

			if (mShift == Shift.UP)
			{
				int start = mStart;
				int end = mStart + mCount;
				String text = s.toString();

				// Example: typing 'b' after "A" reports start 1 and count 1, so the range "b" is
				// replaced by "B".
				s.replace(start, end, text.substring(start, end).toUpperCase(Locale.getDefault()));
			}
			else if (mShift == Shift.DOWN)
			{
				int start = mStart;
				int end = mStart + mCount;
				String text = s.toString();

				s.replace(start, end, text.substring(start, end).toLowerCase(Locale.getDefault()));
			}

			mIgnore = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
		mStart = start;
		mCount = count;
	}
}
