/*
 * Membership checks on the player's owned and strengthened car sets; an id in neither set simply
 * gives false.
 */
package com.belletra.jsbc.view2d.util;

import com.belletra.jsbc.view2d.init2d.PlayerInfo;

public class Util {
	public static boolean hasCar(int carId) {
		return PlayerInfo.OWNED_CARS.contains(carId);
	}

	public static boolean checkStreng(int carId) {
		return PlayerInfo.STRENGTHENED_CARS.contains(carId);
	}
}
