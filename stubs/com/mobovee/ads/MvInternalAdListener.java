/*
 * Stand-in for the Mobovee ad SDK's listener (an ad service, not rebuilt).
 */
package com.mobovee.ads;

public interface MvInternalAdListener {
	void onAdShowSuccess();

	void onAdClick();

	void onAdClose();

	void onStateChanged(String packageName, int state, int adId);

	void onProgressChanged(String packageName, int progress, int adId);

	void onInstall(String packageName, int adId);
}
