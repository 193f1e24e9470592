/*
 * Callbacks the manager sends to each plugin it holds; init with the manager comes first, and the
 * boolean methods let a plugin claim a request so later plugins don't see it.
 */
package com.evmerio;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public interface ISdkPlugin {

	void init(ISdkManager manager);

	void onCreate();

	void onDestroy();

	void onStart();

	void onStop(); 
	
	// 由 sdkmanager 分发生命周期函数，而不是直接给 activity
	public void onActivityResume(Activity activity);
	public void onActivityPause(Activity activity);

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	boolean onShowAd(int adType);

	@Deprecated
	void onPay(String cp, String productID, String priceM, String productName, String extInfo);
	void onPay(String orderId, String productID, Double price, String currencyType, String productName, Double virtualCoinCount, String payType, String extInfo);

	public void onAcknowledgePayOrder();
	
	boolean onLog(String message);

	/**
	 * Returning null means this plugin adds no account to the combined one.
	 */
	ISdkAccount initUserAccount(String uid);
	
	// see SdkManager.java
	public void onEvent(String eventId,Map<String,Object> eventData);
}
