/*
 * Runs a purchase against the Play Store billing service. startSetup binds the service and records
 * whether in-app billing works. launchPurchaseFlow opens the buy screen and parks one listener
 * with its request code, and handleActivityResult matches the returning result, verifies the
 * signed data and calls that listener once. queryInventoryAsync and consumeAsync call the bound
 * service on the caller's thread and report to their listeners before they return. Every method
 * after setup uses mService, so setup has to have connected first.
 */
package com.evmerio.payplugin.google_play_billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API 3) for in-app items. Every purchase it
 * hands on is verified against the publisher's key (RSA, SHA1withRSA): with no key, none passes.
 */
public class IabHelper {
	public static final String TAG = "IabHelper";

	/**
	 * These are the service's own codes; the negative codes below belong to the helper, so they
	 * cannot clash with the service's codes.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_NOT_SET_UP = -1007;

	/**
	 * Every service call passes this version and the inapp item type.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	/**
	 * On failure, the purchase passed to a listener is null and the inventory may be empty or only
	 * partly filled.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Set only when the service answers 0 to isBillingSupported, and cleared on disconnect;
	 * launchPurchaseFlow refuses to run while it is false.
	 */
	private boolean mSetupDone = false;
	private IInAppBillingService mService;

	// The purchase that waits for its activity result.
	private int mRequestCode;
	/**
	 * Only one purchase can wait at a time: a second launch replaces the first one's code and
	 * listener, and the first listener then never hears back.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context so that the helper does not hold on to the activity that
		// created it.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the Play Store's billing service; the listener gets whether it supports in-app items.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limiting the intent to the store's package keeps the bind from reaching another app's
		// service with the same action.
		intent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		// When no service matches, the listener is called at once, on this thread, with code 3,
		// and nothing is bound.
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mContext.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// A RemoteException becomes -1001, so setup still ends with a result for the
				// listener instead of throwing.
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				logDebug("billing v3 support: " + response);
				listener.onIabSetupFinished(new IabResult(response,
						mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, launchPurchaseFlow answers -1007 until setup runs again.
				mSetupDone = false;
				mService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Gives the owned in-app purchases whose signature verifies.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		IabResult result;
		try {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Error refreshing inventory (querying owned items).");
			} else {
				ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// The two lists run in parallel, so signature i signs data i. An item that fails
				// verification is logged and left out, and the overall result is still a success.
				for (int i = 0; i < dataList.size(); ++i) {
					if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
						inv.addPurchase(new Purchase(dataList.get(i)));
					} else {
						Log.w(TAG, "Purchase signature verification FAILED, not adding: " + dataList.get(i));
					}
				}
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			}
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			// Malformed purchase JSON ends the loop, so items added before it stay in the
			// inventory handed on with code -1002.
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		listener.onQueryInventoryFinished(result, inv);
	}

	/**
	 * Starts the Play Store's purchase screen for requestCode; its answer comes back through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!mSetupDone) {
			// Nothing reaches the service before setup has succeeded.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// The service's non-zero code is passed through unchanged.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// These are stored before the screen starts, because its result can only be matched
			// against them.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Cleared so that a later result with this code is not taken as this purchase's
			// answer.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes only the pending purchase's request code, and gives its listener the verified purchase
	 * or a failed result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// false tells the caller that the result belongs to someone else, so the caller can pass
		// it on.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so the listener is called at most once per launch,
		// even if the same code comes back again.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// When the extras or the code are missing, the code counts as 0, so the outcome then rests
		// on resultCode and the signature.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		logDebug("purchase result: " + resultCode + ", response: " + response);
		// Example: RESULT_OK with code 0 goes on to verification, and RESULT_OK with code 7 passes
		// 7 through. RESULT_CANCELED gives -1005 whatever the code, and any other resultCode gives
		// -1006.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			// Absent purchase data counts as failed verification, so no unsigned purchase reaches
			// the listener.
			if (purchaseData == null || !verifyPurchase(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed."), null);
				return true;
			}
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(purchaseData));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Runs on the caller's thread. The purchase token, not the sku, tells the service what to
	 * consume, and the service's code becomes the result.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		IabResult result;
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
					: "Error consuming sku ") + purchase.getSku());
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
		listener.onConsumeFinished(purchase, result);
	}

	// The service leaves the code out on success; it may give it as an Integer or a Long.
	private static int getResponseCode(Bundle b) {
		// Example: no bundle or no key gives 0, a Long 5 gives 5, and a String value gives -1002.
		Object o = (b == null) ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return (o instanceof Number) ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}

	private boolean verifyPurchase(String signedData, String signature) {
		// An empty key or an empty signature fails straight away, without building any key.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the JSON exactly as the service returned it,
			// so that same string must be passed in.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any exception counts as a failed check, so callers only ever get true or false.
			Log.e(TAG, "Signature verification failed", e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
