package com.allavel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferenceSetting {

	private static final String PREFS = "setting";

	private static String sDownloadDir;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Written when a login closes the screens under it; nothing reads it. */
	public static void setActivityExit(Context context, boolean exit) {
		prefs(context).edit().putBoolean("activityExit", exit).commit();
	}

	/** 1 while a live room is open; 0 (the default) makes the room reload the user on resume. */
	public static void setFirst(Context context, int first) {
		prefs(context).edit().putInt("first", first).commit();
	}

	public static int getFirst(Context context) {
		return prefs(context).getInt("first", 0);
	}

	/** Playback position of a video, by title. */
	public static void setProgress(Context context, long progress, String title) {
		prefs(context).edit().putLong("progress_" + title, progress).commit();
	}

	public static long getProgress(Context context, String title) {
		return prefs(context).getLong("progress_" + title, 0);
	}

	/** The live show (concert id) whose reminder is booked, "" for none: the app keeps one reminder. */
	public static void setAdvanceLive(Context context, String concertId) {
		prefs(context).edit().putString("advanceLiveId", concertId).commit();
	}

	public static boolean getAdvanceLive(Context context, String concertId) {
		return prefs(context).getString("advanceLiveId", "").equals(concertId);
	}

	/** Whether the item with this title has been liked. */
	public static void setfav(Context context, boolean fav, String title) {
		prefs(context).edit().putBoolean("fav_" + title, fav).commit();
	}

	public static boolean getfav(Context context, String title) {
		return prefs(context).getBoolean("fav_" + title, false);
	}

	/** Whether the VR mode tag is still to be shown (true until cleared). */
	public static void setShowTag(Context context, boolean show) {
		prefs(context).edit().putBoolean("showTag", show).commit();
	}

	public static boolean getShowTag(Context context) {
		return prefs(context).getBoolean("showTag", true);
	}

	/** Whether the network-change dialog is still to be shown (true until cleared). */
	public static void setShowConnect(Context context, boolean show) {
		prefs(context).edit().putBoolean("showConnect", show).commit();
	}

	public static boolean getShowConnect(Context context) {
		return prefs(context).getBoolean("showConnect", true);
	}

	/** null until setDownloadDir has run in this process. */
	public static String getDownloadDir() {
		return sDownloadDir;
	}

	/** The app's "download" folder under its files directory, created if missing. */
	public static void setDownloadDir(Context context) {
		File dir = new File(context.getFilesDir(), "download");
		dir.mkdirs();
		sDownloadDir = dir.getAbsolutePath();
	}
}
