/*
 * Shows a modal choice between allowing a certificate once, allowing it always, or refusing it,
 * and reports the choice as a local broadcast. The caller passes an optional TITLE and MESSAGE in
 * the starting intent. Each of the three buttons sends an intent with action
 * CERTIFICATE_ALLOW_INTENT_FILTER whose ANSWER extra is YES, YES_TO_ALL or NO, and then finishes
 * the activity. Whoever starts the popup must register a receiver for that action first, because
 * the broadcast is sent once and not kept.
 */
package com.torberex.gma.client.ssl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torberex.gma.client.AbstractPopupActivity;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;

public class AllowCertificatePopupActivity extends AbstractPopupActivity {
    /**
     * Action of the answer broadcast; FX509TrustManager filters on this exact string, so both
     * sides must keep it equal.
     */
    public static final String CERTIFICATE_ALLOW_INTENT_FILTER = "com.torberex.gma.client.ssl.CERTIFICATE_ALLOW_INTENT_FILTER";
    /**
     * Keys of the extras read from the starting intent (TITLE, MESSAGE) and written to the answer
     * broadcast (ANSWER), followed by the three values ANSWER can carry, which receivers compare
     * as plain strings.
     */
    public static final String TITLE = "TITLE";
    public static final String MESSAGE = "MESSAGE";
    public static final String ANSWER = "ANSWER";
    public static final String YES = "YES";
    public static final String YES_TO_ALL = "YES_TO_ALL";
    public static final String NO = "NO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
        setContentView(R.layout.gma_activity_allow_certificate_popup);

        // prevent this to finish when touching outside
        setFinishOnTouchOutside(false);

        // Each button sends its answer before calling finish(), so a button press closes the popup
        // only after its answer went out; closing any other way would leave a waiting receiver
        // with no answer.
        Button btnYes = (Button) findViewById(R.id.gmaAllowCertificatePopupYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Log.v("public void onClick(v='", v, "')");
                Intent intent = new Intent(CERTIFICATE_ALLOW_INTENT_FILTER);
                intent.putExtra(ANSWER, YES);
                // LocalBroadcastManager keeps the broadcast inside this app's process and queues
                // it for the main thread, so finish() runs right after without waiting for the
                // receiver.
                LocalBroadcastManager.getInstance(AllowCertificatePopupActivity.this).sendBroadcast(intent);
                finish();
            }
        });

        Button btnAll = (Button) findViewById(R.id.gmaAllowCertificatePopupYesToAll);
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Log.v("public void onClick(v='", v, "')");
                Intent intent = new Intent(CERTIFICATE_ALLOW_INTENT_FILTER);
                intent.putExtra(ANSWER, YES_TO_ALL);
                LocalBroadcastManager.getInstance(AllowCertificatePopupActivity.this).sendBroadcast(intent);
                finish();
            }
        });

        Button btnNo = (Button) findViewById(R.id.gmaAllowCertificatePopupNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Log.v("public void onClick(v='", v, "')");
                Intent intent = new Intent(CERTIFICATE_ALLOW_INTENT_FILTER);
                intent.putExtra(ANSWER, NO);
                LocalBroadcastManager.getInstance(AllowCertificatePopupActivity.this).sendBroadcast(intent);
                finish();
            }
        });

        // Both extras are optional: without TITLE the activity keeps its default title, and
        // without MESSAGE the text view keeps its layout text and gets no long-press handler.
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (intent.hasExtra(TITLE))
                setTitle(intent.getStringExtra(TITLE));
            if (intent.hasExtra(MESSAGE)) {
                final String message = intent.getStringExtra(MESSAGE);
                final TextView textView = (TextView) findViewById(R.id.gmaAllowCertificatePopupMessage);
                textView.setText(message);
                // long pressing the message will copy it into the clipboard
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
						Log.v("public boolean onLongClick(v='", v, "')");
                        // Reads the view's text at press time rather than the captured message, so
                        // whatever the view currently shows is what gets copied.
                        if (textView.getText() != null){
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("messageContent", textView.getText().toString());
                            clipboard.setPrimaryClip(clip);

                            Boast.showText(AllowCertificatePopupActivity.this, R.string.message_copied, Toast.LENGTH_LONG);
                        }
                        // Returning false leaves the long press unconsumed, so other handlers on
                        // the view may still react to it.
                        return false;
                    }
                });
            }
        }
    }
}
