package com.umeng.socialize.media;

// Stand-in for the Umeng social SDK's share content: what is posted to one platform.

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	public String mTitle;
	public String mShareContent;
	public UMImage mShareImage;
	public String mTargetUrl;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}
}
