package com.umeng.socialize.sso;

// Stand-in for the Umeng social SDK's Sina Weibo sign-in handler.

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.SINA;
	}

	@Override
	public int getRequestCode() {
		return 5659;
	}
}
