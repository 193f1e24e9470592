/*
 * Builds one crash analytics event from a throwable plus memory readings and sends it through
 * Report.event. The cause is bucketed by exception type, and memory figures become rounded
 * megabyte strings or ranges. Player flags, current screen and play duration are read from
 * ReportHelper's static state, so the event is only as current as the game keeps that state.
 */
package com.belletra.jsbc.report;

import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.belletra.jsbc.debug.MemoryHelper;
import com.belletra.jsbc.thridparty.report.Event;
import com.belletra.jsbc.thridparty.report.Report;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;

public class GameCrashReporter {

	/**
	 * 报告游戏崩溃事件
	 */
	public static void reportGameCrash(Context con, Throwable t) {

		// Only OutOfMemoryError and NullPointerException (or their subclasses) get their own cause
		// label; any other throwable falls into the third bucket.
		Map<String, Object> kv = null;

		// 本次游戏崩溃的原因
		if (t instanceof OutOfMemoryError) {
			kv = Event.create("原因", "内存不足");
		} else if (t instanceof NullPointerException) {
			kv = Event.create("原因", "NullPointer");
		} else {
			kv = Event.create("原因", "其它");
		}

		MemoryHelper memHelper = new MemoryHelper(con);
		memHelper.updateMemState();
		// A pattern with no decimal places plus HALF_UP gives whole megabytes, e.g. 12.5 formats
		// as "13" and 12.4 as "12".
		DecimalFormat df = new DecimalFormat("####0");
		df.setRoundingMode(RoundingMode.HALF_UP);// 四舍五入


		// 程序占用内存上限
		String appMemLimit = "" + memHelper.memProcessLimit
				+ "M";
		
		// 系统空闲内存状况
		String appMemLeft ;
		int memSysAvail = (int) memHelper.memSystemAvail;
		// Free system memory is reported as a range, not an exact value: 75 lands in "50 - 100M",
		// exactly 100 is not above 100 so it lands there too, and zero or negative gives "<10M".
		if (memSysAvail > 100)
			appMemLeft = ">100M";
		else if (memSysAvail > 50 && memSysAvail <= 100)
			appMemLeft = "50 - 100M";
		else if (memSysAvail > 25 && memSysAvail <= 50)
			appMemLeft = "25 - 50M";
		else if (memSysAvail > 10 && memSysAvail <= 25)
			appMemLeft = "10 - 25M";
		else
			appMemLeft = "<10M";

		// 当前已用VM内存大小
		float jvmTotal = ((float) Runtime.getRuntime().totalMemory()) / (1024 * 1024);
		// Used Java heap is total minus free, both converted from bytes to megabytes.
		float jvmFree = ((float) Runtime.getRuntime().freeMemory()) / (1024 * 1024);
		String vm = "" + df.format(jvmTotal - jvmFree)
				+ "M";

		// 当前已用native内存大小
		float nativeUsed = ((float) Debug.getNativeHeapAllocatedSize()) / (1024 * 1024);
		String natv = "" + df.format(nativeUsed) + "M";

		// The total adds the unrounded floats, so it can differ by one from the sum of the two
		// rounded strings above.
		float total = jvmTotal - jvmFree + nativeUsed;
		// 当前已用总内存大小
		String totalUse = "" + df.format(total) + "M";

		kv.put("系统", Build.VERSION.RELEASE);

		kv.put("内存上限", appMemLimit);

		kv.put("系统空闲内存", appMemLeft);

		kv.put("app已用VM内存", vm);

		kv.put("app已用native内存", natv);

		kv.put("app已用总内存", totalUse);

		kv.put("是否为新玩家", ReportHelper.isNewPlayer);
		
		kv.put("是否为第一场比赛", ReportHelper.isFirstRace);

		kv.put("崩溃时所在界面", ReportHelper.getCurrentActivityName());

		// Seconds are truncated to an int and then bucketed, e.g. 400 is above 300 but not above
		// 600, giving the five-to-ten-minute label.
		int time = (int) ReportHelper.getPlayingTime();
		String playFormat;
		if (time > (60 * 30))
			playFormat = "more than 30 minutes";
		else if (time > (60 * 10))
			playFormat = "10 tp 30 minutes";
		else if (time > (60 * 5))
			playFormat = "5 to 10 minutes";
		else if (time > 60)
			playFormat = "1 to 5 minutes";
		else if (time > 30)
			playFormat = "30 seconds to 1 minutes";
		else if (time > 10)
			playFormat = "10 to 30 seconds ";
		else
			playFormat = "less than seconds";
		kv.put("本次游戏时长", playFormat);

		Report.event.onEvent(con, "游戏崩溃", kv);
	}

}
