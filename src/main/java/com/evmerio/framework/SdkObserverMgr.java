/*
 * Fans observer events out: the manager hands this object out as its single observer, and each
 * event is forwarded to every registered observer in registration order.
 */
package com.evmerio.framework;

import com.evmerio.ISdkObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SdkObserverMgr implements ISdkObserver {
	private List<ISdkObserver> mObservers = new ArrayList<ISdkObserver>();

	/**
	 * Registering the same observer twice keeps one entry, so it gets each event once.
	 */
	public void registerObserver(ISdkObserver obs) {
		if (!mObservers.contains(obs)) {
			mObservers.add(obs);
		}
	}

	public void unregisterObserver(ISdkObserver obs) {
		mObservers.remove(obs);
	}

	@Override
	public void onEarned(String productId, boolean isSucceed) {
		// Iterates the live list, so an observer unregistering itself during a callback throws
		// ConcurrentModificationException.
		for (Iterator<ISdkObserver> i = mObservers.iterator(); i.hasNext();) {
			ISdkObserver observer = i.next();
			observer.onEarned(productId,isSucceed);
		}
	}
	
	@Override
	public void onEarned(ISdkObserver.PurchaseInfo purchaseInfo) {
		for (Iterator<ISdkObserver> i = mObservers.iterator(); i.hasNext();) {
			ISdkObserver observer = i.next();
			observer.onEarned(purchaseInfo);
		}
	}

	@Override
	public void onAdShowed(int result) {
		for (Iterator<ISdkObserver> i = mObservers.iterator(); i.hasNext();) {
			ISdkObserver observer = i.next();
			observer.onAdShowed(result);
		}
	}
}
