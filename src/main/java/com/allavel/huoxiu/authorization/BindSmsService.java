/*
 * Sends an SMS request and checks the code the user types back, by posting to server URLs from
 * Constants and returning the raw response text. sendSms builds a signed JSON body from the stored
 * username (or the phone), device ID, Wi-Fi MAC and app UUID. checksum fills the phone and code
 * into a URL template and also posts them as form parameters. Either method returns null when the
 * request throws.
 */
package com.allavel.huoxiu.authorization;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.allavel.common.Log;
import com.allavel.utils.Constants;
import com.allavel.utils.MyHttpClient;
import com.allavel.utils.StringUtil;
import com.allavel.utils.user.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindSmsService {

	
	private static String TAG = "BindSmsService";
	/**
	 * Created eagerly, so the null check in getInstance does not normally fire; the service keeps
	 * no per-call state.
	 */
	private static BindSmsService bindSmsService = new BindSmsService();
	
	public static BindSmsService getInstance()
	{
		if (bindSmsService == null) bindSmsService = new BindSmsService();
		return bindSmsService;
	}
	
	public String sendSms(Activity context,String phone)
	{
		UserService userService = new UserService();
		String userName = userService.getLocalUsername(context);
		String deviceID = "";
		String eth_mac = "";

		// With no stored username, the phone number stands in; if that is empty too, nothing is
		// sent and null is returned.
		if (userName == null || userName.trim().length() == 0) {
			if (phone.length()>0)
				userName = phone;
			else
				return null;
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			deviceID = tm.getDeviceId();
		} catch (SecurityException e) { // refused to apps since Android 10
		}

		// The request needs a device ID, so when the platform returns none or refuses (the catch
		// above), the current time in milliseconds is used instead.
		if (deviceID == null || deviceID.trim().length() == 0) {// 必须得有deviceid
			deviceID = String.valueOf(System.currentTimeMillis());
		}
		try {
			WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifi_service.getConnectionInfo();
			eth_mac = wifiinfo.getMacAddress();
		} catch (Exception e1) {
		}

		String result = null;

		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", StringUtil.urlEncode(userName, "gbk"));
			jsonObject.put("deviceid", deviceID);
			jsonObject.put("mac", eth_mac);
			jsonObject.put("platform", "android");
			jsonObject.put("phone", phone);
			jsonObject.put("uuid", Constants.readUUID(context));
			jsonObject.put("currenttime", System.currentTimeMillis());
			String jsonStr = jsonObject.toString();
			// The key is derived from this exact string, so the same jsonStr must be the posted
			// body; serializing the object again could change it and break the match.
			String token = StringUtil.genKey(context, jsonStr);
			
			String userLoginURL = Constants.USER_SMS+"&key="+token;
			
			result = MyHttpClient.getHttpEntityFromPost(userLoginURL, jsonStr);

		} catch (Exception e) {
			Log.v(TAG, "----> sendBindSms error" + e.getMessage());
		}
		return result;
		
		
	}
	
	
	public String checksum(String phone,String captcha)
	{
		String url = Constants.USER_CHECKUSM;
		url = StringUtil.replace(url, "{phone}", phone);
		url = StringUtil.replace(url, "{captcha}", captcha);
		// Any failure leaves result null, which processComplete treats the same as a rejected
		// code.
		String result = null;
		try{
			Map<String, Object> parametersmap = new HashMap<String, Object>();
			parametersmap.put("method", "examine");
			parametersmap.put("username",phone);
			parametersmap.put("phone",phone);
			parametersmap.put("captcha",captcha);
			
			result = MyHttpClient.getStringFromPost(url, parametersmap);
			
		}catch(Exception e){
			
		}
		
		
		return result;
	}
	
}
