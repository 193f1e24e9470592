/*
 * Reports one cash purchase as an event with its item, order id, result, balance, count and
 * amount.
 */
package com.belletra.jsbc.thridparty.report;

import java.util.Map;

public class Purchase {
	// The event is named after the billing point.
	public void onRealPurchaseByCash(String desc, String orderId, String result, String balance, String pointId,
			int payNum, double money) {
		Map<String, Object> kv = Event.create("物品", desc);
		kv.put("订单号", orderId);
		kv.put("结果", result);
		kv.put("余额", balance);
		kv.put("数量", payNum);
		kv.put("金额", money);
		Event.send(pointId, kv);
	}
}
