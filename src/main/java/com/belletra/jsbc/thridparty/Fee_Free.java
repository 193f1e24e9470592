/*
 * Supplies a payment strategy that grants each purchase without charging. The constructor builds a
 * catalogue of named items and a parallel map from the same names to popup image resources.
 * getPayItem and getItemImageIds look items up by that name. doPay optionally pauses the game,
 * then completes the purchase at once in the calling thread: it clears the busy flag, resumes the
 * game, reports success to the base class and to the caller's PayResult, and records the purchase
 * through onPay with method "free".
 */
package com.belletra.jsbc.thridparty;

import android.app.Activity;
import android.content.Context;

import com.bd.speedracing.gp.R;
import com.belletra.jsbc.util.Handler3D;

import java.util.HashMap;
import java.util.Map;

/**
 * 该收费策略支持，不收费的版本使用
 * 
 *
 */
class Fee_Free extends Fee {
	public static final int PAY_TYPE_EVERY_MONTH = 5002;
	public static final int PAY_TYPE_EVERY_TIME = 5001;
	public static final int PAY_TYPE_ONE_TIME = 5000;
	/**
	 * Busy flag: while it is true, doPay drops a request without calling its handler.
	 */
	private boolean mIsPaying = false;
	private Map<String, PayItem> payItems = new HashMap<String, PayItem>();
	/**
	 * Maps each item name to an entry of mImageIds, with keys matching payItems one for one.
	 */
	private Map<String, Integer> mItemImageIds = new HashMap<String, Integer>();

	/**
	 * Field initializers, mImageIds included, run after super(context) returns and before this
	 * body, so initPayItem can already index the array.
	 */
	Fee_Free(Activity context) {
		super(context);
		mContext = context;
		initPayItem();
	}

	@Override
	public PaySdkType getType() {
		return PaySdkType.NO_PAY;
	}

	/**
	 * Each item is stored under the same string as its name field. Its image is mImageIds at the
	 * item's position in this sequence, 0 to 16, so a new item needs a matching array entry or the
	 * constructor throws ArrayIndexOutOfBoundsException.
	 */
	private void initPayItem() {
		PayItem Missile = new PayItem();
		Missile.name = "Missile";
		Missile.priceGold = 600000;
		Missile.priceRmb = 200;
		Missile.buyNum = 1;
		Missile.payId = "130827009559";
		Missile.desc = "Missile and pursue enemy";
		payItems.put("Missile", Missile);
		mItemImageIds.put("Missile", mImageIds[0]);

		PayItem Mine = new PayItem();
		Mine.name = "Mine";
		Mine.priceGold = 600000;
		Mine.priceRmb = 200;
		Mine.buyNum = 1;
		Mine.payId = "130827009560";
		Mine.desc = "Thunder storm and enemy weapon";
		payItems.put("Mine", Mine);
		mItemImageIds.put("Mine", mImageIds[1]);

		PayItem SpeedUp = new PayItem();
		SpeedUp.name = "SpeedUp";
		SpeedUp.priceGold = 500000;
		SpeedUp.priceRmb = 200;
		SpeedUp.buyNum = 1;
		SpeedUp.payId = "130827009558";
		SpeedUp.desc = "Swift like wind and lightning speed";
		payItems.put("SpeedUp", SpeedUp);
		mItemImageIds.put("SpeedUp", mImageIds[2]);

		PayItem Gold = new PayItem();
		Gold.name = "Gold";
		Gold.priceRmb = 600;
		Gold.giveGold = 6000000;
		Gold.payId = "130628006426";
		Gold.desc = "6 million coins";
		payItems.put("Gold", Gold);
		mItemImageIds.put("Gold", mImageIds[3]);

		PayItem Car_2 = new PayItem();
		Car_2.name = "Car_2";
		Car_2.priceRmb = 1000;
		Car_2.priceGold = 10880000;
		Car_2.payId = "130628006429";
		Car_2.desc = "Lamborghini";
		payItems.put("Car_2", Car_2);
		mItemImageIds.put("Car_2", mImageIds[4]);

		PayItem Car_3 = new PayItem();
		Car_3.name = "Car_3";
		Car_3.priceRmb = 600;
		Car_3.priceGold = 6880000;
		Car_3.payId = "130628006428";
		Car_3.desc = "Audi";
		payItems.put("Car_3", Car_3);
		mItemImageIds.put("Car_3", mImageIds[5]);

		PayItem Car_4 = new PayItem();
		Car_4.name = "Car_4";
		Car_4.priceRmb = 1600;
		Car_4.priceGold = 38880000;
		Car_4.payId = "130628006430";
		Car_4.desc = "Bugatti Veyron";
		payItems.put("Car_4", Car_4);
		mItemImageIds.put("Car_4", mImageIds[6]);

		PayItem EnchanceCar_1 = new PayItem();
		EnchanceCar_1.name = "EnchanceCar_1";
		EnchanceCar_1.priceRmb = 400;
		EnchanceCar_1.payId = "130628006436";
		EnchanceCar_1.desc = "Upgrade Porche";
		payItems.put("EnchanceCar_1", EnchanceCar_1);
		mItemImageIds.put("EnchanceCar_1", mImageIds[7]);

		PayItem EnchanceCar_2 = new PayItem();
		EnchanceCar_2.name = "EnchanceCar_2";
		EnchanceCar_2.priceRmb = 600;
		EnchanceCar_2.payId = "130827009551";
		EnchanceCar_2.desc = "Upgrade Lamborghini";
		payItems.put("EnchanceCar_2", EnchanceCar_2);
		mItemImageIds.put("EnchanceCar_2", mImageIds[8]);

		PayItem EnchanceCar_3 = new PayItem();
		EnchanceCar_3.name = "EnchanceCar_3";
		EnchanceCar_3.priceRmb = 400;
		EnchanceCar_3.payId = "130827009550";
		EnchanceCar_3.desc = "Upgrade Audi";
		payItems.put("EnchanceCar_3", EnchanceCar_3);
		mItemImageIds.put("EnchanceCar_3", mImageIds[9]);

		PayItem EnchanceCar_4 = new PayItem();
		EnchanceCar_4.name = "EnchanceCar_4";
		EnchanceCar_4.priceRmb = 800;
		EnchanceCar_4.payId = "130827009552";
		EnchanceCar_4.desc = "Upgrade Bugatti Veyron";
		payItems.put("EnchanceCar_4", EnchanceCar_4);
		mItemImageIds.put("EnchanceCar_4", mImageIds[10]);

		PayItem mapItem = new PayItem();
		mapItem.name = "Map";
		mapItem.priceRmb = 600;
		mapItem.payId = "130827009566";
		mapItem.desc = "Open all track";
		payItems.put("Map", mapItem);
		mItemImageIds.put("Map", mImageIds[11]);

		PayItem AddSpeed = new PayItem();
		AddSpeed.name = "AddSpeed";
		AddSpeed.priceRmb = 200;
		AddSpeed.payId = "130827009557";
		AddSpeed.desc = "Speed boost item";
		payItems.put("AddSpeed", AddSpeed);
		mItemImageIds.put("AddSpeed", mImageIds[12]);

		PayItem AddTime = new PayItem();
		AddTime.name = "AddTime";
		AddTime.payId = "130827009556";
		AddTime.buyNum = 1;
		AddTime.priceRmb = 200;
		AddTime.desc = "Extra time item";
		payItems.put("AddTime", AddTime);
		mItemImageIds.put("AddTime", mImageIds[13]);

		PayItem DoublePrize = new PayItem();
		DoublePrize.name = "DoublePrize";
		DoublePrize.payId = "130827009555";
		DoublePrize.buyNum = 1;
		DoublePrize.priceRmb = 200;
		DoublePrize.desc = "Coin multiplier item";
		payItems.put("DoublePrize", DoublePrize);
		mItemImageIds.put("DoublePrize", mImageIds[14]);

		PayItem AutoEatGold = new PayItem();
		AutoEatGold.name = "AutoEatGold";
		AutoEatGold.payId = "130827009554";
		AutoEatGold.buyNum = 1;
		AutoEatGold.priceRmb = 200;
		AutoEatGold.desc = "Magnet item";
		payItems.put("AutoEatGold", AutoEatGold);
		mItemImageIds.put("AutoEatGold", mImageIds[15]);

		PayItem GoldRaceTicket = new PayItem();
		GoldRaceTicket.name = "GoldRaceTicket";
		GoldRaceTicket.payId = "130827009553";
		GoldRaceTicket.buyNum = 1;
		GoldRaceTicket.priceRmb = 200;
		GoldRaceTicket.desc = "Gold Race ticket";
		payItems.put("GoldRaceTicket", GoldRaceTicket);
		mItemImageIds.put("GoldRaceTicket", mImageIds[16]);
	}

	@Override
	public PayItem getPayItem(String type) {
		return payItems.get(type);
	}

	@Override
	public int getItemImageIds(String type) {
		// For a name with no entry, get returns null and unboxing it to int throws
		// NullPointerException, whereas getPayItem just returns null.
		return mItemImageIds.get(type);
	}

	/**
	 * Although declared below the constructor, this array is filled before the constructor body
	 * runs. Its order must follow the item order in initPayItem.
	 */
	private Integer[] mImageIds = new Integer[] { R.drawable.buy_pop_lxfd,
			R.drawable.buy_pop_pllb, R.drawable.buy_pop_fcdc,
			R.drawable.buy_pop_money, R.drawable.buy_pop_lbjn,
			R.drawable.buy_pop_bmw, R.drawable.buy_pop_bjdwl,
			R.drawable.streng_pop_dhf, R.drawable.streng_pop_lbjn,
			R.drawable.streng_pop_bmw, R.drawable.streng_pop_bjdwl,
			R.drawable.buy_pop_map, R.drawable.buy_pop_ykqyd,
			R.drawable.buy_pop_xgy, R.drawable.buy_pop_qsq,
			R.drawable.buy_pop_sjsd, R.drawable.buy_pop_hjsd };

	@Override
	protected void doPay(final String orderId, final String name,
			final int payType, final int price, final String payId,
			final String desc, final boolean needPause, final PayResult handler) {
		// A second call made while a purchase is in progress returns silently, and its handler
		// never hears back.
		if (!mIsPaying) {
			mIsPaying = true;
			System.out.println("doPay -------- needPause = " + needPause);
			if (needPause) {
				Handler3D.pauseGameWithoutMenu();
			}

			// Pay success
			{
				System.out.println("onSuccess -------- ");
				// The flag is cleared before the callbacks, so a paySuccess handler that starts
				// another purchase is not dropped by the guard.
				mIsPaying = false;
				Handler3D.resumeGame();
				onPaySuccess(orderId, name, price);
				handler.paySuccess();

				String method = "free";
				String subscriberId = "0967FF1BFAF7ADE249875C88EB10573D";
				String transId = payId;

				// price / 100 is integer division: a priceRmb of 600 gives 6, and 250 would give
				// 2. The item name, payId as transaction id, and a count of 1 are passed along
				// with it.
				onPay(method, transId, name, subscriberId, 1, price / 100);
			}
		}
	}

	@Override
	protected void doDestroy(Context con) {

	}
}
