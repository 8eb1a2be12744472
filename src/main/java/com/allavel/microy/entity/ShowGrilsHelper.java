/*
 * Fetches lists of ShowGirl records as JSON through KsHttpClient and turns them into two-per-row
 * MainItem lists. Each fetcher maps every JSON object field by field, using a default when a key
 * is absent, then hands the flat list to createItem. getGrils reads a top-level array, and
 * searchGrils fills {page} and a URL-encoded {keyword} first. popularGrils fills {page} and reads
 * the "show" array of a top-level object. The rows are built only after the whole array has been
 * mapped, so an exception returns an empty list.
 */
package com.allavel.microy.entity;

import android.annotation.TargetApi;
import android.content.Context;

import com.allavel.microy.utils.KsHttpClient;
import com.allavel.microy.utils.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowGrilsHelper {
	@TargetApi(19)
	public static ArrayList<MainItem> getGrils(Context ctx, String surl) {
		ArrayList<MainItem> mainItems = new ArrayList<MainItem>();
		ArrayList<ShowGirl> childItems = new ArrayList<ShowGirl>();
		try {
			String result = KsHttpClient.getResult(surl);
			// A null or empty body returns an empty list without parsing.
			if (result != null && result.length() != 0) {
				JSONArray jsonArr = new JSONArray(result);
				if (jsonArr != null && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject grilObj = jsonArr.getJSONObject(i);
						ShowGirl showgirl = new ShowGirl();
						showgirl.setBirthday(grilObj.has("birthday") ? grilObj.getString("birthday") : null);
						// A missing endtime becomes "" while other missing strings become null; a
						// missing zlevel becomes 0.
						showgirl.setEndtime(grilObj.has("endtime") ? grilObj.getString("endtime") : "");
						showgirl.setNickname(grilObj.has("nickname") ? grilObj.getString("nickname") : null);
						showgirl.setTotalpoint(grilObj.has("totalpoint") ? grilObj.getString("totalpoint") : null);
						showgirl.setUserid(grilObj.has("userid") ? grilObj.getString("userid") : null);
						showgirl.setRoomnumber(grilObj.has("roomnumber") ? grilObj.getString("roomnumber") : null);
						showgirl.setViewernum(grilObj.has("viewernum") ? grilObj.getString("viewernum") : null);
						showgirl.setUserphoto(grilObj.has("userphoto") ? grilObj.getString("userphoto") : null);
						showgirl.setZlevellogo(grilObj.has("zlevellogo") ? grilObj.getString("zlevellogo") : null);
						showgirl.setShowcover(grilObj.has("showcover") ? grilObj.getString("showcover") : null);
						showgirl.setStarttime(grilObj.has("starttime") ? grilObj.getString("starttime") : null);
						showgirl.setZlevel(grilObj.has("zlevel") ? grilObj.getInt("zlevel") : 0);
						childItems.add(showgirl);
					}
				}
				// Rows are only built after every object has parsed, so one bad entry leaves the
				// result empty.
				createItem(2, childItems, mainItems);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainItems;
	}

	public static ArrayList<MainItem> searchGrils(int page, String keyword, String surl) {
		ArrayList<MainItem> mainItems = new ArrayList<MainItem>();
		ArrayList<ShowGirl> childItems = new ArrayList<ShowGirl>();
		try {
			// Placeholders are replaced textually; page 3 turns "{page}" into "3".
			String url1 = StringUtils.replace(surl, "{page}", "" + page);
			// URLEncoder.encode with "UTF-8" turns a keyword like "a b" into "a+b"; its
			// UnsupportedEncodingException is an IOException, which the catch below handles.
			String url2 = StringUtils.replace(url1, "{keyword}", URLEncoder.encode(keyword, "UTF-8"));
			String userResult = KsHttpClient.getResult(url2);

			if (userResult != null && userResult.length() != 0) {
				JSONArray jsonArr = new JSONArray(userResult);
				if (jsonArr != null && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject grilObj = jsonArr.getJSONObject(i);

						ShowGirl showgirl = new ShowGirl();
						showgirl.setBirthday(grilObj.has("birthday") ? grilObj.getString("birthday") : null);
						showgirl.setEndtime(grilObj.has("endtime") ? grilObj.getString("endtime") : "");
						showgirl.setNickname(grilObj.has("nickname") ? grilObj.getString("nickname") : null);
						showgirl.setTotalpoint(grilObj.has("totalpoint") ? grilObj.getString("totalpoint") : null);
						showgirl.setUserid(grilObj.has("userid") ? grilObj.getString("userid") : null);
						showgirl.setRoomnumber(grilObj.has("roomnumber") ? grilObj.getString("roomnumber") : null);
						showgirl.setUserphoto(grilObj.has("userphoto") ? grilObj.getString("userphoto") : null);
						showgirl.setZlevellogo(grilObj.has("zlevellogo") ? grilObj.getString("zlevellogo") : null);
						showgirl.setShowcover(grilObj.has("showcover") ? grilObj.getString("showcover") : null);
						showgirl.setStarttime(grilObj.has("starttime") ? grilObj.getString("starttime") : null);
						showgirl.setZlevel(grilObj.has("zlevel") ? grilObj.getInt("zlevel") : 0);
						childItems.add(showgirl);
					}
				}
				// A single result gets one row directly, with the same layout createItem(2, ...)
				// would produce for one item.
				if (childItems.size() > 1) {
					createItem(2, childItems, mainItems);
				} else if (childItems.size() == 1) {
					MainItem mainItem = new MainItem();
					mainItem.setMainItems(childItems);
					mainItems.add(mainItem);
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainItems;
	}

	public static ArrayList<MainItem> popularGrils(int page, String surl) {
		ArrayList<MainItem> mainItems = new ArrayList<MainItem>();
		ArrayList<ShowGirl> childItems = new ArrayList<ShowGirl>();

		try {
			String url = StringUtils.replace(surl, "{page}", "" + page);
			String grilResult = KsHttpClient.getResult(url);
			if (grilResult != null && grilResult.length() != 0) {
				JSONObject jsonObj = new JSONObject(grilResult);
				// getJSONArray throws JSONException when "show" is absent, which lands in the
				// catch and returns an empty list.
				JSONArray jsonArr = jsonObj.getJSONArray("show");
				if (jsonArr != null && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject grilObj = jsonArr.getJSONObject(i);

						ShowGirl showgirl = new ShowGirl();
						showgirl.setBirthday(grilObj.has("birthday") ? grilObj.getString("birthday") : null);
						showgirl.setEndtime(grilObj.has("endtime") ? grilObj.getString("endtime") : "");
						showgirl.setNickname(grilObj.has("nickname") ? grilObj.getString("nickname") : null);
						showgirl.setTotalpoint(grilObj.has("totalpoint") ? grilObj.getString("totalpoint") : null);
						showgirl.setUserid(grilObj.has("userid") ? grilObj.getString("userid") : null);
						showgirl.setRoomnumber(grilObj.has("roomnumber") ? grilObj.getString("roomnumber") : null);
						showgirl.setViewernum(grilObj.has("viewernum") ? grilObj.getString("viewernum") : null);
						showgirl.setUserphoto(grilObj.has("userphoto") ? grilObj.getString("userphoto") : null);
						showgirl.setZlevellogo(grilObj.has("zlevellogo") ? grilObj.getString("zlevellogo") : null);
						showgirl.setShowcover(grilObj.has("showcover") ? grilObj.getString("showcover") : null);
						showgirl.setStarttime(grilObj.has("starttime") ? grilObj.getString("starttime") : null);
						showgirl.setZlevel(grilObj.has("zlevel") ? grilObj.getInt("zlevel") : 0);
						// Only this fetcher reads playedtime.
						showgirl.setPlayedtime(grilObj.has("playedtime") ? grilObj.getString("playedtime") : null);

						childItems.add(showgirl);

					}

				}
				createItem(2, childItems, mainItems);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainItems;
	}

	// Groups the list into rows of "column" items; a single leftover item gets its own row.
	public static void createItem(int column, List<ShowGirl> array, List<MainItem> mainItems) {
		// Example with 5 items and column 2: childCount is 2, giving rows [0,1] and [2,3], and the
		// remainder of 1 adds row [4].
		int childCount = array.size() / column;
		for (int i = 0; i < childCount; i++) {
			MainItem mainItem = new MainItem();
			// Each row gets a new list, so rows do not share storage with the input list.
			List<ShowGirl> childItems = new ArrayList<ShowGirl>();
			for (int j = 0; j < column; j++) {
				childItems.add(array.get(i * column + j));
			}
			mainItem.setMainItems(childItems);
			mainItems.add(mainItem);
		}
		// Only a remainder of exactly one gets a row; the fetchers here all pass column 2, where
		// the remainder is 0 or 1.
		if (array.size() % column == 1 && array.size() % column == 1) {
			MainItem mainItem = new MainItem();
			List<ShowGirl> childItems = new ArrayList<ShowGirl>();
			childItems.add(array.get(array.size() - 1));
			mainItem.setMainItems(childItems);
			mainItems.add(mainItem);
		}
	}

}
