package com.belletra.jsbc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfo {
	// "NONE" when no network is connected, else the connected network's type name.
	public static String checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}
}
