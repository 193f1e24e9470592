/*
 * Reads the app's memory class and the system's free memory into public fields; updateMemState()
 * must run first, or both fields stay zero.
 */
package com.belletra.jsbc.debug;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryHelper {
	public int memProcessLimit;     // the app's memory limit, MiB
	public float memSystemAvail;    // the system's available memory, MiB
	private final ActivityManager mActivityManager;

	public MemoryHelper(Context context) {
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public void updateMemState() {
		memProcessLimit = mActivityManager.getMemoryClass();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(info);
		// availMem is in bytes, and the two divisions give MiB, e.g. 83886080 bytes becomes 80.0.
		memSystemAvail = info.availMem / 1024f / 1024f;
	}
}
