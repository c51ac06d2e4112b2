/*
 * Cordova test plugin whose execute method picks a branch by action name, ignoring case, and
 * answers through the given CallbackContext: echoes, small arithmetic and JSON edits, a fixed byte
 * result, and a repeating timer. The timer runs as a background task that keeps sending ticks
 * until the volatile mTimerStopped flag is set by stopBgTimer or onDestroy. stopBgTimer then
 * receives the final tick count through mOnBgTimerChangedListener.
 */
package com.torberex.gma.cordova;

import android.os.AsyncTask;

import com.torberex.gma.core.android.AsyncTasksFactory;
import com.torberex.gma.core.android.Log;

import java.math.BigDecimal;
import java.nio.charset.Charset;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneroTestPlugin extends CordovaPlugin {

	private interface OnBgTimerChangedListener {
		public void onEnded(int nb);
	}

	private OnBgTimerChangedListener mOnBgTimerChangedListener = null;

	private volatile boolean mTimerStopped = true;
	/**
	 * Returns true for every action, including names that no branch matches; those get no result
	 * at all.
	 */
	public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
		if (action.equalsIgnoreCase("stringEcho")) {

			String param = data.getString(0);
			if(param.length()>0)
			{
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, param));              
			}
			else
			{
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "param must be non NULL and not empty"));
			}

			return true;
		} 

		else if (action.equalsIgnoreCase("stringEchoInBg")) {

			// Reads the argument on the new thread. If the argument is missing, the error is only
			// logged and the callback never gets a result, unlike stringEchoInThread, which also
			// sends ERROR.
			new Thread(new Runnable() {
				public void run() {
					String param;
					try {
						param = data.getString(0);
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, String.valueOf(param)));
					} catch (JSONException e) {
						Log.e(e);
					}
				}
			}).start();

			return true;
		} 


		else if (action.equalsIgnoreCase("stringEchoInThread")) {

			new Thread(new Runnable() {
				public void run() {
					String param;
					try {
						param = data.getString(0);
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, String.valueOf(param)));
					} catch (JSONException e) {
						Log.e(e);
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
					}

				}
			}).start();

			return true;
		} 

		else if (action.equalsIgnoreCase("intPlus")) 
		{
			int toTest = data.getInt(0);
			// int addition wraps, so 2147483647 comes back as "-2147483648". The sum is sent as a
			// string.
			toTest = toTest + 1;
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, String.valueOf(toTest)));
			return true;
		} 

		else if (action.equalsIgnoreCase("doublePlus")) 
		{
			// BigDecimal.valueOf goes through the double's shortest decimal text, so 0.2 plus 0.1
			// returns "0.3" instead of the double sum 0.30000000000000004.
			BigDecimal toTest = BigDecimal.valueOf(data.getDouble(0));
			toTest = toTest.add(BigDecimal.valueOf(0.1));
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, toTest.toString()));
			return true;
		} 

		else if (action.equalsIgnoreCase("testRecord")) 
		{
			JSONObject toTest = data.optJSONObject(0);
			toTest.put("test", "testSeen");
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, toTest));
			return true;
		} 

		else if (action.equalsIgnoreCase("testArray")) 
		{
			JSONArray toTest = data.optJSONArray(0);
			JSONObject element = new JSONObject();
			element.put("i",10);
			element.put("str","str10");
			toTest.put(element);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, toTest));
			return true;
		} 

		else if (action.equalsIgnoreCase("testData")) 
		{
			byte[] testRes = "test".getBytes(Charset.forName("UTF-8"));
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,testRes));
			return true;
		} 

		else if (action.equalsIgnoreCase("testBg")) {

			// Unlike the background echoes, this branch reads the argument before the thread
			// starts, so a missing argument throws JSONException from execute itself.
			final String content = data.getString(0);

			new Thread(new Runnable() {
				public void run() {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, content));
				}
			}).start();
			return true;
		} 

		else if (action.equalsIgnoreCase("startBgTimer")) {

			// The argument is an interval in seconds: 0.5 becomes 500 ms, and any fraction below a
			// millisecond is truncated by the cast.
			final long inter = (long) (data.getDouble(0)*1000);
			mTimerStopped = false;

			AsyncTasksFactory.createAndExecute(new AsyncTasksFactory.Callback<Object, Integer>() {
				@Override
				public Integer doInBackground(AsyncTask task, Object... args) throws Throwable {
					int i = 0;

					// The flag is checked before each sleep, so a stop that arrives during a sleep
					// still lets one more tick be sent. keepCallback keeps the callback open for
					// the next tick, and the returned count equals the number of ticks sent.
					while(!mTimerStopped){
						Thread.sleep(inter);
						PluginResult result = new PluginResult(PluginResult.Status.OK, i++);
						result.setKeepCallback(true);
						callbackContext.sendPluginResult(result);
					}

					return i;
				}

				@Override
				public void onPostExecute(Integer result) {
					if(mOnBgTimerChangedListener != null) {
						mOnBgTimerChangedListener.onEnded(result);
					}
				}
			});

			return true;
		} 

		else if (action.equalsIgnoreCase("stopBgTimer")) {
			// If the timer is running, the listener sends the final count later, when the
			// background task ends. If the timer is already stopped, 0 is sent at once.
			if(!mTimerStopped) {
				mTimerStopped = true;

				mOnBgTimerChangedListener = new OnBgTimerChangedListener() {
					@Override
					public void onEnded(int value) {
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
					}
				};

			} else {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
			}

			return true;
		} 

		return true; 

	}

	/**
	 * Ends a running timer loop once its current sleep is over.
	 */
	public void onDestroy() {
		mTimerStopped = true;
	}


}
