package com.umeng.socialize.weixin.controller;

// Stand-in for the Umeng social SDK's WeChat handler (app id and secret of the WeChat open
// platform), for WeChat chats or, with setToCircle, WeChat Moments.

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private boolean mToCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/** Whether a WeChat sign-in may be renewed with its refresh token; no sign-in is held here. */
	public void setRefreshTokenAvailable(boolean available) {
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	@Override
	public SHARE_MEDIA getPlatform() {
		return mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}

	@Override
	public int getRequestCode() {
		return 10086;
	}
}
