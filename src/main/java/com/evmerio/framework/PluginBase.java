/*
 * Do-nothing base for plugins: each callback is empty or declines by returning false or null, so a
 * subclass overrides only what it serves. The protected helpers read shared settings through the
 * manager stored by init.
 */
package com.evmerio.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evmerio.ISdkAccount;
import com.evmerio.ISdkManager;
import com.evmerio.ISdkPlugin;

import java.util.Map;

public class PluginBase implements ISdkPlugin {
	protected ISdkManager mManager;

	public PluginBase() {
		
	}
	
	/**
	 * Loads the named class only to check that it exists; ClassNotFoundException propagates out of
	 * the subclass constructor, which lets a loader drop the plugin.
	 */
	public PluginBase(String clazzForRequire) throws ClassNotFoundException {
		Class.forName(clazzForRequire);
	}

	@Override
	public void init(ISdkManager manager) {
		mManager = manager;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onActivityResume(Activity activity) {
	}

	@Override
	public void onActivityPause(Activity activity) {
	}

	/**
	 * False tells the manager to keep offering the result to the next plugin.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onLog(String message) {
		return false;
	}

	@Override
	public boolean onShowAd(int adType) {
		return false;
	}
	
	/**
	 * These helpers need init to have run first, since mManager stays null until then;
	 * SdkManager.addPlugin calls init before listing the plugin.
	 */
	protected boolean isDebuggable() {
		return mManager.isDebuggable();
	}

	protected int getOrientation() {
		return mManager.getOrientation();
	}

	protected String getMetaValue(String id) {
		return mManager.getMetaValue(id);
	}

	protected int getMetaIntValue(String id) {
		return mManager.getMetaIntValue(id);
	}

	protected Context getContext() {
		return mManager.getContext();
	}

	@Override
	public void onAcknowledgePayOrder() {
		
	}
	
	@Override
	@Deprecated
	public void onPay(String cp, String productID, String priceM, String productName,
			String extInfo) {
	}
	@Override
	public void onPay(String orderId, String productID, Double price, String currencyType, String productName, Double virtualCoinCount, String payType, String extInfo) {
		
	}

	@Override
	public void onEvent(String eventId, Map<String, Object> eventData){
		// do nothing  自行根据具体插件实现 只写有用的，无用的就不要写了
	}
	
	@Override
	public ISdkAccount initUserAccount(String uid)
	{
		return null;
	}
}
