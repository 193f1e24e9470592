/*
 * Robolectric tests that run MainActivity through its start. They check the SDK manager's plugin
 * list, the billing singleton, and the error dialog about missing Google Play services that
 * appears at start.
 */
package com.belletra.jsbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.belletra.jsbc.thridparty.Fee;
import com.belletra.jsbc.thridparty.Fee_GameBase;
import com.belletra.jsbc.util.SdkManagerUtil;
import com.evmerio.ISdkPlugin;
import com.evmerio.framework.SdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		// Destroying the activity runs onDestroy, which shuts down the SDK manager and billing
		// between tests.
		controller.destroy();
	}

	/** The plugins that the app's SDK manager holds, in dispatch order. */
	private static List<String> pluginNames() throws Exception {
		// Reads the private plugin list by reflection, so renaming that field in SdkManager breaks
		// this helper.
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
		controller = Robolectric.buildActivity(MainActivity.class).setup();

		// The list is compared as its toString, so both the order and the simple class names must
		// match exactly.
		assertEquals("[PluginCrash, PluginMobovee, PluginGooglePlayBilling, PluginGame]", pluginNames().toString());
		assertTrue(Fee.getSingleton() instanceof Fee_GameBase);
	}

	@Test
	public void startWithoutPlayServicesShowsTheirErrorDialog() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();

		// Takes the most recently created dialog, so a dialog opened later during setup would be
		// the one checked here.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Racing Game won't run without Google Play services, which are not supported by your device.",
				shadowOf(dialog).getMessage());
	}
}
