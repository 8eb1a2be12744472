package com.umeng.update;

// Stand-in for the Umeng auto-update SDK: there is no update service here, so an update
// check finds nothing and shows nothing; the request is only written to the log.

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	private static String sChannel;

	public static void setDefault() {
		sChannel = null;
	}

	public static void setChannel(String channel) {
		sChannel = channel;
	}

	public static void update(Context context) {
		Log.d(TAG, "update check, channel " + sChannel);
	}

	public static void silentUpdate(Context context) {
		Log.d(TAG, "silent update check, channel " + sChannel);
	}
}
