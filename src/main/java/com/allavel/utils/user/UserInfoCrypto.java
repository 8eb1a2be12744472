package com.allavel.utils.user;

import com.allavel.common.Ks_SecretKeyUtil;

/**
 * Encrypts the account request bodies: DES as hex (see Ks_SecretKeyUtil). encryptNew, for login,
 * register and profile, and the older encrypt, for the password change, use different keys.
 * null means the text could not be encrypted.
 */
public class UserInfoCrypto {

	private static final String KEY = "huoxiuv1";
	private static final String KEY_NEW = "huoxiuv2";

	public static String encrypt(String data) {
		try {
			return Ks_SecretKeyUtil.encodeDES(data, KEY);
		} catch (Exception e) {
			return null;
		}
	}

	public static String encryptNew(String data) {
		try {
			return Ks_SecretKeyUtil.encodeDES(data, KEY_NEW);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String data) throws Exception {
		return Ks_SecretKeyUtil.decodeDES(data, KEY);
	}

	public static String decryptNew(String data) throws Exception {
		return Ks_SecretKeyUtil.decodeDES(data, KEY_NEW);
	}
}
