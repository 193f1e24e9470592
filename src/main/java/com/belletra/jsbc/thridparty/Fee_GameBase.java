/*
 * Routes in-game purchases through SdkManagerUtil and reports each outcome to the caller's
 * PayResult. The constructor builds a catalogue of named items and a parallel map from the same
 * names to popup image resources, both looked up by item name. doPay rejects overlapping requests
 * with a busy flag, optionally pauses the game, and hands the item name to the SDK with an
 * observer. When the observer is called, it clears the flag, resumes the game, and calls
 * paySuccess or payFail on the handler.
 */
package com.belletra.jsbc.thridparty;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bd.speedracing.gp.R;
import com.belletra.jsbc.util.Handler3D;
import com.belletra.jsbc.util.IPayObserver;
import com.belletra.jsbc.util.SdkManagerUtil;

import java.util.HashMap;
import java.util.Map;

public class Fee_GameBase extends Fee {
	/**
	 * Set when a request is handed to the SDK and cleared only inside the observer. Until the
	 * observer is called, every further doPay is ignored without a callback.
	 */
	private boolean mIsPaying = false;
	private Map<String, PayItem> payItems = new HashMap<String, PayItem>();
	private Map<String, Integer> mItemImageIds = new HashMap<String, Integer>();

	/**
	 * mImageIds is initialized after super(context) returns and before this body runs, so
	 * initPayItem can index it.
	 */
	public Fee_GameBase(Activity context) {
		super(context);
		mContext = context;
		initPayItem();
	}

	@Override
	protected void onActivityChanged(Activity context) {

	}

	@Override
	public PaySdkType getType() {
		return PaySdkType.GAME_BASE;
	}

	/**
	 * Eighteen items, each stored under the same string as its name field. Each image is mImageIds
	 * at the item's position here, 0 to 17; Gold4Yuan takes the last entry, 17. A new item needs a
	 * new array entry, or construction throws ArrayIndexOutOfBoundsException.
	 */
	private void initPayItem() {
		PayItem Missile = new PayItem();
		Missile.name = "Missile";
		Missile.priceGold = 600000;
		Missile.priceRmb = 200;
		Missile.buyNum = 1;
		Missile.payId = "001";
		Missile.desc = "Missile and pursue enemy";
		payItems.put("Missile", Missile);
		mItemImageIds.put("Missile", mImageIds[0]);

		PayItem Mine = new PayItem();
		Mine.name = "Mine";
		Mine.priceGold = 600000;
		Mine.priceRmb = 200;
		Mine.buyNum = 1;
		Mine.payId = "002";
		Mine.desc = "Thunder storm and enemy weapon";
		payItems.put("Mine", Mine);
		mItemImageIds.put("Mine", mImageIds[1]);

		PayItem SpeedUp = new PayItem();
		SpeedUp.name = "SpeedUp";
		SpeedUp.priceGold = 600000;
		SpeedUp.priceRmb = 200;
		SpeedUp.buyNum = 1;
		SpeedUp.payId = "003";
		SpeedUp.desc = "Swift like wind and lightning speed";
		payItems.put("SpeedUp", SpeedUp);
		mItemImageIds.put("SpeedUp", mImageIds[2]);

		PayItem Gold = new PayItem();
		Gold.name = "Gold";
		Gold.priceRmb = 600;
		Gold.giveGold = 6000000;
		Gold.payId = "004";
		Gold.desc = "6 million coins";
		payItems.put("Gold", Gold);
		mItemImageIds.put("Gold", mImageIds[3]);

		PayItem Car_2 = new PayItem();
		Car_2.name = "Car_2";
		Car_2.priceRmb = 1000;
		Car_2.priceGold = 10880000;
		Car_2.payId = "005";
		Car_2.desc = "Lamborghini";
		payItems.put("Car_2", Car_2);
		mItemImageIds.put("Car_2", mImageIds[4]);

		PayItem Car_3 = new PayItem();
		Car_3.name = "Car_3";
		Car_3.priceRmb = 600;
		Car_3.priceGold = 6880000;
		Car_3.payId = "006";
		Car_3.desc = "Audi";
		payItems.put("Car_3", Car_3);
		mItemImageIds.put("Car_3", mImageIds[5]);

		PayItem Car_4 = new PayItem();
		Car_4.name = "Car_4";
		Car_4.priceRmb = 1600;
		Car_4.priceGold = 38880000;
		Car_4.payId = "007";
		Car_4.desc = "Bugatti Veyron";
		payItems.put("Car_4", Car_4);
		mItemImageIds.put("Car_4", mImageIds[6]);

		PayItem EnchanceCar_1 = new PayItem();
		EnchanceCar_1.name = "EnchanceCar_1";
		EnchanceCar_1.priceRmb = 400;
		EnchanceCar_1.payId = "008";
		EnchanceCar_1.desc = "Upgrade Porche";
		payItems.put("EnchanceCar_1", EnchanceCar_1);
		mItemImageIds.put("EnchanceCar_1", mImageIds[7]);

		PayItem EnchanceCar_2 = new PayItem();
		EnchanceCar_2.name = "EnchanceCar_2";
		EnchanceCar_2.priceRmb = 600;
		EnchanceCar_2.payId = "009";
		EnchanceCar_2.desc = "Upgrade Lamborghini";
		payItems.put("EnchanceCar_2", EnchanceCar_2);
		mItemImageIds.put("EnchanceCar_2", mImageIds[8]);

		PayItem EnchanceCar_3 = new PayItem();
		EnchanceCar_3.name = "EnchanceCar_3";
		EnchanceCar_3.priceRmb = 400;
		EnchanceCar_3.payId = "010";
		EnchanceCar_3.desc = "Upgrade Audi";
		payItems.put("EnchanceCar_3", EnchanceCar_3);
		mItemImageIds.put("EnchanceCar_3", mImageIds[9]);

		PayItem EnchanceCar_4 = new PayItem();
		EnchanceCar_4.name = "EnchanceCar_4";
		EnchanceCar_4.priceRmb = 800;
		EnchanceCar_4.payId = "011";
		EnchanceCar_4.desc = "Upgrade Bugatti Veyron";
		payItems.put("EnchanceCar_4", EnchanceCar_4);
		mItemImageIds.put("EnchanceCar_4", mImageIds[10]);

		PayItem mapItem = new PayItem();
		mapItem.name = "Map";
		mapItem.priceRmb = 600;
		mapItem.payId = "012";
		mapItem.desc = "Open all track";
		payItems.put("Map", mapItem);
		mItemImageIds.put("Map", mImageIds[11]);

		PayItem AddSpeed = new PayItem();
		AddSpeed.name = "AddSpeed";
		AddSpeed.priceRmb = 200;
		AddSpeed.payId = "013";
		AddSpeed.desc = "Speed boost item";
		payItems.put("AddSpeed", AddSpeed);
		mItemImageIds.put("AddSpeed", mImageIds[12]);

		PayItem AddTime = new PayItem();
		AddTime.name = "AddTime";
		AddTime.payId = "014";
		AddTime.buyNum = 1;
		AddTime.priceRmb = 200;
		AddTime.desc = "Extra time item";
		payItems.put("AddTime", AddTime);
		mItemImageIds.put("AddTime", mImageIds[13]);

		PayItem DoublePrize = new PayItem();
		DoublePrize.name = "DoublePrize";
		DoublePrize.payId = "015";
		DoublePrize.buyNum = 1;
		DoublePrize.priceRmb = 200;
		DoublePrize.desc = "Coin multiplier item";
		payItems.put("DoublePrize", DoublePrize);
		mItemImageIds.put("DoublePrize", mImageIds[14]);

		PayItem AutoEatGold = new PayItem();
		AutoEatGold.name = "AutoEatGold";
		AutoEatGold.payId = "016";
		AutoEatGold.buyNum = 1;
		AutoEatGold.priceRmb = 200;
		AutoEatGold.desc = "Magnet item";
		payItems.put("AutoEatGold", AutoEatGold);
		mItemImageIds.put("AutoEatGold", mImageIds[15]);

		PayItem GoldRaceTicket = new PayItem();
		GoldRaceTicket.name = "GoldRaceTicket";
		GoldRaceTicket.payId = "017";
		GoldRaceTicket.buyNum = 1;
		GoldRaceTicket.priceRmb = 200;
		GoldRaceTicket.desc = "Gold Race ticket";
		payItems.put("GoldRaceTicket", GoldRaceTicket);
		mItemImageIds.put("GoldRaceTicket", mImageIds[16]);

		PayItem Gold4Yuan = new PayItem();
		Gold4Yuan.name = "Gold4Yuan";
		Gold4Yuan.priceRmb = 400;
		Gold4Yuan.giveGold = 4000000;
		Gold4Yuan.payId = "018";
		Gold4Yuan.desc = "3 million coins";
		payItems.put("Gold4Yuan", Gold4Yuan);
		mItemImageIds.put("Gold4Yuan", mImageIds[17]);
	}

	@Override
	public PayItem getPayItem(String type) {
		return payItems.get(type);
	}

	@Override
	public int getItemImageIds(String type) {
		// An unknown name yields null from get, and unboxing it to int throws
		// NullPointerException.
		return mItemImageIds.get(type);
	}

	/**
	 * Entries must stay in the same order as the items in initPayItem, because that method picks
	 * them by index.
	 */
	private Integer[] mImageIds = new Integer[] { R.drawable.buy_pop_lxfd,
			R.drawable.buy_pop_pllb, R.drawable.buy_pop_fcdc,
			R.drawable.buy_pop_money, R.drawable.buy_pop_lbjn,
			R.drawable.buy_pop_bmw, R.drawable.buy_pop_bjdwl,
			R.drawable.streng_pop_dhf, R.drawable.streng_pop_lbjn,
			R.drawable.streng_pop_bmw, R.drawable.streng_pop_bjdwl,
			R.drawable.buy_pop_map, R.drawable.buy_pop_ykqyd,
			R.drawable.buy_pop_xgy, R.drawable.buy_pop_qsq,
			R.drawable.buy_pop_sjsd, R.drawable.buy_pop_hjsd,R.drawable.buy_pop_money4 };

	@Override
	protected void doPay(final String orderId, final String name,
			final int payType, final int price, final String payId,
			final String desc, final boolean needPause, final PayResult handler) {
		// Guards against a second purchase while the SDK is still handling one; the rejected call
		// gets no callback.
		if (!mIsPaying) {
			mIsPaying = true;
			System.out.println("doPay -------- needPause = " + needPause);
			if (needPause) {
				Handler3D.pauseGameWithoutMenu();
			}
			
			// payType, price, payId and desc are used only in this log line; the SDK call below
			// receives just the item name.
			Log.d("Jpfc", "Fee_GameBase.doPay, orderId: " + orderId + ", name: " + name + ", payType: " + payType +
					", price" + price + ", payId" + payId + ", desc: " + desc);
			
			// The outcome comes back only through this observer, whenever SdkManagerUtil calls it.
			// The busy flag and any pause stay in effect until then.
			SdkManagerUtil.pay(name, new IPayObserver() {

				@Override
				public void onPay(String productId, boolean result) {
					Log.d("Jpfc", "Fee_GameBase.IPayObserver.onPay: " + productId + ", " + result);
					// The flag is reset before the handler runs, so a callback that starts another
					// purchase is not dropped.
					mIsPaying = false;
					Handler3D.resumeGame();
					if (result) {
						handler.paySuccess();
					} else {
						// Every SDK failure is reported as PAY_RESULT_FAIL, so payFail shows the
						// "Payment failed" toast whatever the cause.
						handler.payFail(mContext, PayResult.PAY_RESULT_FAIL);
					}
				}
			});
		}
	}

	@Override
	protected void doDestroy(Context con) {
		
	}

}
