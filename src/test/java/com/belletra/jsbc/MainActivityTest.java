package com.belletra.jsbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belletra.jsbc.thridparty.Fee;
import com.belletra.jsbc.thridparty.Fee_GameBase;
import com.belletra.jsbc.util.SdkManagerUtil;
import com.evmerio.ISdkPlugin;
import com.evmerio.framework.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The plugins that the app's SDK manager holds, in dispatch order. */
	public static List<String> pluginNames() throws Exception {
		Field field = SdkManager.class.getDeclaredField("mListPlugins");
		field.setAccessible(true);
		List<String> names = new ArrayList<String>();
		for (Object plugin : (List<?>) field.get(SdkManagerUtil.getSdkManager())) {
			names.add(plugin.getClass().getSimpleName());
		}
		return names;
	}

	@Test
	public void startMakesSdkManagerWithPluginsAndFee() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();

		assertEquals("[PluginCrash, PluginMobovee, PluginGooglePlayBilling, PluginGame]", pluginNames().toString());
		assertTrue(Fee.getSingleton() instanceof Fee_GameBase);
	}
}
