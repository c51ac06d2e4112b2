package com.torberex.gma.vm;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ForegroundServiceNotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Runs one timer per idRef and is driven by local broadcasts. The service stops itself once the
 * last timer is removed.
 */
public class BackgroundTimer extends Service
{
	private static final String CHANNEL_ID = "GMA_BACKGROUND_TIMER_CHANNEL_1";
	private static final String CHANNEL_NAME = "GMA BACKGROUND_TIMER channel";

	/**
	 * Entries are added only by onStartCommand. They leave only through removeTimer and onDestroy.
	 */
	private HashMap<Integer, DvmWriterRunnable> mHashMap = new HashMap<>();

	private PowerManager.WakeLock mWakelock = null;

	// Handles the local broadcasts controlling the foreground state and the timers
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.v("public void onReceive(context='", context, "', intent='", intent, "')");
			// A missing idRef extra falls back to 0, so the broadcast then targets timer 0.
			int idRef = intent.getIntExtra("idRef", 0);
			ArrayList<Integer> intArray = intent.getIntegerArrayListExtra("idRefs");
			// The filter admits only the registered actions, so a received intent always carries
			// an action.
			switch (Objects.requireNonNull(intent.getAction())) {
				case "BACKGROUND_TIMER_SERVICE_START_FOREGROUND":
					Notification notification = ForegroundServiceNotificationHelper.getForegroundNotification(BackgroundTimer.this, CHANNEL_ID, CHANNEL_NAME);
					// The wake lock is taken without a timeout. It stays held until
					// STOP_FOREGROUND or onDestroy releases it.
					startForeground(2000, notification);
					if (!mWakelock.isHeld()) {
						mWakelock.acquire();
					}
					break;
				case "BACKGROUND_TIMER_SERVICE_STOP_FOREGROUND":
					if (mWakelock.isHeld()) {
						mWakelock.release();
					}
					stopForeground(true);
					break;
				case "BACKGROUND_TIMER_SERVICE_SCHEDULE":
					// Cancel just in case a Timer is already started
					cancelTimer(idRef);
					scheduleEvent(idRef);
					break;
				case "BACKGROUND_TIMER_SERVICE_SCHEDULE_LIST":
					if (intArray != null) {
						for (int i : intArray) {
							// Cancel just in case a Timer is already started
							cancelTimer(i);
							scheduleEvent(i);
						}
					}
					break;
				case "BACKGROUND_TIMER_SERVICE_CANCEL":
					cancelTimer(idRef);
					break;
				case "BACKGROUND_TIMER_SERVICE_CANCEL_LIST":
					if (intArray != null) {
						for (int i : intArray) {
							cancelTimer(i);
						}
					}
					break;
				// Unlike CANCEL, this drops the entry, and it may stop the whole service.
				case "BACKGROUND_TIMER_SERVICE_REMOVE":
					removeTimer(idRef);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate()
	{
		Log.v("public void onCreate()");

		mWakelock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "Gma::BackgroundTimer");

		// Set up the intent filter to match broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("BACKGROUND_TIMER_SERVICE_START_FOREGROUND");
		filter.addAction("BACKGROUND_TIMER_SERVICE_STOP_FOREGROUND");
		filter.addAction("BACKGROUND_TIMER_SERVICE_SCHEDULE");
		filter.addAction("BACKGROUND_TIMER_SERVICE_SCHEDULE_LIST");
		filter.addAction("BACKGROUND_TIMER_SERVICE_CANCEL");
		filter.addAction("BACKGROUND_TIMER_SERVICE_CANCEL_LIST");
		filter.addAction("BACKGROUND_TIMER_SERVICE_REMOVE");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		Log.v("public void onDestroy()");

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

		// Pending callbacks are removed before each entry is dropped, so no event fires after the
		// service is destroyed.
		Iterator<Map.Entry<Integer, DvmWriterRunnable>> iterator = mHashMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, DvmWriterRunnable> entry = iterator.next();
			entry.getValue().removeCallbacks();
			iterator.remove();
		}
		if (mWakelock.isHeld()) {
			mWakelock.release();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.v("public int onStartCommand(intent='", intent, "', flags='", flags, "', startId='", startId, "')");
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The timeout is in seconds. A missing extra gives 0, which makes the event fire on the
		// next loop pass.
		int idRef = intent.getIntExtra("idRef", 0);
		int timeout = intent.getIntExtra("timeout", 0);
		// Creating the runnable already arms it, so the first event needs no SCHEDULE broadcast.
		DvmWriterRunnable time = new DvmWriterRunnable(idRef, timeout);
		DvmWriterRunnable previous = mHashMap.put(idRef, time);
		if (previous != null) {
			previous.removeCallbacks();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.v("public IBinder onBind(intent='", intent, "')");
		// We don't provide binding, so return null
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.v("public boolean onUnbind(intent='", intent, "')");
		return super.onUnbind(intent);
	}

	/**
	 * Re-arms the full timeout counted from now. Unknown ids are ignored.
	 */
	private void scheduleEvent(int idRef)
	{
		Log.v("private void scheduleEvent(idRef='", idRef, "')");
		DvmWriterRunnable time = mHashMap.get(idRef);
		if (time != null) {
			time.removeCallbacks();
			time.postDelayed();
		}
	}

	private void cancelTimer(int idRef)
	{
		Log.v("private void cancelTimer(idRef='", idRef, "')");
		DvmWriterRunnable time = mHashMap.get(idRef);
		if (time != null) {
			time.removeCallbacks();
		}
	}

	private void sendMessage(int idRef)
	{
		Log.v("private void sendMessage(idRef='", idRef, "')");
		// The action carries the idRef, so each listener receives only its own timer's event.
		Intent intent = new Intent("BACKGROUND_TIMER_SEND_EVENT_" + idRef);
		intent.putExtra("idRef", idRef);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void removeTimer(int idRef)
	{
		Log.v("private void removeTimer(idRef='", idRef, "')");
		DvmWriterRunnable time = mHashMap.get(idRef);
		if (time != null) {
			time.removeCallbacks();
			mHashMap.remove(idRef);
			// The service stops only when the map becomes empty through a removal.
			if (mHashMap.isEmpty()) {
				stopSelf();
			}
		}
	}

	/**
	 * One-shot timer: run() does not repost itself, so every later event needs a new SCHEDULE. The
	 * Handler is bound to the looper of the creating thread.
	 */
	public class DvmWriterRunnable implements Runnable
	{
		private final int mIdRef;
		private final int mTimeOut;
		private final Handler mHandler = new Handler();

		DvmWriterRunnable(int idRef, int timeout)
		{
			mIdRef = idRef;
			mTimeOut = timeout;
			// The product is computed in int, so timeouts must stay at or below 2147483 seconds.
			// For example, 5 gives 5000 ms.
			mHandler.postDelayed(this, mTimeOut * 1000);
		}

		@Override
		public void run()
		{
			BackgroundTimer.this.sendMessage(mIdRef);
		}

		void postDelayed()
		{
			mHandler.postDelayed(this, mTimeOut * 1000);
		}

		void removeCallbacks()
		{
			mHandler.removeCallbacks(this);
		}
	}
}
