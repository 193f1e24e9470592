/*
 * Ad plugin wrapping MvNativeAd: onCreate sets up the library and one native-ad object, onShowAd
 * uses that object for popup requests, and the listener callbacks only log.
 */
package com.evmerio.adplugin;

import android.util.Log;

import com.mobovee.ads.MvInternalAdListener;
import com.mobovee.ads.MvNativeAd;
import com.evmerio.ISdkManager;
import com.evmerio.framework.PluginBase;

public class PluginMobovee extends PluginBase implements MvInternalAdListener {
	// mobovee工作者id
	private final static int MV_WORKER_ID = 10002;
	
	// 插屏广告位id
	private static final int MV_INIT_ID = 102;
	
	MvNativeAd mvNativeAd = null;
	
	/**
	 * Throws when MvNativeAd is not on the classpath, which makes the factory skip this plugin.
	 */
	public PluginMobovee() throws ClassNotFoundException {
		super("com.mobovee.ads.MvNativeAd");
	}

	@Override
	public void onCreate() {	
		Log.d("PluginMobovee", "onCreate==");
		MvNativeAd.nativeAdInit(getContext().getApplicationContext());
		MvNativeAd.autoStartAdType(getContext().getApplicationContext(), MV_WORKER_ID);
		
		// The null check keeps a single ad object across repeated onCreate calls, while the drawer
		// ad is requested each time.
		if (null == mvNativeAd)
		{
			mvNativeAd = new MvNativeAd(getContext());
			mvNativeAd.setInternalApAdListener(this);
		}
		mvNativeAd.showDrawerAd(10, true);
	}

	@Override
	public boolean onShowAd(int adType) {
		Log.d("PluginMobovee", "onShowAd==");
		// Returns true only for popup requests made after onCreate created the ad object; true
		// stops the manager's showAd loop here.
		if (adType == ISdkManager.AD_TYPE_POPUP && null != mvNativeAd)
		{	
			mvNativeAd.showInterstitial(MV_INIT_ID);
			return true;
		}
		return false;
	}
	
	@Override
	public void onAdShowSuccess() {
		Log.d("PluginMobovee", "onAdShowSuccess==");
	}

	@Override
	public void onAdClick() {
		Log.d("PluginMobovee", "onAdClick==");
	}

	@Override
	public void onAdClose() {
		Log.d("PluginMobovee", "onAdClose==");
	}

	@Override
	public void onStateChanged(String arg0, int arg1, int arg2) {
	}

	@Override
	public void onProgressChanged(String arg0, int arg1, int arg2) {
	}

	@Override
	public void onInstall(String arg0, int arg1) {
	}
}
