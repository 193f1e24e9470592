/*
 * Sends analytics events, each a name plus a key-value map, through the app's SDK manager.
 * create() returns a mutable map that callers extend before sending.
 */
package com.belletra.jsbc.thridparty.report;

import android.content.Context;

import com.belletra.jsbc.util.SdkManagerUtil;
import com.evmerio.ISdkManager;

import java.util.HashMap;
import java.util.Map;

public class Event {
	public static Map<String, Object> create(String key, Object value) {
		Map<String, Object> kv = new HashMap<String, Object>();
		kv.put(key, value);
		return kv;
	}

	/**
	 * The context goes unused, and the event is sent just as send() sends it.
	 */
	public void onEvent(Context context, String eventId, Map<String, Object> kv) {
		send(eventId, kv);
	}

	// Before the SDK manager exists, the event is dropped.
	public static void send(String eventId, Map<String, Object> kv) {
		ISdkManager manager = SdkManagerUtil.getSdkManager();
		if (manager != null) {
			manager.onEvent(eventId, kv);
		}
	}
}
