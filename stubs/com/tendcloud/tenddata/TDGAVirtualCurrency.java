/*
 * Stand-in for the TalkingData SDK's charge records, which no registry serves: it keeps and logs
 * each charge request, and marks its success by order id.
 */
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class TDGAVirtualCurrency {
	public static class Charge {
		public String iapId;
		public double currencyAmount;
		public String currencyType;
		public double virtualCurrencyAmount;
		public String paymentType;
		public boolean succeeded;
	}

	// Charge requests by order id.
	public static final Map<String, Charge> charges = new LinkedHashMap<String, Charge>();

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		Charge charge = new Charge();
		charge.iapId = iapId;
		charge.currencyAmount = currencyAmount;
		charge.currencyType = currencyType;
		charge.virtualCurrencyAmount = virtualCurrencyAmount;
		charge.paymentType = paymentType;
		charges.put(orderId, charge);
		Log.i(TalkingDataGA.TAG, "onChargeRequest: " + orderId + " " + iapId + " " + currencyAmount + " "
				+ currencyType);
	}

	public static void onChargeSuccess(String orderId) {
		Charge charge = charges.get(orderId);
		if (charge == null) {
			Log.w(TalkingDataGA.TAG, "onChargeSuccess: no charge request " + orderId);
			return;
		}
		charge.succeeded = true;
		Log.i(TalkingDataGA.TAG, "onChargeSuccess: " + orderId);
	}
}
