/*
 * Central dispatcher: it keeps an ordered plugin list, starting with a crash plugin added in the
 * constructor, and forwards lifecycle, payment, account and event calls to every plugin in that
 * order. Ad, log and activity-result requests instead stop at the first plugin that returns true.
 * It also stores the shared settings that plugins read back through PluginBase, reads manifest
 * meta-data, and owns the observer and account fan-out objects.
 */
package com.evmerio.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evmerio.ISdkAccount;
import com.evmerio.ISdkManager;
import com.evmerio.ISdkObserver;
import com.evmerio.ISdkPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SdkManager implements ISdkManager {

	/**
	 * Created lazily by initAccount and reused by later calls.
	 */
	protected SdkAccountMgr mSdkAccountMgr = null;
	protected SdkObserverMgr mSdkObserverMgr = new SdkObserverMgr();
	
	protected List<ISdkPlugin> mListPlugins = new ArrayList<ISdkPlugin>();
	protected Context mContext;
	protected boolean mDebuggable = false;
	/**
	 * Equals SCREEN_ORIENTATION_PORTRAIT in the interface, since ActivityInfo uses 1 for portrait
	 * and 0 for landscape.
	 */
	protected int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	protected Activity mActivity = null;
	protected String mGpBase64key  = "";

	public SdkManager(Context context) {
		// The crash plugin is added below, ahead of any plugin a caller adds, so it receives each
		// dispatched call first.
		mContext = context;
		// 加入Crash插件
		addPlugin(new PluginCrash());
	}

	@Override
	public void registerObserver(ISdkObserver obs) {
	   mSdkObserverMgr.registerObserver(obs);
	}

	@Override
	public void unregisterObserver(ISdkObserver obs) {
		mSdkObserverMgr.unregisterObserver(obs);
	}

	
	@Override
	public boolean isDebuggable() {
		return mDebuggable;
	}

	@Override
	public void setDebuggable(boolean value) {
		mDebuggable = value;
	}

	@Override
	public int getOrientation() {
		return mOrientation;
	}

	@Override
	public Activity getActivity() {
		// An activity set through setActivity wins; otherwise the context is returned only when it
		// is itself an Activity, so a manager built from an Application context yields null until
		// setActivity is called.
		if(null != mActivity) {
			return mActivity;
		}
		if(null !=  getContext() && getContext() instanceof Activity) {
			return (Activity)getContext();
		}
		return null;
	}

	@Override
	public void addPlugin(ISdkPlugin plugin) {
		// init runs before the plugin joins the list, so its PluginBase helpers work once a
		// dispatch reaches it; null is ignored. Dispatch uses the list's iterator, so adding a
		// plugin from inside a dispatched callback throws ConcurrentModificationException.
		if (null != plugin) {
			plugin.init(this);
			mListPlugins.add(plugin);
		}
	}

	@Override
	public void onCreate() {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onCreate();
		}

	}

	@Override
	public void onDestroy() {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onDestroy();
		}
	}

	@Override
	public void onStart() {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onStart();
		}
	}

	@Override
	public void onStop() {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onStop();
		}

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			// The first plugin returning true ends the search; with none, false tells the caller
			// that nobody took the result.
			if (plugin.onActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		}
		return false;

	}

	@Override
	public void log(String message) {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			if (plugin.onLog(message)) {
				break;
			}
		}
	}

	@Override
	public void showAd(int type) {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			// Only one plugin serves a request: for AD_TYPE_POPUP, the first plugin whose onShowAd
			// returns true shows the ad and later ones are not asked.
			if (plugin.onShowAd(type)) {
				break;
			}
		}
	}

	@Override
	public String getMetaValue(final String metaKeyId) {
		if (null == metaKeyId) {
			return null;
		}
		// Queries the package manager on every call; missing meta-data or a failed lookup gives
		// null. Bundle.getString also yields null when the entry exists but is not a string, such
		// as a numeric manifest value.
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle meta = (info != null) ? info.metaData : null;
			if (meta != null) {
				return meta.getString(metaKeyId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getMetaIntValue(final String metaKeyId) {
		if (null == metaKeyId) {
			return 0;
		}
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle meta = (info != null) ? info.metaData : null;
			if (meta != null) {
				// A missing or non-integer entry gives 0, the same as a null key, so a stored 0
				// can't be told apart from absence.
				return meta.getInt(metaKeyId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void setActivity(Activity a) {
		mActivity = a;
	}

	@Override
	public void setOrientation(int orientation) {
		// Accepts only 0 or 1; any other value, such as 4, leaves the current orientation
		// unchanged.
		if (orientation == SCREEN_ORIENTATION_LANDSCAPE || orientation == SCREEN_ORIENTATION_PORTRAIT) {
			mOrientation = orientation;
		}
	}

	/**
	 * Returns the observer fan-out, so a plugin reporting through it reaches every registered
	 * observer.
	 */
	public ISdkObserver getSdkObserver() {
		return mSdkObserverMgr;
	}

	@Override
	@Deprecated
	public void pay(String cp, String productID, String priceM, String productName, String extInfo) {
		// Every plugin is called, with no early stop, unlike showAd.
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onPay(cp, productID, priceM, productName, extInfo);
		}
	}

	@Override
	public void pay(String orderId, String productID, Double price, String currencyType, String productName, Double virtualCoinCount, String payType, String extInfo) {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onPay(orderId, productID, price, currencyType, productName, virtualCoinCount, payType, extInfo);
		}
	}

	@Override
	public void acknowledgePayOrder() {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onAcknowledgePayOrder();
		}
	}

	@Override
	public void initGooglePay(String base64key) {
		mGpBase64key = base64key;
	}

	@Override
	public String getGpBase64Key() {
		return mGpBase64key;
	}

	@Override
	public ISdkAccount initAccount(String uid) {
		// Returns the same SdkAccountMgr object on every call, emptied and refilled for the new
		// uid.
		if(null == mSdkAccountMgr) {
			mSdkAccountMgr = new SdkAccountMgr();
		} else {
			mSdkAccountMgr.removeAll();
		}
		
		mSdkAccountMgr.init(uid,getContext());
		
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			// Each plugin may supply its own account; null, the PluginBase default, means none.
			ISdkAccount account = plugin.initUserAccount(uid);
			if(null != account) {
				mSdkAccountMgr.add(account);
			}
		}
		
		return mSdkAccountMgr;
	}

	@Override
	public void onActivityResume(Activity activity) {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onActivityResume(activity);
		}
	}

	@Override
	public void onActivityPause(Activity activity) {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onActivityPause(activity);
		}
	}

	@Override
	public void onEvent(String eventId, Map<String, Object> eventData) {
		for (Iterator<ISdkPlugin> i = mListPlugins.iterator(); i.hasNext();) {
			ISdkPlugin plugin = i.next();
			plugin.onEvent(eventId,eventData);
		}
	}
}
