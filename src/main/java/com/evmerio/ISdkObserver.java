/*
 * Callbacks from the SDK manager for purchase results, in two forms, and for ads that were shown.
 */
package com.evmerio;

public interface ISdkObserver {
	class PurchaseInfo {
		public String productId;
		public String orderId;
		public String extraData;
	}

	void onEarned(String productId, boolean isSucceed);

	void onEarned(PurchaseInfo purchaseInfo);

	void onAdShowed(int result);
}
