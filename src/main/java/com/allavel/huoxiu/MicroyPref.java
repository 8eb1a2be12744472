/*
 * Static helpers that store the logged-in session in one private SharedPreferences file: user id,
 * user name, token, social-login flag and birthday. Each method opens the same file by name, so
 * the helpers share state without holding any themselves. Writes use commit, which saves
 * synchronously, and the getters return null or false when a key is absent.
 */
package com.allavel.huoxiu;

import android.content.Context;
import android.content.SharedPreferences;

public class MicroyPref {
    
    /**
     * Used as the preferences file name, not as a log tag.
     */
    private static final String TAG = "com.allavel.huoxiu";
    
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String BIRTHDAY = "birthday";
    private static final String TOKEN="token";
    private static final String IS_SNS = "is_sns";
    
    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Removes every key, including birthday, so isLogin returns false afterwards.
        pref.edit().clear().commit();
    }
    
    public static void login(Context context, String userid, String username, String token) {
        // Password login goes through here, which records the session as not social.
        login(context, userid, username, false, token);
    }

    public static void login(Context context, String userid, String username, boolean isSns, String token) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // The birthday is left untouched, so a value from an earlier session stays until
        // setBirthday or clear replaces it.
        pref.edit()
        .putString(USER_ID, userid)
        .putString(USER_NAME, username)
        .putString(TOKEN, token)
        .putBoolean(IS_SNS, isSns).commit();
    }
    
    public static void setUserName(Context context, String username) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        pref.edit().putString(USER_NAME, username).commit();
    }
    
    public static void setBirthday(Context context, String birthday) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        pref.edit().putString(BIRTHDAY, birthday).commit();
    }
    
    public static boolean isLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Being logged in means only that a user id is stored; the token is not checked.
        return pref.getString(USER_ID, null) != null;
    }
    
    public static boolean isSns(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return pref.getBoolean(IS_SNS, false);
    }
    
    public static String getUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return pref.getString(USER_ID, null);
    }
    
    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return pref.getString(TOKEN, null);
    }
    
    public static String getUserName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return pref.getString(USER_NAME, null);
    }
    
    public static String getBirthday(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return pref.getString(BIRTHDAY, null);
    }
}
