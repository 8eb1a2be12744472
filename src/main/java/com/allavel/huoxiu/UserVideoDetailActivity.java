/*
 * Plays one user video with a scrolling comment (danmaku) overlay and shows its details, related
 * videos, VR sources and performer cards in a list below the player. onCreate reads the "id"
 * extra, binds views and the player, then getData fetches the details and a danmaku stream on a
 * worker thread and posts GET_LIST_SUCCESS or NO_DATA to mhandler. On success mhandler fills the
 * header, prepares the danmaku view through createParser and playDanmu, starts playVideo on the
 * first play URL and refills the adapter, whose rows are built by setViewHolder. Tapping a related
 * tile posts CHANGE_BG and calls getData again with that id, so the same path reloads the screen.
 * Playback position is saved per title in onPause and restored on resume and on prepare, like taps
 * are batched through handler and sent by sendZan, and comment sending is throttled through
 * sendDanmu and danmuHandler.
 */
package com.allavel.huoxiu;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.common.Log;
import com.allavel.common.entity.Detail;
import com.allavel.common.entity.HistoryEntity;
import com.allavel.common.entity.ShareInfo;
import com.allavel.huoxiu.authorization.UserLoginActivity;
import com.allavel.sqlite.HistoryDao;
import com.allavel.utils.GetJson;
import com.allavel.utils.MobclickAgentWrapper;
import com.allavel.utils.NetWorkUtil;
import com.allavel.utils.OpenActivity;
import com.allavel.utils.PicassoUtil;
import com.allavel.utils.PreferenceSetting;
import com.allavel.utils.ShareDialog;
import com.allavel.utils.StringUtil;
import com.allavel.utils.user.UserService;
import com.allavel.utils.video.VideoController;
import com.allavel.utils.video.VitamioVideoView;
import com.allavel.view.CircleImageView;
import com.allavel.view.RoundCornerImageView;
import com.allavel.view.periscope.FavorLayout;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.danmaku.util.IOUtils;

public class UserVideoDetailActivity extends VideoBaseActivity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnInfoListener,MediaPlayer.OnErrorListener{

	/**
	 * Dialog id passed to removeDialog and showDialog and matched in onCreateDialog.
	 */
	private static final int SHAREDIALOG = 1;
	private VitamioVideoView mVideoView;
	private Uri uri;
	private String path="";
	private ListView detail_lv;
	/**
	 * Id of the video being shown: taken from the intent, then overwritten by setViewHolder with
	 * the first related video's id and by taps on related tiles, where it is compared to skip
	 * reloading the current video.
	 */
	private String videoId;
	private UserVideoAdapter userVideoAdapter;
	/**
	 * Holder of the row most recently created or rebound by the adapter's getView; CHANGE_BG and
	 * onDestroy act on this one holder.
	 */
	private ViewHolder2 viewHolder;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private LinearLayout layout_loading;
	private RelativeLayout portrait_backbtn;
	private LinearLayout retry_view;
	private RelativeLayout retry_btn;
	private VideoController mMediaController;
	private RelativeLayout video_bear_view;
	private ProgressBar pb;
	private TextView tv_down_rate;
	private TextView tv_load_rate;
	/**
	 * Written by the worker thread in getData and read on the main thread; only element 0 supplies
	 * the title, like count, play URL, concert id and progress key.
	 */
	private ArrayList<Detail> details;
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private TextView video_like_num;
	private FavorLayout favorLayout;
	private RelativeLayout video_likebtn;
	private ShareInfo shareInfo;
	private UserService userService;
	private HistoryDao historyDao;
	private TextView detail_play_times;
	//是否从后台回来
	private boolean isresum;
	private FrameLayout ll_layout;
	private TextView detail_title;
	private RelativeLayout send_danmu_btn;
	private EditText danmaku_edit;
	private DanmakuContext mContext;
	/**
	 * What codes for mhandler: list loaded, nothing loaded, and switch the highlighted related
	 * tile.
	 */
	private final int GET_LIST_SUCCESS = 0;
	private final int NO_DATA = 1;
	private final int CHANGE_BG = 2;
	private LinearLayout loading;
	private RelativeLayout list_rl;
	private LinearLayout layoutrefresh;
	/**
	 * Index of the highlighted related tile; it starts at 0 because setViewHolder highlights tile
	 * 0 when it first builds the row.
	 */
	private int lastViewId = 0;
	private DisplayMetrics displayMetrics;
	private RelativeLayout.LayoutParams layoutParams;
	private CircleImageView user_img;
	/**
	 * userZan counts taps in the batch not yet posted, lastZan is the count seen at the handler's
	 * last check, and realZan is every tap on this video, added to the server count for display.
	 */
	private long userZan = 0,lastZan = 0,realZan = 0;
	/**
	 * False during the 10-second cooldown after a comment is sent; danmuHandler sets it back to
	 * true.
	 */
	private boolean sendDanmu = true;
	private boolean showDanmu = false;
	private BaseDanmakuParser mParser;
	/**
	 * Concert id captured while a like batch is pending and used by sendZan when the batch is
	 * posted.
	 */
	private int lastConcerID = 0;
	/**
	 * Set by the worker thread in getData and handed to createParser when the list loads.
	 */
	private InputStream danmuStream = null;
	/**
	 * Playback position recorded at each buffering end; the completion listener and the retry
	 * button seek back to it.
	 */
	private long oldVideoProgress = 0;

	/**
	 * Steps run in order: views must exist before initPlayer binds the player and before getData's
	 * result reaches mhandler, which writes into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.user_video_detail_view);
		// 获取屏幕的分辨率
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// A missing or empty id leaves details untouched on the worker thread; on a first load
		// details is still null, so NO_DATA is posted.
		videoId = getIntent().getStringExtra("id");
		historyDao = new HistoryDao(this);
		
		userService = UserService.getInstance();
		initView();
		initPlayer();
		getData(videoId);
	}

	/**
	 * Resumes video playback; the saved position is only restored once details have loaded,
	 * because the progress key is the first detail's title.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isresum =  true;
		if (mVideoView!=null){
			layout_loading.setVisibility(View.GONE);
			mVideoView.start();
			if (details!=null&&details.size()>0)
				mVideoView.seekTo(PreferenceSetting.getProgress(UserVideoDetailActivity.this,details.get(0).getTitle()));
		}
		// Runs on every resume because the user may have logged in on another screen since the
		// avatar was last drawn.
		requestInfo();
	}
	
	/**
	 * Shows the stored user photo and disables taps on it; without a photo the avatar stays
	 * tappable and onClick routes it to login or VodGroupActivity.
	 */
	private void requestInfo() {
		userService = UserService.getInstance();
		String userPhoto = userService.getLocalUserphoto(UserVideoDetailActivity.this);
		if (user_img!=null){
			if (userPhoto!=null&&!userPhoto.equals("")){
				PicassoUtil.loadImage(UserVideoDetailActivity.this,userPhoto,user_img);
				user_img.setClickable(false);
			}else {
				user_img.setClickable(true);
				user_img.setOnClickListener(UserVideoDetailActivity.this);
			}
		}
			
	}

	/**
	 * Shows the loading overlay, pauses video and comments, and saves the position under the first
	 * detail's title, so videos sharing a title share one saved position.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isresum = false;
		if (mVideoView!=null){
			layout_loading.setVisibility(View.VISIBLE);
			mVideoView.pause();
			if (mDanmakuView!=null){
				mDanmakuView.pause();
			}
			if (details!=null&&details.size()>0)
				PreferenceSetting.setProgress(UserVideoDetailActivity.this,mVideoView.getCurrentPosition(),details.get(0).getTitle());
		}
	}

	private IDanmakuView mDanmakuView;
	private void initView() {
		ll_layout = (FrameLayout) this.findViewById(R.id.ll_layout);
		loading = (LinearLayout) this.findViewById(R.id.loading);
		detail_lv = (ListView) findViewById(R.id.detail_lv);
		View headview  = getLayoutInflater().inflate(R.layout.detail_headview,null);

		user_img = (CircleImageView) headview.findViewById(R.id.user_img);
		detail_play_times = (TextView) headview.findViewById(R.id.detail_play_times);
		detail_title = (TextView) headview.findViewById(R.id.detail_title);


		// Added before setAdapter, which older Android versions require for list headers.
		detail_lv.addHeaderView(headview);

		mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
		send_danmu_btn = (RelativeLayout) headview.findViewById(R.id.send_danmu_btn);
		send_danmu_btn.setOnClickListener(this);
		danmaku_edit = (EditText) headview.findViewById(R.id.danmaku_edit);
		if (danmaku_edit!=null)
			danmaku_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (!sendDanmu){
						showToast("发得太快啦，歇一会儿再发哦");
						return true;
					}
					if (v.getText().toString().trim().equals("")){
						showToast("请先输入内容");
						return true;
					}
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						final String nickname = userService.getLocalUserNickname(UserVideoDetailActivity.this);
						// Starts the cooldown before the nickname check; message 1 makes
						// danmuHandler schedule the re-enable 10 seconds later.
						sendDanmu = false;
						Message message = danmuHandler.obtainMessage(1);
						message.sendToTarget();
						// With no local nickname the text is kept and the login screen opens
						// instead of sending.
						if (nickname!=null&&!nickname.trim().equals("")){
							addDanmaku(false,v.getText().toString());
							v.setText("");
						}else {
							Intent intent = new Intent();
							intent.setClass(UserVideoDetailActivity.this,UserLoginActivity.class);
							startActivity(intent);
						}
						
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							//隐藏软键盘
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
						handled = true;
					}
					return handled;
				}
			});
		// Enforces the 30-character limit through textWatcher.
		if (danmaku_edit!=null)
			danmaku_edit.addTextChangedListener(textWatcher);
		TextView shareBtn = (TextView) headview.findViewById(R.id.detail_share_btn);
		if (shareBtn!=null){
			shareBtn.setOnClickListener(UserVideoDetailActivity.this);
		}
		userVideoAdapter = new UserVideoAdapter(this, R.layout.user_video_item, new ArrayList<Detail>());
		detail_lv.setAdapter(userVideoAdapter);
		detail_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		list_rl = (RelativeLayout) findViewById(R.id.list_rl);
		loading = (LinearLayout) findViewById(R.id.loading);
		layoutrefresh = (LinearLayout) findViewById(R.id.layoutrefresh);

		TextView refreshbutton = (TextView) findViewById(R.id.refreshbutton);
		if (refreshbutton!=null)
			refreshbutton.setOnClickListener(this);
	}

	/**
	 * Loads the details for vodID off the main thread and reports back to mhandler; it serves the
	 * first load, the refresh button and taps on related tiles.
	 */
	public void getData(final String vodID) {
		// True when the adapter is missing or empty; only then are the full-screen loading view
		// shown and the list hidden, so a reload from a related tile keeps the current list
		// visible.
		boolean isFirstLoad = false;
		if (userVideoAdapter!=null){
			if (userVideoAdapter.getCount()!=0){
				isFirstLoad = false;
			}else {
				isFirstLoad = true;
			}
		}else {
			isFirstLoad = true;
		}
		if (isFirstLoad){
			if (loading!=null){
				if (loading.getVisibility() != View.VISIBLE) {
					loading.setVisibility(View.VISIBLE);
				}
			}
			if (list_rl!=null){
				if (list_rl.getVisibility() == View.VISIBLE) {
					list_rl.setVisibility(View.INVISIBLE);
				}
			}
		}
		if (layoutrefresh!=null){
			if (layoutrefresh.getVisibility() == View.VISIBLE) {
				layoutrefresh.setVisibility(View.GONE);
			}
		}
		// Network calls run on this thread; the results go into the details and danmuStream fields
		// before the message is sent, and mhandler reads them on the main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = mhandler.obtainMessage();
				if (vodID != null && !vodID.equals("")) {
					details = GetJson.getUserVideoDetail(UserVideoDetailActivity.this, vodID);
				}
				// The comment stream is fetched only when details arrived, with the local user id;
				// a null stream is handled later by createParser.
				if (details!=null&&details.size()>0){
					danmuStream = GetJson.getDanmuStream(UserVideoDetailActivity.this, vodID, userService.getLocalUserId(UserVideoDetailActivity.this));
					message.what = GET_LIST_SUCCESS;
				}else{
					message.what = NO_DATA;
				}
				message.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Builds the danmaku display settings and prepares the overlay view with the given parser; the
	 * draw and click callbacks here only log or do nothing.
	 */
	private void playDanmu(BaseDanmakuParser mParser) {
		// 设置最大显示行数
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		// Scrolling comments are limited to 4 rows; other types keep the library defaults.
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 4); // 滚动弹幕最大显示4行
		// 设置是否禁止重叠
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

		mContext = DanmakuContext.create();
		// Stroked text with stroke width 3, no merging of duplicate comments, scroll speed and
		// text size both scaled by 1.2.
		mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
		.setScaleTextSize(1.2f)
		.setMaximumLines(maxLinesPair)
		.preventOverlapping(overlappingEnablePair);
		if (mDanmakuView != null) {
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void drawingFinished() {
				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku) {
				}

				@Override
				public void prepared() {
				}
			});
			mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

				@Override
				public void onDanmakuClick(IDanmakus danmakus) {
					android.util.Log.d("ssss", "onDanmakuClick danmakus size:" + danmakus.size());
				}

				@Override
				public void onDanmakuClick(BaseDanmaku latest) {
					android.util.Log.d("ssss", "onDanmakuClick text:" + latest.text);
				}
			});
			mDanmakuView.prepare(mParser, mContext);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}

	/**
	 * Binds the player area's views and builds the completion listener that playVideo installs.
	 */
	private void initPlayer() {
		// 点赞控件
		favorLayout = (FavorLayout) findViewById(R.id.favorite_layout);
		video_likebtn = (RelativeLayout) findViewById(R.id.video_likebtn);
		video_like_num = (TextView) findViewById(R.id.video_like_num);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		portrait_backbtn = (RelativeLayout) findViewById(R.id.portrait_backbtn);
		portrait_backbtn.setOnClickListener(this);
		retry_view = (LinearLayout) findViewById(R.id.retry_view);
		retry_btn = (RelativeLayout) findViewById(R.id.retry_btn);
		retry_btn.setOnClickListener(this);
		video_bear_view = (RelativeLayout) findViewById(R.id.video_bear_view);
		mVideoView = (VitamioVideoView) findViewById(R.id.video_view);
		pb = (ProgressBar) findViewById(R.id.probar);

		tv_down_rate = (TextView) findViewById(R.id.tv_down_rate);
		tv_load_rate = (TextView) findViewById(R.id.tv_load_rate);
		mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// 接近结尾时循环播放，否则视为网络中断并尝试重连
				if (oldVideoProgress>(mVideoView.getDuration()-60*1000)){
					showToast("视频即将重新播放...");
					mVideoView.seekTo(0);
					mVideoView.start();
					if (mDanmakuView!=null){
						mDanmakuView.clearDanmakusOnScreen();;
						mDanmakuView.start();
					}
				}else {
					showToast("网络中断,视频尝试重连...");
					layout_loading.setVisibility(View.VISIBLE);
					mVideoView.seekTo(oldVideoProgress);
					// The stream is only restarted when the device reports a network connection;
					// otherwise the loading overlay stays up.
					if (NetWorkUtil.isNetworkConnected(UserVideoDetailActivity.this))
						mVideoView.start();
					if (mDanmakuView!=null){
						mDanmakuView.pause();
					}
				}
			}
		};
	}

	/**
	 * An empty URL does nothing, leaving the player unset and the loading overlay as it was.
	 */
	private void playVideo(String videoUrl) {
		if (!videoUrl.equals("")) {
			uri = Uri.parse(videoUrl);
			mVideoView.setVideoURI(uri);
			// The controller is given the first detail, the comment view and the container views
			// it uses for full-screen switching.
			mMediaController = new VideoController(UserVideoDetailActivity.this, mVideoView,ll_layout,details.get(0),mDanmakuView,video_bear_view);
			mMediaController.setVisibility(View.GONE);
			mMediaController.setOpenVideoListener(openVideoListener);
			mVideoView.setMediaController(mMediaController);
			mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			mVideoView.setOnCompletionListener(mOnCompletionListener);
			mVideoView.requestFocus();
			mVideoView.setBufferSize(1024000);
			mVideoView.setOnErrorListener(this);
			mVideoView.setOnInfoListener(this);
			mVideoView.setOnBufferingUpdateListener(this);
			// Once prepared, playback seeks to the position saved under the first detail's title,
			// which resumes a video the user left earlier.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setPlaybackSpeed(1.0f);
					mediaPlayer.getDuration();
					mediaPlayer.seekTo(PreferenceSetting.getProgress(UserVideoDetailActivity.this,details.get(0).getTitle()));
				}
			});
		}
	}

	/**
	 * Shows the back button and the retry view and hides loading; returning true marks the error
	 * as handled.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		portrait_backbtn.setVisibility(View.VISIBLE);
		retry_view.setVisibility(View.VISIBLE);
		layout_loading.setVisibility(View.GONE);
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		tv_load_rate.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int type, int extra) {
		switch (type) {
			// Buffering start pauses video and comments only if the video was playing, and clears
			// the rate texts so old values are not shown.
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					if (mDanmakuView!=null)
						if (!mDanmakuView.isPaused())
							mDanmakuView.pause();
					layout_loading.setVisibility(View.VISIBLE);
					tv_down_rate.setText("");
					tv_load_rate.setText("");
					tv_down_rate.setVisibility(View.VISIBLE);
					tv_load_rate.setVisibility(View.VISIBLE);
				}
				break;
			// Buffering end restarts video and resumes prepared, paused comments only in the
			// foreground, and records the resume point used by completion and retry.
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if (isresum){
					mVideoView.start();
					if (mDanmakuView!=null)
						if (mDanmakuView.isPrepared())
							if (mDanmakuView.isPaused())
								mDanmakuView.resume();
				}
				oldVideoProgress = mediaPlayer.getCurrentPosition();
				portrait_backbtn.setVisibility(View.GONE);
				layout_loading.setVisibility(View.GONE);
				tv_down_rate.setVisibility(View.GONE);
				tv_load_rate.setVisibility(View.GONE);
				break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The comment view is released and nulled before finishing so onBackPressed and
			// onDestroy skip it.
			case R.id.portrait_backbtn:
				if (mDanmakuView!=null){
					mDanmakuView.release();
					mDanmakuView = null;
				}
				finish();
				break;

			case R.id.user_img:
				Intent intent = new Intent();
				// A local user id of 0 means not logged in and opens login; otherwise
				// VodGroupActivity opens with fragment extra 2.
				if (userService.getLocalUserId(UserVideoDetailActivity.this)==0){
					intent.setClass(UserVideoDetailActivity.this,UserLoginActivity.class);
				}else {
					intent.putExtra("fragment",2);
					intent.setClass(UserVideoDetailActivity.this, VodGroupActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.refreshbutton:
				getData(videoId);
				break;
			case R.id.retry_btn:
				// Retry resumes from the last buffering-end position, and only with a network
				// connection.
				if (NetWorkUtil.isNetworkConnected(UserVideoDetailActivity.this)){
					layout_loading.setVisibility(View.VISIBLE);
					mVideoView.seekTo(oldVideoProgress);
					mVideoView.start();
					retry_view.setVisibility(View.GONE);
				}else {
					showToast("网络连接失败，请稍后尝试");
				}
				break;
			case R.id.detail_share_btn:
				removeDialog(SHAREDIALOG);
				showDialog(SHAREDIALOG);
				break;
			case R.id.video_likebtn:
				// Only the first tap of a batch (userZan becoming 1) starts the handler's check
				// loop; later taps just raise the counts. Example: server count 10 and three taps
				// shows 13.
				userZan += 1;
				realZan += 1;
				if (userZan == 1) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message,0);
				}
				video_like_num.setText((realZan + details.get(0).getZancount()) + "");
				favorLayout.addFavor();
				break;
			// Same flow as the keyboard send action: cooldown, empty check, nickname check, then
			// hide the keyboard.
			case R.id.send_danmu_btn:
				if (!sendDanmu){
					showToast("发得太快啦，歇一会儿再发哦");
					return;
				}
				if (danmaku_edit.getText().toString().trim().equals("")){
					showToast("请先输入内容");
					return;
				}
				final String nickname = userService.getLocalUserNickname(UserVideoDetailActivity.this);
				sendDanmu = false;
				Message message = danmuHandler.obtainMessage(1);
				message.sendToTarget();
				if (nickname!=null&&!nickname.trim().equals("")){
					addDanmaku(false,danmaku_edit.getText().toString());
					danmaku_edit.setText("");
				}else {
					Intent intents = new Intent();
					intents.setClass(UserVideoDetailActivity.this,UserLoginActivity.class);
					startActivity(intents);
				}
				InputMethodManager imm = (InputMethodManager) danmaku_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					//隐藏软键盘
					imm.hideSoftInputFromWindow(danmaku_edit.getApplicationWindowToken(), 0);
				}
				break;
		}
	}

	/**
	 * Posts likes only after the tap count has stayed unchanged across a check 2 seconds later.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 点赞数两秒内不再变化时才提交
					if (userZan == lastZan) {
						sendZan();
					} else {
						lastConcerID = details.get(0).getConcertID();
						lastZan = userZan;
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message, 2000);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Copies the batch and resets both counters on the main thread before posting, so taps made
	 * while the request runs start a new batch.
	 */
	private void sendZan(){
		final long zan = userZan;
		userZan = 0;
		lastZan = 0;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetJson.postZan(UserVideoDetailActivity.this, -1, lastConcerID , zan, "");
			}
		});
		thread.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each share tap removes the managed dialog first, so it is built with the shareInfo of
		// that moment.
		if (id == SHAREDIALOG) {
			ShareDialog shareDialog = new ShareDialog(UserVideoDetailActivity.this, true);
			// Without shareInfo the dialog opens with no share content and no analytics event is
			// logged; shareInfo comes from the row last bound by setViewHolder.
			if (shareInfo != null) {
				shareDialog.setShareInfo(shareInfo, mController);
				MobclickAgentWrapper.onEvent(UserVideoDetailActivity.this, "jingxuan_share", shareInfo.getShar_title());
			}
			return shareDialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Passes results to the share SSO handler registered for this request code so a third-party
	 * login started from sharing can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private ShareDialog.OnConfirmListener listener = new ShareDialog.OnConfirmListener() {
		@Override
		public void onConfirm(UMSocialService mController) {

		}
	};

	/**
	 * Records the video in the local history table once; a null detail is ignored.
	 */
	private void insertToSQLite(Detail detail) {
		if (null == detail)
			return;
		final ContentValues contentValues = new ContentValues();
		contentValues.put("assetType", 1);
		contentValues.put("smallPhoto", detail.getShar_img());
		contentValues.put("userId", userService.getLocalUserId(UserVideoDetailActivity.this));
		contentValues.put("videoId", detail.getConcertID());
		String singer = "";
		if (detail.getSingerMessages()!=null&&detail.getSingerMessages().size()>0)
			singer = detail.getSingerMessages().get(0).getRealname();
		contentValues.put("videoTitle", detail.getTitle());
		contentValues.put("videoType", 0);
		contentValues.put("singerName", singer);
		contentValues.put("desciption",detail.getDesciption());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lookup and insert run on a worker thread and the row is only inserted when
				// queryVideo finds no match for these values.
				if (historyDao.queryVideo(contentValues)==false){
					historyDao.insert(" history",null,contentValues);
					Log.v("ssss","视频不存在");
				}
			}
		}).start();
	}

	/**
	 * Callbacks from the video controller: a new start resets this session's like tally, and the
	 * VR button opens VR source index for the first detail.
	 */
	private VideoController.OpenVideoListener openVideoListener = new VideoController.OpenVideoListener() {
		@Override
		public void onStart() {
			realZan = 0;
		}

		@Override
		public void startVr(int index) {
			openVr(details.get(0), index);
		}
	};

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Success path: hides loading, shows the list, labels the like count (formatted
				// count, or the plain label when zero), prepares comments, fills the header, and
				// only when a play URL exists starts playback, enables liking and records history.
				case GET_LIST_SUCCESS:
					if (loading != null) {
						loading.setVisibility(View.GONE);
					}
					if (list_rl != null) {
						if (list_rl.getVisibility() != View.VISIBLE) {
							list_rl.setVisibility(View.VISIBLE);
						}
					}
					if (layoutrefresh!=null){
						layoutrefresh.setVisibility(View.GONE);
					}
					if (details.get(0).getZancount()>0){
						video_like_num.setText(StringUtil.formatPlayCount(details.get(0).getZancount()));
					}else {
						video_like_num.setText("点赞");
					}
					// Without a stream createParser gives an empty parser, so the view is still
					// prepared for the danmaku the user sends.
					mParser = createParser(danmuStream);
					playDanmu(mParser);
					if (detail_play_times!=null&&detail_title!=null){
						detail_play_times.setText(StringUtil.formatDigit(details.get(0).getTotalclick())+"播放");
						detail_title.setText(details.get(0).getTitle());
					}
					if (details.get(0).getPlayerDetails() != null && details.get(0).getPlayerDetails().size() > 0) {
						playVideo(details.get(0).getPlayerDetails().get(0).getPlayurl());
						video_likebtn.setVisibility(View.VISIBLE);
						video_likebtn.setOnClickListener(UserVideoDetailActivity.this);
						insertToSQLite(details.get(0));
					}
					// Replaces the adapter contents with the new details so a reload does not
					// append to the old rows.
					userVideoAdapter.clear();
					for (Detail detail : details){
						userVideoAdapter.add(detail);
					}
					userVideoAdapter.notifyDataSetChanged();
				break;
				// A failed load shows the refresh view only when nothing is listed, so an earlier
				// list stays on screen.
				case NO_DATA:
					if (loading != null) {
						loading.setVisibility(View.GONE);
					}
					if (userVideoAdapter.getCount()==0)
						layoutrefresh.setVisibility(View.VISIBLE);
					break;
				// Releases the danmaku view of the previous video, restarts the like tally, drops
				// its singer cards (the new data binds its own), highlights the tapped child and
				// restores the previously highlighted one to its idle look.
				case CHANGE_BG:
					if (mDanmakuView!=null)
						mDanmakuView.release();
					realZan = 0;
					viewHolder.user_detail_group.removeAllViews();
					LinearLayout view = (LinearLayout) msg.obj;
					// msg.arg1 is the tile's view id, set to its index in setViewHolder, so
					// getChildAt finds the tapped tile; lastViewId finds the one to restore.
					view.getChildAt(msg.arg1).setBackgroundDrawable(getResources().getDrawable(R.drawable.author_video_bg));
					view.getChildAt(lastViewId).setBackgroundColor(getResources().getColor(R.color.translucent));
					view.getChildAt(msg.arg1).findViewById(R.id.vod_play).setVisibility(View.VISIBLE);
					view.getChildAt(msg.arg1).findViewById(R.id.vod_load).setVisibility(View.GONE);
					view.getChildAt(lastViewId).findViewById(R.id.vod_load).setVisibility(View.VISIBLE);
					view.getChildAt(lastViewId).findViewById(R.id.vod_play).setVisibility(View.GONE);
					lastViewId = msg.arg1;
					break;
			}

			super.handleMessage(msg);
		}
	};

	//弹幕样式处理
	private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

		private Drawable mDrawable;

		// For comments whose text is Spanned, a thread downloads an icon once and keeps it in
		// mDrawable; if the download fails mDrawable stays null and the next such comment tries
		// again.
		@Override
		public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
			if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新弹幕
				new Thread() {

					@Override
					public void run() {
						String url = "http://www.bilibili.com/favicon.ico";
						InputStream inputStream = null;
						Drawable drawable = mDrawable;
						if (drawable == null) {
							try {
								URLConnection urlConnection = new URL(url).openConnection();
								inputStream = urlConnection.getInputStream();
								drawable = BitmapDrawable.createFromStream(inputStream, "bitmap");
								mDrawable = drawable;
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								IOUtils.closeQuietly(inputStream);
							}
						}
					}
				}.start();
			}
		}

		@Override
		public void releaseResource(BaseDanmaku danmaku) {
		}
	};

	/**
	 * Adapter for the detail rows; each bind goes through setViewHolder, which also rebuilds
	 * shareInfo.
	 */
	private class UserVideoAdapter extends ArrayAdapter<Detail> {
		private LayoutInflater layoutInflater;

		public UserVideoAdapter(Context context, int textViewResourceId, List<Detail> objects) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public Detail getItem(int position) {
			return super.getItem(position);
		}

		/**
		 * Reuses rows through their tag; every call overwrites the activity's viewHolder field, so
		 * it refers to the row bound last.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				viewHolder = new ViewHolder2();
				convertView = layoutInflater.inflate(R.layout.user_video_item,
						null);
				viewHolder.vr_detail_hor = (HorizontalScrollView) convertView
						.findViewById(R.id.vr_detail_hor);
				viewHolder.replay_detail_hor = (HorizontalScrollView) convertView
						.findViewById(R.id.replay_detail_hor);
				viewHolder.user_detail_group = (LinearLayout) convertView.findViewById(R.id.user_detail_group);
				viewHolder.vr_detail = (RelativeLayout) convertView
						.findViewById(R.id.vr_detail);
				viewHolder.replay_detail= (RelativeLayout) convertView
						.findViewById(R.id.replay_detail);
				viewHolder.user_detail= (RelativeLayout) convertView
						.findViewById(R.id.user_detail);
				viewHolder.vr_view = (LinearLayout) convertView
						.findViewById(R.id.vr_rly);
				viewHolder.replay_view = (LinearLayout) convertView
						.findViewById(R.id.replay_rly);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			setViewHolder(viewHolder, getItem(position));
			return convertView;
		}

	}

	/**
	 * Caches the row's scroll containers, section layouts and tile groups so setViewHolder avoids
	 * repeated lookups.
	 */
	class ViewHolder2 {
		HorizontalScrollView vr_detail_hor;
		HorizontalScrollView replay_detail_hor;
		LinearLayout vr_view;
		LinearLayout replay_view;
		RelativeLayout vr_detail;
		RelativeLayout replay_detail;
		RelativeLayout user_detail;
		LinearLayout user_detail_group;
	}

	/**
	 * Posts the user's comment for vodId to the server off the main thread.
	 */
	private void postDanmu(final BaseDanmaku danmu,final String vodId){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetJson.postDanmu(UserVideoDetailActivity.this,danmu,vodId);
			}
		});
		thread.start();
	}

	/**
	 * Builds a scrolling comment on a worker thread; it stops when the factory returns null or the
	 * comment view has been released.
	 */
	private void addDanmaku(final boolean islive,final String msg) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
				if (danmaku == null || mDanmakuView == null) {
					return;
				}
				danmaku.text = msg;
				danmaku.padding = 5;
				danmaku.priority = 1; // 一定会显示, 一般用于本机发送的弹幕
				danmaku.isLive = islive;
				long time = mVideoView.getCurrentPosition();
				// Placed 1 second after the current position so it is not already past: at 42000
				// ms it is timed for 43000 ms.
				danmaku.time = mVideoView.getCurrentPosition() + 1000;
				Log.v("ssss","danmu time:"+danmaku.time+",video time："+time);
				danmaku.textSize = getResources().getDimensionPixelSize(R.dimen.dimen_14);
				danmaku.textColor = getResources().getColor(R.color.red);
				danmaku.userId = userService.getLocalUserId(UserVideoDetailActivity.this);
				mDanmakuView.addDanmaku(danmaku);
				// Posted with videoId as it is now, which follows taps on related tiles.
				postDanmu(danmaku,videoId);
			}
		});
		thread.start();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Over 30 characters, the character before the cursor through the selection end is
			// removed: typing a 31st character at the end deletes that character and brings the
			// text back to 30.
			if (danmaku_edit.length()>30){
				int editStart = danmaku_edit.getSelectionStart();
				int editEnd = danmaku_edit.getSelectionEnd();
				// 删除超出长度的字符
				danmaku_edit.getText().delete(editStart-1, editEnd);
				showToast("最多发30个字哦");
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	final Handler danmuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 1 queues message 2 ten seconds later while the cooldown is on, and
				// message 2 ends it, allowing one comment per 10 seconds.
				case 1:
					if (!sendDanmu){
						Message message = danmuHandler.obtainMessage(2);
						danmuHandler.sendMessageDelayed(message, 10*1000);
					}
					break;
				case 2:
					sendDanmu = true;
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * With a stream, the stream is loaded through the TAG_BILI loader and parsed with
	 * BiliDanmukuParser; a load error is only printed and the parser is still built from the
	 * loader's data source.
	 */
	private BaseDanmakuParser createParser(InputStream stream) {
		if (stream == null) {
			return new BaseDanmakuParser() {
				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}
		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;
	}

	/** Opens the VR player on the video's VR source i, with its item (a VR tile, the controller's VR button). */
	private void openVr(Detail detail, int i) {
		// i indexes the detail's VR list; the entry's play URL and video id go to VrPlayerActivity
		// along with a HistoryEntity whose concert id is -1.
		final String playUrl = detail.getVrDetails().get(i).getPlayurl();
		final int vrId = detail.getVrDetails().get(i).getVideoId();
		final HistoryEntity vrInfo = new HistoryEntity();
		vrInfo.setIsliving(detail.getIsliving());
		vrInfo.setVrTitle(detail.getTitle());
		vrInfo.setZanCount(detail.getZancount());
		vrInfo.setConcertID(-1);
		vrInfo.setVrId(vrId);
		MobclickAgentWrapper.onEvent(UserVideoDetailActivity.this, "choice_vr_click", vrInfo.getVrTitle());
		Intent intent = new Intent();
		intent.setClass(UserVideoDetailActivity.this,
				VrPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("vrInfo", vrInfo);
		intent.putExtras(bundle);
		intent.putExtra("url", playUrl);
		startActivity(intent);
	}

	/**
	 * Rebuilds shareInfo from this detail on every bind, then fills three sections: VR tiles each
	 * time, related tiles and performer cards only while their groups are empty.
	 */
	private void setViewHolder(ViewHolder2 holder,final Detail detail) {
		shareInfo = new ShareInfo();
		shareInfo.setShar_title(detail.getShar_title());
		shareInfo.setShar_img(detail.getShar_img());
		shareInfo.setShar_dec(detail.getShar_dec());
		shareInfo.setShare_url(detail.getShar_url());
		if (detail.getVrDetails() != null && detail.getVrDetails().size() > 0) {
			// VR tiles are cleared and rebuilt on each bind so rebinding does not duplicate them.
			holder.vr_view.removeAllViews();
			holder.vr_detail.setVisibility(View.VISIBLE);
			for (int i = 0; i < detail.getVrDetails().size(); i++) {
				final int index = i;
				LayoutInflater inflater = LayoutInflater
						.from(UserVideoDetailActivity.this);
				RelativeLayout view = (RelativeLayout) inflater.inflate(
						R.layout.video_vr_item, null);
				// The first tile gets no left margin and the vr_tag_one badge; later tiles get a
				// dimen_20 left margin and vr_tag_two.
				if (i == 0) {
					RoundCornerImageView vr_img = (RoundCornerImageView) view
							.findViewById(R.id.vr_img);
					PicassoUtil.loadVideoImage(UserVideoDetailActivity.this,detail.getVrDetails()
						.get(0).getImgsrc(), vr_img);
					ImageView vr_tag = (ImageView) view
							.findViewById(R.id.vr_tag);
					vr_tag.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.vr_tag_one));
					holder.vr_view.addView(view);
				} else {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(
							getResources().getDimensionPixelSize(
									R.dimen.dimen_20), 0, 0, 0);
					view.setLayoutParams(layoutParams);

					RoundCornerImageView vr_img = (RoundCornerImageView) view
							.findViewById(R.id.vr_img);
					PicassoUtil.loadVideoImage(UserVideoDetailActivity.this, detail.getVrDetails()
							.get(i).getImgsrc(), vr_img);
					ImageView vr_tag = (ImageView) view
							.findViewById(R.id.vr_tag);
					vr_tag.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.vr_tag_two));
					holder.vr_view.addView(view);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openVr(detail, index);
					}
				});
			}
		} else {
			holder.vr_detail.setVisibility(View.GONE);
		}
		//相关联
		if (holder.replay_view.getChildCount()==0){
			if (detail.getAntherVideos() != null && detail.getAntherVideos().size() > 0) {
				holder.replay_detail.setVisibility(View.VISIBLE);
				for (int i = 0; i < detail.getAntherVideos().size(); i++) {
					LayoutInflater inflater = LayoutInflater
							.from(UserVideoDetailActivity.this);
					RelativeLayout view = (RelativeLayout) inflater.inflate(
							R.layout.video_replay_item, null);
					ImageView subitem_img = (ImageView) view
							.findViewById(R.id.subitem_img);
					PicassoUtil.loadLiveFilletImage(UserVideoDetailActivity.this,
							detail.getAntherVideos().get(i).getImgsrc(), subitem_img);
					TextView subitem_title = (TextView) view
							.findViewById(R.id.subitem_title);
					subitem_title.setText(detail.getAntherVideos().get(i)
							.getTitle());
					final String vodId = detail.getAntherVideos().get(i).getVideoId()+"";
					if (i == 0) {
						// Building the first tile sets videoId to its id and highlights it, so
						// that tile counts as the current video.
						videoId = vodId;
						view.findViewById(R.id.vod_play).setVisibility(View.VISIBLE);
						view.findViewById(R.id.vod_load).setVisibility(View.GONE);
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.author_video_bg));
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, getResources()
							.getDimensionPixelSize(R.dimen.dimen_12), 0);
					view.setLayoutParams(layoutParams);
					// The index is stored as the view id and travels to CHANGE_BG as arg1.
					view.setId(i);
					holder.replay_view.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the tile already playing does nothing; any other tile moves
							// the highlight and reloads through getData.
							if (!videoId.equals(vodId)){
								videoId = vodId;
								Message message = mhandler.obtainMessage();
								message.what = CHANGE_BG;
								message.obj = holder.replay_view;
								message.arg1 = v.getId();
								message.sendToTarget();
								getData(vodId);
							}
						}
					});
				}
			}
		}
		//人物介绍
		if (holder.user_detail_group.getChildCount()==0){
			if (detail.getSingerMessages() != null && detail.getSingerMessages().size() > 0) {
				holder.user_detail.setVisibility(View.VISIBLE);
				for (int i = 0; i < detail.getSingerMessages().size(); i++) {
					LayoutInflater inflater = LayoutInflater
							.from(UserVideoDetailActivity.this);
					LinearLayout view = (LinearLayout) inflater.inflate(
							R.layout.user_deail_item, null);
					ImageView userPic = (ImageView) view
							.findViewById(R.id.user_img);

					ImageView open_sina_btn = (ImageView) view.findViewById(R.id.open_sina_btn);
					PicassoUtil.loadFilletImage(UserVideoDetailActivity.this, detail.getSingerMessages().get(i).getUserImg(), userPic);
					TextView user_name = (TextView) view.findViewById(R.id.user_name);
					final  String userName = detail.getSingerMessages().get(i).getRealname();
					user_name.setText("姓        名："+userName);
					TextView user_constellation = (TextView) view
							.findViewById(R.id.user_constellation);
					user_constellation.setText("星        座："+detail.getSingerMessages().get(i).getConstellation());
					TextView user_hobby = (TextView) view
							.findViewById(R.id.user_hobby);
					user_hobby.setText("爱        好："+detail.getSingerMessages().get(i).getHobby());

					TextView user_remark = (TextView) view
							.findViewById(R.id.user_remark);
					user_remark.setText("个人签名："+detail.getSingerMessages().get(i).getRemark());
					holder.user_detail_group.addView(view);
					final String action = detail.getSingerMessages().get(i).getAction();
					// An empty action string hides the open button and makes the card's tap do
					// nothing.
					if (!action.equals("")){
						open_sina_btn.setVisibility(View.VISIBLE);
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!action.equals("")){
								MobclickAgentWrapper.onEvent(UserVideoDetailActivity.this, "choice_user_click", userName);
								OpenActivity.open(UserVideoDetailActivity.this,action);
							}
						}
					});
				}
			}
		}

	}

	//监听到返回按钮点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape, back leaves full screen through the controller instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mMediaController.fullScreenChange();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Releases the comment view after finishing; the nulled field makes onDestroy skip a
		// second release.
		super.onBackPressed();
		if (mDanmakuView!=null){
			mDanmakuView.release();
			mDanmakuView = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDanmakuView!=null){
			mDanmakuView.release();
			mDanmakuView = null;
		}
		// Clears the views held by the last bound row when the activity is destroyed.
		if (viewHolder!=null){
			viewHolder.replay_detail_hor.removeAllViews();
			viewHolder.user_detail_group.removeAllViews();
		}
	}


	/**
	 * Draws each comment on an inset filled rectangle, adds padding for it and skips the text
	 * stroke.
	 */
	private static class BackgroundCacheStuffer extends SpannedCacheStuffer {
		// 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
		final Paint paint = new Paint();

		@Override
		public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
			// Padding is set before super.measure so the measured size includes room for the
			// background.
			danmaku.padding = 10;  // 在背景绘制模式下增加padding
			super.measure(danmaku, paint, fromWorkerThread);
		}

		@Override
		public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
			paint.setColor(0x8125309B);
			// The rectangle is inset by 2 px on each side of the comment's painted size.
			canvas.drawRect(left + 2, top + 2, left + danmaku.paintWidth - 2, top + danmaku.paintHeight - 2, paint);
		}

		@Override
		public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
			// 禁用描边绘制
		}
	}
}
