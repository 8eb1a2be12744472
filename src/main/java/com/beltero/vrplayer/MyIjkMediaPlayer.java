/*
 * Adapts one of two backends, android.media.MediaPlayer or IjkMediaPlayer, to the MyIMediaPlayer
 * contract; the constructor's type code picks which one. Every method branches on mMediaPlayerType
 * and forwards to the backend field that was built. initMediaPlayer creates the backend and wraps
 * its callbacks so that they set mIsReady, start playback once prepared, rewind on completion and
 * then notify the registered listeners. loadSource resets the backend, sets the data source and
 * surface, and prepares asynchronously. onPause releases and nulls a playing backend, and onResume
 * rebuilds it, with mWasPlaying shared between the two.
 */
package com.beltero.vrplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MyIjkMediaPlayer implements MyIMediaPlayer {
	protected static final String TAG = "MyIjkMediaPlayer";
	
	private Context mContext;
	
	/**
	 * The constructor overwrites this default before initMediaPlayer reads it to choose the
	 * backend.
	 */
	private int mMediaPlayerType = VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID;
	private IjkMediaPlayer mIjkMediaPlayer = null;
	private MediaPlayer mAndroidMediaPlayer = null;
	/**
	 * Only the backends' prepared callbacks set this to true, and reset clears it. play checks it,
	 * so start is never called on an unprepared backend.
	 */
	private boolean mIsReady = false;
	/**
	 * suspendMediaPlayback writes this flag and resumeMediaPlayback reads it. A true value means
	 * the backend was playing at onPause and was released.
	 */
	private boolean mWasPlaying = false;
	
	/**
	 * The type must be stored before initMediaPlayer runs. A code matching neither constant leaves
	 * both backend fields null.
	 */
	public MyIjkMediaPlayer(int mediaplayerType) {
		mMediaPlayerType = mediaplayerType;
		initMediaPlayer();
	}
	

	@Override
	public int getMediaPlayerType() {
		return mMediaPlayerType;
	}
	
	@Override
	public void onResume() {
		resumeMediaPlayback();
	}


	@Override
	public void onPause() {
		suspendMediaPlayback();
	}


	@Override
	public void onStop() {
		stop();
	}


	@Override
	public void onDestroy() {
		release();
	}


	/**
	 * Builds a new backend of the configured type and registers adapters that drop the backend
	 * player argument and forward to the matching listener field. Because the adapters read those
	 * fields at callback time, the listener setters work whether they are called before or after
	 * this method.
	 */
	private void initMediaPlayer() {
		if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
			mAndroidMediaPlayer = new MediaPlayer();
			mAndroidMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					if (mOnVideoSizeChangedListener != null) {
						mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
					}
				}
			});
			mAndroidMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// This must be set before play(), which ignores calls while mIsReady is false.
					mIsReady = true;
					play();
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared();
					}
				}
			});
			mAndroidMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						if (mOnBufferingUpdateListener != null) { 
							mOnBufferingUpdateListener.onBufferingUpdate(percent);
						}
					}
			});
			mAndroidMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					if (mOnSeekCompleteListener != null) {
						mOnSeekCompleteListener.onSeekComplete();
					}
				}
			});
			mAndroidMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// 播放结束后回到开头重新播放
					seekTo(0);
					play();
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion();
					}
				}
			});
		}else if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_IJKSOFT) {
			mIjkMediaPlayer = new IjkMediaPlayer();
			mIjkMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
				
				@Override
				public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
						int sar_num, int sar_den) {
					// The sample aspect ratio arguments are dropped, so only the pixel width and
					// height reach the listener.
					if (mOnVideoSizeChangedListener != null) {
						mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
					}
				}
			});
			mIjkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(IMediaPlayer mp) {
					mIsReady = true;
					// Unlike in the Android branch, the listener here is notified before play
					// starts the backend.
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared();
					}
					play();
				}
			});
			mIjkMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
				
				@Override
				public void onBufferingUpdate(IMediaPlayer mp, int percent) {
					if (mOnBufferingUpdateListener != null) { 
						mOnBufferingUpdateListener.onBufferingUpdate(percent);
					}
				}
			});
			mIjkMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(IMediaPlayer mp) {
					if (mOnSeekCompleteListener != null) {
						mOnSeekCompleteListener.onSeekComplete();
					}
				}
			});
			mIjkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(IMediaPlayer mp) {
					// The Ijk branch rewinds but does not call play, so it stays at the start
					// until play is called again.
					seekTo(0);
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion();
					}
				}
			});
		}
		
	}

	/**
	 * Resets first because the backend accepts setDataSource only in its idle state. An exception
	 * from setDataSource or prepareAsync ends the call silently with mIsReady still false, which
	 * leaves play a no-op.
	 */
	public void loadSource(String filePath, Surface surface) {
		mIsReady = false;
		reset();
		if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
			try {
				mAndroidMediaPlayer.setDataSource(filePath);
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				return;
			}
			// The surface is attached after the data source and before prepareAsync. The prepared
			// callback then starts playback itself.
			setSurface(surface);
	
			try {
				mAndroidMediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				return;
			}
		}else {
			try {
				mIjkMediaPlayer.setDataSource(filePath);
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				return ;
			}
			setSurface(surface);
	
			try {
				mIjkMediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				return;
			}
		}
	}
	
	public int getVideoWidth() {
		// The Android branch always reports 0; only the Ijk backend is asked for its size.
		return (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) ? 0 : mIjkMediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) ? 0 : mIjkMediaPlayer.getVideoHeight();
	}

	public void setSurface(Surface surface) {
		if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
			mAndroidMediaPlayer.setSurface(surface);
		}else {
			mIjkMediaPlayer.setSurface(surface);
		}
	}

	public boolean isReady() {
		return mIsReady;
	}
	
	public void play() {
		// Calls made before preparation are dropped, not queued. Both prepared callbacks call play
		// themselves, so a load still ends in playback.
		if (mIsReady) {
			if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
				try {
					mAndroidMediaPlayer.start();
				} catch (IllegalStateException e) {
					return;
				}
			}else {
				try {
					mIjkMediaPlayer.start();
				} catch (IllegalStateException e) {
					return;
				}
			}
		}
	}

	/**
	 * An IllegalStateException from a backend in a state that cannot pause is swallowed.
	 */
	public void pause() {
		if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
			try {
				mAndroidMediaPlayer.pause();
			} catch (IllegalStateException e) {
				return;
			}
		}else {
			try {		
				mIjkMediaPlayer.pause();
			} catch (IllegalStateException e) {
				return;
			}
		}
	}

	public void stop() {
		// A backend that onPause released and nulled has nothing to stop.
		if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
			try {
				if (mAndroidMediaPlayer != null)
					mAndroidMediaPlayer.stop();
			} catch (IllegalStateException e) {
				return;
			}
		}else {
			try {
				if (mIjkMediaPlayer != null)
					mIjkMediaPlayer.stop();
			} catch (IllegalStateException e) {
				return;
			}
		}
	}

	
	public int getDuration() {
		// Ijk's duration is cast to int; the Android value is returned unchanged.
		return (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) ? mAndroidMediaPlayer.getDuration() : (int)mIjkMediaPlayer.getDuration();
	}

	
	public int getCurrentPosition() {
		// Unlike getDuration, this checks for a released, null backend and reports 0 in that case.
		return (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) ?
				((mAndroidMediaPlayer != null) ? mAndroidMediaPlayer.getCurrentPosition() : 0) : ((mIjkMediaPlayer != null) ? (int)mIjkMediaPlayer.getCurrentPosition() : 0);
	}

	/**
	 * skipTime is passed to the backend unchanged, and the completion adapters call this with 0 to
	 * rewind.
	 */
	public void seekTo(int skipTime) {
		if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
			try {
				mAndroidMediaPlayer.seekTo(skipTime);
			} catch (IllegalStateException e) {
				return;
			}
		}else {			
			try {
				mIjkMediaPlayer.seekTo(skipTime);
			} catch (IllegalStateException e) {
				return;
			}
		}
	}

	
	public boolean isPlaying() {
		return (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) ? mAndroidMediaPlayer.isPlaying() : mIjkMediaPlayer.isPlaying();
	}

	/**
	 * Clearing readiness makes play a no-op until the next prepared callback.
	 */
	public void reset() {
		mIsReady = false;
		if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
			mAndroidMediaPlayer.reset();
		}else {
			mIjkMediaPlayer.reset();
		}
	}
	
	/**
	 * The backend is reset before it is released, and the field is nulled. After that, a second
	 * release and stop do nothing, and getCurrentPosition returns 0.
	 */
	public void release() {
		if (mMediaPlayerType == VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID) {
			if (mAndroidMediaPlayer != null) {
				mAndroidMediaPlayer.reset();
				mAndroidMediaPlayer.release();
				mAndroidMediaPlayer = null;
			}	
		}else {
			if (mIjkMediaPlayer != null) {
				mIjkMediaPlayer.reset();
				mIjkMediaPlayer.release();
				mIjkMediaPlayer = null;
			}	
		}
	}
	
	/**
	 * initMediaPlayer creates a backend with no data source, so loadSource must follow before play
	 * has any effect.
	 */
	private void resumeMediaPlayback() {
		if (mWasPlaying) {
			initMediaPlayer();
	    }
	}
	
	/**
	 * A paused or stopped backend is kept as it is; only a playing one is released.
	 */
	private void suspendMediaPlayback() {
	    if (isPlaying()) {
	      mWasPlaying = true;
	      release();
	    } else {
	      mWasPlaying = false;
	    }
	}
	
	/**
	 * Each setter replaces the previous listener, and a null value turns that callback off.
	 */
	private OnPreparedListener mOnPreparedListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnCompletionListener mOnCompletionListener;

	@Override
	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mOnVideoSizeChangedListener = onVideoSizeChangedListener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
		mOnBufferingUpdateListener = onBufferingUpdateListener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
		mOnSeekCompleteListener = onSeekCompleteListener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		mOnCompletionListener = onCompletionListener;
	}
	
}
