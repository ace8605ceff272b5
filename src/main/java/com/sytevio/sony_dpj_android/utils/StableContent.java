/*
 * Shared constants for network timeouts, the phone-number pattern and the base URL.
 */
package com.sytevio.sony_dpj_android.utils;

import com.sytevio.sony_dpj_android.config.NetConfig;

public class StableContent {
	public static final int CONNECTION_TIMEOUT = 15000;
	public static final int SOCKET_TIMEOUT = 30000;

	/**
	 * Matches exactly 11 digits whose first digit is 1.
	 */
	public static final String PHONE_NUMBER = "^(1[0-9]{10})$";

	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static String BASE_URL = NetConfig.head;

	public static final int PRINT_LEFT = 8;

}
