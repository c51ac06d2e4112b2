package com.torberex.gma.client;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;

/**
 * Subclasses must call super.onCreate, since that is where the QA auto-finish timer gets
 * scheduled.
 */
public abstract class AbstractPopupActivity extends AppCompatActivity
{
	// ---------------------------------------------------------------------//
	// Constants
	// ---------------------------------------------------------------------//

	private static final int QA_AUTO_FINISH_TIMEOUT = 5000; // Used in case of QA auto testing of popups.

	// ---------------------------------------------------------------------//
	// Activity Lifecycle
	// ---------------------------------------------------------------------//

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

		// QA-Only
		ConnectivityService connectivityService = ConnectivityService.getInstance();
		// getInstance may return null. In that case no timer is posted and the popup stays until
		// closed normally.
		if (connectivityService != null && connectivityService.isQAEnabled())
		{
			// Finish the popup activity after QA_AUTO_FINISH_TIMEOUT ms
			// in case it is automatically displayed and can later block auto testing
			new Handler(getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
				}
			}, QA_AUTO_FINISH_TIMEOUT);
		}
	}
}
