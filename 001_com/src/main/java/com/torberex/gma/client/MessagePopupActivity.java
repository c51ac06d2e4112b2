package com.torberex.gma.client;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

/**
 * Shows the TITLE and MESSAGE string extras of its intent, either of which may be absent.
 */
public class MessagePopupActivity extends AbstractPopupActivity
{
	// ---------------------------------------------------------------------//
	// Constants
	// ---------------------------------------------------------------------//

	public static final String TITLE = "TITLE";
	public static final String MESSAGE = "MESSAGE";

	// ---------------------------------------------------------------------//
	// Activity Lifecycle
	// ---------------------------------------------------------------------//
	
	/* (non-Javadoc)
	 * @see com.torberex.gma.client.AbstractPopupActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Taps outside do not close the popup. It closes through the OK button, Back, or the QA
		// auto-finish.
		Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
		// Set the content view
		setContentView(R.layout.gma_activity_message_popup);
		// Behave as a Dialog Instead of an Activity
		setFinishOnTouchOutside(false);

		// Handle button click
		Button gmaMessagePopupOkButton = (Button) findViewById(R.id.gmaMessagePopupOk);
		gmaMessagePopupOkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.v("public void onClick(v='", v, "')");
				finish();
			}
		});

		// Get the activity intent
		Intent intent = getIntent();

		// Populate the window with the message data
		if (intent.getExtras() != null)
		{
			// If the intent contains a TITLE
			if (intent.hasExtra(TITLE))
			{
				setTitle(intent.getStringExtra(TITLE));
			}

			// If the intent contains a MESSAGE
			if (intent.hasExtra(MESSAGE))
			{
				String message = intent.getStringExtra(MESSAGE);

				// Fill the text view with the message text 
				final TextView textView = (TextView) findViewById(R.id.gmaMessagePopupText);
				textView.setText(message);
				// The long-press copy is wired only when a MESSAGE extra exists.
				textView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						Log.v("public boolean onLongClick(v='", v, "')");

						// Copies the text as it is at long-press time. The clipboard service may
						// be null, which is checked below.
						if (textView.getText() != null)
						{
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

							ClipData clip = ClipData.newPlainText("messageContent", textView.getText().toString());

							if (clipboard != null)
							{
								clipboard.setPrimaryClip(clip);
							}
						}

						// Returning false leaves the long click unconsumed, so the view's own
						// long-click handling still runs.
						return false;
					}
				});
			}
		}
	}
}
