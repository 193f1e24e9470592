/*
 * Forwards game analytics to TalkingData. It initialises TalkingData with keys read from metadata,
 * relays activity resume and pause, custom events and charge requests, and hands out Account
 * objects. init registers the plugin as an observer with the manager, so a later onEarned with a
 * PurchaseInfo can complete the charge that onPay started.
 */
package com.evmerio.plugintalkingdata.android;

import android.app.Activity;

import com.evmerio.ISdkAccount;
import com.evmerio.ISdkManager;
import com.evmerio.ISdkObserver;
import com.evmerio.framework.PluginBase;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

public class PluginGame extends PluginBase implements ISdkObserver {
    /**
     * Metadata key whose value is passed to TalkingData as the app key.
     */
    private static final String API_KEY = "td_game_key";

    public PluginGame() throws ClassNotFoundException {
        super("com.tendcloud.tenddata.TalkingDataGA");
    }

    public void init(ISdkManager manager) {
        super.init(manager);
        manager.registerObserver(this);
        TalkingDataGA.init (getContext(), getMetaValue(API_KEY), getMetaValue(ISdkManager.META_KEY_CHANNEL));
    }

    @Override
	public void onActivityResume(Activity act) {
		TalkingDataGA.onResume(act);
	}
	
	@Override
	public void onActivityPause(Activity act) {
		TalkingDataGA.onPause(act);
	}

    public void onStart() {
	}

    public void onPay(String cp, String productID, String priceM, String productName, String extInfo) {
        // Fills in defaults for the short form: "4.99" becomes 4.99 in USD, with zero virtual
        // coins and pay type "Unknown". A price string that is not a number makes parseDouble
        // throw.
        onPay(cp, productID, Double.parseDouble(priceM), "USD", productName,Double.valueOf(0.0),"Unknown", extInfo);
    }

    @Override
    public void onPay(String orderId, String productID, Double price, String currencyType, String productName, Double virtualCoinCount, String payType, String extInfo) {
        TDGAVirtualCurrency.onChargeRequest(orderId, productName, price, currencyType, virtualCoinCount,payType);
    }

    @Override
    public void onEvent(String eventId, Map<String, Object> attrs) {
        TalkingDataGA.onEvent(eventId, attrs);
    }

    @Override
    public void onEarned(String parchaseId, boolean success) {
    }

    @Override
    public void onEarned(PurchaseInfo pi) {
        // The billing plugin copies the order id from the purchase payload, so it matches the id
        // given to onChargeRequest.
        TDGAVirtualCurrency.onChargeSuccess(pi.orderId);
    }

    public void onAdShowed(int entryType) {
	}

    @Override
    public ISdkAccount initUserAccount(String uid) {
        Account account = new Account();
        account.init(uid, getContext());
        return account;
    }
}
