/*
 * Collects the purchases that the billing package adds and hands out copies, so callers cannot
 * change the stored list.
 */
package com.evmerio.payplugin.google_play_billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The verified purchases that the user owns.
 */
public class Inventory {
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
