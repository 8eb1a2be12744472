/*
 * Unlike Vitamio's VideoView, which sizes itself to the video and renders its frames on the
 * surface, this stub keeps no video size and draws nothing.
 */
package io.vov.vitamio.widget;

// Stand-in for Vitamio's VideoView: a SurfaceView that opens a stream in the stand-in MediaPlayer
// (which decodes nothing, so nothing is drawn), passes its reports to the listeners set here,
// starts once prepared if start() came first, and lets a MediaController drive it.

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	private MediaPlayer mMediaPlayer;
	private boolean mPrepared;
	private boolean mTargetPlaying;
	private long mSeekWhenPrepared;
	private MediaController mMediaController;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Opens the stream; it prepares asynchronously. */
	public void setVideoURI(Uri uri) {
		// Vitamio's VideoView opens the player only once its surface has been created, but this
		// stub opens and prepares at once, whether or not there is a surface.
		release();
		mSeekWhenPrepared = 0;
		mMediaPlayer = new MediaPlayer(getContext());
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mMediaController != null) {
					mMediaController.setEnabled(true);
				}
				if (mSeekWhenPrepared != 0) {
					seekTo(mSeekWhenPrepared);
				}
				if (mTargetPlaying) {
					start();
					if (mMediaController != null) {
						mMediaController.show();
					}
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mTargetPlaying = false;
				if (mMediaController != null) {
					mMediaController.hide();
				}
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
				}
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mTargetPlaying = false;
				if (mMediaController != null) {
					mMediaController.hide();
				}
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
		mMediaPlayer.setDataSource(getContext(), uri);
		mMediaPlayer.prepareAsync();
		if (mMediaController != null) {
			mMediaController.setEnabled(false);
		}
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		if (controller != null) {
			controller.setMediaPlayer(this);
			controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
			controller.setEnabled(mPrepared);
		}
	}

	/** A decoder hint; the stand-in decoder has only one quality. */
	public void setVideoQuality(int quality) {
	}

	/** A decoder hint; the stand-in decoder buffers the whole stream at once. */
	public void setBufferSize(int bufSize) {
	}

	@Override
	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
		mTargetPlaying = true;
	}

	@Override
	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mTargetPlaying = false;
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	/** Seeks now, or once prepared. */
	@Override
	public void seekTo(long msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public long getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** The stream's length in ms, or -1 before it is prepared. */
	@Override
	public long getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getBufferPercentage() {
		// This stub gives a fixed 100 once prepared, while Vitamio's VideoView returns the last
		// percentage the player reported through its buffering updates.
		return mPrepared ? 100 : 0;
	}

	/** Without a window there is no surface, so the player is released, as on surface loss. */
	@Override
	protected void onDetachedFromWindow() {
		release();
		super.onDetachedFromWindow();
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}
}
