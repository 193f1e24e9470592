package com.belletra.jsbc.util;

import android.app.Activity;

import com.bd.speedracing.gp.BuildConfig;
import com.belletra.jsbc.config.AppConfig;
import com.belletra.jsbc.thridparty.Fee;
import com.belletra.jsbc.thridparty.report.Event;
import com.belletra.jsbc.thridparty.report.Pay;
import com.evmerio.ISdkManager;
import com.evmerio.ISdkObserver;
import com.evmerio.SdkFactory;

/**
 * Holds the app's SDK manager, made at start, and hands purchases to it.
 */
public class SdkManagerUtil {
	private static ISdkManager sSdkManager;
	// The purchase that waits for the billing plugin's answer.
	private static IPayObserver sPayObserver;

	/**
	 * SdkObserverMgr forbids registering during a callback, so one observer is registered here and
	 * hands each answer to the waiting IPayObserver, once.
	 */
	public static void init(Activity activity) {
		sSdkManager = SdkFactory.newSdkManager(activity);
		sSdkManager.setDebuggable(BuildConfig.DEBUG);
		sSdkManager.initGooglePay(AppConfig.GP_BASE64_KEY);
		sSdkManager.registerObserver(new ISdkObserver() {
			@Override
			public void onEarned(String productId, boolean isSucceed) {
				IPayObserver observer = sPayObserver;
				sPayObserver = null;
				if (observer != null) {
					observer.onPay(productId, isSucceed);
				}
			}

			@Override
			public void onEarned(PurchaseInfo purchaseInfo) {
			}

			@Override
			public void onAdShowed(int result) {
			}
		});
		sSdkManager.onCreate();
	}

	public static ISdkManager getSdkManager() {
		return sSdkManager;
	}

	public static void pay(String name, IPayObserver observer) {
		Fee.PayItem item = Fee.getSingleton().getPayItem(name);
		sPayObserver = observer;
		sSdkManager.pay(Pay.createOrderId(item.payId), name, item.priceRmb / 100.0, Fee.CURRENCY_TYPE_RMB,
				name, (double) item.giveGold, "" + Fee.getSingleton().getType(), item.payId);
	}

	// The purchase dialog for that item opened.
	public static void onBuyLayerPopup(String name) {
		Event.send("购买弹框", Event.create("物品", name));
	}
}
