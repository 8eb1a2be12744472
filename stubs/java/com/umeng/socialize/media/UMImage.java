package com.umeng.socialize.media;

// Stand-in for the Umeng social SDK's share image, given by its address.

import android.content.Context;

public class UMImage {

	public final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}
}
