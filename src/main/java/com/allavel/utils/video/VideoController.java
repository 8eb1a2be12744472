package com.allavel.utils.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allavel.common.entity.Detail;
import com.allavel.utils.StringUtil;

import io.vov.vitamio.widget.MediaController;
import master.flame.danmaku.controller.IDanmakuView;

/**
 * The player's control bar, laid over the bottom of the video container: play/pause (the
 * danmaku pause with the video), position and seek bar (not for a live show), a button per play
 * source when there are several, a VR button per VR source, and full screen. A tap on the
 * container shows or hides the bar; shown, it hides itself after 3 s. Full screen turns the
 * screen to landscape and lets the container and the bear view (the view holding the video)
 * fill it; the same call turns back.
 */
public class VideoController extends MediaController {

	public interface OpenVideoListener {
		/** Another play source of the detail was opened. */
		void onStart();

		/** The VR source at index was picked. */
		void startVr(int index);
	}

	private static final int SHOW_TIME = 3000;

	private Activity activity;
	private VitamioVideoView videoView;
	private FrameLayout container;
	private RelativeLayout bearView;
	private IDanmakuView danmakuView;
	private OpenVideoListener openVideoListener;
	private TextView playBtn, timeView, fullBtn;
	private SeekBar seekBar;
	private int[] portraitSizes;
	private Handler handler;

	private Runnable progress = new Runnable() {
		@Override
		public void run() {
			long duration = videoView.getDuration(), position = videoView.getCurrentPosition();
			seekBar.setMax((int) duration);
			seekBar.setProgress((int) position);
			timeView.setText(StringUtil.generateTime(position) + "/" + StringUtil.generateTime(duration));
			playBtn.setText(videoView.isPlaying() ? "暂停" : "播放");
			handler.postDelayed(this, 1000);
		}
	};

	private Runnable hide = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public VideoController(Context context, VitamioVideoView videoView, FrameLayout container,
			final Detail detail, IDanmakuView danmakuView, RelativeLayout bearView) {
		super(context);
		this.activity = (Activity) context;
		this.videoView = videoView;
		this.container = container;
		this.bearView = bearView;
		this.danmakuView = danmakuView;
		handler = new Handler();

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);
		playBtn = button(bar, "暂停");
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playPause();
			}
		});
		timeView = button(bar, "00:00/00:00");
		seekBar = new SeekBar(context);
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeCallbacks(hide);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				VideoController.this.videoView.seekTo(seekBar.getProgress());
				setVisibility(View.VISIBLE);
			}
		});
		if (detail.getIsliving() == 1) {
			timeView.setVisibility(View.GONE);
			seekBar.setVisibility(View.INVISIBLE);
		}
		if (detail.getPlayerDetails() != null && detail.getPlayerDetails().size() > 1) {
			for (int i = 0; i < detail.getPlayerDetails().size(); i++) {
				final Detail.PlayerDetail source = detail.getPlayerDetails().get(i);
				String name = source.getSourcename();
				button(bar, name == null || name.length() == 0 ? "源" + (i + 1) : name)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								open(source.getPlayurl());
							}
						});
			}
		}
		if (detail.getVrDetails() != null) {
			for (int i = 0; i < detail.getVrDetails().size(); i++) {
				final int index = i;
				button(bar, detail.getVrDetails().size() > 1 ? "VR" + (i + 1) : "VR")
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (openVideoListener != null) {
									openVideoListener.startVr(index);
								}
							}
						});
			}
		}
		fullBtn = button(bar, "全屏");
		fullBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fullScreenChange();
			}
		});
		addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	public void setOpenVideoListener(OpenVideoListener openVideoListener) {
		this.openVideoListener = openVideoListener;
	}

	/** Shown: the position updates every second and the bar hides after SHOW_TIME. */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// null while the superclass constructor runs
		if (handler != null) {
			handler.removeCallbacks(progress);
			handler.removeCallbacks(hide);
			if (visibility == View.VISIBLE) {
				handler.post(progress);
				handler.postDelayed(hide, SHOW_TIME);
			}
		}
	}

	/**
	 * Into full screen (landscape, the video area filling the screen), or back to the portrait
	 * layout. The screens are already without status bar.
	 */
	public void fullScreenChange() {
		boolean full = !videoView.isFullScreen();
		activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (full) {
			ViewGroup.LayoutParams c = container.getLayoutParams(), b = bearView.getLayoutParams();
			portraitSizes = new int[] { c.width, c.height, b.width, b.height };
			resize(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			resize(bearView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			resize(container, portraitSizes[0], portraitSizes[1]);
			resize(bearView, portraitSizes[2], portraitSizes[3]);
		}
		videoView.setFullScreen(full);
		fullBtn.setText(full ? "退出全屏" : "全屏");
	}

	private void playPause() {
		boolean danmaku = danmakuView != null && danmakuView.isPrepared();
		if (videoView.isPlaying()) {
			videoView.pause();
			if (danmaku && !danmakuView.isPaused()) {
				danmakuView.pause();
			}
		} else {
			videoView.start();
			if (danmaku && danmakuView.isPaused()) {
				danmakuView.resume();
			}
		}
		setVisibility(View.VISIBLE);
	}

	private void open(String url) {
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		if (openVideoListener != null) {
			openVideoListener.onStart();
		}
		setVisibility(View.VISIBLE);
	}

	private TextView button(LinearLayout bar, String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setPadding(16, 16, 16, 16);
		bar.addView(view);
		return view;
	}

	private static void resize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
}
