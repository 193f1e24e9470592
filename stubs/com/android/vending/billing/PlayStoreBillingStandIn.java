/*
 * Stand-in for the Play Store's in-app billing service (a billing service, not rebuilt). It
 * answers unpaid: billing is supported, nothing is owned, and the answer that a buy intent's
 * purchase screen returns is "user canceled". Only a test's own call to sellWith makes it sell:
 * the answer is then the purchase data signed with the key that the test gives, and the item is
 * owned until its token is consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private PrivateKey mSellingKey;
	private int mOrderCount = 0;
	// Owned items by purchase token: sku, purchase data, signature.
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	public PlayStoreBillingStandIn(Context context) {
		mContext = context;
	}

	/** A test's own call: from now on purchases are sold, signed with this key. */
	public void sellWith(PrivateKey key) {
		mSellingKey = key;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return (apiVersion >= 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/**
	 * The buy intent carries the answer that its purchase screen returns to the buyer's
	 * onActivityResult.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent answer = new Intent("com.android.vending.billing.PURCHASE");
		int order = ++mOrderCount;
		if (mSellingKey == null) {
			answer.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		} else {
			try {
				String token = "token-" + order;
				String data = new JSONObject().put("orderId", "GPA.standin-" + order).put("productId", sku)
						.put("purchaseToken", token).put("developerPayload", developerPayload).toString();
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(mSellingKey);
				signer.update(data.getBytes(StandardCharsets.UTF_8));
				String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
				mOwned.put(token, new String[] { sku, data, signature });
				answer.putExtra("RESPONSE_CODE", RESULT_OK);
				answer.putExtra("INAPP_PURCHASE_DATA", data);
				answer.putExtra("INAPP_DATA_SIGNATURE", signature);
			} catch (JSONException | GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, order, answer,
				PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] item : mOwned.values()) {
			skus.add(item[0]);
			data.add(item[1]);
			signatures.add(item[2]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	// Not used by this app.

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		throw new UnsupportedOperationException("getSkuDetails");
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		throw new UnsupportedOperationException("stub");
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
			String type, String developerPayload) {
		throw new UnsupportedOperationException("getBuyIntentToReplaceSkus");
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
			String developerPayload, Bundle extraParams) {
		throw new UnsupportedOperationException("getBuyIntentExtraParams");
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
			Bundle extraParams) {
		throw new UnsupportedOperationException("getPurchaseHistory");
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		throw new UnsupportedOperationException("isBillingSupportedExtraParams");
	}
}
