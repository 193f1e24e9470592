/*
 * Stand-in for the Mobovee ad SDK (an ad service, not rebuilt). It records its init and
 * auto-start, shows no ad, and tells the listener that an ad showed.
 */
package com.mobovee.ads;

import android.content.Context;
import android.util.Log;

public class MvNativeAd {
	static final String TAG = "MvNativeAd";

	public static boolean initialized = false;
	public static int autoStartWorkerId = 0;

	private MvInternalAdListener mListener;

	public MvNativeAd(Context context) {
	}

	public static void nativeAdInit(Context context) {
		initialized = true;
	}

	public static void autoStartAdType(Context context, int workerId) {
		autoStartWorkerId = workerId;
	}

	public void setInternalApAdListener(MvInternalAdListener listener) {
		mListener = listener;
	}

	public void showDrawerAd(int count, boolean autoShow) {
		showed("drawer");
	}

	public void showInterstitial(int adId) {
		showed("interstitial " + adId);
	}

	private void showed(String what) {
		Log.i(TAG, "no ad shown: " + what);
		if (mListener != null) {
			mListener.onAdShowSuccess();
		}
	}
}
