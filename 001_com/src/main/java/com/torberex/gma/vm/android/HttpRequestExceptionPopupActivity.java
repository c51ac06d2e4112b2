/*
 * Shows a popup for a failed HTTP request on an existing connection and offers to resend or
 * cancel. onCreate checks the extras in order: a connection id that ConnectivityService maps to an
 * HttpDvmConnection, then the chunk type, data, page id and user-activity flag, then the title and
 * message. The first check that fails is logged and ends the activity before any button is wired.
 * Resend calls tryRestoreConnection on each HTTP connection the service holds, and cancel shows a
 * notice and then asks the service to close its HTTP connections.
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
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;

public class HttpRequestExceptionPopupActivity extends AbstractPopupActivity
{
	/**
	 * Intent extra keys; all seven must be present for the popup to get its buttons.
	 */
	public final static String DVM_CONNECTION_ID = "DVM_CONNECTION_ID";
	public final static String DVM_CHUNK_TYPE    = "DVM_CHUNK_TYPE";
	public final static String DVM_CHUNK_DATA    = "DVM_CHUNK_DATA";
	public final static String DVM_CHUNK_PAGE_ID = "DVM_CHUNK_PAGE_ID";
	public final static String DVM_CHUNK_IS_USER_ACTIVITY = "DVM_CHUNK_IS_USER_ACTIVITY";
	public final static String TITLE   = "TITLE";
	public final static String MESSAGE = "MESSAGE";

	private HttpDvmConnection mHttpDvmConnection;
	private DvmChunk.Type mType;
	private String mData;
	private int mPageId;
	private boolean mIsUserActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

		setContentView(R.layout.gma_activity_http_request_exception_popup);

		setFinishOnTouchOutside(false);

		Intent intent = getIntent();

		if (intent.getExtras() != null) {
			if (intent.hasExtra(DVM_CONNECTION_ID)) {
				// The 0 default is never used, since presence was checked above.
				long dvmConnectionId = intent.getLongExtra(DVM_CONNECTION_ID, 0);

				ConnectivityService connectivityService = ConnectivityService.getInstance();
				// getInstance returning null ends the activity here, before the id is looked up.
				if (connectivityService == null) {
					Log.e("[VM] Non http dvm connection isn't allowed to start this activity");
					finish();
					return;
				} else if(!(connectivityService.getDvmConnection(dvmConnectionId) instanceof HttpDvmConnection)) {
					Log.e("Non http dvm connection isn't allowed to start this activity");
					finish();
					return;
				} else {
					// The connection is looked up a second time after the type check and stored
					// for this activity.
					mHttpDvmConnection = (HttpDvmConnection) connectivityService.getDvmConnection(dvmConnectionId);
				}
			} else {
				Log.e("[VM] Intent should contain an abstract dvm connection id");
				finish();
				return;
			}
			if (intent.hasExtra(DVM_CHUNK_TYPE)) {
				// The fallback byte is never used, because the extra's presence is checked first.
				mType = DvmChunk.Type.fromByte(intent.getByteExtra(DVM_CHUNK_TYPE, (byte) 0xFF));
			} else {
				Log.e("[VM] Intent should contain a dvm chunk type");
				finish();
				return;
			}
			if (intent.hasExtra(DVM_CHUNK_DATA)) {
				mData = intent.getStringExtra(DVM_CHUNK_DATA);
			} else {
				Log.e("[VM] Intent should contain a dvm chunk data");
				finish();
				return;
			}
			if (intent.hasExtra(DVM_CHUNK_PAGE_ID)) {
				// As with the other extras, the default value is unreachable after the hasExtra
				// check.
				mPageId = intent.getIntExtra(DVM_CHUNK_PAGE_ID, 0xFFFFFFFF);
			} else {
				Log.e("[VM] Intent should contain a dvm chunk page id");
				finish();
				return;
			}
			if (intent.hasExtra(DVM_CHUNK_IS_USER_ACTIVITY)) {
				mIsUserActivity = intent.getBooleanExtra(DVM_CHUNK_IS_USER_ACTIVITY, true);
			} else {
				Log.e("[VM] Intent should contain a dvm chunk is user activity");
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

				final TextView textView = (TextView) findViewById(R.id.gmaHttpRequestExceptionPopupText);
				// This view is not null-checked, so the layout must contain it or the call throws.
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
						// Returning false leaves the long press unconsumed after the copy.
						return false;
					}
				});
			} else {
				Log.e("[VM] Intent should contain a activity message");
				finish();
				return;
			}

			Button resendButton = (Button) findViewById(R.id.gmaHttpRequestExceptionPopupSend);
			if (resendButton != null) {
				resendButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.v("public void onClick(v='", v, "')");
						finish();

						ConnectivityService connectivityService = ConnectivityService.getInstance();
						if (connectivityService != null) {
							// Resend acts on every HttpDvmConnection in the service, not only the
							// one named by the intent id.
							for (AbstractDvmConnection dvmConnection : connectivityService.getDvmConnections()) {
								if (dvmConnection instanceof HttpDvmConnection) {
									HttpDvmConnection httpDvmConnection = (HttpDvmConnection) dvmConnection;

									httpDvmConnection.tryRestoreConnection();
								}
							}
						}
					}
				});
			}

			Button cancelButton = (Button) findViewById(R.id.gmaHttpRequestExceptionPopupCancel);
			if (cancelButton != null) {
				cancelButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.v("public void onClick(v='", v, "')");
						finish();

						// The notice is shown before the connections are closed; finish above does
						// not stop this handler.
						Boast.showText(HttpRequestExceptionPopupActivity.this, getString(R.string.http_connection_has_been_closed), 1);

						ConnectivityService connectivityService = ConnectivityService.getInstance();
						if (connectivityService != null) {
							// Closing is requested by connection class, so it covers HTTP
							// connections as a group rather than mHttpDvmConnection alone.
							connectivityService.closeDvmConnections(HttpDvmConnection.class);
						}
					}
				});
			}
		}
	}
}
