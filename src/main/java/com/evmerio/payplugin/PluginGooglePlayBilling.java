/*
 * Connects an app's purchase requests to Google Play in-app billing through IabHelper and reports
 * the outcomes to the manager's ISdkObserver. onCreate checks that Play services are available,
 * then sets up the helper; once setup succeeds, it queries the inventory and consumes every owned
 * purchase whose payload carries this plugin's prefix. onPay launches a purchase flow tagged with
 * a payload that encodes the caller's order id and extra info. The host must forward activity
 * results through onActivityResult so the helper can finish that flow. A verified purchase is
 * consumed, and only a successful consume reports it as earned; purchase-flow failures report an
 * empty id with false.
 */
package com.evmerio.payplugin;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evmerio.ISdkObserver;
import com.evmerio.framework.PluginBase;
import com.evmerio.payplugin.google_play_billing.IabHelper;
import com.evmerio.payplugin.google_play_billing.IabResult;
import com.evmerio.payplugin.google_play_billing.Inventory;
import com.evmerio.payplugin.google_play_billing.Purchase;

import java.util.List;

public class PluginGooglePlayBilling extends PluginBase {

    public static final String TAG = "PluginGooglePlayBilling";

    /**
     * The base class receives the billing service interface name, and construction declares
     * ClassNotFoundException, so creating this plugin can fail with that exception.
     */
    public  PluginGooglePlayBilling()  throws ClassNotFoundException
    {
        super("com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public void onCreate() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int statusCode = availability.isGooglePlayServicesAvailable(getContext());
        // On any status other than SUCCESS no helper is created, so mHelper stays null; onPay then
        // only logs and onActivityResult returns false.
        if (statusCode != ConnectionResult.SUCCESS) {
            Log.e("statuscode", statusCode+"");
            // Play services' error dialog is shown only for errors the user can resolve, and only
            // when there is a live activity to host it; all other errors are just logged.
            if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)
                    && mManager != null && mManager.getActivity() != null) {
                Dialog dlg = GooglePlayServicesUtil.getErrorDialog(statusCode, mManager.getActivity(), 1);
                if (dlg != null) {
                    dlg.show();
                }
            }
        }
        else {
            // The manager supplies the base64 public key that the helper is built with.
            String base64EncodedPublicKey = mManager.getGpBase64Key();

            Log.d(TAG, "PluginGooglePlayBilling.onCreate: " + base64EncodedPublicKey);

            // google billing
            mHelper = new IabHelper(getContext(), base64EncodedPublicKey);
            // Helper debug logging follows the plugin's isDebuggable() setting.
            mHelper.enableDebugLogging(isDebuggable());

            // Setup finishes asynchronously, so the inventory query is chained inside this
            // callback and runs only after setup reports success.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(final IabResult result) {
                if (null != result && mHelper != null) {
                        Log.d(TAG, "PluginGooglePlayBilling.onIabSetupFinished: " + result.isSuccess());

                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            Log.e(TAG, "PluginGooglePlayBilling.onIabSetupFinished error: " + result.getMessage());
                        }
                        else {
                            // IAB is fully set up. Now, let's get an inventory of stuff we own.
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    }
                    else {
                        Log.e(TAG, "PluginGooglePlayBilling.onIabSetupFinished error");
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "PluginGooglePlayBilling.onActivityResult: " + requestCode + "," + resultCode + "," + intent);
        boolean resultUsed;
        // Before setup, or when Play services were unavailable, this returns false so the caller
        // treats the result as not handled here.
        if (mHelper == null) {
            resultUsed = false;
        }
        else {
            // The helper is given the request code, result code and intent, and it reports whether
            // it used the result.
            resultUsed = mHelper.handleActivityResult(requestCode, resultCode, intent);
            Log.d(TAG, "PluginGooglePlayBilling.onActivityResult: " + resultUsed);
        }
        return resultUsed;
    }

    @Override
    public void onPay(String orderId, String productID, Double price, String currencyType, String productName, Double virtualCoinCount, String payType, String extInfo) {
        // The extended overload drops the currency, virtual coin count and pay type, and turns the
        // price into its Double string form; for example, 4.99 becomes "4.99".
        onPay(orderId, productID, price.toString(), productName, extInfo);
    }

    @Override
    public void onPay(String cp, String productID, String priceM, String productName, String extInfo) {
        Log.d(TAG, "PluginGooglePlayBilling.onPay: " + productID);
        // A purchase flow needs the host activity; without one, nothing is launched and the
        // observer is not told.
        if (mManager == null || mManager.getActivity() == null) {
            Log.e(TAG, "PluginGooglePlayBilling.onPay error");
            return;
        }

        if (mHelper == null) {
            Log.e(TAG, "PluginGooglePlayBilling.onPay mHelper == null");
        }
        else {
            // The payload written here is what verifyDeveloperPayload later checks and what the
            // consume listener parses back into the order id and extra info.
            mHelper.launchPurchaseFlow(mManager.getActivity(), productID, RC_REQUEST,
                mPurchaseFinishedListener, new PayLoad(cp, extInfo).generateString());
        }

    }

    /** each product need an consume **/
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup. Each owned purchase whose payload has this plugin's prefix is
        // consumed, so purchases left unconsumed by an earlier session reach
        // mConsumeFinishedListener and are reported like new ones. Purchases without the prefix
        // are left alone.
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
            if (null != result && mHelper != null) {
                Log.d(TAG, "PluginGooglePlayBilling.onQueryInventoryFinished: " + result.isSuccess());
                if (result.isFailure()) {
                    // handle error here
                    Log.e(TAG, "PluginGooglePlayBilling.onQueryInventoryFinished error: " + result.getMessage());
                }
                else {
                    List<Purchase> purchases = inventory.getAllPurchases();
                    for (int idx = 0; idx < purchases.size(); ++idx) {
                        Purchase purchase = purchases.get(idx);
                        if (null != purchase && verifyDeveloperPayload(purchase)) {
                            Log.d(TAG, "PluginGooglePlayBilling.onQueryInventoryFinished.consumeAsync: " + purchase.toString());
                            // cosume
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        }
                    }
                }
            }
            else {
                Log.e(TAG, "PluginGooglePlayBilling.onQueryInventoryFinished error");
            }
        }
    };

    /**
     * Receives the result of launchPurchaseFlow. Every failure path calls cancelPay so the
     * observer hears of it, and only a purchase with a verified payload goes on to consumeAsync.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            if (null != result && mHelper != null) {
                Log.d(TAG, "PluginGooglePlayBilling.onIabPurchaseFinished, " + result.isSuccess() + ", purchase: " + purchase);
                if (result.isFailure()) {
                    Log.e(TAG, "PluginGooglePlayBilling.onIabPurchaseFinished error: " + result.getMessage());
                    cancelPay("");
                }
                else if (purchase == null || !verifyDeveloperPayload(purchase)) {
                    Log.e(TAG, "PluginGooglePlayBilling.onIabPurchaseFinished error: verifyDeveloperPayload");
                    cancelPay("");
                    }
                else {
                    // cosume
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
            else {
                Log.e(TAG, "PluginGooglePlayBilling.onIabPurchaseFinished error");
                cancelPay("");
            }
        }
    };

    /**
     * Reports each consumed purchase twice: first through the legacy onEarned(sku, true), then
     * through a PurchaseInfo holding the sku plus the order id and extra info parsed back from the
     * payload. A failed consume is only logged, so the observer gets no callback in that case.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(final Purchase purchase, final IabResult result) {
            if (null != result && purchase != null && mHelper != null && mManager != null) {
                Log.d(TAG, "PluginGooglePlayBilling.onConsumeFinished: " + result.isSuccess() + ", " + purchase);
                if (!result.isSuccess()) {
                    // handle error here.
                    Log.e(TAG, "PluginGooglePlayBilling.onConsumeFinished error: " + result.getMessage());
                }
                else {
                    ISdkObserver observer = mManager.getSdkObserver();
                    if (observer != null) {
                        observer.onEarned(purchase.getSku(), result.isSuccess());

                        PayLoad pl = PayLoad.parse(purchase.getDeveloperPayload());
                        ISdkObserver.PurchaseInfo pi = new ISdkObserver.PurchaseInfo();
                        pi.productId = purchase.getSku();
                        pi.orderId = pl.orderId;
                        pi.extraData = pl.extraInfo;

                        observer.onEarned(pi);
                    }
                }
            }
            else {
                Log.e(TAG, "PluginGooglePlayBilling.onConsumeFinished error");
            }
        }
    };

    /**
     * A purchase counts as this plugin's only when its developer payload starts with
     * PAY_LOAD_PREFIX; the order id and extra info are not checked.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return PayLoad.isValidPayLoadString(payload);
    }

    /**
     * Reports a purchase as not earned; callers pass an empty string because no purchase id is
     * known on those paths.
     */
    private void cancelPay(String parchaseId) {
        ISdkObserver observer = mManager.getSdkObserver();
        if (observer != null) {
            observer.onEarned(parchaseId, false);
        }
    }

    private IabHelper mHelper = null;
    /**
     * Request code passed to launchPurchaseFlow for the purchase activity.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Packs the order id and extra info into the developer payload string and unpacks them again.
     */
    private static class PayLoad {
        static final String PAY_LOAD_PREFIX = "SDKMNG_PAYLOAD_PREFIX";
        static final String PAY_LOAD_SPLITER = "::~::";

        public String orderId;
        public String extraInfo;

        public PayLoad(String orderId, String extraInfo) {
            this.orderId = orderId;
            this.extraInfo = extraInfo;
        }

        public String generateString() {
            // For example, orderId "A1" with extraInfo "x" gives
            // "SDKMNG_PAYLOAD_PREFIX::~::A1::~::x"; a null field is written as "null".
            return PAY_LOAD_PREFIX + PAY_LOAD_SPLITER + orderId + PAY_LOAD_SPLITER + extraInfo;
        }

        static public PayLoad parse(String payloadString) {
            // The limit of 3 keeps any splitter inside extraInfo within the last part, but an
            // order id that contains the splitter would shift the fields. A string with fewer than
            // three parts yields empty strings.
            String[] data = payloadString.split(PAY_LOAD_SPLITER, 3);
            if (data.length == 3) {
                return new PayLoad(data[1], data[2]);
            }
            return new PayLoad("", "");
        }

        public static boolean isValidPayLoadString(String plString) {
            return plString.startsWith(PAY_LOAD_PREFIX);
        }
    }
}
