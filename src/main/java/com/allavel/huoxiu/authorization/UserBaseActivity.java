/*
 * Base for the authorization screens: on API 19 and later it makes the status bar translucent and
 * tints it with the title bar colour, reports resume and pause to an analytics wrapper, offers a
 * short toast helper, and wraps startActivity and finish with slide transitions. Subclasses must
 * set their content view before calling onCreate here, since the root_rly lookup depends on it.
 */
package com.allavel.huoxiu.authorization;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.allavel.common.Log;
import com.allavel.huoxiu.R;
import com.allavel.utils.MobclickAgentWrapper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class UserBaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    RelativeLayout fullscreen_rly=(RelativeLayout)findViewById(R.id.root_rly);
	     // Skipped on devices whose manufacturer string is exactly "Meizu" and on layouts without
	     // root_rly; fitsSystemWindows pads the root so content is not drawn under the now
	     // translucent status bar.
	     if(android.os.Build.VERSION.SDK_INT >= 19 && !Build.MANUFACTURER.equals("Meizu") && fullscreen_rly!=null){
			fullscreen_rly.setFitsSystemWindows(true);
	    	/*
	    	 * 设置状态栏颜色
	    	 */
	    	setStatusStyle();
	     }
	}
    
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
	
    private void setStatusStyle(){
    	if (android.os.Build.VERSION.SDK_INT >= 19){
    		setTranslucentStatus(true);
    	}
    	// Colours the status bar area with R.color.title_bar_color through the tint library.
    	SystemBarTintManager tintManager = new SystemBarTintManager(this);    
    	tintManager.setStatusBarTintEnabled(true);
    	tintManager.setStatusBarTintResource(R.color.title_bar_color);
    }
    
    @TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only FLAG_TRANSLUCENT_STATUS, leaving the other window flags as they
		// were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void startActivity(final Intent intent) {
		try {
			try {
				// The transition override follows super.startActivity so it applies to this
				// launch; a missing target activity is logged instead of crashing.
				super.startActivity(intent);
				overridePendingTransition(R.anim.activity_in_from_right,
						R.anim.activity_out_to_left);
			} catch (final ActivityNotFoundException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("ssss",intent + " is null");
					}
				});
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		try {
			try {
				// Closing slides the opposite way to opening; any exception here is printed and
				// swallowed.
				super.finish();
				overridePendingTransition(R.anim.activity_in_from_left,
						R.anim.activity_out_to_right);
			} catch (final ActivityNotFoundException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("ssss","finish error");
					}
				});
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
