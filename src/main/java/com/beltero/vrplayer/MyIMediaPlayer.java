/*
 * Declares a video player contract. It covers loading a file path onto a Surface, transport
 * controls, size, duration and position queries, and hooks named after onResume, onPause, onStop
 * and onDestroy. It also declares five nested single-method listener interfaces, each with a
 * setter, through which an implementation reports preparation, size changes, buffering percent,
 * seek completion and playback end.
 */
package com.beltero.vrplayer;

import android.view.Surface;

public interface MyIMediaPlayer {
	
	int getMediaPlayerType();
	
	void loadSource(String filePath, Surface surface);
	
	void setSurface(Surface surface);
	
	int getVideoWidth();
	/**
	 * MyIjkMediaPlayer returns 0 for both width and height when it is backed by the Android
	 * MediaPlayer.
	 */
	int getVideoHeight();
	
	/**
	 * In MyIjkMediaPlayer this is true only after the backend's prepared callback, until the next
	 * reset or loadSource.
	 */
	boolean isReady();
	
	void play();
	
	void pause();
	
	void stop();
	
	int getDuration();
	
	void seekTo(int skipTime);
	
	int getCurrentPosition();
	
	public boolean isPlaying();

	void reset();

	void release();
	
	void onResume();
	
	void onPause();
	
	void onStop();
	
	void onDestroy();
	
	// 异步准备播放视频监听接口
	public interface OnPreparedListener {
		public void onPrepared();
	}
	
	// 视频纹理大小改变监听接口
	public interface OnVideoSizeChangedListener {
		public void onVideoSizeChanged(int width, int height);
	}
	
	// 视频缓冲百分比监听接口
	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(int percent);
	}
	
	// 视频定位到某一时间时监听接口
	public interface OnSeekCompleteListener {
		public void onSeekComplete();
	}
	
	// 视频播放结束时监听接口
	public interface OnCompletionListener {
		public void onCompletion();
	}
	
	// 设置监听
	void setOnPreparedListener(OnPreparedListener onPreparedListener);
	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);
	void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener);
	void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);
	void setOnCompletionListener(OnCompletionListener onCompletionListener);	
	
}
