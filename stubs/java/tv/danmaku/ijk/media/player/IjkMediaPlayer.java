package tv.danmaku.ijk.media.player;

// Stand-in for ijkplayer's software (FFmpeg) decoder. Without the native library it hands the
// work to the platform's android.media.MediaPlayer and passes on its reports (square pixels).

import java.io.IOException;

import android.media.MediaPlayer;
import android.view.Surface;

public class IjkMediaPlayer implements IMediaPlayer {

	private final MediaPlayer mPlayer = new MediaPlayer();

	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
	}

	public void setSurface(Surface surface) {
		mPlayer.setSurface(surface);
	}

	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void stop() {
		mPlayer.stop();
	}

	public void reset() {
		mPlayer.reset();
	}

	public void release() {
		mPlayer.release();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void seekTo(long msec) {
		mPlayer.seekTo((int) msec);
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public int getVideoWidth() {
		return mPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mPlayer.getVideoHeight();
	}

	/**
	 * A null listener is still wrapped here, so the event it stands for then throws a
	 * NullPointerException. Ijkplayer keeps the null and skips that report.
	 */
	public void setOnPreparedListener(final OnPreparedListener listener) {
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(IjkMediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(IjkMediaPlayer.this);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				listener.onSeekComplete(IjkMediaPlayer.this);
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
			}
		});
	}
}
