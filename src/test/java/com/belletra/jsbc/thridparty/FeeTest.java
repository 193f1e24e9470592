/*
 * Drives the Fee singleton on a started MainActivity and checks what each purchase path gives
 * back: the confirm dialog and its buttons, the toasts, the codes RecordingPayResult records, and
 * the events and charges the TalkingData classes keep. Every test begins with start(), so the
 * event list is empty, and tearDown restores the static AppConfig switches that some tests change.
 * A pay that comes too soon after the last one is refused, so a test that pays twice sleeps
 * through waitPayInterval first.
 */
package com.belletra.jsbc.thridparty;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bd.speedracing.gp.R;
import com.belletra.jsbc.MainActivity;
import com.belletra.jsbc.config.AppConfig;
import com.belletra.jsbc.util.Handler3D;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeeTest {
	/**
	 * Set by start() and destroyed in tearDown, so each test must call start() before anything
	 * else.
	 */
	private ActivityController<MainActivity> controller;
	private final RecordingPayResult handler = new RecordingPayResult();

	private Fee start() {
		// setup() runs create, start and resume; the events the activity reports while starting
		// are then cleared, so events() shows only what the test's own calls add.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		TalkingDataGA.events.clear();
		return Fee.getSingleton();
	}

	@After
	public void tearDown() {
		controller.destroy();
		// Tests set FEE_SDK to NO_PAY or ENABLE_FEE to false, and these static values would
		// otherwise carry into later tests.
		AppConfig.FEE_SDK = Fee.PaySdkType.GAME_BASE;
		AppConfig.ENABLE_FEE = true;
	}

	/**
	 * Gives the ids of the recorded events in order, with their values dropped, such as "[计费请求,
	 * 购买弹框]".
	 */
	private static String events() {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, Map<String, Object>> event : TalkingDataGA.events) {
			ids.add(event.getKey());
		}
		return ids.toString();
	}

	private static void click(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		// Running the main looper lets the work the click posted, such as toasts and pay
		// callbacks, finish before the test checks it.
		shadowOf(getMainLooper()).idle();
	}

	/** Fee takes one purchase in 2 s of real time. */
	public static void waitPayInterval() throws InterruptedException {
		// This is 100 ms past the 2 s interval, so the next pay is not refused for being too soon.
		Thread.sleep(2100);
	}

	@Test
	public void payDialogShowsTheItemAndCancelOrBuyWithoutNetworkFail() throws Exception {
		Fee fee = start();
		fee.pay("Gold", handler);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.buy_pop_money,
				shadowOf(dialog.findViewById(R.id.buy_img).getBackground()).getCreatedFromResId());
		assertEquals("[计费请求, 购买弹框]", events());
		// Cancel closes the dialog and reports code 4 to the handler, whose payFail shows the
		// canceled toast.
		click(R.id.store_negativeButton);
		assertFalse(dialog.isShowing());
		assertEquals("Payment canceled", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Buy fails with code 8 and no charge is made.
		shadowOf(cm).setActiveNetworkInfo(null);
		waitPayInterval();
		fee.pay("Gold", handler);
		click(R.id.store_positiveButton);
		assertEquals("Payment failed. Please set network", ShadowToast.getTextOfLatestToast());
		assertEquals("[fail 4, fail 8]", handler.results.toString());
	}

	@Test
	public void buyWithNetworkChargesTheItemThroughTheSdkManager() {
		start().pay("Gold", handler);
		click(R.id.store_positiveButton);

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// charges keeps insertion order, so its last value is the charge this Buy requested: 6.0
		// CNY for 6000000 virtual currency.
		TDGAVirtualCurrency.Charge charge = new ArrayList<TDGAVirtualCurrency.Charge>(
				TDGAVirtualCurrency.charges.values()).get(TDGAVirtualCurrency.charges.size() - 1);
		assertEquals("Gold 6.0 CNY 6000000.0 GAME_BASE", charge.iapId + " " + charge.currencyAmount + " "
				+ charge.currencyType + " " + charge.virtualCurrencyAmount + " " + charge.paymentType);
	}

	@Test
	public void payIsThrottledAndSucceedsAtOnceForUnknownItemsOrWithFeesDisabled() throws Exception {
		Fee fee = start();
		// The latest dialog right after start is kept, so the test can show that neither pay below
		// opens a new one.
		Dialog playServicesDialog = ShadowDialog.getLatestDialog();
		// An unknown item succeeds at once with no events, yet it still starts the pay interval,
		// so the Gold pay right after it is refused with a toast.
		fee.pay("NoSuchItem", handler);
		fee.pay("Gold", handler);
		shadowOf(getMainLooper()).idle();
		assertEquals("Billing click to frequent. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertSame(playServicesDialog, ShadowDialog.getLatestDialog());
		assertEquals("[success]", handler.results.toString());
		assertEquals("[]", events());

		// With fees disabled, Gold succeeds without a dialog and still reports three events; the
		// first carries the 6000000 gold given.
		AppConfig.ENABLE_FEE = false;
		waitPayInterval();
		fee.pay("Gold", handler);
		assertEquals("[success, success]", handler.results.toString());
		assertEquals("[计费请求, 计费成功, 购买物品]", events());
		assertEquals(6000000, TalkingDataGA.events.get(0).getValue().get("赠送金币"));
	}

	@Test
	public void paySilencePausesTheGameBeforeTheDialog() {
		start().paySilence("Gold", handler);
		// paySilence pauses the game before the dialog shows, and closing the dialog through
		// Cancel resumes it.
		assertTrue(Handler3D.gamePaused);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(R.id.store_negativeButton);
		assertFalse(Handler3D.gamePaused);
	}

	@Test
	public void payWithGoldNeedsEnoughGold() {
		Fee fee = start();
		handler.enoughGold = true;
		// With enough gold the item is bought for gold alone, giving one event with the item, its
		// count and a price of 0.0. Without enough gold the handler gets code 7, which shows no
		// toast and records no event.
		fee.payWithGold("Car_2", 10880000, 0, handler);
		handler.enoughGold = false;
		fee.payWithGold("Car_3", 6880000, 0, handler);
		shadowOf(getMainLooper()).idle();
		assertEquals("[success, fail 7]", handler.results.toString());
		Map<String, Object> item = TalkingDataGA.events.get(0).getValue();
		assertEquals("Car_2 10880000 0.0", item.get("物品") + " " + item.get("数量") + " " + item.get("价格"));
		assertEquals(1, TalkingDataGA.events.size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void freeVersionSucceedsAtOnceAndReports() {
		AppConfig.FEE_SDK = Fee.PaySdkType.NO_PAY;
		// NO_PAY still shows the dialog; Buy then succeeds, unpauses the game and reports five
		// events, the fifth holding the amount 16.0.
		start().paySilence("Car_4", handler);
		click(R.id.store_positiveButton);
		assertEquals("[success]", handler.results.toString());
		assertFalse(Handler3D.gamePaused);
		assertEquals("[计费请求, 购买弹框, 计费成功, 购买物品, 免费计费]", events());
		assertEquals(16.0, TalkingDataGA.events.get(4).getValue().get("金额"));
	}

	@Test
	public void payFailShowsEachCodesMessageAndThrowsForOthers() {
		start();
		// Indexed by code - 2, since the loop covers codes 2 to 8; code 7 shows no toast, so its
		// entry is null.
		String[] messages = { "Payment failed", "Calculated fee", "Payment canceled", "Free",
				"No corresponding billing instructions", null, "Payment failed. Please set network" };
		for (int code = PayResult.PAY_RESULT_FAIL; code <= PayResult.PAY_RESULT_NO_NETWORK; code++) {
			// Cleared on each pass, so a code with no toast reads null rather than the text of the
			// code before it.
			ShadowToast.reset();
			handler.payFail(controller.get(), code);
			shadowOf(getMainLooper()).idle();
			assertEquals(messages[code - 2], ShadowToast.getTextOfLatestToast());
		}
		// payFail posts its work, so the RuntimeException for the success code surfaces when the
		// looper runs that work, not from this call.
		handler.payFail(controller.get(), PayResult.PAY_RESULT_SUCCESS);
		assertThrows(RuntimeException.class, () -> shadowOf(getMainLooper()).idle());
	}
}
