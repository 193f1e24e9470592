/*
 * Builds the manager and loads optional plugins by class name, so a plugin whose class or required
 * library is absent is just skipped.
 */
package com.evmerio;

import android.content.Context;
import android.util.Log;

import com.evmerio.framework.SdkManager;

public class SdkFactory {
	/**
	 * 聚合接口，开发者只需关心此处所添加的插件。
	 * @param context
	 */
	public static ISdkManager newSdkManager(Context context) {
		ISdkManager sdkMng = new SdkManager(context);

		// 插件需选择
		String[] pluginList = new String[] {
				"com.evmerio.pluginflurry.PluginFlurry",
				"com.evmerio.adplugin.PluginParbat",
				"com.evmerio.adplugin.PluginAudience",
				"com.evmerio.adplugin.PluginMobovee",
				"com.evmerio.adplugin.PluginTraces",
				"com.evmerio.adplugin.PluginAdMob",
				"com.evmerio.adplugin.PluginTapjoy",
				"com.evmerio.adplugin.PluginLoopMe",
				"com.evmerio.payplugin.PluginMoboPay",
				"com.evmerio.payplugin.PluginGooglePlayBilling",
				"com.evmerio.plugintalkingdata.android.PluginGame",
		};

		for (String clazzName : pluginList) {
			try {
				// A missing class throws ClassNotFoundException, and so does a plugin built on
				// PluginBase(String) when its library class is absent; the catch below logs it and
				// moves on to the next name.
				Class<?> clazz = Class.forName(clazzName);
				
				if (clazz != null) {
					Object pluginObj = clazz.newInstance();
					
					if (null != pluginObj && pluginObj instanceof ISdkPlugin) {
						Log.d("SdkFactory", "newSdkManager pluginObj=" + pluginObj);
						ISdkPlugin plugin = (ISdkPlugin) pluginObj;
						// List order sets dispatch order, after the crash plugin the manager adds
						// itself.
						sdkMng.addPlugin(plugin);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sdkMng;
	}
}
