/*
 * Shows a splash layout for 800 ms, then opens IndexActivity and closes itself. onCreate posts the
 * delayed message to a static handler that holds the activity only through a weak reference.
 */
package com.allavel.huoxiu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

	private static final int FINISH_FOR_LOGIN = 1;
	private static final int FINISH_FOR_DASH = 2;

	// 等待800ms
	private static final long DELAY_TIME = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		MyHandler handler = new MyHandler(this);
		// Only FINISH_FOR_DASH is posted, so startup leads to IndexActivity.
		handler.sendEmptyMessageDelayed(FINISH_FOR_DASH, DELAY_TIME);
	}

	private static class MyHandler extends Handler {

		private WeakReference<Activity> mContextRef;

		public MyHandler(Activity context) {
			mContextRef = new WeakReference<Activity>(context);
		}

		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped and nothing is
			// started.
			if (mContextRef.get() != null) {
				Intent intent = new Intent();
				switch (msg.what) {
				case FINISH_FOR_LOGIN:
					intent.setClass(mContextRef.get(), LoginActivity.class);
					break;
				case FINISH_FOR_DASH:
					intent.setClass(mContextRef.get(), IndexActivity.class);
					break;
				}
				mContextRef.get().startActivity(intent);
				mContextRef.get().finish();
			}
		}

	}

}
