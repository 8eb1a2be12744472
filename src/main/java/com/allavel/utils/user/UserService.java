/*
 * Keeps the signed-in user's profile in one shared instance and copies it into a private
 * preferences file named by PROKEY_HISTORY, whose keys all start with "his_". Login, registration,
 * profile update and the password call each build a JSON string. That string combines the caller's
 * fields with a timestamp, a key from StringUtil.genKey and, except for profile update, device
 * identifiers. It is encrypted with UserInfoCrypto, posted through MyHttpClient, and the reply's
 * "status" field decides the outcome. The device UUID is looked up in saved active-info
 * preferences first, then in a properties file next to the download directory, and only then
 * created at random and written to that file. The getLocal methods read back what login,
 * registration and profile update stored, so they return empty defaults until one of those
 * succeeds.
 */
package com.allavel.utils.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.allavel.common.Ks_SecretKeyUtil;
import com.allavel.common.Log;
import com.allavel.huoxiu.R;
import com.allavel.utils.Constants;
import com.allavel.utils.MyHttpClient;
import com.allavel.utils.PreferenceSetting;
import com.allavel.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
	
	/**
	 * Created eagerly, so getInstance only builds a new one if this field is later set to null.
	 */
	private static UserService ourInstance = new UserService();
	private String TAG = "UserService";
	
    private String constellation;
    private String sex;
    private String sign;
	private String nickName;
	/**
	 * Zero stands for "no user": verification and register default a missing userid to 0, and
	 * userLogin treats a stored 0 as logged out.
	 */
	private int userId;
	private String userPhoto;
	private String userToken;
	private int usernumber;
	/**
	 * Name of the preferences file shared by every his_ key written and read below; logout clears
	 * most of it, but his_uid stays.
	 */
	public static final String PROKEY_HISTORY = "HuoxiuUserServiceHistory";
	/**
	 * Key inside the "<package>.activeinfo" preferences file whose value is a JSON object that
	 * getUUID reads the "uuid" member from.
	 */
	private static String ACTIVEINFO_KEY = "ACTIVEINFO";
	public String getSign() {
		return sign;
	}
	
	public static UserService getInstance() {
		if(ourInstance == null){
			ourInstance = new UserService();
		}
		
		return ourInstance;
	}
	
	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	
	public int getUsernumber() {
		return usernumber;
	}
	
	public void setUsernumber(int usernumber) {
		this.usernumber = usernumber;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	/**
	 * Overwrites all eight in-memory profile fields in one call; it does not touch preferences,
	 * which saveHistoryUserInfo handles.
	 */
	public void setUserInfo(String nickName_, String userPhoto_, int userid, String userToken_, int usernumber_,String sex_,String sign_,String constellation_){
		
		nickName = nickName_;
		userPhoto = userPhoto_;
		userId = userid;
		usernumber = usernumber_;
		userToken = userToken_;
		sign = sign_;
		sex = sex_;
		constellation = constellation_;
	}
	
	/**
	 * Expects userinfo to be a flat JSON object string; a null or blank value returns a failure
	 * result before any encryption or network call.
	 */
	public UserResult updateUserInfo(String userinfo, Context context){
		
		if (userinfo == null || userinfo.trim().length() == 0) {
			return new UserResult(UserResult.RESULT_FAILED, "修改失败，昵称不能为空");
		}
		
		long currenttime = System.currentTimeMillis();
		// The key comes from the current millisecond time joined with the package name, so time
		// 1000 and package a.b pass "1000a.b" to genKey; that same time is sent as currenttime in
		// the payload.
		String key = StringUtil.genKey(context, currenttime + context.getPackageName());
		String headerjsonstr = userinfo;
		// Every brace is stripped and the remaining pairs are appended after the generated ones,
		// so {"nickname":"x"} becomes
		// {"key":"…","currenttime":"…","packagename":"…","nickname":"x"}; braces of nested objects
		// are removed as well, so the input must be flat.
		headerjsonstr = headerjsonstr.replace("{","");
		headerjsonstr = headerjsonstr.replace("}","");
		headerjsonstr = "{\"key\":\"" + key + "\",\"currenttime\":\"" + currenttime + "\",\"packagename\":\"" + context.getPackageName() + "\"," + headerjsonstr +  "}";
		
		Log.v(TAG, "json:" +headerjsonstr);
		
		// A null from encryptNew ends the call with a failure before the POST is made.
		headerjsonstr = UserInfoCrypto.encryptNew(headerjsonstr);
		if(headerjsonstr == null){
			Log.v(TAG, "encrypt failed response is null!");
			return new UserResult(UserResult.RESULT_FAILED, "修改失败");
		}
		
		Log.v(TAG, "json encrypt:" +headerjsonstr);
		String url = Constants.UPDATE_USERINFO;
		long start = System.currentTimeMillis();
		String res = MyHttpClient.getHttpEntityFromPost(url, headerjsonstr);
		long end = System.currentTimeMillis();
		Log.v(TAG, "request address:"+url + " used " + (end - start) + "ms");
		// A null, empty or whitespace-only reply is reported as a network problem instead of being
		// parsed.
		if (res == null || res.trim().length() == 0){
			Log.v(TAG, "failed response is null! res:" + res);
			return new UserResult(UserResult.RESULT_FAILED, "网络问题,请检查当前网络");
		}
		
		Log.v(TAG, "res:" + res);
		try {
			JSONObject jo = new JSONObject(res);
			String resultcode = jo.getString("status");
			// For any status other than "success", the server's errorCode string becomes the
			// failure message; if errorCode is missing, the JSONException falls to the catch
			// below.
			if (!resultcode.trim().equals("success")) {
				String errcode = jo.getString("errorCode");
				return new UserResult(UserResult.RESULT_FAILED, errcode);
			}
			
			// All four getString calls run before commit, so a reply missing any of these keys
			// throws and no preference is changed; the in-memory fields are not updated here, only
			// the stored copies, with remark stored as his_usersign.
			SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
			SharedPreferences.Editor his_editor = his_settings.edit();
			his_editor.putString("his_nickname", jo.getString("nickname"));
			his_editor.putString("his_usersex", jo.getString("sex"));
			his_editor.putString("his_constellation", jo.getString("constellation"));
			his_editor.putString("his_usersign", jo.getString("remark"));
			his_editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
			return new UserResult(UserResult.RESULT_FAILED, "修改失败,请重试");
		}
		
		return new UserResult(UserResult.RESULT_SUCCESS, "修改成功 ");
	}
	
	/**
	 * Logs in with the caller's flat JSON fields plus device data. login_course and isphone are
	 * sent as quoted strings, and the result is a UserResult carrying RESULT_SUCCESS or
	 * RESULT_FAILED.
	 */
	public UserResult verification(String custom, int login_course, int isphone, Context context){
		
		if (custom == null || custom.trim().length() == 0) {
			return new UserResult(UserResult.RESULT_FAILED, "登录失败");
		}
		
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer == null)
			manufacturer = "";
		
		String deviceid = getdeviceid(context);
		if (deviceid == null)
			deviceid = "";
		
		String model = Build.MODEL;
		if (model == null)
			model = "";
		
		
		String packagename = context.getPackageName();
		

		// getUUID may create and write a new UUID file on first use; if getmac returns null,
		// string concatenation puts the text null into the mac field.
		String uuid = getUUID(context);
		String mac = getmac(context);
		long currenttime = System.currentTimeMillis();

		String key = StringUtil.genKey(context, currenttime + packagename);		
		// The same brace stripping as in updateUserInfo applies, so custom must be a flat object
		// whose pairs follow the generated ones.
		String headerjsonstr = custom;
		headerjsonstr = headerjsonstr.replace("{","");
		headerjsonstr = headerjsonstr.replace("}","");
		headerjsonstr = "{\"login_course\":\"" + login_course + "\",\"manufacturer\":\"" + manufacturer + "\",\"isuserphone\":\"" + isphone + "\",\"currenttime\":\"" + currenttime + "\",\"key\":\"" + key + "\",\"deviceid\":\"" + deviceid + "\",\"model\":\"" + model + "\",\"mac\":\"" + mac + "\",\"uuid\":\"" + uuid + "\",\"packagename\":\"" + packagename + "\"," + headerjsonstr +  "}"; 
		Log.v(TAG, "json:" + headerjsonstr);
		headerjsonstr = UserInfoCrypto.encryptNew(headerjsonstr);
		if (headerjsonstr == null) {
			Log.v(TAG, "encrypt failed response is null!");
			return new UserResult(UserResult.RESULT_FAILED, "登录失败");
		}
		
		Log.v(TAG, "json encrypt:" + headerjsonstr);
		String url = Constants.USER_LOGIN;
		long start = System.currentTimeMillis();
		String res = MyHttpClient.getHttpEntityFromPost(url, headerjsonstr);
		long end = System.currentTimeMillis();
		Log.v(TAG, "request address:"+url + " used " + (end - start) + "ms");
		if (res == null || res.trim().length() == 0){
			Log.v(TAG, "failed response is null! res:" + res);
			return new UserResult(UserResult.RESULT_FAILED, "网络问题,请检查当前网络");
		}
		
		Log.v(TAG, "res:" + res);
		try {
			JSONObject jo = new JSONObject(res);
			String resultcode = jo.getString("status");
			// Profile values come from the nested "user" object, but the token comes from the top
			// level; missing keys default to "" or 0, while a present value of the wrong type
			// throws and ends in the generic failure.
			if (resultcode.trim().equals("success")) {
				JSONObject mjo = jo.getJSONObject("user");
				
				String nickname = mjo.has("nickname") ? mjo.getString("nickname") : "";
				setNickName(nickname);
				
				String userphoto = mjo.has("userimage") ? mjo.getString("userimage") : "";
				setUserPhoto(userphoto);
				
				String userToken = jo.has("token") ? jo.getString("token") : "";
				setUserToken(userToken);
				
				int userId = mjo.has("userid") ? mjo.getInt("userid") : 0;
				setUserId(userId);
				
				int usernumber = mjo.has("usernumber") ? mjo.getInt("usernumber") : 0;
				setUsernumber(usernumber);
				
				String sign = mjo.has("remark") ? mjo.getString("remark") : "";
				setSign(sign);
				
				String sex = mjo.has("sex") ? mjo.getString("sex") : "";
				setSex(sex);
				
				String constellation = mjo.has("constellation") ? mjo.getString("constellation") : "";
				setConstellation(constellation);
				
				// The individual setters above already stored these values, so this call changes
				// nothing; saveHistoryUserInfo then writes the same values to preferences.
				setUserInfo(getNickName(), getUserPhoto(), getUserId(), getUserToken(), getUsernumber(),getSex(),getSign(),getConstellation());
				
				saveHistoryUserInfo(context, getNickName(), getUserPhoto(), getUserId(), getUserToken(), getUsernumber(),getSex(),getSign(),getConstellation());
				return new UserResult(UserResult.RESULT_SUCCESS, "登录成功 ");
			} else  {
				// A failed login uses the server's errorCode as the message; without that key the
				// catch returns the retry message instead.
				String errcode = jo.getString("errorCode");
				return new UserResult(UserResult.RESULT_FAILED, errcode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new UserResult(UserResult.RESULT_FAILED, "登录失败,请重试");
		}
	}
	
	/**
	 * Same payload as verification, but it posts to the registration URL and uses the
	 * REGISTER_USER_* and RESULT_USER_EXIST codes.
	 */
	public UserResult register(String custom, int login_course, int isphone, Context context){
		
		if (custom == null || custom.trim().length() == 0) {
			return new UserResult(UserResult.REGISTER_USER_FAILED, "注册失败");
		}
		
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer == null)
			manufacturer = "";
		
		String deviceid = getdeviceid(context);
		if (deviceid == null)
			deviceid = "";
		
		String model = Build.MODEL;
		if (model == null)
			model = "";
		
		String packagename = context.getPackageName();

		String uuid = getUUID(context);
		String mac = getmac(context);
		long currenttime = System.currentTimeMillis();

		String key = StringUtil.genKey(context, currenttime + packagename);	
		
		String headerjsonstr = custom;
		headerjsonstr = headerjsonstr.replace("{","");
		headerjsonstr = headerjsonstr.replace("}","");
		headerjsonstr = "{\"login_course\":\"" + login_course + "\",\"manufacturer\":\"" + manufacturer + "\",\"isuserphone\":\"" + isphone + "\",\"currenttime\":\"" + currenttime + "\",\"key\":\"" + key + "\",\"deviceid\":\"" + deviceid + "\",\"model\":\"" + model + "\",\"mac\":\"" + mac + "\",\"uuid\":\"" + uuid + "\",\"packagename\":\"" + packagename + "\"," + headerjsonstr +  "}"; 
		Log.v(TAG, "json:" + headerjsonstr);
		headerjsonstr = UserInfoCrypto.encryptNew(headerjsonstr);
		if (headerjsonstr == null) {
			Log.v(TAG, "encrypt failed response is null!");
			return new UserResult(UserResult.REGISTER_USER_FAILED, "注册失败");
		}
		
		Log.v(TAG, "json encrypt:" + headerjsonstr);
		String url = Constants.USER_REG;
		long start = System.currentTimeMillis();
		String res = MyHttpClient.getHttpEntityFromPost(url, headerjsonstr);
		long end = System.currentTimeMillis();
		Log.v(TAG, "request address:"+url + " used " + (end - start) + "ms");
		if (res == null || res.trim().length() == 0){
			Log.v(TAG, "failed response is null! res:" + res);
			return new UserResult(UserResult.REGISTER_USER_FAILED, "网络问题,请检查当前网络");
		}
		
		Log.v(TAG, "res:" + res);
		String resultcode;
		try {
			JSONObject jo = new JSONObject(res);
			// A reply without "status" becomes "", which falls through to the generic registration
			// failure.
			resultcode = jo.has("status") ? jo.getString("status") : "";
			if (resultcode.trim().equals("success")) {
				// after registering, log in with the same payload to fetch the user data
				url = Constants.USER_LOGIN;
				// The already encrypted string is resent unchanged, so this login carries the
				// registration's currenttime and key; the login reply's status is not checked, and
				// a reply without "user" throws into the catch.
				res = MyHttpClient.getHttpEntityFromPost(url, headerjsonstr);
				if (res == null || res.trim().length() == 0){
					Log.v(TAG, "failed response is null! res:" + res);
					return new UserResult(UserResult.REGISTER_USER_FAILED, "网络问题,请检查当前网络");
				}
				JSONObject mes = new JSONObject(res);
				JSONObject mjo = mes.getJSONObject("user");
				
				String nickname = mjo.has("nickname") ? mjo.getString("nickname") : "";
				setNickName(nickname);
				
				String userphoto = mjo.has("userimage") ? mjo.getString("userimage") : "";
				setUserPhoto(userphoto);
				
				String userToken = mes.has("token") ? mes.getString("token") : "";
				setUserToken(userToken);
				
				int userId = mjo.has("userid") ? mjo.getInt("userid") : 0;
				setUserId(userId);
				
				int usernumber = mjo.has("usernumber") ? mjo.getInt("usernumber") : 0;
				setUsernumber(usernumber);

				// Constellation is not read from this reply, so setUserInfo and
				// saveHistoryUserInfo get whatever constellation the instance held before.
				String sex = mjo.has("sex") ? mjo.getString("sex") : "";
				setSex(sex);
				
				String sign = mjo.has("remark") ? mjo.getString("remark") : "";
				setSign(sign);
				
				setUserInfo(getNickName(), getUserPhoto(), getUserId(), getUserToken(), getUsernumber(),getSex(),getSign(),getConstellation());
				
				saveHistoryUserInfo(context, getNickName(), getUserPhoto(), getUserId(), getUserToken(), getUsernumber(),getSex(),getSign(),getConstellation());
				return new UserResult(UserResult.REGISTER_USER_SUCCESS, "注册成功 ");
			} else if  (resultcode.trim().equals("error")){
				return new UserResult(UserResult.RESULT_USER_EXIST, "注册失败，帐号已存在");
			} else {
				return new UserResult(UserResult.REGISTER_USER_FAILED, "注册失败,请重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new UserResult(UserResult.REGISTER_USER_FAILED, "注册失败,请重试");
		}
	}
	
	/**
	 * Returns true only when the reply parses and its status is "success". Here the payload is
	 * built from explicit fields, with username and password escaped by JSONObject.quote.
	 * login_course is fixed at 0, expireIn is empty, and the partner code comes from a string
	 * resource.
	 */
	public Boolean check_pwd(String userphone,String password, Context context){
		Boolean succuss=false;
		
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer == null)
			manufacturer = "";
		
		String deviceid = getdeviceid(context);
		if (deviceid == null)
			deviceid = "";
		
		String model = Build.MODEL;
		if (model == null)
			model = "";
		
		String uuid = getUUID(context);
		String mac = getmac(context);
		String expireIn = "";
		String packagename = context.getPackageName();

		long currenttime = System.currentTimeMillis();

		String key = StringUtil.genKey(context, currenttime + packagename);		
		// userphone is sent twice, as username and as userphone, and the key is derived the same
		// way as in the other requests.
		String headerjsonstr = "{\"username\":" + JSONObject.quote(userphone) + ",\"password\":" + JSONObject.quote(password) + ",\"login_course\":\"" + 0 + "\",\"manufacturer\":\"" + manufacturer + "\",\"deviceid\":\"" + deviceid + "\",\"model\":\"" + model + "\",\"mac\":\"" + mac + "\",\"expireIn\":\"" + expireIn + "\",\"userphone\":" + JSONObject.quote(userphone) + ",\"packagename\":\"" + packagename + "\",\"currenttime\":\"" + currenttime + "\",\"key\":\"" + key + "\",\"partnercode\":\"" + context.getString(R.string.partner) + "\",\"uuid\":\"" + uuid + "\"}"; 

		// Uses UserInfoCrypto.encrypt rather than the encryptNew used by login, registration and
		// profile update.
		headerjsonstr = UserInfoCrypto.encrypt(headerjsonstr);
		if(headerjsonstr == null){
			Log.v(TAG, "encrypt failed response is null!");
			succuss=false;
		}
		Log.v(TAG, "json encrypt:" +headerjsonstr);
		String url = Constants.CHANGE_PASSWORD;
		long start = System.currentTimeMillis();
		Log.v("ssss","url:" +url);
		Log.v("ssss","json:" +headerjsonstr);
		String res = MyHttpClient.getHttpEntityFromPost(url, headerjsonstr);
		long end = System.currentTimeMillis();
		Log.v(TAG, "request address:"+url + " used " + (end - start) + "ms");
		if (res == null || res.trim().length() == 0){
			Log.v(TAG, "failed response is null! res:" + res);
			succuss=false;
		}
		
		Log.v(TAG, "res:" + res);
		String resultcode;
		// Any exception while parsing leaves the result at its last value, which is false here, so
		// the caller sees false and no exception.
		try {
			JSONObject jo = new JSONObject(res);
			resultcode = jo.getString("status");
			if (resultcode != null && resultcode.trim().equals("success")) {
				succuss = true;
			}else{
				succuss = false;
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
		return succuss	;

	}
	
	/**
	 * Looks for the UUID in three places in turn: the active-info preferences, then the
	 * Runtime.dat file, then a new random UUID. Only a new UUID is written to the file.
	 */
	public String getUUID(Context context) {
		
		String uuid = null;
		JSONObject jsonObject = getActiveInfo(context);
		if(jsonObject != null) {
			try {
				Log.v(TAG , "local jsonObject = " + jsonObject.toString(4));
				uuid =  jsonObject.getString("uuid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
    	// A missing or blank value at one stage moves on to the next, and a JSONException from a
    	// missing "uuid" member leaves uuid null, so the file is consulted.
    	if (uuid == null || uuid.trim().length() == 0) {
    		uuid = readUUID(context);
    		if (uuid == null || uuid.trim().length() == 0)  {
    			uuid = UUID.randomUUID().toString();
    			saveUUID(uuid);
    		}
    		
    	}
    	
    	return uuid;
	}
	
	/**
	 * Reads preferences named "<package>.activeinfo"; returns null when the stored string is empty
	 * or not valid JSON, and null is also returned if getPackageName throws.
	 */
	private JSONObject getActiveInfo(Context context) {
		JSONObject jsonResult = null;
		String PREFS_NAME;
		try {
			String packageName = context.getPackageName();
			PREFS_NAME = packageName + ".activeinfo";
		} catch(Exception e) {
			return null;
		}
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String jsonStr = settings.getString(ACTIVEINFO_KEY, "");
		if(jsonStr != null && jsonStr.trim().length() > 0) {
			try {
				jsonResult = new JSONObject(jsonStr);
			} catch (JSONException e) {
				return null;
			}
		}
		return jsonResult;
	}
	
	/**
	 * The file sits in a ".system" folder beside the download directory, so a download directory
	 * of /sdcard/app/download gives /sdcard/app/.system/Runtime.dat. saveUUID must build the same
	 * path for the two to agree.
	 */
	private String readUUID(Context context) {
		Log.v(TAG, "PreferenceSetting.getDownloadDir() = " + PreferenceSetting.getDownloadDir());
		// Sets up the download directory when it is not yet known; saveUUID relies on this, since
		// getUUID always calls readUUID before saveUUID.
		if(PreferenceSetting.getDownloadDir() == null) {
			PreferenceSetting.setDownloadDir(context);
		}
			
		String uuidPath = new File(PreferenceSetting.getDownloadDir()).getParent();
		uuidPath =  uuidPath + "/.system";
		String appActiveInfoFilePath = uuidPath + "/Runtime.dat";
		
		File file = new File(appActiveInfoFilePath);
		if(file.exists()) {
        	Properties pro = new Properties();
			try {
				FileInputStream in = new FileInputStream(file);
	        	pro.load(in);
	        	in.close();
	        	// Returns null when the file has no "uuid" property, which makes getUUID generate
	        	// a new one.
	        	return (String) pro.get("uuid");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Failures are only logged, so getUUID still returns the new UUID; but if nothing was written,
	 * the next call with no active-info UUID generates a different one.
	 */
	private void saveUUID(String uuid) {
		FileOutputStream out;
		try {
			String uuidPath = new File(PreferenceSetting.getDownloadDir()).getParent();
			uuidPath = uuidPath + "/.system";
			File uuidF = new File(uuidPath);
			// Creates the .system folder if it is missing, so the file can be opened for writing
			// on first use.
			uuidF.mkdirs();
			Log.v(TAG , "uuidPath = " + uuidF.getAbsolutePath());
			out = new FileOutputStream(new File(uuidPath ,  "Runtime.dat"));
	        String comment = "";
	        generateProperties(uuid).store(out, comment);
	        out.close();
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
	}
	
    /**
     * Builds a properties set with the single "uuid" entry that readUUID later looks up by the
     * same name.
     */
    protected static Properties generateProperties(String uuid) {
        Properties pro = new Properties();
        pro.setProperty("uuid", uuid);
        return pro;
    }
	
	/**
	 * Returns "" if getting the Wi-Fi service or its connection info throws; otherwise returns
	 * getMacAddress as is, which may be null.
	 */
	public String getmac(Context context) {
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			Log.v(TAG, "getMacAddress = " + info.getMacAddress());
			mac = info.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mac;
	}
	
	/**
	 * Removes the stored login and profile keys but keeps his_uid and the in-memory fields. The
	 * callback, if given, runs right away on the calling thread with what set to 0, after the
	 * commit has finished.
	 */
	public void logout(Context context, Handler.Callback callback) {
		
		SharedPreferences settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = settings.edit();
			
		editor.remove("his_username"); 
		editor.remove("his_password");
		editor.remove("his_nickname");
		editor.remove("his_userphoto");
		editor.remove("his_userid");
		editor.remove("his_userToken");
		editor.remove("his_usersign");
		editor.remove("his_usernumber");
		editor.remove("his_usersex");
		editor.remove("his_constellation");
		editor.commit();
		Log.v("ssss","logout!");

		if (callback != null) {
			Message message = new Message();
			message.what = 0;
			callback.handleMessage(message);
		}
	}
	
	/**
	 * Writes only when nickname and userimage are both non-null; verification and register always
	 * pass strings here because missing values default to "", and commit runs even when nothing
	 * was put.
	 */
	private void saveHistoryUserInfo(Context context, String nickname, String userimage, int userid,String userToken,int userNumber,String sex,String sign,String constellation) {
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		SharedPreferences.Editor his_editor = his_settings.edit();

		if (nickname != null && userimage != null) {
			his_editor.putString("his_nickname", nickname);
			his_editor.putString("his_userphoto", userimage);
			his_editor.putInt("his_userid", userid);
			his_editor.putString("his_userToken", userToken);
			his_editor.putString("his_usersign", sign);
			his_editor.putInt("his_usernumber", userNumber);
			his_editor.putString("his_usersex", sex);
			his_editor.putString("his_constellation", constellation);
		}
		
		his_editor.commit();
	}

	/**
	 * Returns the URL the connection ends at, which can differ from sourceStr when a redirect was
	 * followed, or "" when the URL is malformed or the request fails. It does blocking network
	 * I/O, which Android does not allow on the main thread.
	 */
	public static String getRealUrl(String sourceStr){
		String returnStr = "";
		URL url;
		try {
			url = new URL(sourceStr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// forces the request so that redirects are followed
			conn.getResponseCode();
			returnStr = conn.getURL().toString();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.v("ssss","真实地址："+returnStr);
		return returnStr;
	}
	
	/**
	 * The uid is kept separately from the login keys: logout does not remove his_uid, so it
	 * survives a logout.
	 */
	public void saveHistoryUid(Context context,String uid){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		SharedPreferences.Editor his_editor = his_settings.edit();
		if(his_editor!=null){
			his_editor.putString("his_uid", uid);
		}
		his_editor.commit();
		Log.v("ssss","his_uid："+uid);
	}
	
	/**
	 * The key is built from the value itself, so sex 1 is stored as the int 1 under "his_1".
	 */
	private void saveHistoryUserInfo(Context context,int sex){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		SharedPreferences.Editor his_editor = his_settings.edit();
		if(his_editor!=null){
			his_editor.putInt("his_"+sex, sex);
		}
		his_editor.commit();
	}

	/**
	 * A stored nonzero his_userid means logged in; after logout the key is gone, so the 0 default
	 * makes this false.
	 */
	public boolean userLogin(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		int his_userid = his_settings.getInt("his_userid", 0);
		if(his_userid !=0 ){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Never returns null: both a null device ID and any exception, such as a SecurityException
	 * without phone-state permission, yield "".
	 */
	public String getdeviceid(Context context) {
		String deviceid = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceid = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		if (deviceid == null)
			deviceid = "";
		
		return deviceid;
	}
	
	/**
	 * The stored password is decoded only as a check: when it is missing or fails to decode, null
	 * is returned even if a username is stored.
	 */
	public String getLocalUsername(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		String his_username = his_settings.getString("his_username", "");
		String his_password = his_settings.getString("his_password", "");
		if (his_password == null || his_password.trim().length() <= 0) {
			return null;
		}
		try {
			his_password = Ks_SecretKeyUtil.decodeDES(his_password, "YOUR_SAVEPWD_SECRET");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if (his_username != null && his_username.trim().length() > 0) {
			return his_username;
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the decoded password, or "" when none is stored or decoding throws.
	 */
	public String getLocalPassword(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		String his_password = his_settings.getString("his_password", "");
		
		if (his_password != null && his_password.trim().length() > 0) {
			try {
				his_password = Ks_SecretKeyUtil.decodeDES(his_password, "YOUR_SAVEPWD_SECRET");
				return his_password;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "";
	}
	
	/**
	 * Like the getters below, this reads only the preferences copy and returns "" when the key is
	 * absent, for example after logout.
	 */
	public String getLocalUserphoto(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getString("his_userphoto", "");
	}

	public String getLocalUserConstellation(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getString("his_constellation", "");
	}
	
	public String getLocalUserSign(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getString("his_usersign", "");
	}

	/**
	 * his_uid is written only by saveHistoryUid and is not removed by logout.
	 */
	public String getLocalUid(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getString("his_uid", "");
	}

	public String getLocalUserSex(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getString("his_usersex", "");
	}
	
	public String getLocalUserNickname(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getString("his_nickname", "");
	}
	
	/**
	 * The 0 default is the same "no user" value that userLogin checks for.
	 */
	public int getLocalUserId(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getInt("his_userid", 0);
	}

	/**
	 * Filled in by a successful login or registration from the reply's top-level "token"; it is
	 * empty until then and after logout.
	 */
	public String getLocalUserToken(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getString("his_userToken", "");
	}
	
	/**
	 * Returns 0 when no user number is stored, the same default used when a reply lacks
	 * "usernumber".
	 */
	public int getLocalUserNumber(Context context){
		SharedPreferences his_settings = context.getSharedPreferences(PROKEY_HISTORY, Context.MODE_PRIVATE);
		return his_settings.getInt("his_usernumber", 0);
	}
	
}
