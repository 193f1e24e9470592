/*
 * Tests the crash report sent when an exception goes uncaught: the event it adds, and how cause,
 * free memory and play time are put into buckets. It also covers how the player level follows the
 * car sets, and how play time and screen names are tracked. setUp pins memory values and the
 * default exception handler, and tearDown restores static player state, because static fields
 * outlive each test.
 */
package com.belletra.jsbc.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.belletra.jsbc.MainActivity;
import com.belletra.jsbc.view2d.init2d.PlayerInfo;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private ActivityController<MainActivity> controller;
	private Thread.UncaughtExceptionHandler before;
	private final List<Throwable> handedOn = new ArrayList<Throwable>();

	@Before
	public void setUp() {
		before = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before the activity starts, so the handler that MainActivity captures as the
		// previous one leads to this recording handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, t) -> handedOn.add(t));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// 256 shows up as "256M" in the report, and 80 MiB falls in the "50 - 100M" bucket.
		shadowOf(activityManager()).setMemoryClass(256);
		setAvailMiB(80);
		// Cleared after setup, so only the events a test itself causes are counted.
		TalkingDataGA.events.clear();
	}

	@After
	public void tearDown() {
		controller.destroy();
		Thread.setDefaultUncaughtExceptionHandler(before);
		PlayerInfo.CAR_ID = 0;
		// Restores car 0 as the only owned car with none strengthened, as the static initializer
		// leaves the sets.
		PlayerInfo.OWNED_CARS.clear();
		PlayerInfo.OWNED_CARS.add(0);
		PlayerInfo.STRENGTHENED_CARS.clear();
	}

	private ActivityManager activityManager() {
		return (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
	}

	private void setAvailMiB(double mib) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Whole bytes, truncated: 100.9 MiB is 105801318.4 bytes, stored as 105801318.
		info.availMem = (long) (mib * 1024 * 1024);
		shadowOf(activityManager()).setMemoryInfo(info);
	}

	private static void setPlayedSeconds(long seconds) {
		// The seconds are written times 10^9, e.g. 45 s as 45000000000, with the start time set to
		// 0.
		ReflectionHelpers.setStaticField(ReportHelper.class, "playingTime", seconds * 1000000000L);
		ReflectionHelpers.setStaticField(ReportHelper.class, "playingStartTime", 0L);
	}

	private Map<String, Object> crash(Throwable t) {
		GameCrashReporter.reportGameCrash(controller.get(), t);
		// Takes the newest event and asserts that it is the crash event before returning its map.
		Map.Entry<String, Map<String, Object>> event = TalkingDataGA.events.get(TalkingDataGA.events.size() - 1);
		assertEquals("游戏崩溃", event.getKey());
		return event.getValue();
	}

	@Test
	public void uncaughtExceptionIsReportedOnceAndHandedOn() throws Exception {
		setPlayedSeconds(45);
		Thread thread = new Thread(() -> {
			throw new NullPointerException();
		});
		thread.start();
		// join() returns only after the thread's uncaught-exception handlers have finished, so the
		// counts below are complete.
		thread.join();

		// One handed-on exception and one event show that the reporter ran once and that the chain
		// reached the handler from setUp.
		assertEquals(1, handedOn.size());
		assertEquals(1, TalkingDataGA.events.size());
		Map<String, Object> kv = TalkingDataGA.events.get(0).getValue();
		assertEquals("游戏崩溃", TalkingDataGA.events.get(0).getKey());
		assertEquals(11, kv.size());
		assertEquals("NullPointer " + Build.VERSION.RELEASE + " 256M 50 - 100M false false Main menu "
				+ "30 seconds to 1 minutes", kv.get("原因") + " " + kv.get("系统") + " " + kv.get("内存上限") + " "
				+ kv.get("系统空闲内存") + " " + kv.get("是否为新玩家") + " " + kv.get("是否为第一场比赛") + " "
				+ kv.get("崩溃时所在界面") + " " + kv.get("本次游戏时长"));
		float vm = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576f;
		// Memory is measured again here, so the 8 MiB tolerance covers heap changes since the
		// report.
		assertEquals(vm, Integer.parseInt(((String) kv.get("app已用VM内存")).replace("M", "")), 8f);
		assertTrue(((String) kv.get("app已用native内存")).matches("\\d+M"));
		assertTrue(((String) kv.get("app已用总内存")).matches("\\d+M"));
	}

	@Test
	public void causeFreeMemoryAndPlayTimeFallIntoTheirBuckets() {
		assertEquals("内存不足", crash(new OutOfMemoryError()).get("原因"));
		assertEquals("其它", crash(new StackOverflowError()).get("原因"));

		// 100.9 still counts as 50 - 100M while 101 is over it, and 50, 25 and 10 each land in the
		// bucket they start.
		double[] availMiB = { 101, 100.9, 50, 25, 10 };
		String[] memBuckets = { ">100M", "50 - 100M", "25 - 50M", "10 - 25M", "<10M" };
		for (int i = 0; i < availMiB.length; i++) {
			setAvailMiB(availMiB[i]);
			assertEquals(memBuckets[i], crash(new RuntimeException()).get("系统空闲内存"));
		}
		// 1800 s lands in the lower bucket while 1801 is over it, so each upper bound is
		// inclusive; the labels are compared character for character.
		long[] seconds = { 1801, 1800, 600, 300, 60, 30, 10 };
		String[] timeBuckets = { "more than 30 minutes", "10 tp 30 minutes", "5 to 10 minutes", "1 to 5 minutes",
				"30 seconds to 1 minutes", "10 to 30 seconds ", "less than seconds" };
		for (int i = 0; i < seconds.length; i++) {
			setPlayedSeconds(seconds[i]);
			assertEquals(timeBuckets[i], crash(new RuntimeException()).get("本次游戏时长"));
		}
	}

	@Test
	public void playerLevelFollowsOwnedAndStrengthenedCars() {
		assertEquals(1, ReportHelper.getPlayerLv());
		int expected = 1;
		// Each step adds one car, h to the owned set and s to the strengthened set, and each
		// addition raises the level by one, from 1 to 8.
		for (String step : "s0 h2 s2 h1 s1 h3 s3".split(" ")) {
			(step.charAt(0) == 'h' ? PlayerInfo.OWNED_CARS : PlayerInfo.STRENGTHENED_CARS).add(step.charAt(1) - '0');
			assertEquals(++expected, ReportHelper.getPlayerLv());
		}
		PlayerInfo.OWNED_CARS.remove(3);
		PlayerInfo.STRENGTHENED_CARS.clear();
		PlayerInfo.STRENGTHENED_CARS.add(0);
		// Owning cars 0, 1 and 2 with only car 0 strengthened must give level 5.
		assertEquals(5, ReportHelper.getPlayerLv());

		int[] base = { 1, 5, 3, 7 };
		for (int car = 0; car < base.length; car++) {
			PlayerInfo.CAR_ID = car;
			// For each car, the racing level is its base value, plus one only while that car is
			// strengthened.
			PlayerInfo.STRENGTHENED_CARS.remove(car);
			assertEquals(base[car], ReportHelper.getPlayerLvWhenRacing());
			PlayerInfo.STRENGTHENED_CARS.add(car);
			assertEquals(base[car] + 1, ReportHelper.getPlayerLvWhenRacing());
		}
		// An id outside 0 to 3 falls back to level 1.
		PlayerInfo.CAR_ID = 9;
		assertEquals(1, ReportHelper.getPlayerLvWhenRacing());
	}

	@Test
	public void playingTimeCountsOnlyWhilePlayingAndScreenNamesAreMapped() throws Exception {
		setPlayedSeconds(0);
		ReportHelper.playBegin();
		Thread.sleep(50);
		// Time counts only between playBegin and playPause: it stays unchanged across the sleep
		// after pausing, then grows from that value after resuming.
		ReportHelper.playPause();
		float played = ReportHelper.getPlayingTime();
		Thread.sleep(50);
		// getPlayingTime is in seconds, so 50 ms of sleep gives at least 0.05.
		assertTrue(played >= 0.05f);
		assertEquals(played, ReportHelper.getPlayingTime(), 0f);
		ReportHelper.playBegin();
		Thread.sleep(50);
		assertTrue(ReportHelper.getPlayingTime() >= played + 0.05f);

		ReportHelper.setActivityName(controller.get());
		assertEquals("Main menu", ReportHelper.getCurrentActivityName());
		ReportHelper.setActivityName("SelectMap");
		assertEquals("Select Track", ReportHelper.getCurrentActivityName());
		// A name with no mapping comes back unchanged.
		ReportHelper.setActivityName("Charging");
		assertEquals("Charging", ReportHelper.getCurrentActivityName());
	}
}
