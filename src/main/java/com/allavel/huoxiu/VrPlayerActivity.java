/*
 * Plays a VR video through VrPlayerController and overlays playback controls in a portrait layout
 * and a two-eye split layout. onCreate reads the media path and an optional HistoryEntity from the
 * intent, reports a click and records history on background threads, then posts a message so the
 * controller is built and attached before initMenu binds the controls. Once the player reports it
 * is prepared, the seek bars are sized to the duration, any saved position is restored and a
 * handler polls the position every 100 ms. Like taps are counted locally and batched by
 * zanHandler, which posts a batch once two seconds pass without new taps. Leaving by the finish
 * button or the back key saves the position under the title key and then kills the process.
 */
package com.allavel.huoxiu;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allavel.common.Log;
import com.allavel.common.entity.HistoryEntity;
import com.allavel.sqlite.HistoryDao;
import com.allavel.utils.GetJson;
import com.allavel.utils.PreferenceSetting;
import com.allavel.utils.StringUtil;
import com.allavel.utils.user.UserService;
import com.allavel.view.VerticalSeekBar;
import com.allavel.view.VerticalTextView;
import com.allavel.view.periscope.FavorLayout;
import com.allavel.view.periscope.LiveFavorLayout;
import com.beltero.vrplayer.SvrPlayerListener;
import com.beltero.vrplayer.controllers.VrPlayerController;
import com.beltero.vrplayer.views.VideoGlSurfaceView;

public class VrPlayerActivity extends VideoBaseActivity implements
		View.OnClickListener {
	/**
	 * Message code for the 100 ms position poll run by handler; MSG_SHOW_VIEW is read by mHandler
	 * instead, so the two codes go to different handlers.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int MSG_SHOW_VIEW = 0x1;
	/**
	 * Milliseconds the control menu stays up after showMenu before mAutoHideMenu hides it.
	 */
	private static final int AUTO_HIDE_MENU_INTERVAL = 3000;
	private static final int MILLISECOND = 1000;
	private static final int SPLASH_INTERVAL = 3000;
	private String mediaPath;

	private VideoGlSurfaceView videoView;
	private ImageView vr_mode_tag;

	// 竖屏
	private RelativeLayout vr_portrait_rly;
	private RelativeLayout btn_split_portrait; // 分屏
	private RelativeLayout favorite_pop;
	private ImageView btn_isplay_portrait; // 播放按钮
	private VerticalSeekBar seekbar_portrait; // 进度条
	private VerticalTextView tv_currentTime_portrait; // 当前播放时间
	private VerticalTextView tv_totalTime_portrait; // 视频总时间

	// 横屏
	private SeekBar seekbar_left;
	private SeekBar seekbar_right;
	private TextView tv_currentTime_left; // 左眼当前播放时间
	private TextView tv_currentTime_right; // 右眼当前播放时间
	private ImageButton btn_isplay_left; // 左眼播放按钮
	private ImageButton btn_isplay_right; // 右眼播放按钮
	private ImageButton btn_split_left; // 左眼退出按钮
	private ImageButton btn_split_right; // 右眼退出按钮
	private TextView tv_totalTime_left; // 左眼视频总时间
	private TextView tv_totalTime_right; // 右眼视频总时间
	private ImageView vr_glass_border;

	// 公共布局
	private LinearLayout layout_loading;
	private LinearLayout menu_layout;
	private RelativeLayout fluency_rly;
	private RelativeLayout rl_med;
	private RelativeLayout rl_total;
	private RelativeLayout finish_btn;
	private TextView tv_load_rate;
	private FavorLayout favorLayout;
	private LiveFavorLayout liveFavorLayout;
	private RelativeLayout video_likebtn;
	private ImageView video_like_img;
	private TextView video_like_num;
	/**
	 * Taps in the batch not yet posted; sendZan sets it back to zero, so a value of 1 marks the
	 * first tap of a new batch.
	 */
	private long userZan = 0;
	/**
	 * userZan as seen at the previous zanHandler check; an equal value on the next check means
	 * tapping has stopped.
	 */
	private long lastZan = 0;
	/**
	 * Every tap on this screen, not reset by sendZan, added to zanCount for the label.
	 */
	private long realZan = 0;
	/**
	 * Stays -2 until initData copies ids from vrInfo; a negative concertId selects the type 1
	 * click report and the plain favor layout.
	 */
	private int concertId = -2;
	private int videoId = -2;
	/**
	 * Like count at start: vrInfo's count, -1 when the url extra came without vrInfo, or -2 when
	 * the intent carried a data URI; only values above zero are shown as a number.
	 */
	private long zanCount = -2;

	private VrPlayerController mController;

	private HistoryEntity vrInfo;
	private HistoryDao historyDao;
	private UserService userService;
    /**
     * Set when vrInfo has a nonzero room id; such items skip history, skip the type 0 click report
     * and post likes through postDailyZan.
     */
    private boolean isDaily=false;
    
	public static final String PREFERENCE = "svrplayer";
	public static final String PRE_FIRST_LAUNCH = "first_launch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, since initView reads vrInfo, zanCount, concertId and
		// isDaily to pick the like label, icon and favor layout.
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vr_player);
		userService = new UserService();
		historyDao = new HistoryDao(this);
		initData();
		initView();
	}
	
	/**
	 * A data URI wins; only when it gives no path are the url extra and vrInfo read, so a URI
	 * launch keeps both ids at -2 and reports type 1 with videoId -2.
	 */
	private void initData() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			mediaPath = uri.getPath();
		}
		if (mediaPath == null || mediaPath.equals("")) {
			mediaPath = getIntent().getStringExtra("url");
			vrInfo = (HistoryEntity) getIntent().getSerializableExtra("vrInfo");
			if (vrInfo != null) {
				zanCount = vrInfo.getZanCount();
				// A nonzero room id replaces the VR id as videoId, converted through its string
				// form, and marks the item as daily.
				if(vrInfo.getRoomID()!=0){
				  videoId = Integer.parseInt(vrInfo.getRoomID()+"");
				  isDaily=true;
				}
				else{
				 videoId = vrInfo.getVrId();
				}
				concertId = vrInfo.getConcertID();
			} else {
				zanCount = -1;
			}
		}
		// Non-daily items with a concert report type 0 with both ids; daily items with a concert
		// send nothing; every other case reports type 1 with concert 0.
		if (concertId >= 0) {
			if(!isDaily){
			postToatalClick(0, concertId, videoId);
			}
		} else {
			postToatalClick(1, 0, videoId);
		}
		if (vrInfo != null&&!isDaily) {
			insertToSQLite(vrInfo);
		}
	}

	/**
	 * Builds a history row from the entity plus the current user id and mediaPath; the singer name
	 * is stored under the desciption key while singerName is written empty.
	 */
	private void insertToSQLite(HistoryEntity detail) {
		if (detail != null) {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("assetType", 0);
			contentValues.put("smallPhoto",
					detail.getSmallPhoto());
			contentValues.put("userId", userService
					.getLocalUserId(this));
			contentValues.put("vrId", detail.getVrId());
			contentValues.put("vrTitle",
					detail.getVrTitle());
			contentValues.put("url", mediaPath);
			contentValues.put("concerId",
					detail.getConcertID());
			contentValues.put("videoType", 1);
			contentValues.put("singerName", "");
			contentValues.put("desciption",
					detail.getSingerName());
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Lookup and insert run off the UI thread; a row is inserted only when queryVR
					// reports no match, so a replay adds no second row for anything queryVR
					// matches.
					if (!historyDao.queryVR(contentValues)) {
						historyDao.insert(" history", null,
								contentValues);
						Log.v("ssss", "视频不存在");
					} else {
						Log.v("ssss", "视频存在");
					}
				}
			});
			thread.start();
		}
	}

	private void initView() {
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		// Rotated 270 degrees, the same turn applied to favorite_pop and btn_split_portrait.
		layout_loading.setRotation(270);
		rl_med = (RelativeLayout) findViewById(R.id.rl_med);

		// Live items hide rl_med; onPrepared also skips restoring a saved position for them.
		if (vrInfo != null && vrInfo.getIsliving() == 1) {
			rl_med.setVisibility(View.GONE);
		}
		vr_mode_tag = (ImageView) findViewById(R.id.vr_mode_tag);
		vr_mode_tag.setOnClickListener(this);
		vr_glass_border = (ImageView) findViewById(R.id.vr_glass_border);
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		menu_layout.setVisibility(View.GONE);
		vr_portrait_rly = (RelativeLayout) findViewById(R.id.vr_portrait_rly);
		vr_portrait_rly.setVisibility(View.VISIBLE);
		fluency_rly = (RelativeLayout) findViewById(R.id.fluency_rly);
		fluency_rly.setOnClickListener(this);
		video_like_num = (TextView) findViewById(R.id.video_like_num);
		// Zero and the negative markers both fall through to the text label.
		if (zanCount > 0) {
			video_like_num.setText(zanCount + "");
		} else {
			video_like_num.setText("点赞");
		}
		
		video_likebtn = (RelativeLayout) findViewById(R.id.video_likebtn);
		video_likebtn.setOnClickListener(this);
		if(vrInfo != null) {
			video_likebtn.setVisibility(View.VISIBLE);
		}
		
		video_like_img = (ImageView) findViewById(R.id.video_like_img);
		if (concertId >= 0&&!isDaily) {
			video_like_img
					.setImageResource(R.drawable.video_like_new);
		} else {
			video_like_img
					.setImageResource(R.drawable.video_like);
		}
		favorite_pop = (RelativeLayout) findViewById(R.id.favorite_pop);
		// Only one favor layout is looked up; onClick animates whichever field is not null.
		if (concertId >= 0) {	
			liveFavorLayout = (LiveFavorLayout) findViewById(R.id.live_favorite_layout);
		} else {
			favorLayout = (FavorLayout) findViewById(R.id.favorite_layout);
		}
		favorite_pop.setRotation(270);
		finish_btn = (RelativeLayout) findViewById(R.id.finish_btn);
		finish_btn.setOnClickListener(this);
		tv_load_rate = (TextView) findViewById(R.id.tv_load_rate);
		// Controller creation is posted to mHandler rather than done inline, so it runs after
		// onCreate returns; mController and the menu views stay null until then, which is why
		// onResume and onPause check for null.
		mHandler.sendEmptyMessage(MSG_SHOW_VIEW);
	}

	/**
	 * Runs from mHandler once the controller exists; rl_total and the seek bars it binds are used
	 * by showMenu, setPlayButtonState and initSeekBar, which onPrepared reaches afterwards.
	 */
	private void initMenu() {
		rl_total = (RelativeLayout) findViewById(R.id.rl_total);
		btn_isplay_portrait = (ImageView) findViewById(R.id.btn_isplay_portrait);
		btn_isplay_portrait.setOnClickListener(this);
		btn_isplay_left = (ImageButton) findViewById(R.id.btn_isplay_left);
		btn_isplay_left.setOnClickListener(this);
		btn_isplay_right = (ImageButton) findViewById(R.id.btn_isplay_right);
		btn_isplay_right.setOnClickListener(this);
		btn_split_portrait = (RelativeLayout) findViewById(R.id.btn_split_portrait);
		btn_split_portrait.setRotation(270);
		btn_split_portrait.setOnClickListener(this);
		btn_split_left = (ImageButton) findViewById(R.id.btn_split_left);
		btn_split_left.setOnClickListener(this);
		btn_split_right = (ImageButton) findViewById(R.id.btn_split_right);
		btn_split_right.setOnClickListener(this);
		seekbar_portrait = (VerticalSeekBar) findViewById(R.id.seekbar_portrait);
		seekbar_portrait.setOnClickListener(this);
		seekbar_left = (SeekBar) findViewById(R.id.seekbar_left);
		seekbar_left.setOnClickListener(this);
		seekbar_right = (SeekBar) findViewById(R.id.seekbar_right);
		seekbar_right.setOnClickListener(this);
		tv_currentTime_left = (TextView) findViewById(R.id.tv_currentTime_left);
		tv_currentTime_right = (TextView) findViewById(R.id.tv_currentTime_right);
		tv_currentTime_portrait = (VerticalTextView) findViewById(R.id.tv_currentTime_portrait);
		tv_totalTime_left = (TextView) findViewById(R.id.tv_totalTime_left);
		tv_totalTime_right = (TextView) findViewById(R.id.tv_totalTime_right);
		tv_totalTime_portrait = (VerticalTextView) findViewById(R.id.tv_totalTime_portrait);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_isplay_left
				|| v.getId() == R.id.btn_isplay_right
				|| v.getId() == R.id.btn_isplay_portrait) {
			// Toggles play from whichever layout was tapped, then redraws all three buttons to
			// match.
			if (mController.isPlaying()) {
				mController.pause();
			} else {
				mController.play();
			}
			setPlayButtonState();
		} else if (v.getId() == R.id.btn_split_left
				|| v.getId() == R.id.btn_split_right) {
			// Leaving split view: mode 1, the mode the controller starts in, goes with the
			// portrait controls and the favor pop.
			vr_portrait_rly.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.GONE);
			favorite_pop.setVisibility(View.VISIBLE);
			mController.switchScreenMode(1);
			vr_glass_border.setVisibility(View.GONE);
		} else if (v.getId() == R.id.btn_split_portrait) {
			// Entering split view: mode 0 goes with the glass border and the left and right eye
			// menus.
			vr_glass_border.setVisibility(View.VISIBLE);
			mController.switchScreenMode(0);
			menu_layout.setVisibility(View.VISIBLE);
			vr_portrait_rly.setVisibility(View.GONE);
			favorite_pop.setVisibility(View.GONE);
		} else if (v.getId() == R.id.video_likebtn) {
			userZan++;
			realZan++;
			// The first tap of a batch starts the zanHandler check at once; later taps only raise
			// userZan. Launches without the url extra count taps on screen but post nothing.
			if (userZan == 1&&getIntent().getStringExtra("url") != null) {
				Message message = zanHandler.obtainMessage(1);
				// 立即开始检测点赞数量
				zanHandler.sendMessageDelayed(message, 0);
			}
			// Example: zanCount 120 and three taps show 123.
			video_like_num.setText((realZan + zanCount) + "");
			// 播放点赞动画
			if (favorLayout != null) {
				favorLayout.addFavor();
			} else if (liveFavorLayout != null) {
				liveFavorLayout.addFavor();
			}
		} else if (v.getId() == R.id.fluency_rly) {// 显示菜单
			showMenu(AUTO_HIDE_MENU_INTERVAL);
		} else if (v.getId() == R.id.finish_btn) {
			// Progress is saved under the title plus "_vr", the key onPrepared reads to seek back
			// on the next open of the same title.
			if (mController != null) {
				if (vrInfo != null) {
					PreferenceSetting.setProgress(VrPlayerActivity.this,
							Long.parseLong(mController.getCurrentPosition()
									+ ""), vrInfo.getVrTitle()
									+ "_vr");
				}

				if (mController != null && mController.isPlaying()) {
					mController.onDestroy();
				}
			}
			finish();
			// killProcess ends the app process right after finish is requested, so work still
			// queued on handlers or background threads stops with it.
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (v.getId() == R.id.vr_mode_tag) {
			// Hides the first-launch tag together with the menu that onPrepared left open without
			// a timer.
			vr_mode_tag.setVisibility(View.GONE);
			hideMenu();
		}
	}

	private void sendZan() {
		// Both counters go back to zero before the post, so the next click makes userZan 1
		// again and starts a new batch loop.
		final long zan = userZan;
		userZan = 0;
		lastZan = 0;
		// The count is taken into zan before the reset, so taps arriving while the post runs start
		// a new batch rather than being lost.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v("ssss", "concertId:" + concertId + ",videoId:" + videoId
						+ ",userZan:" + zan);
				if (isDaily) {
					GetJson.postDailyZan(VrPlayerActivity.this, concertId,
							videoId, zan);
				} else {
					GetJson.postZan(VrPlayerActivity.this, concertId, videoId,
							zan, "");
				}
			}
		});
		thread.start();
	}

	// 改变播放按钮状态
	private void setPlayButtonState() {
		// Reads the controller's state after the call, so the icons follow what the player reports
		// rather than what was requested.
		if (mController.isPlaying()) {
			btn_isplay_portrait.setImageResource(R.drawable.vr_pause);
			btn_isplay_left.setBackgroundResource(R.drawable.vrp_btn_ispause);
			btn_isplay_right.setBackgroundResource(R.drawable.vrp_btn_ispause);
		} else {
			btn_isplay_portrait.setImageResource(R.drawable.vr_play);
			btn_isplay_left.setBackgroundResource(R.drawable.vrp_btn_isplay);
			btn_isplay_right.setBackgroundResource(R.drawable.vrp_btn_isplay);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_VIEW:
				// Mode 1 at start pairs with the portrait controls made visible in initView; the
				// view is added to layout_vrplayer before initMenu binds the controls.
				mController = new VrPlayerController(VrPlayerActivity.this,
						mediaPath, listener, 0);
				mController.switchScreenMode(1);
				videoView = mController.getVideoView();
				FrameLayout videoLayout = (FrameLayout) findViewById(R.id.layout_vrplayer);
				videoLayout.addView(videoView);
				initMenu();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private SvrPlayerListener listener = new SvrPlayerListener() {

		@Override
		public void onPrepared() {
			// The duration is only read here, once the player is prepared; initSeekBar also starts
			// the position poll.
			initSeekBar();
			// The saved position is restored only for items that are not live. The key is the
			// VR title plus "_vr", the same key written on exit.
			if(vrInfo != null && vrInfo.getIsliving() != 1) {
				mController.seekTo((int) PreferenceSetting.getProgress(VrPlayerActivity.this, vrInfo.getVrTitle() + "_vr"));
			}
			
			layout_loading.setVisibility(View.GONE);
			// On first launch the menu stays up with no auto-hide and the mode tag shows; the flag
			// is cleared so later launches use the 3000 ms hide.
			if (PreferenceSetting.getShowTag(VrPlayerActivity.this)) {

				showMenu(0);
				PreferenceSetting.setShowTag(VrPlayerActivity.this, false);
				vr_mode_tag.setVisibility(View.VISIBLE);
			} else {
				showMenu(AUTO_HIDE_MENU_INTERVAL);
			}
			setPlayButtonState();
		}

		@Override
		public void onSeekComplete() {
			// Hides the loading view that onStopTrackingTouch shows before seeking.
			layout_loading.setVisibility(View.GONE);
		}

		@Override
		public void onCompletion() {
		}

		@Override
		public void onBufferingUpdate(int percent) {
			// Example: a percent of 45 is shown as "45%".
			tv_load_rate.setText(percent + "%");
		}
	};

	final Handler zanHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The first check runs at once with lastZan 0, so it records the count and waits 2 s;
			// a check finding no new taps posts the batch. Example: taps at 0 s and 1 s give
			// lastZan 1, then 2 at the 2 s check, and sendZan posts 2 at about 4 s.
			switch (msg.what) {
			case 1:
				// 检测点赞数量
				if (userZan == lastZan) {
					sendZan();
				} else {
					lastZan = userZan;
					Message message = zanHandler.obtainMessage(1);
					// 延迟两秒检测点赞数量，决定是否发送点赞
					zanHandler.sendMessageDelayed(message, 2000);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Secondary progress sits halfway between the position and the end: max 100000 and
			// progress 20000 give 60000.
			seekBar.setSecondaryProgress((progress + seekBar.getMax()) / 2);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The progress poll waits while the thumb is dragged.
			removeSeekBarCallback();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking is ignored before prepare; otherwise the loading view stays until
			// onSeekComplete and the poll restarts at once.
			if (mController.isPrepared()) {
				layout_loading.setVisibility(View.VISIBLE);
				mController.seekTo(seekBar.getProgress());
				handler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		}
	};

	/**
	 * Key step grows with length: up to 10 min gives 10 s, up to 30 min 15 s, longer 20 s, all in
	 * ms. Example: 1,200,000 (20 min) returns 15000.
	 */
	private int getSeekBarIncrement(int totalTime) {
		int sec = 10 * MILLISECOND;
		if (totalTime <= 10 * 60 * MILLISECOND) {
			sec = 10 * MILLISECOND;
		} else if (totalTime > 10 * 60 * MILLISECOND
				&& totalTime <= 30 * 60 * MILLISECOND) {
			sec = 15 * MILLISECOND;
		} else if (totalTime > 30 * 60 * MILLISECOND) {
			sec = 20 * MILLISECOND;
		}

		return sec;
	}

	private void initSeekBar() {
		seekbar_portrait.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		seekbar_left.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		seekbar_right.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		// One duration sets the max of all three bars, so each polled position fits every bar;
		// getSeekBarIncrement treats it as milliseconds.
		final int totalTime = mController.getDuration();
		seekbar_portrait.setMax(totalTime);
		seekbar_left.setMax(totalTime);
		seekbar_right.setMax(totalTime);
		final int sec = getSeekBarIncrement(totalTime);
		seekbar_portrait.setKeyProgressIncrement(sec);
		seekbar_left.setKeyProgressIncrement(sec);
		seekbar_right.setKeyProgressIncrement(sec);
		tv_totalTime_portrait.setText(StringUtil
				.generateTime(Long.parseLong(totalTime + "")));
		tv_totalTime_left.setText(StringUtil
				.generateTime(Long.parseLong(totalTime + "")));
		tv_totalTime_right.setText(StringUtil
				.generateTime(Long.parseLong(totalTime + "")));
		handler.sendEmptyMessage(PROGRESS_CHANGED);
	}

	/**
	 * Besides the position poll, this handler also runs mAutoHideMenu for showMenu and hideMenu.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == PROGRESS_CHANGED) {
				// One position updates all three bars and time labels so both layouts stay in
				// step.
				int currentPosition = mController.getCurrentPosition();
				seekbar_left.setProgress(currentPosition);
				seekbar_right.setProgress(currentPosition);
				seekbar_portrait.setProgress(currentPosition);
				tv_currentTime_left.setText(StringUtil
						.generateTime(Long.parseLong(currentPosition + "")));
				tv_currentTime_right.setText(StringUtil
						.generateTime(Long.parseLong(currentPosition + "")));
				tv_currentTime_portrait.setText(StringUtil
						.generateTime(Long.parseLong(currentPosition + "")));
				// Progress is polled every 100 ms. The message reschedules itself until it is
				// removed in onDestroy or while a bar is dragged.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
			}
		};
	};

	private void removeSeekBarCallback() {
		handler.removeMessages(PROGRESS_CHANGED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null until mHandler has built the controller.
		if (mController != null) {
			mController.onResume();
		}
	}

	/**
	 * The report runs on a new thread; type 0 carries the concert id, type 1 passes 0 for it.
	 */
	private void postToatalClick(final int type, final int concertId,
			final int videoId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetJson.postTotalClick(VrPlayerActivity.this, type, concertId,
						videoId);
			}
		});
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a playing controller is paused here; onDestroy releases it either way.
		if (mController != null && mController.isPlaying()) {
			mController.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeSeekBarCallback();
		// A player paused by its button keeps its sensors through onPause; they end here.
		if (mController != null) {
			mController.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back does what the finish button does: save the position, stop, finish, kill the
		// process, and report the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mController != null) {
				if (vrInfo != null) {
					PreferenceSetting.setProgress(VrPlayerActivity.this,
							Long.parseLong(mController.getCurrentPosition()
									+ ""), vrInfo.getVrTitle()
									+ "_vr");
				}

				if (mController != null && mController.isPlaying()) {
					mController.onDestroy();
				}
			}
			finish();

			android.os.Process.killProcess(android.os.Process.myPid());
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private Runnable mAutoHideMenu = new Runnable() {

		@Override
		public void run() {
			hideMenu();
		}
	};

	/**
	 * A delay of 0 leaves the menu up until hideMenu; any pending hide is cancelled first so the
	 * newest call decides. Needs initMenu to have set rl_total.
	 */
	public void showMenu(int delay) {
		handler.removeCallbacks(mAutoHideMenu);
		if (delay > 0) {
			handler.postDelayed(mAutoHideMenu, delay);
		}
		rl_total.setVisibility(View.VISIBLE);
	}

	public void hideMenu() {
		// Cancels the pending auto-hide, which would otherwise run again on a menu already hidden.
		handler.removeCallbacks(mAutoHideMenu);
		rl_total.setVisibility(View.GONE);
	}
}
