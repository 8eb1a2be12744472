package tv.danmaku.ijk.media.widget;

// Stand-in for the ijkplayer video view that plays the room's live stream. There is no decoder
// here: it keeps the stream path and shows the buffering indicator while opening.

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class VideoView extends SurfaceView {

	private String mPath;
	private View mBufferingIndicator;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMediaBufferingIndicator(View indicator) {
		mBufferingIndicator = indicator;
	}

	/** Opens a new stream: the buffering indicator shows until it starts. */
	public void setVideoPath(String path) {
		mPath = path;
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(View.VISIBLE);
		}
	}

	/** Starts the opened stream; it counts as prepared, so the buffering indicator goes away. */
	public void start() {
		if (mPath == null) {
			return;
		}
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(View.GONE);
		}
	}
}
