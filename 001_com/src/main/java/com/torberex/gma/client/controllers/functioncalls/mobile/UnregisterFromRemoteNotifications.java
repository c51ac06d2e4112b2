/*
 * Unregisters the device from Firebase Cloud Messaging. The instance id is deleted on a background
 * task, and then the result callback removes the sender's project, detaches the activity's FCM
 * receiver and returns no values. Arguments are accepted but only trigger a deprecation log.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.os.AsyncTask;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.fcm.FCMUtils;
import com.torberex.gma.core.android.AsyncTasksFactory;
import com.torberex.gma.core.android.Log;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class UnregisterFromRemoteNotifications extends AbstractFunctionCall {

	@Override
	public void invoke(final Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", args,"')");
		// Arguments are not rejected; a sender id passed in is only logged as deprecated and
		// otherwise ignored.
		if (args.length >= 1) {
			Log.d("[CLIENT][CONTROLLER] <sender-id> is deprecated. You don't need to use it anymore. Call " +
					"unregisterFromRemoteNotifications without any arguments.");
		}
        // The activity is cast and captured now, so the result callback works on the activity that
        // was current when the call started.
        final AbstractClientActivity activity = (AbstractClientActivity)getCurrentActivity();
		AsyncTasksFactory.createAndExecute(new AsyncTasksFactory.Callback<Object, Boolean>() {
			@Override
			public Boolean doInBackground(final AsyncTask asyncTask, final Object ... params)
			{
				Log.v("public Boolean doInBackground(param='", params, "')");
				try {
					// deleteInstanceId blocks, so it runs in doInBackground; an IOException is
					// logged and reported as false.
					FirebaseInstanceId.getInstance().deleteInstanceId();
					return true;
				} catch (IOException e) {
					Log.e(e);
				}
				return false;
			}

			@Override
			public void onPostExecute(final Boolean result)
			{
				Log.v("public void onPostExecute(result='", result, "')");
				if(result)
				{
					Log.d("[CLIENT][CONTROLLER] Device has been unregistered");
                    final FirebaseApp fa = FirebaseApp.getInstance();
                    if(fa != null)
                    {
                        // The sender id from the default FirebaseApp's options selects which
                        // project FCMUtils removes for this activity.
                        final String gsid = fa.getOptions().getGcmSenderId();
                        FCMUtils.removeProject(activity, gsid);
						activity.setFcmBroadcastReceiver(null);
						activity.unregisterFcmReceiver();
                        returnValues();
                    }
                    else
                    {
                        raiseError("No valid Google Play Services project id found");
                    }
				}
				else
				{
					// A false result ends the call with an error and skips the receiver cleanup
					// above.
					raiseError("Something went wrong when trying to unregister from FCM");
				}
			}
		});
	}
}
