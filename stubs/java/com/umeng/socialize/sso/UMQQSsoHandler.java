package com.umeng.socialize.sso;

// Stand-in for the Umeng social SDK's QQ sign-in handler (app id and key of the QQ open platform).

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.QQ;
	}

	@Override
	public int getRequestCode() {
		return 5658;
	}
}
