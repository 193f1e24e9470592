/*
 * Provides the billing base class: one static instance, whose subclass is chosen by
 * AppConfig.FEE_SDK, is built by createSingleton and must exist before getSingleton is called. pay
 * and paySilence share a two-second throttle, look up a PayItem, and report the request. When
 * billing is disabled they grant the item at once. Otherwise they show a confirmation dialog whose
 * confirm button hands off to the subclass's doPay. Subclasses report outcomes back through the
 * protected onPaySuccess, onPayFail and onPay helpers.
 */
package com.belletra.jsbc.thridparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bd.speedracing.gp.R;
import com.belletra.f3d.debug.Debug;
import com.belletra.f3d.debug.WLog;
import com.belletra.jsbc.config.AppConfig;
import com.belletra.jsbc.report.ReportHelper;
import com.belletra.jsbc.thridparty.report.Event;
import com.belletra.jsbc.thridparty.report.Pay;
import com.belletra.jsbc.thridparty.report.Report;
import com.belletra.jsbc.util.DeviceInfo;
import com.belletra.jsbc.util.Handler3D;
import com.belletra.jsbc.util.SdkManagerUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Map;

//游戏计费抽象类
public abstract class Fee {
	/**
	 * make, onPayFail and onPay each switch on this type to pick a subclass or an event name.
	 */
	public enum PaySdkType {
		NO_PAY, GAME_BASE
	} //付费SDK类型

	/**
	 * priceRmb decides whether a purchase is charged at all: zero or less succeeds without
	 * billing. Item reports divide it by 100 with integer division, so 650 reports as 6.
	 */
	public static class PayItem { //计费物品
		public String name = null;
		public String payId = null;
		public int payType = 0;
		public int priceGold = 0;
		public int priceRmb = 0;
		public int buyNum = 1;
		public int giveGold = 0;
		public String desc = null;
	}

	public static final String CURRENCY_TYPE_RMB = "CNY";				//默认值货币人名币，国别缩写：CNY

	/**
	 * Stored in PayItem.payType and forwarded unchanged to doPay.
	 */
	public static final int PAY_TYPE_EVERY_TIME = 0;
	public static final int PAY_TYPE_ONE_TIME = 1;
	public static final int PAY_TYPE_EVERY_MONTH = 2;

	private static Fee mInstance;										//计费抽象类实例对象

	private static final long MIN_PAY_INTERVAL_TIME = 2000000000L;		//购买间隔时间最小值,2s

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat formatDate = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	protected String IMSI;                                              //国际移动用户识别码
	protected Activity mContext;                                        //Activity上下文

	protected AlertDialog mFeeDialog;                                   //计费Dialog
	private long mPayTime = 0;                                          //购买道具时间戳 

	/**
	 * Package-private, so only classes in this package can subclass Fee.
	 */
	Fee(Activity context) {
		this.mContext = context;
	}

	/**
	 * Builds the instance only once; later calls with a different activity keep the first instance
	 * until destroy clears it.
	 */
	public static void createSingleton(Activity context) {
		if (mInstance == null) {
			make(context);
		}
	}

	public static Fee getSingleton() {
		if (mInstance == null) {
			throw new RuntimeException("should call Fee.createSingleton()first!");
		}
		return mInstance;
	}

	private static void make(Activity context) {
		// The default branch throws, so an unhandled FEE_SDK value fails at creation rather than
		// later in getSingleton.
		switch (AppConfig.FEE_SDK) {
			case NO_PAY:
				mInstance = new Fee_Free(context);
				break;
			case GAME_BASE:
				mInstance = new Fee_GameBase(context);
				break;
			default:
				throw new RuntimeException("错误的计费包类型：" + AppConfig.FEE_SDK);
		}

		Debug.assertNotNull(mInstance);
	}
	//销毁Fee类，Activity上下文，计费单例
	public void destroy() {
		// Clearing the static instance lets a later createSingleton build a fresh one.
		mContext = null;
		mInstance = null;
	}

	public final void pay(String itemName, PayResult handler) {
		// The first call only records its time. A later call within MIN_PAY_INTERVAL_TIME shows a
		// toast and returns without updating mPayTime, so the window counts from the last accepted
		// call. Because paySilence shares mPayTime, the throttle covers both methods.
		if (mPayTime == 0) {
			mPayTime = System.nanoTime();
		} else {
			long payInter = System.nanoTime();
			WLog.d("pay inter: " + (payInter - mPayTime));
			if (payInter - mPayTime < MIN_PAY_INTERVAL_TIME) {
				Toast.makeText(
						mContext,
						"Billing click to frequent. Please try again later.", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			mPayTime = payInter;
		}

		int give_gold = 0;

		PayItem item;
		PaySdkType type;
		String orderId;

		// The base getPayItem returns null, so unless a subclass overrides it every purchase goes
		// straight to paySuccess.
		item = this.getPayItem(itemName);
		if (item != null) {
			if (item.priceRmb > 0) {
				// Only the "Gold" item puts its bonus gold into the report.
				if (item.name.equals("Gold")) {
					give_gold = item.giveGold;
				}

				orderId = Pay.createOrderId(item.payId);
				type = getType();
				WLog.d("---------------------------------------");
				WLog.d("pay request, orderId: " + orderId);
				WLog.d("pay request, price rmb: " + item.priceRmb);
				WLog.d("pay request, currency type: " + Fee.CURRENCY_TYPE_RMB);
				WLog.d("pay request, give gold: " + give_gold);
				WLog.d("pay request, sdk type: " + type);
				WLog.d("---------------------------------------");
				Report.pay.onPayRequest(orderId, item.name, item.priceRmb, Fee.CURRENCY_TYPE_RMB, give_gold, "" + type);
				// With billing disabled the item is granted immediately and reported as a paid
				// purchase, with no dialog or SDK call.
				if (!AppConfig.ENABLE_FEE) {
					handler.paySuccess();
					Report.pay.onPaySuccess(orderId);
					Report.item.onPurchaseItem("RMB-" + item.name, 1, item.priceRmb / 100);
				} else {
					ReportHelper.setActivityName("Charging");
					// Both defined SDK types go through the confirmation dialog first; only some
					// other type would reach doPay directly.
					if (type == PaySdkType.NO_PAY || type == PaySdkType.GAME_BASE) {
						this.feeDialog(orderId, item.name, item.payType, item.priceRmb, item.payId, item.desc, true, handler);
					} else {
						mInstance.doPay(orderId, item.name, item.payType, item.priceRmb, item.payId, item.desc, true, handler);
					}
				}
			} else {
				handler.paySuccess();
			}
		} else {
			handler.paySuccess();
		}
	}

	/**
	 * Works like pay, except that it pauses the game without the menu before billing and passes
	 * pauseGame as false to the dialog or doPay.
	 */
	public final void paySilence(String itemName, PayResult handler) {
		if (mPayTime == 0) {
			mPayTime = System.nanoTime();
		} else {
			long payInter = System.nanoTime();
			WLog.d("pay inter: " + (payInter - mPayTime));
			if (payInter - mPayTime < MIN_PAY_INTERVAL_TIME) {
				Toast.makeText(
						mContext,
						"Billing click to frequent. Please try again later.", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			mPayTime = payInter;
		}

		int give_gold = 0;

		PayItem item;
		PaySdkType type;
		String orderId;

		item = this.getPayItem(itemName);
		if (item != null) {
			if (item.priceRmb > 0) {
				if (item.name.equals("Gold")) {
					give_gold = item.giveGold;
				}

				orderId = Pay.createOrderId(item.payId);
				type = getType();
				WLog.d("---------------------------------------");
				WLog.d("pay request, orderId: " + orderId);
				WLog.d("pay request, price rmb: " + item.priceRmb);
				WLog.d("pay request, currency type: " + Fee.CURRENCY_TYPE_RMB);
				WLog.d("pay request, give gold: " + give_gold);
				WLog.d("pay request, sdk type: " + type);
				WLog.d("---------------------------------------");
				Report.pay.onPayRequest(orderId, item.name, item.priceRmb, Fee.CURRENCY_TYPE_RMB, give_gold, "" + type);
				if (!AppConfig.ENABLE_FEE) {
					handler.paySuccess();
					Report.pay.onPaySuccess(orderId);
					Report.item.onPurchaseItem("RMB-" + item.name, 1, item.priceRmb / 100);
				} else {
					ReportHelper.setActivityName("Charging");
					Handler3D.pauseGameWithoutMenu();
					if (type == PaySdkType.NO_PAY || type == PaySdkType.GAME_BASE) {
						this.feeDialog(orderId, item.name, item.payType, item.priceRmb, item.payId, item.desc, false, handler);
					} else {
						mInstance.doPay(orderId, item.name, item.payType, item.priceRmb, item.payId, item.desc, false, handler);
					}
				}
			} else {
				handler.paySuccess();
			}
		} else {
			handler.paySuccess();
		}
	}

	/**
	 * Unlike pay, this has no throttle and no PayItem lookup; handler.hasEnoughGold alone decides
	 * between success and PAY_RESULT_LACK_MONEY.
	 */
	public final void payWithGold(final String goodId, int needGold, double money, PayResultGold handler) {
		// No throttling here. When gold falls short, the handler gets PAY_RESULT_LACK_MONEY.
		if (handler.hasEnoughGold()) {
			Report.item.onPurchaseItem(goodId, needGold, money);
			handler.paySuccess();
		} else {
			handler.payFail(mContext, PayResult.PAY_RESULT_LACK_MONEY);
		}
	}

	// ------- game base methods ------
	protected abstract void doPay(String orderId, String itemName, int payType,
	                              int priceRmb, String payId, String desc, boolean pauseGame, PayResult handler);

	/**
	 * Called through setDestroy.
	 */
	protected abstract void doDestroy(Context context);

	public abstract PaySdkType getType();

	/**
	 * Replaces the context used for toasts, dialogs and reports, then lets subclasses react
	 * through onActivityChanged, which does nothing by default.
	 */
	public void setContext(Activity context) {
		this.mContext = context;
		onActivityChanged(context);
	}

	protected void onActivityChanged(Activity context) {

	}

	public void setDestroy(Context context) {
		doDestroy(context);
	}

	public PayItem getPayItem(String itemName) {
		return null;
	}

	/**
	 * The default of 0 is passed straight to getDrawable in feeDialog, so any subclass that uses
	 * the dialog needs to override this.
	 */
	public int getItemImageIds(String payId) {
		return 0;
	}

	// --------- helper methods ---------
	protected final void onPaySuccess(String orderId, String orderName, int priceRMB) {
		Report.pay.onPaySuccess(orderId);
		Report.item.onPurchaseItem("RMB-" + orderName, 1, priceRMB / 100);
	}

	/**
	 * The event name depends on the SDK type, and the failure reason is sent as its decimal
	 * string.
	 */
	protected final void onPayFail(int reason, String orderId, String desc, int priceRmb) {
		String pointId;
		switch (this.getType()) {
			case NO_PAY:
				pointId = "免费计费失败";
				break;
			case GAME_BASE:
				pointId = "游戏基地计费失败";
				break;
			default:
				pointId = "未知计费类型：" + this.getType();
		}

		Map<String, Object> kv = Event.create("计费点", desc);
		kv.put("原因", reason + "");
		Report.event.onEvent(mContext, pointId, kv);
	}

	/**
	 * Forwards the cash purchase report, tagged with an event name chosen by SDK type.
	 */
	protected final void onPay(String result, String orderId, String desc, String balance, int payNum, double money) {
		String pointId;
		switch (this.getType()) {
			case NO_PAY:
				pointId = "免费计费";
				break;
			case GAME_BASE:
				pointId = "游戏基地计费";
				break;
			default:
				pointId = "未知计费类型：" + this.getType();
		}
		Report.purchase.onRealPurchaseByCash(desc, orderId, result, balance, pointId, payNum, money);
	}

	// ---------- helper methods ----------
	@SuppressLint("NewApi")
	protected void feeDialog(final String orderId, final String name, final int payType,
	                         final int price, final String payId, final String desc,
	                         final boolean pauseGame, final PayResult handler) {
		// Only one dialog exists at a time; while one is showing, a new call returns without
		// calling the handler.
		if (mFeeDialog == null || !mFeeDialog.isShowing()) {
			SdkManagerUtil.onBuyLayerPopup(name);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fullscreen_dialog);
			mFeeDialog = builder.create();
			mFeeDialog.setCanceledOnTouchOutside(false);

			// 对话框弹出
			mFeeDialog.setCancelable(false);
			mFeeDialog.show();

			Window window = mFeeDialog.getWindow();
			window.setContentView(R.layout.dialog_pay_pop);

			final ImageView buyImageView = window.findViewById(R.id.buy_img);
			final ImageButton positiveBtn = window.findViewById(R.id.store_positiveButton);
			final ImageButton negativeBtn = window.findViewById(R.id.store_negativeButton);

			// 设置图片内容
			buyImageView.setBackgroundDrawable(
					mContext.getResources().getDrawable(this.getItemImageIds(name)));


			// 设置确定按钮和取消按钮监听器
			negativeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the dialog and resumes the game before reporting PAY_RESULT_CANCEL_BY_USER.
					// No network reports PAY_RESULT_NO_NETWORK the same way.
					setFeeDialogCanClose(true);
					Handler3D.resumeGame();

					handler.payFail(mContext, PayResult.PAY_RESULT_CANCEL_BY_USER);
				}
			});

			positiveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On the confirm path the game is not resumed here; resuming or failing from
					// then on is left to doPay and the handler.
					String netType = DeviceInfo.checkNetworkInfo(mContext);
					if ("NONE".equals(netType)) {
						setFeeDialogCanClose(true);
						Handler3D.resumeGame();
						handler.payFail(mContext, PayResult.PAY_RESULT_NO_NETWORK);
					} else {
						setFeeDialogCanClose(true);
						if (pauseGame) {
							// Both branches forward the same value as pauseGame.
							Fee.mInstance.doPay(orderId, name, payType, price, payId, desc, true, handler);
						} else {
							Fee.mInstance.doPay(orderId, name, payType, price, payId, desc, false, handler);
						}
					}
				}
			});
		}
	}

	protected void setFeeDialogCanClose(boolean canClose) {
		if (mFeeDialog != null) {
			try {
				// The private field is looked up on the dialog class's direct superclass. If the
				// lookup fails, the stack trace is printed and dismiss still runs.
				Field field = mFeeDialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(mFeeDialog, canClose); // 修改mShowing变量，决定dismiss()能否关闭对话框
			} catch (Exception e) {
				e.printStackTrace();
			}
			mFeeDialog.dismiss();
		}
	}
}
