/*
 * Looks up a user's room number by putting the userid into a search URL and fetching it through
 * KsHttpClient. It returns a one-element list wrapping the reply's "usernumber" field, or an empty
 * list on JSONException.
 */
package com.allavel.microy.entity;

import com.allavel.microy.utils.KsHttpClient;
import com.allavel.microy.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHelper {

	public static ArrayList<UserInfo> getUserInfo(String userid) {
		ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

		try {

			String uri = "http://api.example/iumobile/searchroomnumber.php?userid={userid}";
			// The userid is inserted as is, without URL encoding.
			String url = StringUtils.replace(uri, "{userid}", userid);

			String result = KsHttpClient.getResult(url);

			if (result.length() != 0) {

				UserInfo userInfo = new UserInfo();

				JSONObject jsonObj = new JSONObject(result);

				// A reply with no usernumber still adds an entry, holding null.
				userInfo.setUsernumber(jsonObj.has("usernumber") ? jsonObj.getString("usernumber") : null);

				userInfos.add(userInfo);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfos;
	}

}
