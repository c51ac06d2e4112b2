package com.torberex.gma.vm.android;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import com.torberex.gma.core.android.Log;

/**
 * RemoteCallbackList that also forwards every dead-callback notification to the listener given at
 * construction.
 */
public final class FglRunCallbackListWithDiedCallback<E extends IInterface> extends RemoteCallbackList<E>
{
	IFglRunCallbackDied<E> mRemoteCallbackDied = null;

	public FglRunCallbackListWithDiedCallback(IFglRunCallbackDied<E> remoteCallbackDied)
	{
		super();
		Log.v("public FglRunCallbackListWithDiedCallback(remoteCallbackDied='", remoteCallbackDied, "')");

		mRemoteCallbackDied = remoteCallbackDied;
	}

	/**
	 * This function is called when a registered callback has died.
	 *
	 * @param callback The callback whose process has died.
	 * @param cookie The cookie object that had been provided with the callback.
	 */
	@Override
	public void onCallbackDied(E callback, Object cookie)
	{
		super.onCallbackDied(callback, cookie);

		// Forwarded after the base handling has run; a null listener would throw here when a
		// callback dies.
		mRemoteCallbackDied.remoteCallbackDied(callback, cookie);
	}
}
