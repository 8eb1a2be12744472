package com.allavel.utils;

import com.allavel.common.Ks_SecretKeyUtil;

/**
 * Hides the user id a danmaku is posted under: DES with this key, as hex (safe in a URL as it is).
 */
public class DesUtil {

	private static final String KEY = "huoxiudm";

	public static String encrypt(String data) throws Exception {
		return Ks_SecretKeyUtil.encodeDES(data, KEY);
	}

	public static String decrypt(String data) throws Exception {
		return Ks_SecretKeyUtil.decodeDES(data, KEY);
	}
}
