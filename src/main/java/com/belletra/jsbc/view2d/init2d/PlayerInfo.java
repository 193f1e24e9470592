package com.belletra.jsbc.view2d.init2d;

import java.util.HashSet;
import java.util.Set;

public class PlayerInfo {
	// The car (0 to 3) that the player races with.
	public static int CAR_ID = 0;
	// Cars the player owns (car 0 from the start) and those strengthened.
	public static final Set<Integer> OWNED_CARS = new HashSet<Integer>();
	public static final Set<Integer> STRENGTHENED_CARS = new HashSet<Integer>();

	static {
		OWNED_CARS.add(0);
	}
}
