package com.allavel.utils;

import android.content.Context;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class StringUtil {

	/** Replaces every literal occurrence of oldStr (not a regular expression). */
	public static String replace(String text, String oldStr, String newStr) {
		return text.replace(oldStr, newStr);
	}

	/** A count with thousands separators: 12,345. */
	public static String formatDigit(long count) {
		return new DecimalFormat("#,##0").format(count);
	}

	/** A count as a short label: 9999, then 1.2万. */
	public static String formatPlayCount(long count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		return new DecimalFormat("0.#").format(count / 10000.0) + "万";
	}

	/** A time in milliseconds as mm:ss, or HH:mm:ss from an hour on. */
	public static String generateTime(long time) {
		long seconds = time / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The signature sent with a request: MD5 (lower-case hex) of the text followed by the package name. */
	public static String genKey(Context context, String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(text + context.getPackageName()).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The text itself if the charset is unknown. */
	public static String urlEncode(String text, String charset) {
		try {
			return URLEncoder.encode(text, charset);
		} catch (Exception e) {
			return text;
		}
	}

	/** UTF-8 URL decoding; the text itself if it does not decode. */
	public static String urlDecoder(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** An SMS code: six digits. */
	public static boolean checkCaptcha(String code) {
		return code != null && code.matches("\\d{6}");
	}

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean checkMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
