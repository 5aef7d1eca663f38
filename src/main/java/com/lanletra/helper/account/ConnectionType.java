/*
 * Classifies the active network as NONE, WIFI or MOBILE; any connected type other than Wi-Fi,
 * Ethernet included, reports MOBILE.
 */
package com.lanletra.helper.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionType {
	// Callers compare the result with ==, so only these literals are returned
	public static String getType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not connected counts as NONE.
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
