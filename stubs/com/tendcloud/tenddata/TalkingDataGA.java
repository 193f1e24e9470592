/*
 * Stand-in for the TalkingData game analytics SDK, which no registry serves. It keeps and logs
 * what it is told instead of sending it: the app key and channel, the session's resumes and
 * pauses, and each event with its values.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
	static final String TAG = "TalkingDataGA";

	public static String appKey;
	public static String channel;
	public static int resumes;
	public static int pauses;
	// Each event id with a copy of its values, in the order they came.
	public static final List<Map.Entry<String, Map<String, Object>>> events =
			new ArrayList<Map.Entry<String, Map<String, Object>>>();

	public static void init(Context context, String key, String channelId) {
		appKey = key;
		channel = channelId;
		Log.i(TAG, "init: " + key + ", channel " + channelId);
	}

	public static void onResume(Activity activity) {
		resumes++;
		Log.i(TAG, "onResume: " + activity);
	}

	public static void onPause(Activity activity) {
		pauses++;
		Log.i(TAG, "onPause: " + activity);
	}

	public static void onEvent(String eventId, Map<String, Object> values) {
		events.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(eventId,
				new HashMap<String, Object>(values)));
		Log.i(TAG, "onEvent: " + eventId + " " + values);
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
