/*
 * Contract for a hub that takes the host's lifecycle calls and its ad, payment, log and analytics
 * requests, and hands them to the plugins given to addPlugin. It also holds shared settings that
 * plugins read back: manifest meta-data, screen orientation, the debug flag, the context and the
 * activity.
 */
package com.evmerio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public interface ISdkManager {
	public static final String META_KEY_CHANNEL = "sdkmng_prod_channel";

	// 必须与 ActivityInfo 中的定义保持一致
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
	
	// AD的类型
	public static final int AD_TYPE_UNKNOWN = 0x00; 
	/**
	 * Values passed to showAd; each plugin decides in onShowAd whether it serves the given type.
	 */
	public static final int AD_TYPE_POPUP = 0x01;
	public static final int AD_TYPE_OFFERWALL = 0x02;
	public static final int AD_TYPE_LOOPME = 0x03;
	
	public void log(String string);

	public void registerObserver(ISdkObserver obs);

	public void unregisterObserver(ISdkObserver obs);

	public void onCreate();

	public void onDestroy();

	public void onStart();

	public void onStop();

	/**
	 * Yields true when some plugin handled the result, so the caller can skip its own handling.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

	void showAd(int adType);
	
	boolean isDebuggable();

	void setDebuggable(boolean value);

	int getOrientation();

	void addPlugin(ISdkPlugin plugin);

	String getMetaValue(String id);

	/**
	 * Yields 0 when the key is null or absent.
	 */
	int getMetaIntValue(String id);
	
	public Context getContext();

	public Activity getActivity();

	public void setActivity(Activity a);
	
	public void setOrientation(int orientation);

	@Deprecated
	void pay(String cp, String productID, String priceM, String productName, String extInfo);
	void pay(String orderId, String productID, Double price, String currencyType, String productName, Double virtualCoinCount, String payType, String extInfo);

	void initGooglePay(String base64key);
	String getGpBase64Key();
	void acknowledgePayOrder();

	ISdkObserver getSdkObserver();

	public ISdkAccount initAccount(String uid);
	
	// 由 sdkmanager 分发生命周期函数，而不是直接给 activity
	public void onActivityResume(Activity activity);
	public void onActivityPause(Activity activity);
	
	// 统计平台事件统一使用此接口，由各插件分发处理
	public void onEvent(String eventId,Map<String,Object> eventData);
}
