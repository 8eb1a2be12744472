/*
 * Wraps the Vitamio VideoView so callers can resize the playback window through its layout params
 * and keep a full-screen flag, which the view itself only stores and returns.
 */
package com.allavel.utils.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import io.vov.vitamio.widget.VideoView;

/**
 * 自定义vitamio视频控件
 */
public class VitamioVideoView extends VideoView 
{
	private Context mContext;
	private boolean fullScreen;

	public VitamioVideoView(Context context) {
		super(context);
		mContext = context;
	}

	public VitamioVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public VitamioVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * 设置视频播放窗口大小
	 */
	public void setVideoScale(int width, int height) 
	{
		// getLayoutParams holds a value only once the view has params from a parent or a layout
		// file, so call this after that; setLayoutParams then applies both sizes and requests a
		// new layout.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		lp.width = width;
		setLayoutParams(lp);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
}
