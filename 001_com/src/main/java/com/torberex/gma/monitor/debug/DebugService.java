/*
 * Runs a foreground service that starts a debug HTTP server on port 6480, shows an ongoing
 * notification with a cancel action, and keeps an in-memory console log capped at 256 KB.
 * onStartCommand creates the server, the notification and a receiver for the STOP action, then
 * publishes the service through a static instance that other code reaches with getInstance or
 * isRunning. Start and stop are announced as RECEIVER_NOTIFICATION broadcasts: IS_STARTED goes out
 * through the global sendBroadcast, while IS_RECORD_LOGCAT_STARTED goes through
 * LocalBroadcastManager. recordLogcat runs logcat into a private file on a worker thread until
 * that thread is interrupted, and onDestroy tears down the receiver, server, buffer and logcat
 * thread.
 */
package com.torberex.gma.monitor.debug;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.widgets.GeneroGridLayout;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.io.File;
import java.io.IOException;

public class DebugService extends Service {
   public static final String RECEIVER_NOTIFICATION = "com.torberex.gma.debugservice.DebugService.RECEIVER";
   public static final String STOP = "com.torberex.gma.debugservice.DebugService.STOP";
   public static final String IS_STARTED = "IS_STARTED";
   public static final String IS_RECORD_LOGCAT_STARTED = "IS_RECORD_LOGCAT_STARTED";

   private static final int NOTIFICATION_ID = 1000;
   public static final String CHANNEL_ID = "GMA_DEBUG_CHANNEL_1";
   private static final String CHANNEL_NAME = "GMA DEBUG SERVICE channel";
   /**
    * Counted in characters; when an append would pass this limit, appendLog empties the whole
    * buffer instead of trimming the oldest text.
    */
   private static final int MAX_LOG_BUFFER_SIZE = 256 * 1024;

   /**
    * Console text filled by appendLog and read back as a whole by getConsole.
    */
   private final StringBuilder mConsole = new StringBuilder();
   private BroadcastReceiver   mBroadcastReceiver;
   private Thread              mRecordLogcatThread;
   private DebugHttpServer     mHttpServer;

   /**
    * Set near the end of onStartCommand once the HTTP server has started and cleared in onDestroy,
    * so null means the service is not running.
    */
   private static DebugService mInstance;

   public static DebugService getInstance() {
      return mInstance;
   }

   /**
    * Requires onStartCommand to have run first, because mHttpServer is only created there.
    */
   public void setActivity(AbstractClientActivity pActivity) {
      Log.v("public void setActivity(activity='", pActivity, "')");
      this.mHttpServer.setActivity(pActivity);
   }

   @Override
   public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
      Log.v("public int onStartCommand(intent='", pIntent, "', flags='", pFlags, "', startId='", pStartId, "')");

      Log.w("onStartCommand ", ((pIntent == null) ? "(null), " : pIntent), pFlags, ", ", pStartId);
      // Each start command builds a new server; the port 6480 is repeated in the error log and the
      // notification text below.
      mHttpServer = new DebugHttpServer(this, 6480);
      try {
         mHttpServer.start();
      }
      catch (IOException e) {
         // Returning here skips the receiver registration and the mInstance assignment, so
         // isRunning stays false after a failed start.
         notifyReceivers(State.STOP);
         Log.e("[MONITOR] Unable to start the debug HTTP server on port ", 6480, e);
         stopSelf();
         return START_NOT_STICKY;
      }

      IntentFilter filter = new IntentFilter(STOP);

      mBroadcastReceiver = new BroadcastReceiver() {

         @SuppressWarnings("checkstyle:hiddenfield")
         @Override
         public void onReceive(Context pContext, Intent pIntent) {
            Log.v("public void onReceive(context='", pContext, "', intent='", pIntent, "')");

            // Only STOP can arrive, since the filter registered below matches only that action; it
            // stops the service and tells listeners it stopped.
            if (pIntent.getAction().equals(STOP)) {
               stopSelf();
               notifyReceivers(State.STOP);
            }
         }
      };

      try {
         NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
         // Notification channels exist only from Android O, so older versions skip straight to
         // building the notification.
         if (mNotificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            // The channel is created once and then reused by later starts, since it persists with
            // the notification manager.
            if (mNotificationChannel == null) {
               if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                  mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
                  mNotificationChannel.enableLights(true);
                  mNotificationChannel.setLightColor(getColor(R.color.primary));
                  mNotificationChannel.enableVibration(true);
                  mNotificationChannel.setShowBadge(true);
                  mNotificationManager.createNotificationChannel(mNotificationChannel);
               }
            }
         }

         NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // N and later get high priority, while earlier versions get minimum priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else {
               notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
            }
         notificationBuilder.setContentTitle(getResources().getString(R.string.settings_advanced_toggle_debug_service_title));
         notificationBuilder.setContentText(String.format(getResources().getString(R.string.debug_service_http_text), 6480));
         notificationBuilder.setSmallIcon(R.drawable.gma_ic_debug_notification);

         // The large icon is set only when the app ships a drawable named deploy_package_icon and
         // it is a BitmapDrawable; a missing resource is ignored and the notification is still
         // built.
         int packageIconResId = ActivityHelper.getIdentifier(this, "deploy_package_icon", "drawable");
         if (packageIconResId > 0) {
            try {
               final Drawable icon = ActivityHelper.getDrawable(this, packageIconResId);
               if (icon instanceof BitmapDrawable) {
                  notificationBuilder.setLargeIcon(((BitmapDrawable)icon).getBitmap());
               }
            }
            catch (Resources.NotFoundException e) {
            }
         }

         // The cancel action broadcasts STOP to the receiver created above; FLAG_CANCEL_CURRENT
         // replaces any pending intent left from an earlier start, and FLAG_ONE_SHOT lets it fire
         // only once.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(STOP), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
         notificationBuilder.addAction(R.drawable.gma_ic_cancel, getString(android.R.string.cancel), pendingIntent);
         startForeground(NOTIFICATION_ID, notificationBuilder.build());
      }
      catch (Exception e) {
         // A failure here is only logged, so the service keeps running and stays registered
         // without being in the foreground.
         Log.e("[MONITOR] Error while building the notification");
      }

      mInstance = this;

      // Until this registration the notification's cancel action has no receiver; it is
      // unregistered in onDestroy.
      registerReceiver(mBroadcastReceiver, filter);

      notifyReceivers(State.START);

      Log.d(getResources().getString(R.string.debug_service_started));

      // START_NOT_STICKY means the system does not recreate the service after killing it; it must
      // be started again explicitly.
      return START_NOT_STICKY;
   }

   @Override
   public void onDestroy() {
      Log.v("public void onDestroy()");

      Log.w("onDestroy");

      mInstance = null;

      // The receiver is null when the HTTP server failed to start, because onStartCommand returned
      // before creating it.
      if (mBroadcastReceiver != null) {
         unregisterReceiver(mBroadcastReceiver);
      }

      GeneroGridLayout.disableDebugGrid();

      mHttpServer.stop();
      clearLogs();
      // Interrupts any running logcat recording and broadcasts that recording has stopped.
      recordLogcat(false);
      Log.d(getResources().getString(R.string.debug_service_stopped));
   }

   @Override
   public IBinder onBind(Intent pIntent) {
      Log.v("public IBinder onBind(intent='", pIntent, "')");

      Log.w("onBind ", ((pIntent == null) ? "(null)" : pIntent));
      // Binding is not supported; clients reach the service through getInstance instead.
      return null;
   }

   private void notifyReceivers(State pState) {
      Log.v("private void notifyReceivers(state='", pState, "')");

      Intent intent = new Intent(RECEIVER_NOTIFICATION);
      // The extra is true only for START; any other state reports the service as stopped.
      intent.putExtra(IS_STARTED, pState == State.START);

      sendBroadcast(intent);
   }

   public void appendLog(String pText) {
      Log.v("public void appendLog(log='", pText, "')");

      if (pText == null || pText.isEmpty()) {
         return;
      }

      // Each newline is doubled, so "a\nb" (3 characters) becomes "a\n\nb" (4), and the size check
      // uses this expanded length.
      String text = pText.replace("\n", "\n\n");
      // Example: with 262,000 characters buffered and 200 new ones, 262,200 > 262,144, so the
      // buffer is emptied and only the new text remains; a single text longer than the cap is
      // still appended in full.
      if (mConsole.length() + text.length() > MAX_LOG_BUFFER_SIZE) {
         clearLogs();
      }
      mConsole.append(text);
   }

   public void clearLogs() {
      Log.v("public void clearLogs()");
      mConsole.setLength(0);
   }

   public String getConsole() {
      return mConsole.toString();
   }

   public static boolean isRunning() {
      return mInstance != null;
   }

   /**
    * true starts a recording thread unless a live one already exists; false interrupts the live
    * thread, which then ends the logcat process in its finally block.
    */
   public void recordLogcat(final boolean pShouldRecordLogcat) {
      Log.v("public void recordLogcat(shouldRecordLogcat='", pShouldRecordLogcat, "')");

      boolean isRecordLogcatStarted = false;

      new Handler(getMainLooper());
      if (pShouldRecordLogcat) {
         isRecordLogcatStarted = true;
         if (mRecordLogcatThread == null || !mRecordLogcatThread.isAlive()) {
            mRecordLogcatThread = new Thread(new Runnable() {
               @Override
               public void run() {
                  Looper.prepare();
                  // The worker announces the start itself and announces the stop once it finishes,
                  // so listeners also learn when recording ends on its own or through an error.
                  LocalBroadcastManager.getInstance(DebugService.this).sendBroadcast(new Intent(RECEIVER_NOTIFICATION).putExtra(IS_RECORD_LOGCAT_STARTED, true));

                  // The logcat files are named after the time they were created, in milliseconds.
                  File logcatFile = new File(Path.getPrivateLogcatLogsPath(DebugService.this.getBaseContext()), String.valueOf(System.currentTimeMillis()) + ".log");
                  Process logcatProcess = null;
                  try {
                     // Clears the logcat buffer, then writes the logcat output to the file until interrupted
                     Log.d(getResources().getString(R.string.start_recording_logcat));
                     // Waiting for the clear to finish before starting the writer keeps older
                     // buffer contents out of the new file.
                     Runtime.getRuntime().exec("logcat -c").waitFor();
                     logcatProcess = Runtime.getRuntime().exec("logcat -v time -f " + logcatFile.getAbsolutePath());
                     // Blocks until logcat exits; an interrupt from recordLogcat(false) makes this
                     // throw InterruptedException, which ends the recording.
                     logcatProcess.waitFor();
                  }
                  catch (IOException ioException) {
                     Log.e(ioException);
                  }
                  catch (InterruptedException interruptedException) {
                     Log.i("Logcat recording interrupted");
                  }
                  finally {
                     if (logcatProcess != null) {
                        // Destroying the process in finally stops logcat from writing to the file
                        // after the thread ends.
                        logcatProcess.destroy();
                     }
                     Log.d(getResources().getString(R.string.finished_recording_logcat));
                  }

                  LocalBroadcastManager.getInstance(DebugService.this).sendBroadcast(new Intent(RECEIVER_NOTIFICATION).putExtra(IS_RECORD_LOGCAT_STARTED, false));
               }
            });
            mRecordLogcatThread.start();
         }
      }
      else {
         isRecordLogcatStarted = false;
         if (mRecordLogcatThread != null && mRecordLogcatThread.isAlive()) {
            mRecordLogcatThread.interrupt();
         }
      }
      // Reports the requested state rather than the thread's state, so it is also sent when a live
      // thread already existed or none was running.
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(RECEIVER_NOTIFICATION).putExtra(IS_RECORD_LOGCAT_STARTED, isRecordLogcatStarted));
   }

   public boolean isRecordingLogcat() {
      // Stays true until the worker has left its finally block and sent its final broadcast.
      return mRecordLogcatThread != null && mRecordLogcatThread.isAlive();
   }

   /**
    * Passed to notifyReceivers, which maps START to IS_STARTED true and STOP to false.
    */
   public enum State {
      START,
      STOP
   }

   /**********************************************
    * ANDROID SERVICES LIFECYCLE IMPLEMENTATION *
    **********************************************/

   @Override
   public void onConfigurationChanged(Configuration pNewConfig) {
      // These lifecycle callbacks only log the event and then defer to the base Service behavior.
      Log.w("onConfigurationChanged ", ((pNewConfig != null) ? pNewConfig : "(null)"));
      super.onConfigurationChanged(pNewConfig);
   }

   @Override
   public void onCreate() {
      Log.v("public void onCreate()");

      Log.w("onCreate");
      super.onCreate();
   }

   @Override
   public void onLowMemory() {
      Log.v("public void onLowMemory()");

      Log.w("onLowMemory");
      super.onLowMemory();
   }

   @Override
   public void onRebind(Intent pIntent) {
      Log.v("public void onRebind(intent='", pIntent, "')");

      Log.w("onRebind ", ((pIntent != null) ? pIntent : "(null)"));
      super.onRebind(pIntent);
   }

   @Override
   public void onTaskRemoved(Intent pRootIntent) {
      Log.v("public void onTaskRemoved(rootIntent='", pRootIntent, "')");

      Log.w("onTaskRemoved ", ((pRootIntent != null) ? pRootIntent : "(null)"));
      super.onTaskRemoved(pRootIntent);
   }

   @Override
   public void onTrimMemory(int pLevel) {
      Log.v("public void onTrimMemory(level='", pLevel, "')");

      Log.w("onTrimMemory ", pLevel);
      super.onTrimMemory(pLevel);
   }

   @Override
   public boolean onUnbind(Intent pIntent) {
      Log.v("public boolean onUnbind(intent='", pIntent, "')");

      Log.w("onUnbind ", ((pIntent != null) ? pIntent : "(null)"));
      return super.onUnbind(pIntent);
   }
}
