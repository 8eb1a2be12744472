package com.allavel.model;

import com.allavel.microy.utils.ApiHandler;

import org.json.JSONObject;

/**
 * A user of a follow list: id, nickname and the count of unread private messages from them.
 */
public class UserModel {
	public String mUserId;
	public String mNickName;
	public int mUnRead;

	public UserModel(JSONObject object) {
		mUserId = ApiHandler.parseString(object, "userid");
		mNickName = ApiHandler.parseString(object, "nickname");
		mUnRead = ApiHandler.parseInt(object, "unreaded");
	}
}
