/*
 * Base for purchase callbacks: each caller implements paySuccess, while payFail is shared and
 * turns one of the PAY_RESULT_ codes into a short toast. PayResultInfo pairs a raw result string
 * with a Result outcome.
 */
package com.belletra.jsbc.thridparty;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.belletra.f3d.debug.Debug;

/**
 * 计费的回调
 * 
 *
 */
public abstract class PayResult {

	public static class PayResultInfo {
		// 计费平台返回的结果
		public String orginResult;
		// 支付请求进行业务处理的情况
		public Result result;
	}

	public static enum Result {
		SUCCESS, FAILED, CANCEL, CLICK_TOO_OFTEN
	}

	// 计费成功
	public static final int PAY_RESULT_SUCCESS = 1;
	// 计费失败
	public static final int PAY_RESULT_FAIL = 2;
	// 已经缴费
	public static final int PAY_RESULT_CHARGED = 3;
	// 取消购买
	public static final int PAY_RESULT_CANCEL_BY_USER = 4;
	// 免费
	public static final int PAY_RESULT_FREE = 5;
	// 不存在对应的计费点
	public static final int PAY_RESULT_NOCODE = 6;
	// 金钱不足
	public static final int PAY_RESULT_LACK_MONEY = 7;
	// 没有网络连接
	public static final int PAY_RESULT_NO_NETWORK = 8;

	/**
	 * context must be an Activity, or the cast throws ClassCastException. The work is posted to
	 * its decor view, so the toast shows on the UI thread whichever thread calls payFail.
	 * PAY_RESULT_LACK_MONEY shows nothing. Any other unlisted code, PAY_RESULT_SUCCESS included,
	 * throws RuntimeException later inside the posted Runnable.
	 */
	public void payFail(final Context context, final int result) {
		Debug.assertNotNull(context);

		Activity activity = (Activity) context;
		activity.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				switch (result) {
				case PAY_RESULT_FAIL:
					Toast.makeText(context, "Payment failed",
							Toast.LENGTH_SHORT).show();
					break;
				case PAY_RESULT_CHARGED:
					Toast.makeText(context, "Calculated fee",
							Toast.LENGTH_SHORT).show();
					break;
				case PAY_RESULT_CANCEL_BY_USER:
					Toast.makeText(context, "Payment canceled",
							Toast.LENGTH_SHORT).show();
					break;
				case PAY_RESULT_FREE:
					Toast.makeText(context, "Free", Toast.LENGTH_SHORT).show();
					break;
				case PAY_RESULT_NOCODE:
					Toast.makeText(context, "No corresponding billing instructions", Toast.LENGTH_SHORT).show();
					break;
				case PAY_RESULT_LACK_MONEY:
					break;
				case PAY_RESULT_NO_NETWORK:
					Toast.makeText(context, "Payment failed. Please set network",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					throw new RuntimeException("Billing result status code error: " + result);
				}
			}
		});
	}

	/**
	 * 计费成功后的回调，需要各个计费点自己实现
	 */
	public abstract void paySuccess();

}
