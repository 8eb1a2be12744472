package com.umeng.socialize.media;

// Stand-in for the Umeng social SDK's Sina Weibo share content.

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.SINA;
	}
}
