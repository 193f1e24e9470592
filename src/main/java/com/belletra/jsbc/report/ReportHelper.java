/*
 * Holds static player and session state that crash reporting reads: new-player and first-race
 * flags, a current screen label, and accumulated play time. playBegin and playPause are expected
 * to alternate so each running interval is banked. getPlayingTime adds any interval still running
 * on top of the banked total.
 */
package com.belletra.jsbc.report;

import android.app.Activity;

import com.belletra.jsbc.view2d.init2d.PlayerInfo;
import com.belletra.jsbc.view2d.util.Util;

public class ReportHelper {
	
	public static boolean isNewPlayer = false; //是否为新玩家
	private static long playingTime = 0;
	private static long playingStartTime = 0;
	public static boolean isFirstRace = false; //是否为第一场比赛
	private static String whichActivity = "none";
	
	
	/**
	 * The converted label is stored back into the field, so later calls see the already converted
	 * value; names with no mapping pass through unchanged.
	 */
	public static String getCurrentActivityName() {
		whichActivity = convertActivityName(whichActivity);
		return whichActivity;
	}
	
	public static int getPlayerLv() {
		// Each later check overwrites lv, so the last satisfied check wins; with only hasCar(1)
		// true the result is 5.
		int lv = 1;
		if (Util.checkStreng(0)) {// 小型
			lv = 2;
		}
		if (Util.hasCar(2)) { //平衡型
			lv = 3;
		}
		if (Util.checkStreng(2)) {//平衡型
			lv = 4;
		}
		if (Util.hasCar(1)) {//加速型
			lv = 5;
		}
		if (Util.checkStreng(1)) {
			lv = 6;
		}
		if (Util.hasCar(3)) {//漂移型
			lv = 7;
		}
		if (Util.checkStreng(3)) {
			lv = 8;
		}
		
		return lv;
	}
	
	public static int getPlayerLvWhenRacing() {
		int add=0;
		if(Util.checkStreng(PlayerInfo.CAR_ID)){
			add = 1;
		}
		int lv = 1;
		// Picks a base value per car id on the same scale as getPlayerLv, then adds one when
		// checkStreng holds for that car, e.g. id 2 gives 3 + 1 = 4; unknown ids keep 1.
		switch(PlayerInfo.CAR_ID){
			case 0:
				lv = 1;
				break;
			case 1:
				lv = 5;
				break;
			case 2:
				lv = 3;
				break;
			case 3:
				lv = 7;
				break;
			default:break;
		}
		return (lv + add);
	}
	
	public static float getPlayingTime() {
		float ret = playingTime;
		// A zero start time means the game is not being played (never began, or paused), so only
		// banked time counts. Nanoseconds are divided down to seconds.
		if (playingStartTime > 0)
			ret += (System.nanoTime() - playingStartTime);
		return ret / 1000000000;
	}
	
	public static void playBegin () {
		playingStartTime = System.nanoTime();
	}
	
	public static void playPause() {
		// Banks the time since playBegin, then zeroes the start time so getPlayingTime stops
		// counting a running interval.
		playingTime += (System.nanoTime() - playingStartTime);
		playingStartTime = 0;
	}
	
	//pour game activity
	public static void setActivityName(Activity a) {
		// The greedy match consumes everything up to the last dot, e.g. "a.b.RaceActivity" becomes
		// "RaceActivity".
		whichActivity = a.getClass().getName().replaceAll(".*\\.", "");
	}
	
	//pour game menu, game pause
	public static void setActivityName(String s) {
		whichActivity = s;
	}
	
	private static String  convertActivityName(String activiy) {
		if (activiy.equals("MainActivity")) {
			activiy = "Main menu";
		}else if (activiy.equals("RaceActivity")) {
			activiy = "In match";
		}else if (activiy.equals("SelectCar")) {
			activiy = "Select Car";
		}else if (activiy.equals("SelectMap")) {
			activiy = "Select Track";
		}else if (activiy.equals("TasksAndTools")) {
			activiy = "Select Equipment";
		}
		return activiy;
	}
}
