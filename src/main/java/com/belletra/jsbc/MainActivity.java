/*
 * Sets up the SDK manager, billing and a crash reporter when the activity is created. It then
 * passes each lifecycle step and each activity result on to the SDK manager. Resume and pause also
 * begin and pause the play-time count that the reports use.
 */
package com.belletra.jsbc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belletra.jsbc.report.GameCrashReporter;
import com.belletra.jsbc.report.ReportHelper;
import com.belletra.jsbc.thridparty.Fee;
import com.belletra.jsbc.util.SdkManagerUtil;

/**
 * The launcher: starts the SDK manager with its plugins and the billing, and forwards the
 * lifecycle to them. The 3D game's screens are not part of this project.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK manager must exist before any later lifecycle method runs, because each of them
		// calls getSdkManager() and uses the result directly.
		SdkManagerUtil.init(this);
		Fee.createSingleton(this);
		ReportHelper.setActivityName(this);

		// The handler installed so far is kept and called after the report, so earlier crash
		// handlers still run and the game-crash report is only put in front of them.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable t) {
				GameCrashReporter.reportGameCrash(MainActivity.this, t);
				if (previous != null) {
					previous.uncaughtException(thread, t);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		SdkManagerUtil.getSdkManager().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkManagerUtil.getSdkManager().onActivityResume(this);
		ReportHelper.playBegin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkManagerUtil.getSdkManager().onActivityPause(this);
		ReportHelper.playPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkManagerUtil.getSdkManager().onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkManagerUtil.getSdkManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		SdkManagerUtil.getSdkManager().onDestroy();
		Fee.getSingleton().setDestroy(this);
		Fee.getSingleton().destroy();
		super.onDestroy();
	}
}
