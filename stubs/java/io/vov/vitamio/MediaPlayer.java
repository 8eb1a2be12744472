package io.vov.vitamio;

// Stand-in for Vitamio's MediaPlayer (a native FFmpeg decoder). There is no decoder here: a stream
// prepares at once, buffers fully (701, 100%, 702) after preparing and after each seek, and then
// plays for a fixed nominal duration on the main thread's clock, at the playback speed, until it
// reports completion. Listeners are called on the main thread.

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	public static final int VIDEOQUALITY_HIGH = 16;

	/** The length every stream is taken to have, in ms. */
	public static final long NOMINAL_DURATION = 10 * 60 * 1000;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Uri mUri;
	private boolean mPrepared;
	private boolean mPlaying;
	private float mSpeed = 1.0f;
	/** The position when playback last started or was set, and the uptime then. */
	private long mBasePosition;
	private long mBaseUptime;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnInfoListener mOnInfoListener;
	private OnErrorListener mOnErrorListener;

	private final Runnable mCompletion = new Runnable() {
		@Override
		public void run() {
			mBasePosition = NOMINAL_DURATION;
			mPlaying = false;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(MediaPlayer.this);
			}
		}
	};

	private final Runnable mBuffering = new Runnable() {
		@Override
		public void run() {
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
			}
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
			}
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
			}
		}
	};

	public MediaPlayer(Context context) {
	}

	public void setDataSource(Context context, Uri uri) {
		mUri = uri;
	}

	/** Prepares on the main thread's next turn: onPrepared, then the buffering reports. */
	public void prepareAsync() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mUri == null) {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(MediaPlayer.this, 1, 0);
					}
					return;
				}
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(MediaPlayer.this);
				}
				// once, even if onPrepared seeked
				mHandler.removeCallbacks(mBuffering);
				mHandler.post(mBuffering);
			}
		});
	}

	public void start() {
		if (mPrepared && !mPlaying) {
			if (mBasePosition >= NOMINAL_DURATION) {
				mBasePosition = 0;
			}
			mBaseUptime = SystemClock.uptimeMillis();
			mPlaying = true;
			schedule();
		}
	}

	public void pause() {
		if (mPlaying) {
			mBasePosition = getCurrentPosition();
			mPlaying = false;
			mHandler.removeCallbacks(mCompletion);
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/** Moves to ms (kept within the stream), then buffers there. */
	public void seekTo(long ms) {
		if (!mPrepared) {
			return;
		}
		mBasePosition = Math.max(0, Math.min(ms, NOMINAL_DURATION));
		mBaseUptime = SystemClock.uptimeMillis();
		schedule();
		mHandler.removeCallbacks(mBuffering);
		mHandler.post(mBuffering);
	}

	public long getCurrentPosition() {
		if (!mPlaying) {
			return mBasePosition;
		}
		long pos = mBasePosition + (long) ((SystemClock.uptimeMillis() - mBaseUptime) * mSpeed);
		return Math.min(pos, NOMINAL_DURATION);
	}

	public long getDuration() {
		return mPrepared ? NOMINAL_DURATION : -1;
	}

	public void setPlaybackSpeed(float speed) {
		if (mPlaying) {
			mBasePosition = getCurrentPosition();
			mBaseUptime = SystemClock.uptimeMillis();
		}
		mSpeed = speed;
		schedule();
	}

	public void release() {
		mHandler.removeCallbacksAndMessages(null);
		mPrepared = false;
		mPlaying = false;
	}

	/** Plans the completion report for when the position reaches the end. */
	private void schedule() {
		mHandler.removeCallbacks(mCompletion);
		if (mPlaying && mSpeed > 0) {
			mHandler.postDelayed(mCompletion, (long) ((NOMINAL_DURATION - getCurrentPosition()) / mSpeed));
		}
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}
}
