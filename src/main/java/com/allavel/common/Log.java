/*
 * Wraps android.util.Log so that every call is forwarded only when isLog is true. Each level (v,
 * d, e, i, w) has an overload with and without a Throwable.
 */
package com.allavel.common;

public class Log {
	
	/**
	 * Kept false, so every method here does nothing; set it to true to send output to Android's
	 * log.
	 */
	public static final boolean isLog = false;
	
	public static void v(String TAG, String content) {
		if (isLog)
			android.util.Log.v(TAG, content);
	}
	public static void v(String TAG, String content, Throwable tr) {
		if (isLog)
			android.util.Log.v(TAG, content, tr);
	}

	public static void d(String TAG, String content) {
		if (isLog)
			android.util.Log.d(TAG, content);
	}
	public static void d(String TAG, String content, Throwable tr) {
		if (isLog)
			android.util.Log.d(TAG, content, tr);
	}
	public static void e(String TAG, String content) {
		if (isLog)
			android.util.Log.e(TAG, content);
	}
	public static void e(String TAG, String content, Throwable tr) {
		if (isLog)
			android.util.Log.e(TAG, content, tr);
	}
	public static void i(String TAG, String content) {
		if (isLog)
			android.util.Log.i(TAG, content);
	}
	public static void i(String TAG, String content, Throwable tr) {
		if (isLog)
			android.util.Log.i(TAG, content, tr);
	}
	public static void w(String TAG, String content) {
		if (isLog)
			android.util.Log.w(TAG, content);
	}
	public static void w(String TAG, String content, Throwable tr) {
		if (isLog)
			android.util.Log.w(TAG, content, tr);
	}
}
