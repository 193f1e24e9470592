/*
 * Parses a purchase's JSON once, when constructed, and keeps the raw text for toString. Malformed
 * JSON throws, while a missing field becomes an empty string through optString.
 */
package com.evmerio.payplugin.google_play_billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data that the Play Store signed.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/**
	 * Package-private, because the token is what consumeAsync sends to the billing service.
	 */
	String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
