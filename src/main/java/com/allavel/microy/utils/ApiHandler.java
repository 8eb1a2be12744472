package com.allavel.microy.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-tolerant readers for the API's JSON replies. A null object or a missing key gives 0, false
 * or an empty list; parseString gives null for a missing key or a JSON null, as its callers test
 * (a room without "playendtime" is live), parse and parseJson null for text that is not a JSON
 * object and for a missing object.
 */
public class ApiHandler {

	public static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A reply succeeded when its "isok" is 1, as a number or as the string "1".
	 */
	public static boolean isSuccess(JSONObject json) {
		return parseInt(json, "isok") == 1;
	}

	public static String parseString(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	/**
	 * Numeric strings are read as numbers; anything else gives 0.
	 */
	public static int parseInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static double parseDouble(JSONObject json, String key) {
		return json == null ? 0 : json.optDouble(key, 0);
	}

	/**
	 * true, "true", 1 and "1" are true.
	 */
	public static boolean parseBoolean(JSONObject json, String key) {
		String s = parseString(json, key);
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}

	public static JSONObject parseJson(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/**
	 * The objects of the array under key; elements that are not objects are skipped.
	 */
	public static List<JSONObject> parseList(JSONObject json, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray arr = json == null ? null : json.optJSONArray(key);
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null) {
					list.add(obj);
				}
			}
		}
		return list;
	}

	public static List<String> parseStringList(JSONObject json, String key) {
		List<String> list = new ArrayList<String>();
		JSONArray arr = json == null ? null : json.optJSONArray(key);
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				list.add(arr.optString(i, ""));
			}
		}
		return list;
	}

	public static String getAvatar(String userId) {
		return "http://live.example/avatar/" + userId + ".png";
	}
}
