package com.allavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allavel.common.entity.HistoryEntity;
import com.allavel.huoxiu.DailyDetailActivity;
import com.allavel.huoxiu.UserVideoDetailActivity;
import com.allavel.huoxiu.VideoDetailActivity;
import com.allavel.huoxiu.VrPlayerActivity;

/**
 * Opens the screen a server "action" names. An action is "kind:value":
 * "video:12" a concert (VideoDetailActivity), "uservideo:7" a user video (UserVideoDetailActivity),
 * "daily:3" a daily room (DailyDetailActivity), each with the value as the String extra "id";
 * "vr:&lt;stream address&gt;" the VR player, with the address as "url" and the item set by
 * setSubItem as "vrInfo"; an http(s) address opens in the browser. Anything else opens nothing.
 */
public class OpenActivity {

	private static HistoryEntity subItem;

	/** The item the next VR action plays; the next open uses it up. */
	public static void setSubItem(HistoryEntity item) {
		subItem = item;
	}

	public static void open(Context context, String action) {
		Intent intent = intentFor(context, action);
		subItem = null;
		if (intent != null) {
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/** The intent for an action, or null when the action names no screen. */
	public static Intent intentFor(Context context, String action) {
		int colon = action == null ? -1 : action.indexOf(':');
		if (colon <= 0 || colon == action.length() - 1) {
			return null;
		}
		String kind = action.substring(0, colon);
		String value = action.substring(colon + 1);
		Intent intent = new Intent();
		if (kind.equals("video")) {
			intent.setClass(context, VideoDetailActivity.class).putExtra("id", value);
		} else if (kind.equals("uservideo")) {
			intent.setClass(context, UserVideoDetailActivity.class).putExtra("id", value);
		} else if (kind.equals("daily")) {
			intent.setClass(context, DailyDetailActivity.class).putExtra("id", value);
		} else if (kind.equals("vr")) {
			intent.setClass(context, VrPlayerActivity.class).putExtra("url", value);
			if (subItem != null) {
				intent.putExtra("vrInfo", subItem);
			}
		} else if (kind.equals("http") || kind.equals("https")) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(action));
		} else {
			return null;
		}
		return intent;
	}
}
