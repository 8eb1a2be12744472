package com.beltero.vrplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's int settings, kept in the "svrplayer" preferences. The last helper made is
 * reachable as current.
 */
public class PlayerPreferenceHelper {
	public static PlayerPreferenceHelper current;
	private SharedPreferences mPreferences;

	public PlayerPreferenceHelper(Context context) {
		mPreferences = context.getSharedPreferences("svrplayer", Context.MODE_PRIVATE);
		current = this;
	}

	/** 0 when the key was never set. */
	public int getIntPreference(String key) {
		return mPreferences.getInt(key, 0);
	}

	public void setIntPreference(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}
}
