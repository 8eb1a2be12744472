/*
 * Builds request URLs by filling placeholders in Constants templates, fetches them through
 * MyHttpClient.getResult, and maps the JSON replies onto the app's entity objects (SubItem,
 * DailyItem, DailyInfo, RewardInfo, Detail), or sends count-updating requests whose replies are
 * ignored. Every parser checks for a null or blank response before parsing, substitutes 0, -1, ""
 * or "0" for missing keys, and catches JSONException. Callers therefore get an empty list, or null
 * from getDailyList when the response is blank, instead of an exception. Placeholders are filled
 * with the local replace, StringUtil.replace or String.replace. getDanmuStream is the one method
 * that bypasses MyHttpClient: it issues its own GET and decompresses the body. Apart from the
 * constant TAG, calls share no state.
 */
package com.allavel.utils;

import android.content.Context;

import com.allavel.common.Log;
import com.allavel.common.entity.DailyInfo;
import com.allavel.common.entity.DailyItem;
import com.allavel.common.entity.Detail;
import com.allavel.common.entity.RewardInfo;
import com.allavel.common.entity.SubItem;
import com.allavel.huoxiu.DailyDetailActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJson {
	
	/**
	 * Tag given to Log.v in the JSONException handlers; it is never reassigned.
	 */
	private static String TAG = "NetService";

	/**
	 * Fetches one page of the CONVERLIST feed, with start inserted as decimal text for {start},
	 * and turns each "subItemList" entry into a SubItem. A blank response or a missing
	 * "subItemList" yields an empty list. A JSONException stops parsing but keeps items already
	 * added: a bad "count1" in the third entry returns the first two.
	 */
	public static ArrayList<SubItem> getScrapItem(Context mcontext,
			int start) {

		String url = Constants.CONVERLIST;
		// replace swaps every occurrence, so a template that names {start} twice gets the offset
		// in both places.
		url = replace(url, "{start}", start + "");
		ArrayList<SubItem> subItemList = new ArrayList<SubItem>();
		try {
			String result = MyHttpClient.getResult(mcontext, url);
			// A null or whitespace-only response skips parsing entirely and the empty list is
			// returned.
			if (result != null && result.trim().length() > 0) {
				JSONObject jsonresult = new JSONObject(result);
				JSONArray subItemListarry = null;
				// The has() guard lets a response without the key, such as an error object, fall
				// through to the empty list instead of throwing.
				if (jsonresult.has("subItemList")) {
					subItemListarry = jsonresult.getJSONArray("subItemList");
				}
				if (subItemListarry != null) {
					for (int i = 0; i < subItemListarry.length(); i++) {
						JSONObject subitem = subItemListarry.getJSONObject(i);
						SubItem myitem = new SubItem();
						// Every field follows the same pattern. A present key goes through the
						// typed getter, which throws JSONException for a value it cannot convert.
						// An absent key gets 0 or "", so this parser never stores a null string.
						int id = subitem.has("id") ? subitem.getInt("id") : 0;
						myitem.setSubItemid(id);
						String title = subitem.has("title") ? subitem
								.getString("title") : "";

						myitem.setTitle(title);
						String subtitle = subitem.has("subtitle") ? subitem
								.getString("subtitle") : "";
						myitem.setSubtitle(subtitle);
						// The generic count fields are mapped by position: count1 becomes the like
						// count, count2 the advance count, and count3 (further down) the live
						// count.
						long count1 = subitem.has("count1") ? subitem
								.getLong("count1") : 0;
						myitem.setLike_num(count1);
						long count2 = subitem.has("count2") ? subitem
								.getLong("count2") : 0;
						myitem.setAdvance_num(count2);
						String type = subitem.has("type") ? subitem
								.getString("type") : "";
						myitem.setType(type);
						String action = subitem.has("action") ? subitem
								.getString("action") : "";
						myitem.setAction(action);
						long time = subitem.has("time") ? subitem
								.getLong("time") : 0;
						myitem.setTime(time);
						long nowtime = subitem.has("nowtime") ? subitem
								.getLong("nowtime") : 0;
						myitem.setNowtime(nowtime);
						int isliving = subitem.has("isliving") ? subitem
								.getInt("isliving") : 0;
						myitem.setIsliving(isliving);
						String img_url = subitem.has("img_url") ? subitem
								.getString("img_url") : "";
						myitem.setImg_url(img_url);
						String shar_dec = subitem.has("shar_dec") ? subitem
								.getString("shar_dec") : "";
						myitem.setShar_dec(shar_dec);
						String shar_img = subitem.has("shar_img") ? subitem
								.getString("shar_img") : "";
						myitem.setShar_img(shar_img);
						String shar_title = subitem.has("shar_title") ? subitem
								.getString("shar_title") : "";
						myitem.setShar_title(shar_title);
						String shar_url = subitem.has("shar_url") ? subitem
								.getString("shar_url") : "";
						myitem.setShar_url(shar_url);
						long count3 = subitem.has("count3") ? subitem
								.getLong("count3") : 0;
						myitem.setLive_num(count3);

						// The item is added only after all its fields are set, so an exception
						// partway through an entry leaves that entry out of the result.
						subItemList.add(myitem);
					}// end for
				}// end if
			}// end if(result !=null&&result.trim().length()>0)
		}// end try
		catch (JSONException e) {
			e.printStackTrace();
			Log.v(TAG, "get CONVERLIST error:" + e.getMessage());
		}
		return subItemList;
	}
	
	/**
	 * Same request-and-parse flow as getScrapItem, but against CAREFULLY_CHOSEN. It also reads
	 * image width, image height and the isvr flag, each stored as 0 when absent.
	 */
	public static ArrayList<SubItem> getChoiceItem(Context mcontext,
			int start) {
		
		String url = Constants.CAREFULLY_CHOSEN;
		url = replace(url, "{start}", start + "");
		ArrayList<SubItem> subItemList = new ArrayList<SubItem>();
	
		
		try {
			String result = MyHttpClient.getResult(mcontext, url);
			if (result != null && result.trim().length() > 0) {
				JSONObject jsonresult = new JSONObject(result);
				JSONArray subItemListarry = null;
				if (jsonresult.has("subItemList")) {
					subItemListarry = jsonresult.getJSONArray("subItemList");
				}
				if (subItemListarry != null) {
					for (int i = 0; i < subItemListarry.length(); i++) {
						JSONObject subitem = subItemListarry.getJSONObject(i);
						SubItem myitem = new SubItem();
						int id = subitem.has("id") ? subitem.getInt("id") : 0;
						myitem.setSubItemid(id);
						String title = subitem.has("title") ? subitem
								.getString("title") : "";

						myitem.setTitle(title);
						String subtitle = subitem.has("subtitle") ? subitem
								.getString("subtitle") : "";
						myitem.setSubtitle(subtitle);
						long count1 = subitem.has("count1") ? subitem
								.getLong("count1") : 0;
						myitem.setLike_num(count1);
						long count2 = subitem.has("count2") ? subitem
								.getLong("count2") : 0;
						myitem.setAdvance_num(count2);
						String type = subitem.has("type") ? subitem
								.getString("type") : "";
						myitem.setType(type);
						String action = subitem.has("action") ? subitem
								.getString("action") : "";
						myitem.setAction(action);
						long time = subitem.has("time") ? subitem
								.getLong("time") : 0;
						myitem.setTime(time);
						long nowtime = subitem.has("nowtime") ? subitem
								.getLong("nowtime") : 0;
						myitem.setNowtime(nowtime);
						int isliving = subitem.has("isliving") ? subitem
								.getInt("isliving") : 0;
						myitem.setIsliving(isliving);
						String img_url = subitem.has("img_url") ? subitem
								.getString("img_url") : "";
						myitem.setImg_url(img_url);
						int img_width = subitem.has("img_width") ? subitem
								.getInt("img_width") : 0;
						myitem.setImg_width(img_width);
						int img_height = subitem.has("img_height") ? subitem
								.getInt("img_height") : 0;
						myitem.setImg_height(img_height);
						int isvr = subitem.has("isvr") ? subitem
								.getInt("isvr") : 0;
						myitem.setIsvr(isvr);
						
						String shar_dec = subitem.has("shar_dec") ? subitem
								.getString("shar_dec") : "";
						myitem.setShar_dec(shar_dec);
						String shar_img = subitem.has("shar_img") ? subitem
								.getString("shar_img") : "";
						myitem.setShar_img(shar_img);
						String shar_title = subitem.has("shar_title") ? subitem
								.getString("shar_title") : "";
						myitem.setShar_title(shar_title);
						String shar_url = subitem.has("shar_url") ? subitem
								.getString("shar_url") : "";
						myitem.setShar_url(shar_url);
						long count3 = subitem.has("count3") ? subitem
								.getLong("count3") : 0;
						myitem.setLive_num(count3);
						subItemList.add(myitem);
					}// end for
				}// end if
			}// end if(result !=null&&result.trim().length()>0)
		}// end try
		catch (JSONException e) {
			e.printStackTrace();
			Log.v(TAG, "get CONVERLIST error:" + e.getMessage());
		}
		return subItemList;
	}
	

	/**
	 * Fetches one page of DAILYLIST and builds a DailyItem holding the "list_ad" banner entries
	 * and the "list" entries. It returns null only when the response is null or blank. Once
	 * parsing starts the DailyItem exists, so after a JSONException it is returned with whatever
	 * setters had already run.
	 */
	public static DailyItem getDailyList(Context mcontext, int start) {

		String url = Constants.DAILYLIST;
		url = replace(url, "{start}", start + "");
		ArrayList<DailyInfo> dailyinfoList = new ArrayList<DailyInfo>();
		ArrayList<DailyInfo.ad> adList = new ArrayList<DailyInfo.ad>();
		// Stays null when the response is null or blank, and that null is what the method returns.
		DailyItem dailyItem = null;
		try {
			String result = MyHttpClient.getResult(mcontext, url);

			if (result != null && result.trim().length() > 0) {
				JSONObject dailyresult = new JSONObject(result);
				dailyItem = new DailyItem();
				JSONArray listad = null;
				if (dailyresult.has("list_ad")) {
					listad = dailyresult.getJSONArray("list_ad");
				}
				if (listad != null) {
					for (int i = 0; i < listad.length(); i++) {
						JSONObject jsonobj = listad.getJSONObject(i);
						DailyInfo dailyInfo = new DailyInfo();
						// ad is an inner (non-static) class, so each one needs an enclosing
						// DailyInfo. A separate DailyInfo is created per ad only to serve as that
						// enclosing instance and is not kept.
						DailyInfo.ad mad = dailyInfo.new ad();
						String action = jsonobj.has("action") ? jsonobj
								.getString("action") : "";
						mad.setAction(action);
						String imgurl = jsonobj.has("imgurl") ? jsonobj
								.getString("imgurl") : "";
						// The "imgurl" key is stored through setUrl.
						mad.setUrl(imgurl);
						adList.add(mad);
					}
					// setAds runs only after the loop finishes, so a failing ad entry leaves the
					// ads unset and the partly built ad list is not attached.
					dailyItem.setAds(adList);
				}
				JSONArray dailylist = null;
				if (dailyresult.has("list")) {
					dailylist = dailyresult.getJSONArray("list");
				}
				if (dailylist != null) {
					for (int i = 0; i < dailylist.length(); i++) {
						JSONObject jsonobj = dailylist.getJSONObject(i);
						DailyInfo dailyInfo = new DailyInfo();
						String title = jsonobj.has("title") ? jsonobj
								.getString("title") : "";
						// The "title" key is stored as the singer name.
						dailyInfo.setSingerName(title);
						// A missing id becomes -1 here, unlike the 0 default used for ids in
						// getScrapItem and getChoiceItem.
						int id = jsonobj.has("id") ? jsonobj.getInt("id") : -1;
						dailyInfo.setDailyId(id);
						String action = jsonobj.has("action") ? jsonobj
								.getString("action") : "";
						dailyInfo.setAction(action);
						String subtitle = jsonobj.has("subtitle") ? jsonobj
								.getString("subtitle") : "";
						dailyInfo.setSubtitle(subtitle);
						String imageurl = jsonobj.has("imageurl") ? jsonobj
								.getString("imageurl") : "";
						dailyInfo.setBgUrl(imageurl);

						int livesstatus = jsonobj.has("livesstatus") ? jsonobj
								.getInt("livesstatus") : 0;
						dailyInfo.setLivesstatus(livesstatus);
						String userimage = jsonobj.has("userimage") ? jsonobj
								.getString("userimage") : "";
						dailyInfo.setUserimage(userimage);

						long totalclick = jsonobj.has("totalclick") ? jsonobj
								.getLong("totalclick") : 0;
						dailyInfo.setTotalclick(totalclick);
						long zancount = jsonobj.has("zancount") ? jsonobj
								.getLong("zancount") : 0;
						dailyInfo.setZancount(zancount);
						String livestarttime = jsonobj.has("livestarttime") ? jsonobj
								.getString("livestarttime") : "";
						dailyInfo.setLivestarttime(livestarttime);

						// "roomID" is read as a long chat room id, while "chat" is a separate
						// string stored as the chat URL.
						long chatroomid = jsonobj.has("roomID") ? jsonobj
								.getLong("roomID") : 0;
						dailyInfo.setRoomID(chatroomid);
						String chaturl = jsonobj.has("chat") ? jsonobj
								.getString("chat") : "";
						dailyInfo.setChatUrl(chaturl);

						dailyinfoList.add(dailyInfo);

					}
					// Like the ads, the info list is attached only after every entry parses; when
					// "list" is missing it stays unset.
					dailyItem.setDailyInfos(dailyinfoList);
				}// end if
			}// end if(result !=null&&result.trim().length()>0)
		}// end try
		catch (JSONException e) {
			e.printStackTrace();
			Log.v(TAG, "get DailyList error:" + e.getMessage());
		}
		return dailyItem;
	}

	/**
	 * Fetches DAILYDETAIL for one id and returns a list holding at most one DailyInfo, built from
	 * the top-level response object. The object is added only at the end, so the list is empty for
	 * a blank response or after any JSONException.
	 */
	public static ArrayList<DailyInfo> getDailyInfo(Context mcontext,
			String dailyId) {

		String url = Constants.DAILYDETAIL;
		url = replace(url, "{id}", dailyId);
		ArrayList<DailyInfo> dailyinfoList = new ArrayList<DailyInfo>();
		ArrayList<String> playerUrlList = new ArrayList<String>();
		ArrayList<String> vrUrlList = new ArrayList<String>();
		try {
			String result = MyHttpClient.getResult(mcontext, url);
			if (result != null && result.trim().length() > 0) {
				JSONObject dailyresult = new JSONObject(result);
				DailyInfo dailyInfo = new DailyInfo();
				String title = dailyresult.has("title") ? dailyresult
						.getString("title") : "";
				dailyInfo.setSingerName(title);
				// userid is read as an int and turned into text, for example 42 becomes "42". An
				// absent key gives "", and a non-numeric value throws.
				String singerid = dailyresult.has("userid") ? ""
						+ dailyresult.getInt("userid") : "";
				dailyInfo.setSingerId(singerid);
				int id = dailyresult.has("id") ? dailyresult.getInt("id") : -1;
				dailyInfo.setDailyId(id);
				String action = dailyresult.has("action") ? dailyresult
						.getString("action") : "";
				dailyInfo.setAction(action);
				// The capitalised "Remark" key feeds the subtitle.
				String subtitle = dailyresult.has("Remark") ? dailyresult
						.getString("Remark") : "";
				dailyInfo.setSubtitle(subtitle);
				String imageurl = dailyresult.has("imageurl") ? dailyresult
						.getString("imageurl") : "";
				dailyInfo.setBgUrl(imageurl);
				// totalmoney is kept as a String and defaults to "0" rather than "".
				String totalmoney = dailyresult.has("totalmoney") ? dailyresult
						.getString("totalmoney") : "0";
				dailyInfo.setTotalmoney(totalmoney);

				int livesstatus = dailyresult.has("livesstatus") ? dailyresult
						.getInt("livesstatus") : 0;
				dailyInfo.setLivesstatus(livesstatus);
				String userimage = dailyresult.has("userimage") ? dailyresult
						.getString("userimage") : "";
				dailyInfo.setUserimage(userimage);

				long totalclick = dailyresult.has("totalclick") ? dailyresult
						.getLong("totalclick") : 0;
				dailyInfo.setTotalclick(totalclick);
				long zancount = dailyresult.has("zancount") ? dailyresult
						.getLong("zancount") : 0;
				dailyInfo.setZancount(zancount);
				String livestarttime = dailyresult.has("livestarttime") ? dailyresult
						.getString("livestarttime") : "";
				dailyInfo.setLivestarttime(livestarttime);

				long chatroomid = dailyresult.has("roomID") ? dailyresult
						.getLong("roomID") : 0;
				dailyInfo.setRoomID(chatroomid);
				String chaturl = dailyresult.has("chat") ? dailyresult
						.getString("chat") : "";
				dailyInfo.setChatUrl(chaturl);

				String shar_title = dailyresult.has("shar_title") ? dailyresult
						.getString("shar_title") : "";
				dailyInfo.setShar_title(shar_title);
				String shar_desc = dailyresult.has("shar_desc") ? dailyresult
						.getString("shar_desc") : "";
				dailyInfo.setShar_desc(shar_desc);
				// The share image prefers "imageurl". When that key is absent, "userimage" is read
				// with getString, which throws JSONException if it is missing too; the detail is
				// then dropped and an empty list returned.
				String shar_img = dailyresult.has("imageurl") ? dailyresult
						.getString("imageurl") : dailyresult
						.getString("userimage");
				dailyInfo.setShar_img(shar_img);
				String shar_url = dailyresult.has("shar_url") ? dailyresult
						.getString("shar_url") : "";
				dailyInfo.setShar_url(shar_url);

				// "livestarttime_long" is a numeric start time stored alongside the string
				// "livestarttime" read earlier.
				long liveStartTime = dailyresult
						.has("livestarttime_long") ? dailyresult
						.getLong("livestarttime_long") : 0;
				dailyInfo.setLivestarttime_long(liveStartTime);
				long roomnumber = dailyresult.has("roomnumber") ? dailyresult
						.getLong("roomnumber") : 0;
				dailyInfo.setRoomnumber(roomnumber);
				JSONArray playurl = null;
				if (dailyresult.has("playurl")) {
					playurl = dailyresult.getJSONArray("playurl");
				}
				if (playurl != null) {
					for (int j = 0; j < playurl.length(); j++) {

						// An entry lacking "url" still adds "", so the list keeps the same length
						// and order as the JSON array.
						String playurlUrl = playurl.getJSONObject(j).has("url") ? playurl
								.getJSONObject(j).getString("url") : "";
						playerUrlList.add(playurlUrl);
					}
					// setPlayurl, and setVrplayurl below, run only when their arrays exist in the
					// response.
					dailyInfo.setPlayurl(playerUrlList);
				}
				JSONArray vrplayurl = null;
				if (dailyresult.has("vrplayurl")) {
					vrplayurl = dailyresult.getJSONArray("vrplayurl");
				}
				if (vrplayurl != null) {
					for (int k = 0; k < vrplayurl.length(); k++) {

						String vrUrl = vrplayurl.getJSONObject(k).has("vr_url") ? vrplayurl
								.getJSONObject(k).getString("vr_url") : "";
						vrUrlList.add(vrUrl);
					}
					dailyInfo.setVrplayurl(vrUrlList);
				}
				dailyinfoList.add(dailyInfo);
			}// end if(result !=null&&result.trim().length()>0)
		}// end try
		catch (JSONException e) {
			e.printStackTrace();
			Log.v(TAG, "get DailyList error:" + e.getMessage());
		}
		return dailyinfoList;
	}

	/**
	 * Fetches one page of reward history for the session given by loginCookie, with paytyle
	 * filling {type} and start filling the offset. Each "orders" entry becomes a RewardInfo. The
	 * list is empty for a blank response or a missing or empty "orders" array, and it keeps
	 * entries parsed before a JSONException.
	 */
	public static ArrayList<RewardInfo> getRewardInfo(Context mcontext,
			String loginCookie, int paytyle, int start) {

		String url = Constants.REWARD_HISTORY;
		// The cookie is inserted as given, without URL encoding, unlike the names in
		// rewardSuccess.
		url = replace(url, "{loginCookie}", loginCookie);
		url = replace(url, "{type}", paytyle + "");
		url = replace(url, "{start}", start + "");
		ArrayList<RewardInfo> rewardList = new ArrayList<>();
		try {

			String result = MyHttpClient.getResult(mcontext, url);
			if (result != null && result.trim().length() > 0) {
				JSONObject rewardjson = new JSONObject(result);
				JSONArray orders = null;
				if (rewardjson.has("orders")) {
					orders = rewardjson.getJSONArray("orders");
				}
				if (orders != null && orders.length() > 0) {
					for (int i = 0; i < orders.length(); i++) {
						JSONObject jsonobj = orders.getJSONObject(i);
						RewardInfo info = new RewardInfo();
						long createtime = jsonobj.has("createtime") ? jsonobj
								.getLong("createtime") : 0;
						// createtime is the numeric order time; "timeStr" further down is a
						// separate preformatted string, stored as the send time.
						info.setOrdertime(createtime);
						long money = jsonobj.has("money") ? jsonobj
								.getLong("money") : 0;
						info.setMoney(money);
						String tousername = jsonobj.has("tousername") ? jsonobj
								.getString("tousername") : "";
						info.setRewardName(tousername);
						String userImg = jsonobj.has("imgurl") ? jsonobj
								.getString("imgurl") : "";
						info.setUserImg(userImg);
						int giftid = jsonobj.has("giftid") ? jsonobj
								.getInt("giftid") : 0;
						info.setGiftid(giftid);
						String sendTime = jsonobj.has("timeStr") ? jsonobj
								.getString("timeStr") : "";
						info.setSendTime(sendTime);

						String giftname = jsonobj.has("giftname") ? jsonobj
								.getString("giftname") : "";
						info.setGiftname(giftname);
						int giftnum = jsonobj.has("giftnum") ? jsonobj
								.getInt("giftnum") : 0;
						info.setGiftnum(giftnum);

						rewardList.add(info);
					}

				}

			}// end if(result !=null&&result.trim().length()>0)
		}// end try
		catch (JSONException e) {
			e.printStackTrace();
			Log.v(TAG, "get DailyList error:" + e.getMessage());
		}
		return rewardList;

	}

	/**
	 * Requests a reward order and returns the raw reply from MyHttpClient.getResult without
	 * parsing it. Money, cookie and recipient id are inserted without encoding.
	 */
	public static String rewardOrder(Context mcontext, String Money,
			String loginCookie, String touserid, String itemid) {

		String url = Constants.REWARD_ORDER;
		url = StringUtil.replace(url, "{money}", Money);
		url = StringUtil.replace(url, "{loginCookie}", loginCookie);
		url = StringUtil.replace(url, "{touserid}", touserid);
		String result = null;
		// The calling context picks the pay type. From a DailyDetailActivity, paytype is "0" and
		// the whole "&itemid={itemid}" segment is replaced by the itemid argument. From any other
		// context, paytype is "1" and only the placeholder is filled, so itemid "9" yields
		// "&itemid=9".
		if (mcontext instanceof DailyDetailActivity) {
			url = StringUtil.replace(url, "{paytype}", "0");
			url = StringUtil.replace(url, "&itemid={itemid}", itemid);
		} else {
			url = StringUtil.replace(url, "{paytype}", "1");
			url = StringUtil.replace(url, "{itemid}", itemid);
		}
		result = MyHttpClient.getResult(mcontext, url);
		return result;
	}

	/**
	 * Reports a completed reward and returns the server reply. It returns "" only if encoding
	 * throws UnsupportedEncodingException, which UTF-8 never does because every Java platform must
	 * support it.
	 */
	public static String rewardSuccess(Context mcontext, String username,
			String tousername, String money, String roomID) {

		String url = Constants.REWARD_SUCCESS;
		String result = "";
		try {
			// Both names are URL-encoded as UTF-8: a space becomes "+" and each non-ASCII
			// character becomes its %XX bytes. money and roomID are inserted raw.
			username = URLEncoder.encode(username, "utf-8");
			url = StringUtil.replace(url, "{username}", username);
			tousername = URLEncoder.encode(tousername, "utf-8");
			url = StringUtil.replace(url, "{tousername}", tousername);
			url = StringUtil.replace(url, "{money}", money);
			url = StringUtil.replace(url, "{roomID}", roomID);
			result = MyHttpClient.getResult(mcontext, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fire-and-forget: the reply is discarded, so the caller never sees whether the request
	 * succeeded.
	 */
	public static void postAdvance(Context mcontext, String concertId) {
		// String.replace swaps every literal occurrence, the same effect the local replace has on
		// these placeholders.
		String param = Constants.ADVANCE_LIVE.replace("{concertid}", concertId);
		MyHttpClient.getResult(mcontext, param);
	}

	/**
	 * Sends a like count and ignores the reply. The ids choose the template: when both concertId
	 * and videoId are 0 or more, CLICK_VIDEO_ZAN; when only concertId is, CLICK_CONCERT_ZAN; and
	 * when concertId is negative, CLICK_USER_VIDEO_ZAN whatever videoId is.
	 */
	public static void postZan(Context mcontext, int concertId, int videoId,
			long zancount, String chatroomid) {
		String param;
		if (concertId >= 0 && videoId >= 0) {
			param = Constants.CLICK_VIDEO_ZAN;
			param = param.replace("{concertid}", "" + concertId);
			param = param.replace("{videoid}", "" + videoId);
			param = param.replace("{count}", "" + zancount);
			// chatroomid must not be null, since equals is called on it. An empty id removes the
			// whole "&roomID={roomID}" segment so no empty parameter is sent; otherwise only the
			// placeholder is filled.
			if (chatroomid.equals("")) {
				param = param.replace("&roomID={roomID}", chatroomid);
			} else {
				param = param.replace("{roomID}", chatroomid);
			}
		} else if (concertId >= 0) {
			param = Constants.CLICK_CONCERT_ZAN;
			param = param.replace("{concertid}", "" + concertId);
			param = param.replace("{count}", "" + zancount);
		} else {
			param = Constants.CLICK_USER_VIDEO_ZAN;
			// In the user-video template the videoId fills the {concertid} placeholder: concertId
			// -1, videoId 7 and count 3 put 7 where {concertid} stood and 3 for {count}.
			param = param.replace("{concertid}", "" + videoId);
			param = param.replace("{count}", "" + zancount);
		}

		MyHttpClient.getResult(mcontext, param);
	}

	/**
	 * Sends a like count for a daily entry together with its chat room id, all three inserted as
	 * decimal text; the reply is ignored.
	 */
	public static void postDailyZan(Context mcontext, int dailyId,
			long chatroomid, long zancount) {

		String param = Constants.CLICK_DAILY_ZAN;
		param = param.replace("{dailyId}", "" + dailyId);
		param = param.replace("{roomID}", "" + chatroomid);
		param = param.replace("{count}", "" + zancount);
		MyHttpClient.getResult(mcontext, param);
	}

	/**
	 * Records a play click. type 0 selects "concert" and any other value selects "video"; both ids
	 * are filled in either case, and the reply is ignored.
	 */
	public static void postTotalClick(Context mcontext, int type,
			int concertId, int videoId) {
		String param = Constants.POST_TOTALCLICK;
		if (type == 0) {
			param = param.replace("{type}", "concert");
		} else {
			param = param.replace("{type}", "video");
		}
		param = param.replace("{concertid}", "" + concertId);
		param = param.replace("{videoid}", "" + videoId);
		MyHttpClient.getResult(mcontext, param);
	}

	/**
	 * 获取好戏的播放信息
	 */
	public static ArrayList<Detail> getConcertDetail(Context mcontext,
			String concertId) {

		// Collects the concert detail into a list of at most one element. The list stays empty for
		// a blank response, after a JSONException, or when the response has no "playurlList", as
		// noted further down.
		ArrayList<Detail> detailList = new ArrayList<Detail>();
		String url = Constants.VIDEO_DETAIL_INFO;
		url = url.replace("{id}", concertId);
		try {
			String result = MyHttpClient.getResult(mcontext, url);

			if (result != null && result.trim().length() > 0) {
				JSONObject jsonobj = new JSONObject(result);
				Detail detail = new Detail();
				String title = jsonobj.has("title") ? jsonobj
						.getString("title") : "";
				detail.setTitle(title);
				String type = jsonobj.has("type") ? jsonobj.getString("type")
						: "";
				detail.setType(type);
				String action = jsonobj.has("action") ? jsonobj
						.getString("action") : "";
				detail.setAction(action);
				long zancount = jsonobj.has("zancount") ? jsonobj
						.getLong("zancount") : 0;
				detail.setZancount(zancount);
				long totalclick = jsonobj.has("totalclick") ? jsonobj
						.getLong("totalclick") : 0;
				detail.setTotalclick(totalclick);
				long time = jsonobj.has("time") ? jsonobj.getLong("time") : 0;
				detail.setTime(time);
				// The top-level "id" is stored as the concert id; video ids come from the nested
				// entries.
				int concertid = jsonobj.has("id") ? jsonobj.getInt("id") : 0;
				detail.setConcertID(concertid);

				String shar_dec = jsonobj.has("shar_dec") ? jsonobj
						.getString("shar_dec") : "";
				detail.setShar_dec(shar_dec);

				String shar_img = jsonobj.has("shar_img") ? jsonobj
						.getString("shar_img") : "";
				detail.setShar_img(shar_img);
				String shar_title = jsonobj.has("shar_title") ? jsonobj
						.getString("shar_title") : "";
				detail.setShar_title(shar_title);
				String shar_url = jsonobj.has("shar_url") ? jsonobj
						.getString("shar_url") : "";
				detail.setShar_url(shar_url);

				int isliving = jsonobj.has("isliving") ? jsonobj
						.getInt("isliving") : 0;
				detail.setIsliving(isliving);
				int yuyuecount = jsonobj.has("yuyuecount") ? jsonobj
						.getInt("yuyuecount") : 0;
				detail.setAdvance_ccount(yuyuecount);
				String chaturl = jsonobj.has("chat") ? jsonobj
						.getString("chat") : "";
				detail.setChaturl(chaturl);

				// Unlike the DailyInfo parsers, roomID is kept as a String here, with "" as the
				// default; "roomnumber" is a separate long.
				String chatroomid = jsonobj.has("roomID") ? jsonobj
						.getString("roomID") : "";
				detail.setRoomId(chatroomid);

				long roomId = jsonobj.has("roomnumber") ? jsonobj
						.getLong("roomnumber") : 0;
				detail.setRoomnumber(roomId);
				// The detail is only returned when a play url list is present
				if (jsonobj.has("playurlList")) {
					JSONArray playurlList = jsonobj.getJSONArray("playurlList");
					ArrayList<Detail.PlayerDetail> pDetailList = new ArrayList<Detail.PlayerDetail>();
					for (int i = 0; i < playurlList.length(); i++) {
						JSONObject playurlobj = playurlList.getJSONObject(i);
						// PlayerDetail and the other nested kinds are inner classes bound to this
						// Detail, hence the detail.new form.
						Detail.PlayerDetail pDetail = detail.new PlayerDetail();
						// Each nested kind gets a fixed type tag: "0" for play URLs, "1" for VR
						// URLs, "2" for concert replays and "3" for users.
						pDetail.setType("0");
						String imgsrc = playurlobj.has("imgsrc") ? playurlobj
								.getString("imgsrc") : "";
						pDetail.setImgsrc(imgsrc);
						String playurl = playurlobj.has("playurl") ? playurlobj
								.getString("playurl") : "";
						pDetail.setPlayurl(playurl);
						String sourcename = playurlobj.has("sourcename") ? playurlobj
								.getString("sourcename") : "";
						pDetail.setSourcename(sourcename);
						int videoId = playurlobj.has("id") ? playurlobj
								.getInt("id") : 0;
						pDetail.setVideoId(videoId);
						pDetailList.add(pDetail);

					}
					detail.setPlayerDetails(pDetailList);
					// The VR, concert and user arrays are read only inside the playurlList branch,
					// so without "playurlList" they are ignored even when present.
					if (jsonobj.has("vrplayurlList")) {
						JSONArray vrplayurlList = jsonobj
								.getJSONArray("vrplayurlList");
						ArrayList<Detail.VrDetail> vrDetailList = new ArrayList<Detail.VrDetail>();
						for (int i = 0; i < vrplayurlList.length(); i++) {
							JSONObject vrplayurlobj = vrplayurlList
									.getJSONObject(i);
							Detail.VrDetail vrDetail = detail.new VrDetail();
							vrDetail.setType("1");
							String imgsrc = vrplayurlobj.has("imgsrc") ? vrplayurlobj
									.getString("imgsrc") : "";
							vrDetail.setImgsrc(imgsrc);
							String playurl = vrplayurlobj.has("playurl") ? vrplayurlobj
									.getString("playurl") : "";
							vrDetail.setPlayurl(playurl);
							int orders = vrplayurlobj.has("orders") ? vrplayurlobj
									.getInt("orders") : 0;
							vrDetail.setOrders(orders);
							int videoId = vrplayurlobj.has("id") ? vrplayurlobj
									.getInt("id") : 0;
							vrDetail.setVideoId(videoId);
							vrDetailList.add(vrDetail);
						}
						detail.setVrDetails(vrDetailList);
					}
					if (jsonobj.has("concertList")) {
						JSONArray concertList = jsonobj.getJSONArray("concertList");
						ArrayList<Detail.ReplayDetail> replayDetailList = new ArrayList<Detail.ReplayDetail>();
						for (int i = 0; i < concertList.length(); i++) {
							JSONObject concertobj = concertList.getJSONObject(i);
							Detail.ReplayDetail replayDetail = detail.new ReplayDetail();
							replayDetail.setType("2");
							String imgsrc = concertobj.has("imgsrc") ? concertobj
									.getString("imgsrc") : "";
							replayDetail.setImgsrc(imgsrc);
							String videoTyple = concertobj.has("type") ? concertobj
									.getString("type") : "";
							replayDetail.setVideoTyple(videoTyple);
							String concertAction = concertobj.has("action") ? concertobj
									.getString("action") : "";
							replayDetail.setAction(concertAction);
							int videoId = concertobj.has("id") ? concertobj
									.getInt("id") : 0;
							replayDetail.setVideoId(videoId);
							String title2 = concertobj.has("title") ? concertobj
									.getString("title") : "";
							replayDetail.setTitle(title2);
							replayDetailList.add(replayDetail);
						}
						detail.setReplayDetails(replayDetailList);
					}
					if (jsonobj.has("userList")) {

						JSONArray userList = jsonobj.getJSONArray("userList");
						ArrayList<Detail.UserDetail> uDetailList = new ArrayList<Detail.UserDetail>();
						for (int i = 0; i < userList.length(); i++) {
							JSONObject userobj = userList.getJSONObject(i);
							Detail.UserDetail userDetail = detail.new UserDetail();
							userDetail.setType("3");
							String nickname = userobj.has("nickname") ? userobj
									.getString("nickname") : "";
							userDetail.setNickname(nickname);

							int orders = userobj.has("orders") ? userobj
									.getInt("orders") : 0;
							userDetail.setOrders(orders);
							long totalmoney = userobj.has("totalmoney") ? userobj
									.getLong("totalmoney") : 0;
							userDetail.setTotalmoney(totalmoney);

							String imgurl = userobj.has("imgurl") ? userobj
									.getString("imgurl") : "";
							userDetail.setImgurl(imgurl);

							// The same "action" key is written again a few fields later, so both
							// writes store the same value.
							String userAction = userobj.has("action") ? userobj
									.getString("action") : "";
							userDetail.setAction(userAction);
							String hobby = userobj.has("hobby") ? userobj
									.getString("hobby") : "";
							userDetail.setHobby(hobby);
							String remark = userobj.has("remark") ? userobj
									.getString("remark") : "";
							userDetail.setRemark(remark);
							String constellation = userobj.has("constellation") ? userobj
									.getString("constellation") : "";
							userDetail.setConstellation(constellation);

							// The user image comes from "imgsrc", while "imgurl" above is stored
							// separately through setImgurl.
							String userImg = userobj.has("imgsrc") ? userobj
									.getString("imgsrc") : "";
							userDetail.setUserImg(userImg);

							String action2 = userobj.has("action") ? userobj
									.getString("action") : "";
							userDetail.setAction(action2);
							// userid is read as an int and stored as text, or as "0" when absent.
							String userid = userobj.has("userid") ? ""
									+ userobj.getInt("userid") : "0";
							userDetail.setUserid(userid);
							uDetailList.add(userDetail);
						}
						detail.setUserDetails(uDetailList);
					}
					// The detail is added last, so a JSONException in any nested array leaves the
					// returned list empty.
					detailList.add(detail);
				}
			}

		}// end try
		catch (JSONException e) {
			e.printStackTrace();
			Log.v(TAG, "get detail error:" + e.getMessage());
		}
		return detailList;
	}

	/**
	 * 获得弹幕内容
	 */
	public static InputStream getDanmuStream(Context mContext, String videoid,
			int userId) {

		// Fetches the bullet-comment data for a video and user as a stream. It returns null when
		// the request throws IOException or no response comes back. Otherwise it returns a stream
		// over the whole body, decompressed when the server reports gzip or deflate; the caller
		// owns this stream and closes it.
		String url = Constants.GET_DANMU;
		url = replace(url, "{videoid}", videoid);
		url = replace(url, "{userid}", "" + userId);
		InputStream in = null;
		// A new client is created per call, bypassing MyHttpClient, so nothing is shared or reused
		// between requests; it is shut down once the body is read.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get1 = new HttpGet(url);
		get1.addHeader(
				"User-Agent",
				"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.60 Safari/534.24");
		get1.addHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		// DefaultHttpClient does not decompress responses: a gzip or deflate body is decompressed
		// below.
		get1.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		get1.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
		get1.addHeader("content-type", "text/xml;charset=UTF-8");
		try {
			// execute blocks the calling thread until the response headers arrive.
			HttpResponse response = httpClient.execute(get1);

			if (response != null) {
				HttpEntity entity = response.getEntity();
				in = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
				Header encoding = entity.getContentEncoding();
				// Content-Encoding is matched by substring, with gzip checked first; a missing
				// header or any other value returns the raw bytes. GZIPInputStream reads its
				// header in the constructor, so if that throws, in still holds the raw byte stream
				// and that is what gets returned.
				if (encoding != null && encoding.getValue().contains("gzip"))
					in = new GZIPInputStream(in);
				else if (encoding != null && encoding.getValue().contains("deflate"))
					in = new InflaterInputStream(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after an IOException, so each call's client is always
			// released.
			httpClient.getConnectionManager().shutdown();
		}

		return in;
	}

	/**
	 * Parses the user video detail into a list of at most one Detail. Unlike getConcertDetail,
	 * each nested array is read on its own and the detail is added whether or not "playurlList"
	 * exists. Entries here get no type tags, and play entries get no video id.
	 */
	public static ArrayList<Detail> getUserVideoDetail(Context mcontext,
			String concertId) {

		ArrayList<Detail> detailList = new ArrayList<Detail>();
		String url = Constants.USER_VIDEO_INFO;
		url = url.replace("{id}", concertId);
		try {
			String result = MyHttpClient.getResult(mcontext, url);
			if (result != null && result.trim().length() > 0) {
				JSONObject jsonobj = new JSONObject(result);
				Detail detail = new Detail();
				int id = jsonobj.has("id") ? jsonobj.getInt("id") : 0;
				detail.setConcertID(id);
				String title = jsonobj.has("title") ? jsonobj
						.getString("title") : "";
				detail.setTitle(title);
				String type = jsonobj.has("type") ? jsonobj.getString("type")
						: "";
				detail.setType(type);

				long zancount = jsonobj.has("zancount") ? jsonobj
						.getLong("zancount") : 0;
				detail.setZancount(zancount);
				long totalclick = jsonobj.has("totalclick") ? jsonobj
						.getLong("totalclick") : 0;
				detail.setTotalclick(totalclick);

				String shar_dec = jsonobj.has("shar_dec") ? jsonobj
						.getString("shar_dec") : "";
				detail.setShar_dec(shar_dec);
				String shar_img = jsonobj.has("shar_img") ? jsonobj
						.getString("shar_img") : "";
				detail.setShar_img(shar_img);
				String shar_title = jsonobj.has("shar_title") ? jsonobj
						.getString("shar_title") : "";
				detail.setShar_title(shar_title);
				String shar_url = jsonobj.has("shar_url") ? jsonobj
						.getString("shar_url") : "";
				detail.setShar_url(shar_url);
				// The "desciption" key is read as spelled, matching the setter.
				String desciption = jsonobj.has("desciption") ? jsonobj
						.getString("desciption") : "";
				detail.setDesciption(desciption);
				if (jsonobj.has("playurlList")) {
					JSONArray playurlList = jsonobj.getJSONArray("playurlList");
					ArrayList<Detail.PlayerDetail> pDetailList = new ArrayList<Detail.PlayerDetail>();
					for (int i = 0; i < playurlList.length(); i++) {
						JSONObject playurlobj = playurlList.getJSONObject(i);
						Detail.PlayerDetail pDetail = detail.new PlayerDetail();
						String imgsrc = playurlobj.has("imgsrc") ? playurlobj
								.getString("imgsrc") : "";
						pDetail.setImgsrc(imgsrc);
						String playurl = playurlobj.has("playurl") ? playurlobj
								.getString("playurl") : "";
						pDetail.setPlayurl(playurl);
						String sourcename = playurlobj.has("sourcename") ? playurlobj
								.getString("sourcename") : "";
						pDetail.setSourcename(sourcename);

						pDetailList.add(pDetail);
					}
					detail.setPlayerDetails(pDetailList);
				}
				if (jsonobj.has("vrplayurlList")) {
					JSONArray vrplayurlList = jsonobj
							.getJSONArray("vrplayurlList");
					ArrayList<Detail.VrDetail> vrDetailList = new ArrayList<Detail.VrDetail>();
					for (int i = 0; i < vrplayurlList.length(); i++) {
						JSONObject vrplayurlobj = vrplayurlList
								.getJSONObject(i);
						Detail.VrDetail vrDetail = detail.new VrDetail();

						String imgsrc = vrplayurlobj.has("imgsrc") ? vrplayurlobj
								.getString("imgsrc") : "";
						vrDetail.setImgsrc(imgsrc);
						String playurl = vrplayurlobj.has("playurl") ? vrplayurlobj
								.getString("playurl") : "";
						vrDetail.setPlayurl(playurl);
						int orders = vrplayurlobj.has("orders") ? vrplayurlobj
								.getInt("orders") : 0;
						vrDetail.setOrders(orders);
						int videoId = vrplayurlobj.has("id") ? vrplayurlobj
								.getInt("id") : 0;
						vrDetail.setVideoId(videoId);
						vrDetailList.add(vrDetail);
					}
					detail.setVrDetails(vrDetailList);
				}

				// Each "antherVideoList" entry becomes an AntherVideo carrying its image, action,
				// id and title, with the usual "" or 0 defaults.
				if (jsonobj.has("antherVideoList")) {
					JSONArray antherVideoList = jsonobj
							.getJSONArray("antherVideoList");
					ArrayList<Detail.AntherVideo> antherVideoList2 = new ArrayList<Detail.AntherVideo>();
					for (int i = 0; i < antherVideoList.length(); i++) {
						JSONObject antherVideoObj = antherVideoList
								.getJSONObject(i);
						Detail.AntherVideo antherVideo = detail.new AntherVideo();

						String imgsrc = antherVideoObj.has("imgsrc") ? antherVideoObj
								.getString("imgsrc") : "";
						antherVideo.setImgsrc(imgsrc);
						String action = antherVideoObj.has("action") ? antherVideoObj
								.getString("action") : "";
						antherVideo.setAction(action);
						
						int videoId = antherVideoObj.has("id") ? antherVideoObj
								.getInt("id") : 0;
						antherVideo.setVideoId(videoId);
						String title2 = antherVideoObj.has("title") ? antherVideoObj
								.getString("title") : "";
						antherVideo.setTitle(title2);
						antherVideoList2.add(antherVideo);
					}
					detail.setAntherVideos(antherVideoList2);
				}
				// "singermessage" is an array, and each element becomes a SingerMessage. Its image
				// comes from "imgurl", not the "imgsrc" that the user list in getConcertDetail
				// uses.
				if (jsonobj.has("singermessage")) {
					JSONArray singermessageList = jsonobj
							.getJSONArray("singermessage");
					ArrayList<Detail.SingerMessage> uDetailList = new ArrayList<Detail.SingerMessage>();
					for (int i = 0; i < singermessageList.length(); i++) {
						JSONObject singermessageobj = singermessageList
								.getJSONObject(i);
						Detail.SingerMessage singerDetail = detail.new SingerMessage();

						String realname = singermessageobj
								.has("realname") ? singermessageobj
								.getString("realname") : "";
						singerDetail.setRealname(realname);

						String hobby = singermessageobj.has("hobby") ? singermessageobj
								.getString("hobby") : "";
						singerDetail.setHobby(hobby);
						String remark = singermessageobj.has("remark") ? singermessageobj
								.getString("remark") : "";
						singerDetail.setRemark(remark);
						String constellation = singermessageobj
								.has("constellation") ? singermessageobj
								.getString("constellation") : "";
						singerDetail.setConstellation(constellation);

						String userImg = singermessageobj.has("imgurl") ? singermessageobj
								.getString("imgurl") : "";
						singerDetail.setUserImg(userImg);

						String action2 = singermessageobj.has("action") ? singermessageobj
								.getString("action") : "";
						singerDetail.setAction(action2);

						uDetailList.add(singerDetail);
					}
					detail.setSingerMessages(uDetailList);
				}
				detailList.add(detail);
			}

		}// end try
		catch (JSONException e) {
			e.printStackTrace();
			Log.v(TAG, "get detail error:" + e.getMessage());
		}
		return detailList;
	}

	/**
	 * 发表弹幕
	 */
	public static void postDanmu(Context mContext, BaseDanmaku item,
			String videoid) {

		// Builds the ADD_DANMU URL from the danmaku item and sends it, ignoring the reply. Any
		// exception, including one from encryption or encoding, is printed and swallowed.
		String url = Constants.ADD_DANMU;
		try {
			// The effect JSON carries a fixed font colour together with the item's type and text
			// size.
			JSONObject params = new JSONObject();
			params.put("fontcolor", "ea1111");
			params.put("danmutype", item.getType());
			params.put("fontsize", item.textSize);
			// The numeric user id is converted to text and passed through DesUtil.encrypt before
			// it goes into the URL.
			String userId = DesUtil.encrypt(item.userId + "");
			// The text is URL-encoded twice, so the "%" signs from the first pass become "%25".
			// For example, "a b" becomes "a+b" and then "a%2Bb", and "中" becomes "%E4%B8%AD" and
			// then "%25E4%25B8%25AD".
			url = replace(
					url,
					"{content}",
					URLEncoder.encode(URLEncoder.encode(item.text + "",
							HTTP.UTF_8), HTTP.UTF_8));
			url = replace(url, "{relativetime}", item.time + "");
			url = replace(url, "{userid}", userId + "");
			url = replace(url, "{videoid}", videoid + "");
			// The effect JSON gets the same double encoding, so its braces, quotes and colons
			// reach the server encoded twice.
			url = replace(url, "{effect}", URLEncoder.encode(URLEncoder.encode(params.toString(), HTTP.UTF_8), HTTP.UTF_8));
			// URLEncoder output contains no spaces, so this only touches spaces in values inserted
			// unencoded, such as the relative time, the encrypted user id or videoid. replaceAll
			// takes a regex, and a single space matches literally.
			url = url.replaceAll(" ", "%20");
			MyHttpClient.getResult(mContext, url);
		}catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * 替换字符串
	 */
	public static String replace(String result, String oldStr, String newStr) {

		// Replaces every non-overlapping occurrence of oldStr, scanning left to right and never
		// rescanning inserted text: ("a{x}b{x}", "{x}", "1") gives "a1b1". oldStr must not be
		// empty, because indexOf("") returns 0, the remaining text never shrinks and the loop does
		// not end. A null newStr is appended as "null".
		StringBuffer sb = new StringBuffer();
		int index;
		// Each pass copies the text before the match and then newStr, and continues on the
		// remainder after the match.
		while ((index = result.indexOf(oldStr)) >= 0) {
			sb.append(result.substring(0, index)).append(newStr);
			result = result.substring(index + oldStr.length());
		}
		// Whatever follows the last match, or the whole input when there is no match, is copied
		// unchanged.
		sb.append(result);
		return sb.toString();
	}

}
