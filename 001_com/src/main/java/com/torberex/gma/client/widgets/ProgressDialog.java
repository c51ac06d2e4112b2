/*
 * Wraps the platform progress dialog so that every constructor ends in one that sets the title and
 * message and stops the dialog from being cancelled by the back key or a touch outside.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;

import com.torberex.gma.core.android.Log;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		this(context, 0);
		Log.v("public ProgressDialog(context='", context, "')");
	}
	
	/**
	 * Passes null title and message along with the theme.
	 */
	public ProgressDialog(Context context, int theme) {
		this(context, null, null, theme);
		Log.v("public ProgressDialog(context='", context, "', theme='", theme, "')");
	}
	
	/**
	 * Resolves both string resources before delegating with theme 0.
	 */
	public ProgressDialog(Context context, int titleId, int messageId) {
		this(context, context.getResources().getString(titleId), context.getResources().getString(messageId), 0);
		Log.v("public ProgressDialog(context='", context, "', titleId='", titleId, "', messageId='", messageId, "')");
	}

	public ProgressDialog(Context context, String title, String message, int theme) {
		super(context, theme);
		Log.v("public ProgressDialog(context='", context, "', title='", title, "', message='", message, "', theme='", theme, "')");
		setTitle(title);
		setMessage(message);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}		
}
