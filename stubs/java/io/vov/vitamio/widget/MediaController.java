package io.vov.vitamio.widget;

// Stand-in for Vitamio's MediaController, the base of a player's control overlay. The real one floats
// in a popup window over its anchor; this one is a FrameLayout that, if nothing has placed it,
// places itself over the anchor when first shown. It shows for a while after show(), hides on
// hide(), and toggles play/pause on the media play/pause keys.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	/** What the controller drives; VideoView is one. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();
	}

	private static final int DEFAULT_TIMEOUT = 3000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayerControl mPlayer;
	private View mAnchor;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public MediaController(Context context) {
		super(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public void setAnchorView(View view) {
		mAnchor = view;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the controller; it hides after timeout ms (0: stays). */
	public void show(int timeout) {
		if (getParent() == null && mAnchor instanceof ViewGroup) {
			((ViewGroup) mAnchor).addView(this);
		}
		setVisibility(VISIBLE);
		mHandler.removeCallbacks(mFadeOut);
		if (timeout != 0) {
			mHandler.postDelayed(mFadeOut, timeout);
		}
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE && getParent() != null;
	}

	public void hide() {
		mHandler.removeCallbacks(mFadeOut);
		setVisibility(GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();
		if (mPlayer != null && (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || code == KeyEvent.KEYCODE_HEADSETHOOK
				|| code == KeyEvent.KEYCODE_SPACE)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				show();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
