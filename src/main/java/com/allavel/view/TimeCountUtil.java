/*
 * Counts down on a TextView button: each tick disables it, recolors it and shows the seconds left,
 * and onFinish restores a resource text, re-enables it and sets a different color. Call start() on
 * an instance to run it.
 */
package com.allavel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.allavel.huoxiu.R;

public class TimeCountUtil extends CountDownTimer {
	
	private TextView btn;

	private Context mActivity;
	
	/**
	 * @param millisInFuture 毫秒数
	 */
	public TimeCountUtil(Context activity,long millisInFuture, long countDownInterval,TextView btn) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
		this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {//计时过程
		btn.setClickable(false);//防止重复点击
		btn.setTextColor(mActivity.getResources().getColor(R.color.game_item_filesize));
		// Integer division truncates, so 59 500 ms left shows 59.
		btn.setText(millisUntilFinished/1000 + "秒");
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {//计时完毕时触发
		btn.setText(mActivity.getResources().getString(R.string.get_idtentify));
		btn.setClickable(true);
		btn.setTextColor(mActivity.getResources().getColor(R.color.color_333333));
	}
}
