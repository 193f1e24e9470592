/*
 * A one-shot callback telling whether paying for a product succeeded.
 */
package com.belletra.jsbc.util;

public interface IPayObserver {
	void onPay(String productId, boolean result);
}
