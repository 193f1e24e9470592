/*
 * Reports one item purchase as an event carrying the item name, count and price.
 */
package com.belletra.jsbc.thridparty.report;

import java.util.Map;

public class Item {
	public void onPurchaseItem(String item, int number, double price) {
		Map<String, Object> kv = Event.create("物品", item);
		kv.put("数量", number);
		kv.put("价格", price);
		Event.send("购买物品", kv);
	}
}
