package com.allavel.huoxiu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.allavel.utils.MobclickAgentWrapper;

/**
 * Base of the video screens (concert, user video, daily room, VR player).
 */
public class VideoBaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgentWrapper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgentWrapper.onPause(this);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Height of the system navigation bar in pixels, 0 where there is none. */
	public int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
