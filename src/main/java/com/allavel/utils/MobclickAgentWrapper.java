/*
 * Each method hands its arguments unchanged to the MobclickAgent method of the same name; the
 * label overload tags an event with one extra string.
 */
package com.allavel.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计的统一入口：页面进出与自定义事件都经这里转给 MobclickAgent。
 */
public class MobclickAgentWrapper {

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}
}
