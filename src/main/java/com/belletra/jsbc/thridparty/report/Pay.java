/*
 * Builds order ids and reports a payment's request and its success as analytics events, both keyed
 * by order id.
 */
package com.belletra.jsbc.thridparty.report;

import java.util.Map;

public class Pay {
	private static int sOrderCount = 0;

	// A new order id on each call, made from the payId.
	public static synchronized String createOrderId(String payId) {
		// Combines the time in millis with a process-wide counter, and synchronized keeps two
		// callers from sharing a count; e.g. payId "gold" on the third call gives
		// "gold-<millis>-3".
		return payId + "-" + System.currentTimeMillis() + "-" + (++sOrderCount);
	}

	public void onPayRequest(String orderId, String itemName, int priceRmb, String currencyType, int giveGold,
			String sdkType) {
		Map<String, Object> kv = Event.create("订单号", orderId);
		kv.put("物品", itemName);
		kv.put("价格", priceRmb);
		kv.put("货币", currencyType);
		kv.put("赠送金币", giveGold);
		kv.put("计费类型", sdkType);
		Event.send("计费请求", kv);
	}

	public void onPaySuccess(String orderId) {
		Event.send("计费成功", Event.create("订单号", orderId));
	}
}
