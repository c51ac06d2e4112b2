/*
 * Forwards each broadcast it receives to FcmMessageListenerService by pointing the same intent at
 * that service's component and starting it through the wakeful path, so the device stays awake
 * while the service starts.
 */
package com.torberex.gma.client.fcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.torberex.gma.core.android.Log;

public class FcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    //region Constructors

    public FcmBroadcastReceiver()
    {
        Log.v( "public FcmBroadcastReceiver()" );
    }

    //endregion

    @Override
    public void onReceive( final Context context, final Intent intent )
    {
        Log.v( "public void onReceive(context='", context, "', intent='", intent, "')" );

        // The incoming intent is reused, so its action and extras reach the service unchanged.
        // startWakefulService starts the service while holding a wake lock.
        startWakefulService( context, intent.setComponent( new ComponentName( context.getPackageName(),
                                                                              FcmMessageListenerService.class.getName() ) ) );

        // A result code only has meaning for ordered broadcasts, so it is set only then.
        if( isOrderedBroadcast() )
            {
                setResultCode( Activity.RESULT_OK );
            }
    }
}
