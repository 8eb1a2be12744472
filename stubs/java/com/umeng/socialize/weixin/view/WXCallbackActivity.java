package com.umeng.socialize.weixin.view;

// Stand-in for the Umeng social SDK's WeChat callback screen, which the WeChat app opens with the
// answer to a sign-in or share. There is no WeChat app here, so no answer to hand on: it closes.

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
