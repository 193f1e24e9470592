/*
 * Writes debug-level log lines, all under one fixed tag.
 */
package com.belletra.f3d.debug;

import android.util.Log;

public class WLog {
	private static final String TAG = "WLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
