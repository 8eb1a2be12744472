package com.allavel.utils;

import android.content.Context;

import com.allavel.utils.user.UserService;

/**
 * The newer API's addresses. Callers fill each {placeholder} by plain text replacement. Content
 * (lists, details, likes, danmaku, rewards) is on api.example, accounts on service.example.
 */
public class Constants {

	private static final String API = "http://api.example/huoxiu/";
	private static final String USER = "http://service.example/huoxiu/user/";

	// lists, paged by the index of the first item
	public static final String CONVERLIST = API + "live_list?start={start}";
	public static final String CAREFULLY_CHOSEN = API + "choice_list?start={start}";
	public static final String DAILYLIST = API + "daily_list?start={start}";

	// detail pages
	public static final String VIDEO_DETAIL_INFO = API + "concert?id={id}";
	public static final String USER_VIDEO_INFO = API + "user_video?id={id}";
	public static final String DAILYDETAIL = API + "daily?id={id}";

	// danmaku: the Bilibili XML of a video, and adding one
	public static final String GET_DANMU = API + "danmu?videoid={videoid}&userid={userid}";
	public static final String ADD_DANMU = API
			+ "add_danmu?videoid={videoid}&userid={userid}&relativetime={relativetime}&content={content}&effect={effect}";

	// counters; "&roomID={roomID}" is dropped whole when there is no room
	public static final String CLICK_VIDEO_ZAN = API
			+ "zan?concertid={concertid}&videoid={videoid}&count={count}&roomID={roomID}";
	public static final String CLICK_CONCERT_ZAN = API + "zan?concertid={concertid}&count={count}";
	public static final String CLICK_USER_VIDEO_ZAN = API + "user_video_zan?videoid={concertid}&count={count}";
	public static final String CLICK_DAILY_ZAN = API + "daily_zan?id={dailyId}&roomID={roomID}&count={count}";
	public static final String POST_TOTALCLICK = API + "click?type={type}&concertid={concertid}&videoid={videoid}";
	public static final String ADVANCE_LIVE = API + "advance?concertid={concertid}";

	// rewards; "&itemid={itemid}" is dropped whole for a daily room
	public static final String REWARD_ORDER = API
			+ "reward_order?money={money}&loginCookie={loginCookie}&touserid={touserid}&paytype={paytype}&itemid={itemid}";
	public static final String REWARD_SUCCESS = API
			+ "reward_success?username={username}&tousername={tousername}&money={money}&roomID={roomID}";
	public static final String REWARD_HISTORY = API + "reward_history?loginCookie={loginCookie}&type={type}&start={start}";

	// accounts: the bodies are posted encrypted by UserInfoCrypto
	public static final String USER_LOGIN = USER + "login";
	public static final String USER_REG = USER + "register";
	public static final String UPDATE_USERINFO = USER + "update";
	public static final String CHANGE_PASSWORD = USER + "password";
	// the SMS request appends "&key=..."; the captcha check also posts a form
	public static final String USER_SMS = USER + "sms?platform=android";
	public static final String USER_CHECKUSM = USER + "checksum?phone={phone}&captcha={captcha}";

	public static final String SINAAPPID = "YOUR_SINA_APP_ID";

	/** The install's uuid, the one UserService sends with every login. */
	public static String readUUID(Context context) {
		return UserService.getInstance().getUUID(context);
	}
}
