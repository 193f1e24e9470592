package com.belletra.jsbc.util;

/**
 * Stand-in for the bridge to the 3D engine, which is not part of this project: it only holds the
 * game's paused state that the engine would act on.
 */
public class Handler3D {
	// True while the game is paused without its pause menu.
	public static boolean gamePaused = false;

	public static void pauseGameWithoutMenu() {
		gamePaused = true;
	}

	public static void resumeGame() {
		gamePaused = false;
	}
}
