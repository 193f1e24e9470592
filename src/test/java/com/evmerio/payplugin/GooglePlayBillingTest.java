/*
 * Runs the Google Play purchase path end to end against PlayStoreBillingStandIn, which the app
 * reaches through its billing bind intent. setUp makes a fresh RSA key, gives the app its public
 * half as AppConfig.GP_BASE64_KEY and registers the store for the bind. Each test then decides
 * whether the store sells, and with which key, before driving Fee through buyAndReturn. Results
 * are read from the handler's codes, the charge records in TDGAVirtualCurrency, the observer's
 * callbacks and what the store still owns.
 */
package com.evmerio.payplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.bd.speedracing.gp.R;
import com.belletra.jsbc.MainActivity;
import com.belletra.jsbc.config.AppConfig;
import com.belletra.jsbc.thridparty.Fee;
import com.belletra.jsbc.thridparty.FeeTest;
import com.belletra.jsbc.thridparty.RecordingPayResult;
import com.belletra.jsbc.util.SdkManagerUtil;
import com.evmerio.ISdkObserver;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooglePlayBillingTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class GooglePlayBillingTest {
	/**
	 * Reports Play Services as present, since 0 is ConnectionResult.SUCCESS. The package is listed
	 * in instrumentedPackages so that this shadow can replace the library's method.
	 */
	@Implements(GoogleApiAvailability.class)
	public static class PlayServicesPresent {
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context) {
			return 0;
		}
	}

	/**
	 * The intent the app binds with. Without a resolve entry for it, the bind finds no service.
	 */
	private static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND")
			.setPackage("com.android.vending");
	private KeyPair key;
	private PlayStoreBillingStandIn store;
	private ActivityController<MainActivity> controller;
	private final RecordingPayResult handler = new RecordingPayResult();

	@Before
	public void setUp() throws Exception {
		key = newKey();
		// NO_WRAP gives a single-line Base64 key. Purchases signed with this key's private half
		// pass the app's check, and one signed with another key fails.
		AppConfig.GP_BASE64_KEY = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
		Application app = RuntimeEnvironment.getApplication();
		store = new PlayStoreBillingStandIn(app);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		// Both steps are needed: the package manager must resolve BIND, and binding must hand back
		// store as the service.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(BIND, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BIND,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	@After
	public void tearDown() {
		controller.destroy();
		// GP_BASE64_KEY is static, so it is cleared and no key outlives its test.
		AppConfig.GP_BASE64_KEY = "";
	}

	private static KeyPair newKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs whatever the startup posted to the main looper before the test goes on.
		shadowOf(getMainLooper()).idle();
	}

	/** Fee.pay -> Buy -> the purchase screen, whose answer (or the one given) returns to MainActivity. */
	private void buyAndReturn(String item, Intent answer) throws InterruptedException {
		Fee.getSingleton().pay(item, handler);
		ShadowDialog.getLatestDialog().findViewById(R.id.store_positiveButton).performClick();
		ShadowActivity activity = shadowOf(controller.get());
		// The started screen is the answer intent that the buy PendingIntent carries. It comes
		// back as the result data unless the test passes an answer of its own.
		Intent screen = activity.getNextStartedActivity();
		// Uses the request code the app sent with its intent sender, so the result matches the
		// app's own request.
		activity.callOnActivityResult(activity.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
				answer != null ? answer : screen);
		shadowOf(getMainLooper()).idle();
		// Lets the pay interval pass, so the next buyAndReturn is not refused.
		FeeTest.waitPayInterval();
	}

	private String owned() {
		// Lists the skus the store still owns; a consumed purchase no longer appears.
		return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").toString();
	}

	@Test
	public void purchaseIsUnpaidUntilTheStoreSellsThenVerifiedConsumedAndGranted() throws Exception {
		start();
		final List<String> earned = new ArrayList<String>();
		SdkManagerUtil.getSdkManager().registerObserver(new ISdkObserver() {
			public void onEarned(String productId, boolean isSucceed) {
				earned.add(productId + " " + isSucceed);
			}

			public void onEarned(PurchaseInfo info) {
				earned.add(info.productId + " " + info.orderId);
			}

			public void onAdShowed(int result) {
			}
		});
		// The store does not sell yet, so its answer is user canceled, and the handler gets code 2
		// with "Payment failed" rather than the canceled code 4.
		buyAndReturn("Missile", null);
		assertEquals("[fail 2]", handler.results.toString());
		assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());

		store.sellWith(key.getPrivate());
		buyAndReturn("Missile", null);
		assertEquals("[fail 2, success]", handler.results.toString());
		String orderId = new ArrayList<String>(TDGAVirtualCurrency.charges.keySet()).get(TDGAVirtualCurrency.charges.size() - 1);
		// The failed buy reaches the observer with false. The sale then gives onEarned with the
		// product and true, followed by its PurchaseInfo carrying the order id the app recorded as
		// a charge.
		assertEquals("[ false, Missile true, Missile " + orderId + "]", earned.toString());
		assertTrue(TDGAVirtualCurrency.charges.get(orderId).succeeded);
		// Nothing owned remains, so the bought Missile was consumed.
		assertEquals("[]", owned());
	}

	@Test
	public void withoutTheBillingServiceAPurchaseFailsAtOnce() {
		// With no service resolving BIND, Buy fails with code 2 after one looper run and opens no
		// purchase screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(BIND,
				"com.android.vending");
		start();
		Fee.getSingleton().pay("Missile", handler);
		ShadowDialog.getLatestDialog().findViewById(R.id.store_positiveButton).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("[fail 2]", handler.results.toString());
	}

	@Test
	public void purchaseSignedWithAnotherKeyOrWithAnotherPayloadFails() throws Exception {
		start();
		// A fresh key's signature does not match GP_BASE64_KEY, so this sale fails.
		store.sellWith(newKey().getPrivate());
		buyAndReturn("Missile", null);
		store.sellWith(key.getPrivate());
		// A purchase signed with the right key but carrying another payload. Its answer replaces
		// the one from the app's own buy intent, and it fails too.
		PendingIntent foreign = store.getBuyIntent(3, "", "Mine", "inapp", "not the plugin's").getParcelable("BUY_INTENT");
		buyAndReturn("Missile", shadowOf(foreign).getSavedIntent());
		assertEquals("[fail 2, fail 2]", handler.results.toString());
	}

	@Test
	public void ownedPurchasesWithThePluginsPayloadAreConsumedAndEarnedAtStart() {
		store.sellWith(key.getPrivate());
		// The payload joins a prefix, the order id and a last field with ::~::.
		store.getBuyIntent(3, "", "Missile", "inapp", "SDKMNG_PAYLOAD_PREFIX::~::order-at-start::~::001");
		// This purchase carries another payload, and start leaves it owned.
		store.getBuyIntent(3, "", "Mine", "inapp", "not the plugin's");
		// the charge request of an earlier run
		TDGAVirtualCurrency.onChargeRequest("order-at-start", "Missile", 2, "CNY", 0, "GAME_BASE");
		start();
		// Only the Missile with the matching payload is consumed at start, and its earlier charge
		// is marked succeeded.
		assertEquals("[Mine]", owned());
		assertTrue(TDGAVirtualCurrency.charges.get("order-at-start").succeeded);
	}
}
