/*
 * Shows an uncaught-exception message in a popup and ends a given process once the user dismisses
 * it. onCreate reads the message, a process id and two flags from the starting Intent, and keeps
 * the id in mProcessId for finishAndKillProcess, which both buttons call. With the QA flag set it
 * calls finishAndKillProcess at once and starts Startup with the message; with the debug-service
 * flag it shows a button that writes heap data before ending the process.
 */
package com.torberex.gma.client;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.monitor.Startup;

public class UncaughtExceptionPopupActivity extends AbstractPopupActivity
{

  /**
   * The key for the message text is named ERROR but holds "TITLE"; senders must use this constant.
   */
  public static final String  ERROR                     = "TITLE";
  public static final String  QA_ENABLED                = "QA_ENABLED";
  public static final String  DEBUG_SERVICE_ENABLED     = "DEBUG_SERVICE_ENABLED";
  public static final String  PROCESS_ID                = "PROCESS_ID";

  /**
   * Process ended by finishAndKillProcess; stays -1 unless the Intent carries PROCESS_ID.
   */
  private int                 mProcessId                = -1;

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

    final Intent intent = getIntent();

    String title = null;
    boolean qaEnabled = false;
    boolean debugServiceEnabled = false;

    // With no extras at all the title stays null; with extras but no ERROR key the noErrorFound
    // string is used.
    if ((intent.getExtras() != null) && !intent.getExtras().isEmpty())
    {
      if (intent.hasExtra(ERROR))
      {
        title = intent.getStringExtra(ERROR);
      }
      else
      {
        title = getString(R.string.noErrorFound);
      }

      if (intent.hasExtra(DEBUG_SERVICE_ENABLED))
      {
        debugServiceEnabled = intent.getBooleanExtra(DEBUG_SERVICE_ENABLED, false);
      }

      if (intent.hasExtra(PROCESS_ID))
      {
        mProcessId = intent.getIntExtra(PROCESS_ID, -1);
      }

      if (intent.hasExtra(QA_ENABLED))
      {
        qaEnabled = intent.getBooleanExtra(QA_ENABLED, false);
      }
    }

    // If we are in QA, restart the app
    if (qaEnabled)
    {
      // finishAndKillProcess runs before Startup is started, and Startup gets the title under the
      // MESSAGE extra.
      finishAndKillProcess();

      final Bundle bundle = new Bundle();
      bundle.putString("MESSAGE", title);

      final Intent data = new Intent(this, Startup.class);
      data.putExtras(bundle);
      startActivity(data);
    }

    setContentView(R.layout.gma_activity_uncaught_exception_popup);

    // Touches outside the popup do not close it, so only the buttons end it.
    setFinishOnTouchOutside(false);

    final TextView errorTextView = (TextView) findViewById(R.id.gmaUncaughtExceptionPopupText);
    errorTextView.setText(title);

    // Long-pressing the message copies its text to the clipboard as plain text; returning false
    // leaves the event unconsumed.
    errorTextView.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(final View v)
      {
        Log.v("public boolean onLongClick(v='", v, "')");

        if (errorTextView.getText() != null)
        {
          final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
          final ClipData clip = ClipData.newPlainText("errorContent", errorTextView.getText().toString());
          clipboard.setPrimaryClip(clip);
        }

        return false;
      }
    });

    final Button ok3 = (Button) findViewById(R.id.gmaExceptionPopupOkDumpData);
    // Shown only when DEBUG_SERVICE_ENABLED was true; pressing it writes an hprof dump through
    // ActivityHelper before the process is ended.
    ok3.setVisibility(debugServiceEnabled ? View.VISIBLE : View.GONE);
    ok3.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        Log.v("public void onClick(v='", v, "')");

        ActivityHelper.dumpHprofData(UncaughtExceptionPopupActivity.this);
        finishAndKillProcess();
      }
    });

    final Button ok = (Button) findViewById(R.id.gmaExceptionPopupOk);
    ok.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        Log.v("public void onClick(v='", v, "')");

        finishAndKillProcess();
      }
    });
  }

  @SuppressWarnings("boxing")
  private void finishAndKillProcess()
  {
    Log.v("private void finishAndKillProcess()");

    finish();
    android.os.Process.killProcess(mProcessId);
  }
}
