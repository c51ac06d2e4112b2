/*
 * Reports the current active network as NONE, MobileNetwork or WIFI, returning the enum constant's
 * name as a string.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.net.ConnectivityManager;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;

public class Connectivity extends AbstractFunctionCall {

	@Override
	public void invoke(Object args[]) throws RuntimeException {
		Log.v("public void invoke(args='", args, "')");

		int networkType = NetHelper.getActiveNetworkType(getCurrentActivity());
		ConnectivityType connectivityType = getConnectivityTypeFromNetworkType(networkType);

		returnValues(connectivityType.name());
	}

	public enum ConnectivityType {
		NONE,
		MobileNetwork,
		WIFI;
	}

	/**
	 * Maps ConnectivityManager network types: TYPE_MOBILE gives MobileNetwork, TYPE_WIFI gives
	 * WIFI, and every other value, such as TYPE_ETHERNET, gives NONE.
	 */
	public static ConnectivityType getConnectivityTypeFromNetworkType(int networkType) {
		ConnectivityType connectivityType = ConnectivityType.NONE;

		switch (networkType) {
			case ConnectivityManager.TYPE_MOBILE:
				connectivityType = ConnectivityType.MobileNetwork;
				break;
			case ConnectivityManager.TYPE_WIFI:
				connectivityType = ConnectivityType.WIFI;
				break;
		}

		return connectivityType;
	}
}
