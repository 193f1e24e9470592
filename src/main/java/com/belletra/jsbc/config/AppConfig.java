package com.belletra.jsbc.config;

import com.belletra.jsbc.thridparty.Fee;

public class AppConfig {
	// Google Play build: purchases are charged. The free version sets NO_PAY.
	public static Fee.PaySdkType FEE_SDK = Fee.PaySdkType.GAME_BASE;
	public static boolean ENABLE_FEE = true;
	// The publisher's Google Play licence key (base64 X.509 public key). None ships with this
	// project, so no purchase passes verification until one is set.
	public static String GP_BASE64_KEY = "";
}
