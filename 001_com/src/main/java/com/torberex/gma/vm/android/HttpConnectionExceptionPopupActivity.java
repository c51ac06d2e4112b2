/*
 * Shows a popup for a failed HTTP connection and lets the user dismiss it or retry with a new
 * connection to the same base URL. The BASE_URL, TITLE and MESSAGE extras are checked in that
 * order, and the first one missing is logged and ends the activity before any button is wired. The
 * URL read in onCreate is kept in mBaseUrl for the retry listener, which builds and starts a fresh
 * HttpDvmConnection and passes it to NotificationsHelper.onException if it closes having raised
 * exceptions.
 */
package com.torberex.gma.vm.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torberex.gma.client.AbstractPopupActivity;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NotificationsHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.net.URL;

public class HttpConnectionExceptionPopupActivity extends AbstractPopupActivity
{
	public final static String BASE_URL = "BASE_URL";
	public final static String TITLE    = "TITLE";
	public final static String MESSAGE  = "MESSAGE";

	/**
	 * Set from the BASE_URL extra in onCreate and read later by the retry listener.
	 */
	private URL mBaseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

		setContentView(R.layout.gma_activity_http_connection_exception_popup);

		setFinishOnTouchOutside(false);

		Intent intent = getIntent();

		// With no extras at all, none of the checks run, so the activity stays open with the
		// layout's default text and no button listeners.
		if (intent.getExtras() != null) {
			if (intent.hasExtra(BASE_URL)) {
				// The cast requires the serializable extra to be a URL; any other type throws
				// ClassCastException here.
				mBaseUrl = (URL) intent.getSerializableExtra(BASE_URL);
			} else {
				Log.e("[VM] Intent should contain a base url");
				finish();
				return;
			}
			if (intent.hasExtra(TITLE)) {
				setTitle(intent.getStringExtra(TITLE));
			} else {
				Log.e("[VM] Intent should contain a activity title");
				finish();
				return;
			}

			if (intent.hasExtra(MESSAGE)) {
				String errorMessage = intent.getStringExtra(MESSAGE);

				final TextView textView = (TextView) findViewById(R.id.gmaHttpConnectionExceptionPopupText);
				// Null checks here and on the buttons mean a layout without one of these views
				// just leaves that part unwired.
				if (textView != null) {
					textView.setText(errorMessage);
					textView.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							Log.v("public boolean onLongClick(v='", v, "')");

							if (textView.getText() != null) {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("messageContent", textView.getText().toString());
								clipboard.setPrimaryClip(clip);
							}
							// The long press is left unconsumed, so the view's default long-click
							// handling still follows the copy.
							return false;
						}
					});
				}
			} else {
				Log.e("[VM] Intent should contain a activity message");
				finish();
				return;
			}

			Button okButton = (Button) findViewById(R.id.gmaHttpConnectionExceptionPopupOk);
			if (okButton != null) {
				okButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.v("public void onClick(v='", v, "')");
						finish();
					}
				});
			}

			Button retryButton = (Button) findViewById(R.id.gmaHttpConnectionExceptionPopupRetry);
			if (retryButton != null) {
				retryButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.v("public void onClick(v='", v, "')");
						// finish only schedules the close, so the rest of this handler still runs
						// and starts the new connection.
						finish();

						HttpDvmConnection.Builder httpDvmConnection = new HttpDvmConnection.Builder(ConnectivityService.getInstance(), mBaseUrl);
						httpDvmConnection.setOnConnectionStateChanged(new AbstractDvmConnection.OnConnectionStateChanged() {

							@Override
							public void onConnectionClosed(AbstractDvmConnection abstractDvmConnection) {
								Log.v("public void onConnectionClosed(abstractDvmConnection='", abstractDvmConnection, "')");
								// A connection that closes without raised exceptions produces no
								// report.
								if (abstractDvmConnection.raisedExceptions()) {
									NotificationsHelper.onException((HttpDvmConnection) abstractDvmConnection);
								}
							}
						});
						httpDvmConnection.start();
					}
				});
			}
		}
	}
}
