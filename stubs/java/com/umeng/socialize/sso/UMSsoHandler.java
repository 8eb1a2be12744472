package com.umeng.socialize.sso;

// Stand-in for the Umeng social SDK's single-sign-on handler: signs in through a platform's own app,
// whose answer comes back to the activity under the handler's request code.

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	public abstract SHARE_MEDIA getPlatform();

	public abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * Takes the platform app's answer. The stand-in service never starts a sign-in (it fails at
	 * once), so no sign-in waits for one and the answer is dropped.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
