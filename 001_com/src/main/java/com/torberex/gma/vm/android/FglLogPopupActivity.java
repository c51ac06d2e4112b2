/*
 * Shows a popup with the error text passed in the launching intent under STDERR_MESSAGE and copies
 * that text to the clipboard when the user long-presses it. Touches outside the popup do not close
 * it, so the OK button is the way to dismiss it. If the extra is absent, the text view keeps its
 * layout content and no copy listener is attached.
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
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;

public class FglLogPopupActivity extends AbstractPopupActivity
{
	/**
	 * Intent extra key under which the caller puts the error text.
	 */
	public final static String STDERR_MESSAGE = "STDERR_MESSAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

		setContentView(R.layout.gma_activity_fgl_log_popup);

		// Stops touches outside the popup window from dismissing it.
		setFinishOnTouchOutside(false);

		Button okButton = (Button) findViewById(R.id.gmaFglLogPopupOk);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.v("public void onClick(v='", v, "')");
				finish();
			}
		});

		Intent intent = getIntent();
		// With no extras at all, the text and the copy listener are both skipped and only the OK
		// button works.
		if (intent.getExtras() != null)
		{
			if (intent.hasExtra(STDERR_MESSAGE))
			{
				String stdErr = intent.getStringExtra(STDERR_MESSAGE);

				final TextView stdErrTextView = (TextView) findViewById(R.id.gmaFglLogPopupText);
				stdErrTextView.setText(stdErr);
				stdErrTextView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						Log.v("public boolean onLongClick(v='", v, "')");

						if (stdErrTextView.getText() != null)
						{
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("errorContent", stdErrTextView.getText().toString());
							clipboard.setPrimaryClip(clip);

							Boast.showText(FglLogPopupActivity.this, R.string.error_copied, 1);
						}
						// Returning false leaves the long press unconsumed, so the view's own
						// long-click handling still runs after the copy.
						return false;
					}
				});
			}
		}
	}
}
