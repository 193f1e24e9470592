package com.evmerio.framework;

import android.util.Log;

/**
 * Always the first plugin: logs an uncaught exception, then hands it on to the handler that was
 * there before.
 */
public class PluginCrash extends PluginBase {
	public static final String TAG = "PluginCrash";

	@Override
	public void onCreate() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable t) {
				Log.e(TAG, "uncaught exception in " + thread.getName(), t);
				if (previous != null) {
					previous.uncaughtException(thread, t);
				}
			}
		});
	}
}
