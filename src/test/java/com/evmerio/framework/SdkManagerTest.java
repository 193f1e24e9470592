/*
 * Checks how the SDK manager from SdkManagerUtil spreads calls to its plugins and observers, and
 * how it forwards analytics to the TalkingData classes. Recorder plugins append "name call" to the
 * shared calls list, so each test reads off which plugins got a call and in what order. A call
 * that a plugin can claim stops at the first plugin that returns true, and the plugins after it
 * are not called. Lifecycle calls and acknowledgePayOrder reach every plugin. tearDown destroys
 * the activity unless the test already did.
 */
package com.evmerio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.belletra.jsbc.MainActivity;
import com.belletra.jsbc.util.SdkManagerUtil;
import com.evmerio.ISdkAccount;
import com.evmerio.ISdkManager;
import com.evmerio.ISdkObserver;
import com.evmerio.SdkFactory;
import com.mobovee.ads.MvNativeAd;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
	private ActivityController<MainActivity> controller;
	private final List<String> calls = new ArrayList<String>();

	/** A test's own plugin: records the calls it gets, and claims those for its request code. */
	private class Recorder extends PluginBase implements ISdkObserver {
		private final String name;
		/**
		 * onActivityResult claims when the request code equals this value, and onLog claims when
		 * the message length does. onShowAd compares -1, so with the values used here (0, 7 and 8)
		 * it never claims.
		 */
		private final int claims;

		Recorder(String name, int claims) {
			this.name = name;
			this.claims = claims;
		}

		/**
		 * Records every call, claimed or not; the void callbacks pass 0 and ignore the answer.
		 */
		private boolean record(String call, int code) {
			calls.add(name + " " + call);
			return code == claims;
		}

		@Override
		public void onStop() {
			record("stop", 0);
		}

		@Override
		public void onDestroy() {
			record("destroy", 0);
		}

		@Override
		public void onActivityPause(android.app.Activity activity) {
			record("pause", 0);
		}

		@Override
		public void onAcknowledgePayOrder() {
			record("acknowledge", 0);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			return record("result " + requestCode, requestCode);
		}

		@Override
		public boolean onShowAd(int adType) {
			return record("ad " + adType, -1);
		}

		@Override
		public boolean onLog(String message) {
			return record("log " + message, message.length());
		}

		@Override
		public void onEarned(String productId, boolean isSucceed) {
			record("earned " + productId, 0);
		}

		/**
		 * Not recorded, so earnings given as PurchaseInfo never appear in calls.
		 */
		@Override
		public void onEarned(PurchaseInfo purchaseInfo) {
		}

		@Override
		public void onAdShowed(int result) {
		}
	}

	private ISdkManager start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return SdkManagerUtil.getSdkManager();
	}

	@After
	public void tearDown() {
		// lifecycleReachesEveryPluginInOrder destroys the activity itself, so a second destroy is
		// skipped.
		if (!controller.get().isDestroyed()) {
			controller.destroy();
		}
	}

	@Test
	public void lifecycleReachesEveryPluginInOrder() {
		// The TalkingDataGA counters are static and grow across tests, so the test compares
		// against their values before start.
		int resumes = TalkingDataGA.resumes;
		int pauses = TalkingDataGA.pauses;
		ISdkManager manager = start();
		manager.addPlugin(new Recorder("A", 0));
		manager.addPlugin(new Recorder("B", 0));
		// Each step reaches A before B, in the order the plugins were added; TalkingData sees one
		// resume, from setup, and one pause.
		controller.pause().stop().destroy();

		assertEquals("[A pause, B pause, A stop, B stop, A destroy, B destroy]", calls.toString());
		assertEquals(resumes + 1, TalkingDataGA.resumes);
		assertEquals(pauses + 1, TalkingDataGA.pauses);
	}

	@Test
	public void popupAdIsClaimedByMoboveeOnlyAfterItsOnCreate() {
		// This manager is built without the activity's onCreate, and its popup ad (type 1) reaches
		// plugin A.
		ISdkManager notCreated = SdkFactory.newSdkManager(RuntimeEnvironment.getApplication());
		notCreated.addPlugin(new Recorder("A", 0));
		notCreated.showAd(ISdkManager.AD_TYPE_POPUP);
		ISdkManager manager = start();
		manager.addPlugin(new Recorder("B", 0));
		ShadowLog.clear();
		// After start, the popup no longer reaches B, which gets only the offerwall (type 2); the
		// second PluginMobovee log after the clear is the show callback.
		manager.showAd(ISdkManager.AD_TYPE_POPUP);
		manager.showAd(ISdkManager.AD_TYPE_OFFERWALL);

		assertEquals("[A ad 1, B ad 2]", calls.toString());
		assertEquals(10002, MvNativeAd.autoStartWorkerId);
		assertEquals("onAdShowSuccess==", ShadowLog.getLogsForTag("PluginMobovee").get(1).msg);
	}

	@Test
	public void analyticsEventsSessionsChargesAndAccountsReachTalkingData() {
		ISdkManager manager = start();
		// init received the key and the channel, the same "gp" that getMetaValue gives for
		// META_KEY_CHANNEL.
		assertEquals("PLACEHOLDER_TD_GAME_KEY gp", TalkingDataGA.appKey + " " + TalkingDataGA.channel);
		manager.onEvent("race", Collections.<String, Object>singletonMap("track", 3));
		Map.Entry<String, Map<String, Object>> event = TalkingDataGA.events.get(TalkingDataGA.events.size() - 1);
		assertEquals("race {track=3}", event.getKey() + " " + event.getValue());

		// The eight-argument pay records order-a as given. The five-argument form takes its amount
		// as a string and records 1.5 in USD. Only order-a gets an onEarned with its PurchaseInfo,
		// so order-b stays unsucceeded.
		manager.pay("order-a", "Missile", 2.0, "CNY", "Missile", 0.0, "GAME_BASE", "001");
		manager.pay("order-b", "Mine", "1.5", "Mine", "002");
		ISdkObserver.PurchaseInfo earned = new ISdkObserver.PurchaseInfo();
		earned.orderId = "order-a";
		manager.getSdkObserver().onEarned(earned);
		assertTrue(TDGAVirtualCurrency.charges.get("order-a").succeeded);
		TDGAVirtualCurrency.Charge deprecated = TDGAVirtualCurrency.charges.get("order-b");
		assertEquals("Mine 1.5 USD false", deprecated.iapId + " " + deprecated.currencyAmount + " "
				+ deprecated.currencyType + " " + deprecated.succeeded);

		// THIRD_PARTY is set as TYPE1 and UNKNOWN as UNKNOW on the TalkingData account.
		ISdkAccount account = manager.initAccount("player-1");
		TDGAAccount first = TDGAAccount.account;
		account.setAccountType(ISdkAccount.AccountType.THIRD_PARTY);
		account.setGender(ISdkAccount.Gender.UNKNOWN);
		account.setAccountName("Ann");
		account.setLevel(4);
		account.setAge(30);
		assertEquals("player-1 TYPE1 UNKNOW Ann 4 30", first.accountId + " " + first.accountType + " "
				+ first.gender + " " + first.accountName + " " + first.level + " " + first.age);

		// An empty account id falls back to the device's ANDROID_ID, which reads as device-1 here.
		Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		manager.initAccount("");
		// The old account handle now writes to the new TalkingData account: device-1 gets level 7
		// while the first account keeps 4.
		account.setLevel(7);
		assertEquals("device-1 7", TDGAAccount.account.accountId + " " + TDGAAccount.account.level);
		assertEquals(4, first.level);
	}

	@Test
	public void managerCallsFollowTheirRules() {
		ISdkManager manager = start();
		Recorder observer = new Recorder("O", 0);
		manager.registerObserver(observer);
		// Registering the same observer twice still gives it one onEarned call, and after it is
		// unregistered it gets none.
		manager.registerObserver(observer);
		manager.getSdkObserver().onEarned("Mine", true);
		manager.unregisterObserver(observer);
		manager.getSdkObserver().onEarned("Gold", true);

		assertEquals("gp", manager.getMetaValue(ISdkManager.META_KEY_CHANNEL));
		// A missing key gives null as text and 0 as a number.
		assertNull(manager.getMetaValue("no_such_key"));
		assertEquals(0, manager.getMetaIntValue("no_such_key"));
		assertTrue(manager.getMetaIntValue("com.google.android.gms.version") > 0);

		manager.setOrientation(ISdkManager.SCREEN_ORIENTATION_LANDSCAPE);
		// 7 is not accepted, so the orientation stays landscape.
		manager.setOrientation(7);
		assertEquals(ISdkManager.SCREEN_ORIENTATION_LANDSCAPE, manager.getOrientation());
		assertFalse(manager.isDebuggable());
		manager.initGooglePay("key-1");
		assertEquals("key-1", manager.getGpBase64Key());

		manager.addPlugin(new Recorder("A", 7));
		manager.addPlugin(new Recorder("B", 8));
		// A claims 7 before B is asked. B claims 8 after A declines. Nobody claims 9, so the call
		// returns false after both plugins have seen it.
		assertTrue(manager.onActivityResult(7, 0, null));
		assertTrue(manager.onActivityResult(8, 0, null));
		assertFalse(manager.onActivityResult(9, 0, null));
		// "abcdefg" has length 7, so A claims the log and B never sees it, while
		// acknowledgePayOrder reaches both.
		manager.log("abcdefg");
		manager.acknowledgePayOrder();
		assertEquals("[O earned Mine, A result 7, A result 8, B result 8, A result 9, B result 9, A log abcdefg, "
				+ "A acknowledge, B acknowledge]", calls.toString());
	}
}
