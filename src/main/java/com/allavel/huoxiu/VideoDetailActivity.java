/*
 * Shows one video or concert detail screen, fetched by the "id" intent extra. getData loads the
 * detail list and a danmaku stream on a worker thread. mhandler then picks the mode from isliving
 * ("1" live, "2" reservation, "0" on demand), plays the first player URL, prepares the danmaku
 * view and fills a list of VR, replay and user rows. In live mode a WebSocket chat client joins
 * the room, and incoming messages become danmaku or like animations; otherwise new danmaku are
 * added locally and posted. Several Handlers share the like counters, the send throttle and the
 * connection flag, and most view fields stay null until the detail arrives.
 */
package com.allavel.huoxiu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.allavel.common.DateUtil;
import com.allavel.common.Log;
import com.allavel.common.asynchronous.AsyncCallback;
import com.allavel.common.asynchronous.AsyncExceptionHandle;
import com.allavel.common.asynchronous.AsyncProcess;
import com.allavel.common.asynchronous.Asynchronous;
import com.allavel.common.entity.Detail;
import com.allavel.common.entity.HistoryEntity;
import com.allavel.common.entity.ShareInfo;
import com.allavel.huoxiu.adapter.RewardAdapter;
import com.allavel.huoxiu.authorization.UserLoginActivity;
import com.allavel.huoxiu.receiver.AlarmUtil;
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
import com.allavel.view.ChannelGroup;
import com.allavel.view.CircleImageView;
import com.allavel.view.RoundCornerImageView;
import com.allavel.view.periscope.LiveFavorLayout;
import com.allavel.websocket.WebSocketClient;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Playback errors, info events and buffering percentages reach onError, onInfo and
 * onBufferingUpdate because playVideo registers this activity as those listeners on the video
 * view.
 */
public class VideoDetailActivity extends VideoBaseActivity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {
	private String path = "";
	/**
	 * Set in onCreate from the "id" extra. getData fetches nothing when it is null or empty, and
	 * it is also the key for the stored reservation state.
	 */
	private String vodId; // 视频id
	/**
	 * Holds the id of the first replay row when the screen is in mode "0"; a tap on the replay row
	 * with this id is ignored, so only other replays navigate away.
	 */
	private String videoId = "";
	// 返回、重试、列表、点赞按钮
	private RelativeLayout portrait_backbtn, list_rl, video_likebtn;
	private LinearLayout loading = null, layoutrefresh, living_ready, retry_view, retry_ready, advance_view, layout_loading;
	private TextView detail_play_times, detail_title, shareBtn, live_tag, live_time, live_advance_btn, video_like_num, live_advance_num, plus_tv, minus_tv;
	private Uri uri;
	private VitamioVideoView mVideoView;
	private VideoController mMediaController;
	private FrameLayout ll_layout;
	private LiveFavorLayout favorLayout;
	private LinearLayout advance_ly;
	private RelativeLayout danmaku_view, send_danmu_btn;
	private EditText danmaku_edit;
	private ProgressBar pb;
	private TextView tv_down_rate;
	private TextView tv_load_rate;
	private CircleImageView user_img;
	private RewardAdapter mAdapter;
	/**
	 * Reassigned for every chat message by addMessageToChat, so it only ever holds the most recent
	 * message.
	 */
	JSONObject messageObject;
	private RelativeLayout retry_btn;
	/**
	 * Remote likes still to animate from the last addZan message; zanhandler case 1 counts it down
	 * to 0. It stays -1 until the first addZan arrives.
	 */
	private long zanCount = -1;// 要添加赞的数量
	/**
	 * The like number on screen: seeded from the detail's zancount, raised by each local tap and
	 * each remote favor, and reset to 0 by openVideoListener.onStart.
	 */
	private long dailyZan = 0;// 每日点赞数量
	/**
	 * Send throttle: cleared when a danmaku is sent and set back by danmuHandler 10 s later, so at
	 * most one send goes through per 10 s.
	 */
	private boolean sendDanmu = true;// 发送弹幕
	private boolean showDanmu = false;

	private ShareInfo shareInfo;
	/**
	 * Passed to the VideoController in playVideo; startVr always opens a VR source of the first
	 * detail, by the position the controller gives.
	 */
	private VideoController.OpenVideoListener openVideoListener = new VideoController.OpenVideoListener() {
		@Override
		public void onStart() {
			dailyZan = 0;
		}

		@Override
		public void startVr(int position) {
			openVr(details.get(0), position);
		}
	};

	/**
	 * Dialog id used by showDialog/removeDialog and matched in onCreateDialog.
	 */
	private final static int SHAREDIALOG = 1;// 分享对话框

	/**
	 * Written on the getData worker thread and read on the main thread only after mhandler gets
	 * GET_LIST_SUCCESS; element 0 is the detail the screen plays and shows.
	 */
	private ArrayList<Detail> details = null;
	private DetailAdapter detailAdapter = null;
	private ListView detail_lv = null;
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private DisplayMetrics displayMetrics;
	private HistoryDao historyDao;
	/**
	 * Created only by initWebChat, which runs for live details with a chat URL; in other modes it
	 * stays null, hence the null checks before disconnect and send.
	 */
	private WebSocketClient mClient;
	/**
	 * Created on the main thread inside initWebChat; the socket listener posts through it so chat
	 * UI work runs on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Reservation count drawn by initAdvance; the reservation button adds or removes one locally.
	 */
	private int advance_count = 0;// 预约数量
	/**
	 * Message codes sent from the getData worker thread to mhandler.
	 */
	private final int GET_LIST_SUCCESS = 0, NO_DATA = 1, CHANGE_BG = 2;
	/**
	 * True between onResume and onPause; onInfo restarts playback after buffering only while it is
	 * true, so a stream that finishes buffering in the background stays paused.
	 */
	private boolean isresum;
	/**
	 * The holder most recently bound by DetailAdapter.getView; onDestroy uses it to clear row
	 * contents.
	 */
	private ViewHolder viewHolder;
	/**
	 * Fetched on the worker thread in getData and consumed once by createParser when the detail is
	 * shown.
	 */
	private InputStream danmuStream = null;
	private IDanmakuView mDanmakuView;
	private DanmakuContext mContext;
	private RelativeLayout video_bear_view;
	private UserService userService;
	/**
	 * Empty until the detail arrives, so mode checks made before then match none of "0", "1" or
	 * "2".
	 */
	private String isLiving = ""; // 1是直播2是预约0是点播
	private BaseDanmakuParser mParser;
	/**
	 * Chat server URL from the detail; requestInfo reconnects to it after a login started from
	 * this screen.
	 */
	private String chatUrl = "";
	/**
	 * Playback position recorded at each buffering end; the completion listener and the retry
	 * button seek back to it.
	 */
	private long oldVideoProgress = 0;
	/**
	 * connected is written from socket callbacks and read by the reconnect loop and
	 * setConnectionLabel. resum is set when this screen opens the login page, so requestInfo knows
	 * to rejoin the chat with the new token.
	 */
	private boolean connected = false, resum = false;

	/**
	 * Reconnect loop: while disconnected it calls connect() and re-arms itself every 5 s; a failure
	 * reported while a retry is pending starts no second loop. The first run after connecting
	 * drops any pending retry.
	 */
	private Handler reconnectHandler = new Handler() { // 聊天服务器重连
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!connected && !reconnectHandler.hasMessages(1)) {
					mClient.connect();
					Message message = reconnectHandler.obtainMessage(1);
					reconnectHandler.sendMessageDelayed(message, 5000);
				} else if (connected) {
					reconnectHandler.removeMessages(1);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * userZan counts taps in the current batch; lastZan is the value seen at the previous debounce
	 * check.
	 */
	private long userZan = 0, lastZan = 0;
	/**
	 * Case 0 debounces taps: a batch is sent only after a 2 s check finds no new taps. Example:
	 * taps at 0 s, 0.5 s and 1 s. The first tap runs the check at once (1 vs 0, so lastZan=1,
	 * recheck at 2 s), then 3 vs 1 (lastZan=3, recheck at 4 s), then 3 vs 3, so sendZan posts 3.
	 * Case 1 plays remote likes, one favor and +1 every 300 ms until zanCount reaches 0.
	 */
	final Handler zanhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (userZan == lastZan) {
					sendZan();
				} else {
					lastZan = userZan;
					Message message = zanhandler.obtainMessage(0);
					zanhandler.sendMessageDelayed(message, 2000);
				}
				break;
			case 1:
				if (zanCount != 0) {
					video_like_num.setText(dailyZan++ + "");
					favorLayout.addFavor();
					zanCount--;
					Message message = zanhandler.obtainMessage(1);
					zanhandler.sendMessageDelayed(message, 300);
				} else if(zanCount == 0 )
					zanhandler.removeMessages(1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Caps the danmaku input at 30 characters by deleting the character just before the cursor
	 * whenever the length goes over. That deletion fires the watcher again, so pasted text is
	 * trimmed one character at a time until 30 remain.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (danmaku_edit.length() > 30) {
				int selectionStart = danmaku_edit.getSelectionStart();
				int selectionEnd = danmaku_edit.getSelectionEnd();
				// Example: typing a 31st character at the end leaves the selection at 31..31, so
				// the range 30..31, the new character, is removed.
				danmaku_edit.getText().delete(selectionStart - 1, selectionEnd);
				showToast("最多发30个字哦");
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Case 1 is sent right after a danmaku goes out and schedules case 2 ten seconds later; case 2
	 * lifts the throttle so the next send is accepted.
	 */
	final Handler danmuHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!sendDanmu) {
					Message message = danmuHandler.obtainMessage(2);
					danmuHandler.sendMessageDelayed(message, 10000);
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
	 * No-op proxy: setCacheStuffer in initDanmu takes a proxy together with the stuffer, and none
	 * of its hooks need work here.
	 */
	private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

		@Override
		public void prepareDrawing(final BaseDanmaku danmaku,
				boolean fromWorkerThread) {

		}

		@Override
		public void releaseResource(BaseDanmaku danmaku) {

		}
	};

	/**
	 * Window flags are set before setContentView, making the screen fullscreen and keeping it on
	 * during playback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyDao = new HistoryDao(VideoDetailActivity.this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		setContentView(R.layout.video_detail_view);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		vodId = getIntent().getStringExtra("id");
		userService = UserService.getInstance();
		// initView inflates the list header that owns the danmaku input and share button, and
		// initPlayer binds the player views that mhandler touches when the detail arrives. getData
		// runs last, and its result comes back later on the main thread.
		initView();
		initDanmu();
		initPlayer();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isresum = true;

		// mVideoView stays null until playVideo runs, so the first onResume, before any detail,
		// only reloads user info.
		if (mVideoView != null) {
			layout_loading.setVisibility(View.GONE);
			mVideoView.start();
			mDanmakuView.resume();
		}
		requestInfo();
	}

	/**
	 * 
	 * 主要功能:加载用户信息
	 */

	private void requestInfo() {
		// Refreshes the avatar when a user is logged in (local id not 0). If this screen started
		// the login and the detail is live, the chat is reconnected, because the join message
		// carries the login token read at connect time.
		userService = UserService.getInstance();
		if (userService.getLocalUserId(VideoDetailActivity.this) != 0) {
			String userPhoto = userService
					.getLocalUserphoto(VideoDetailActivity.this);
			if (user_img != null && userPhoto != null && !userPhoto.equals(""))
				PicassoUtil.loadImage(VideoDetailActivity.this, userPhoto,
						user_img);
			if (resum && isLiving.equals("1")) {
				if (mClient != null)
					mClient.disconnect();
				if (!chatUrl.equals(""))
					initWebChat(chatUrl);
				resum = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isresum = false;
		// Shows the loading overlay while paused. Live danmaku keep running; for other modes the
		// current position is saved under the detail title, and onPrepared in playVideo seeks back
		// to it.
		if (mVideoView != null) {
			layout_loading.setVisibility(View.VISIBLE);
			mVideoView.pause();
			if (mDanmakuView != null && !isLiving.equals("1")) {
				mDanmakuView.pause();// 暂停播放
			}
			if (!isLiving.equals("1") && details.size() > 0 && details != null)
				PreferenceSetting.setProgress(VideoDetailActivity.this,
						mVideoView.getCurrentPosition(), details.get(0)
								.getTitle());
		}
	}

	/**
	 * 
	 * 主要功能:初始化HeadView
	 * 
	 * @return View
	 */

	private View initHeadView() {
		// Inflates the list header and binds its views and click targets; the reservation panel
		// starts hidden and mhandler shows it only for mode "2".
		View headview = null;
		headview = getLayoutInflater().inflate(R.layout.detail_headview, null);
		danmaku_view = (RelativeLayout) headview.findViewById(R.id.danmaku_view);
		detail_play_times = (TextView) headview.findViewById(R.id.detail_play_times);
		detail_title = (TextView) headview.findViewById(R.id.detail_title);
		advance_view = (LinearLayout) headview.findViewById(R.id.advance_view);
		advance_view.setVisibility(View.GONE);
		shareBtn = (TextView) headview.findViewById(R.id.detail_share_btn);
		user_img = (CircleImageView) headview.findViewById(R.id.user_img);
		user_img.setOnClickListener(this);
		danmaku_edit = (EditText) headview.findViewById(R.id.danmaku_edit);
		send_danmu_btn = (RelativeLayout) headview.findViewById(R.id.send_danmu_btn);
		send_danmu_btn.setOnClickListener(this);
		advance_ly = (LinearLayout) headview.findViewById(R.id.advance_ly);
		plus_tv = (TextView) headview.findViewById(R.id.plus_tv);
		minus_tv = (TextView) headview.findViewById(R.id.minus_tv);
		live_tag = (TextView) headview.findViewById(R.id.live_tag);
		live_time = (TextView) headview.findViewById(R.id.live_time);

		live_advance_btn = (TextView) headview.findViewById(R.id.live_advance_btn);
		live_advance_btn.setOnClickListener(this);
		return headview;
	}

	/**
	 * danmaku_edit and shareBtn are only non-null after addHeaderView(initHeadView()) has run, so
	 * the header must be added before their listeners are set.
	 */
	private void initView() {
		ll_layout = (FrameLayout) findViewById(R.id.ll_layout);
		loading = (LinearLayout) findViewById(R.id.loading);
		detail_lv = (ListView) findViewById(R.id.detail_lv);
		detail_lv.addHeaderView(initHeadView());
		if (danmaku_edit != null) {
			danmaku_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent keyEvent) {
					// The IME send action follows the same path as the send button: throttle
					// check, empty check, login check, then send. Any other action with text
					// present returns false, so the IME's default handling applies.
					boolean handled = true;
					if (!sendDanmu) {
						showToast("发得太快啦，歇一会儿再发哦");
					} else if (v.getText().toString().trim().equals("")) {
						showToast("请先输入内容");
					} else {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							showToast("收回软键盘");
						}
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							// The throttle starts before the login check, so being sent to the
							// login page also starts the 10 s wait.
							sendDanmu = false;
							Message message = danmuHandler.obtainMessage(1);
							message.sendToTarget();
							int userid = userService
									.getLocalUserId(VideoDetailActivity.this);
							if (userid <= 0) {
								Intent intent = new Intent();
								intent.setClass(VideoDetailActivity.this,
										UserLoginActivity.class);
								// Marks that this screen opened the login page, so requestInfo
								// rejoins the chat on return.
								resum = true;
								startActivity(intent);
							} else {
								// Live text goes to the chat server through sendMessage; other
								// modes draw the danmaku locally and post it through addDanmaku.
								if (isLiving.equals("1"))
									sendMessage(v.getText().toString());
								else
									addDanmaku(isLiving, v.getText().toString(), userid + "");
								v.setText("");
							}
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (imm.isActive())
								imm.hideSoftInputFromWindow(v
										.getApplicationWindowToken(), 0);
						} else {
							handled = false;
						}
					}
					return handled;
				}
			});
			danmaku_edit.addTextChangedListener(textWatcher);
		}
		if (shareBtn != null)
			shareBtn.setOnClickListener(this);

		// The adapter starts empty. getData uses an empty adapter to tell a first load (show the
		// loading view) from a refresh, and mhandler fills it.
		detailAdapter = new DetailAdapter(this, R.layout.video_detail_item,
				new ArrayList<Detail>());

		detail_lv.setAdapter(detailAdapter);
		detail_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int state) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		list_rl = (RelativeLayout) findViewById(R.id.list_rl);

		loading = (LinearLayout) this.findViewById(R.id.loading);
		layoutrefresh = (LinearLayout) this.findViewById(R.id.layoutrefresh);
		TextView refreshbutton = (TextView) findViewById(R.id.refreshbutton);
		if (refreshbutton != null)
			refreshbutton.setOnClickListener(this);
	}

	/**
	 * Builds a WebSocket client for the chat URL and connects at once. Its callbacks run off the
	 * main thread, so UI and chat work is posted to mHandler, while the connected flag is written
	 * directly for the reconnect loop.
	 */
	private void initWebChat(String chatUrl) {
		mHandler = new Handler();

		List<BasicNameValuePair> extraHeaders = Arrays
				.asList(new BasicNameValuePair("Cookie", "session=abcd"));
		mClient = new WebSocketClient(URI.create(chatUrl),
				new WebSocketClient.Listener() {
					@Override
					public void onConnect() {
						// connected is set before setConnectionLabel is posted, so that call sends
						// the join instead of scheduling a reconnect.
						connected = true;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setConnectionLabel();
							}
						});
					}

					@Override
					public void onMessage(String message) {
						final String messageForHandler = message;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								addMessageToChat(messageForHandler);
							}
						});
					}

					@Override
					public void onMessage(byte[] data) {
						System.out.println(data);
					}

					@Override
					public void onDisconnect(int code, String reason) {
						// With connected false, the posted setConnectionLabel sends message 1 to
						// reconnectHandler, which starts the reconnect loop.
						connected = false;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setConnectionLabel();
							}
						});
					}

					@Override
					public void onError(Exception error) {
						connected = false;
						error.getStackTrace();
						Thread.currentThread().getStackTrace();
						// Any error other than "Socket closed" starts the reconnect loop in
						// reconnectHandler.
						if (!"Socket closed".equals(error.getMessage())) {
							Message message = reconnectHandler.obtainMessage(1);
							reconnectHandler.sendMessage(message);
						}
					}
				}, extraHeaders);

		mClient.connect();
	}

	// Joins the chat room when connected, otherwise schedules a reconnect.
	private void setConnectionLabel() {
		// On connect it sends a join message with the local login token and the room id of the
		// first detail. When disconnected, it only triggers reconnectHandler, which starts a
		// reconnect loop unless one is already pending.
		if (connected) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("method", "join");
				jsonObject.put("loginCookie", userService
						.getLocalUserToken(VideoDetailActivity.this));
				jsonObject.put("roomID", details.get(0).getRoomId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mClient.send(jsonObject.toString());
		} else {
			Message message = reconnectHandler.obtainMessage(1);
			reconnectHandler.sendMessage(message);
		}
	}

	// Handles a message received from the chat server.
	private void addMessageToChat(String message) {
		// Dispatches on the "method" field; a message without it throws JSONException and is
		// dropped. getMessage text is URL-decoded (sendMessage encodes it) and drawn as a live
		// danmaku, with the sender's userid used for colouring. addZan sets how many favors to
		// play, and the login replies are only logged.
		try {
			messageObject = new JSONObject(message);
			String method = messageObject.getString("method");
			String userid = "";
			if (messageObject.has("userid"))
				userid = messageObject.getString("userid");
			if (method.equals("getMessage")) {
				String msg = messageObject.getString("msg");
				addDanmaku(isLiving, URLDecoder.decode(msg,"utf-8"), userid);
				Log.v("ssss", "getmessage:"+URLDecoder.decode(msg,"utf-8"));
			} else if (method.equals("addZan")) {
				// A new addZan replaces the remaining count and posts another case-1 message,
				// which keeps playing favors every 300 ms until the count reaches 0.
				zanCount = messageObject.getInt("addcount");
				// 添加赞，每300生成一个favor
				Message zanMsg = zanhandler.obtainMessage(1);
				zanhandler.sendMessageDelayed(zanMsg, 300);
				Log.v("ssss", "addZan:"+zanCount);
			}else if(method.equals("loginOk")){
				Log.v("ssss","连接聊天服务器成功");
			}else if(method.equals("loginError")){
				Log.v("ssss","连接聊天服务器成功失败，请重试");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws the reservation count as one boxed TextView per digit, zero-padded to six digits.
	 * Example: 42 gives "000042", six boxes; 1234567 gives seven boxes because %06d only pads and
	 * never truncates. Old digits are removed first, so each call redraws the whole number.
	 */
	private void initAdvance(int num) {
		String str = String.format("%06d", num);
		advance_ly.removeAllViews();
		for (int i = 0; i < str.length(); i++) {
			TextView textView = new TextView(this);
			textView.setText(str.charAt(i) + "");
			textView.setTextSize(getResources().getDimensionPixelOffset(
					R.dimen.advance_padding));
			textView.setTextColor(getResources().getColor(R.color.advance_red));
			textView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.advance_textview));
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.dimen_10), 0);
			textView.setLayoutParams(layoutParams);
			textView.setPadding(15, 10, 15, 10);
			advance_ly.addView(textView);
		}
	}

	/**
	 * 
	 * 主要功能:请求点播详情
	 */

	public void getData() {
		// A first load (empty adapter) shows the loading view and hides the list; any call hides
		// the refresh panel. The worker thread fetches the details and, when a player entry
		// exists, the danmaku stream for its video id and the local user id, then posts
		// GET_LIST_SUCCESS or NO_DATA to mhandler.
		boolean isFirstLoad = true;
		if (detailAdapter != null)
			isFirstLoad = detailAdapter.getCount() == 0;
		if (isFirstLoad && loading != null
				&& loading.getVisibility() != View.VISIBLE)
			loading.setVisibility(View.VISIBLE);
		if (isFirstLoad && list_rl != null
				&& list_rl.getVisibility() == View.VISIBLE)
			list_rl.setVisibility(View.INVISIBLE);
		if (layoutrefresh != null
				&& layoutrefresh.getVisibility() == View.VISIBLE)
			layoutrefresh.setVisibility(View.GONE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = mhandler.obtainMessage();

				// With no id, details keeps its previous value, so a screen with no id posts
				// NO_DATA unless an earlier fetch filled it.
				if (vodId != null && !vodId.equals("")) {
					details = GetJson.getConcertDetail(
							VideoDetailActivity.this, vodId);
				}
				if (details != null && details.size() > 0) {
					if (details.get(0).getPlayerDetails() != null
							&& details.get(0).getPlayerDetails().size() > 0) {
						danmuStream = GetJson
								.getDanmuStream(
										VideoDetailActivity.this,
										details.get(0).getPlayerDetails().get(0).getVideoId()
												+ "",
										userService
												.getLocalUserId(VideoDetailActivity.this));
					}

					message.what = GET_LIST_SUCCESS;
				} else
					message.what = NO_DATA;
				message.sendToTarget();
			}
		});
		thread.start();

	}

	/**
	 * Created on the main thread, so it applies the fetch result there. On success it sets the
	 * mode, starts the chat (live) or the reservation panel (mode "2"), seeds the like count, then
	 * either plays the first player URL or shows a waiting panel. It then prepares the danmaku
	 * view, fills the header text and adds every detail to the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST_SUCCESS:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				if (list_rl != null && list_rl.getVisibility() != View.VISIBLE) {
					list_rl.setVisibility(View.VISIBLE);
				}

				if (layoutrefresh != null) {
					layoutrefresh.setVisibility(View.GONE);
				}
				isLiving = details.get(0).getIsliving() + "";
				chatUrl = details.get(0).getChaturl();
				// Chat starts only for live details that have a chat URL.
				if (!chatUrl.equals("") && isLiving.equals("1"))
					initWebChat(chatUrl);
				if (isLiving.equals("2")) {
					advance_view.setVisibility(View.VISIBLE);
					advance_count = details.get(0).getAdvance_ccount();
					initAdvance(advance_count);
					// The reservation button text comes from preferences, so a reservation made on
					// an earlier visit still shows as done.
					if (PreferenceSetting
							.getAdvanceLive(VideoDetailActivity.this, vodId))
						live_advance_btn.setText("预约成功");
				} else if (isLiving.equals("1"))
					live_tag.setVisibility(View.VISIBLE);
				dailyZan = details.get(0).getZancount();
				// The like button and history entry exist only when there is something to play.
				// Without a player URL, mode "0" shows the retry panel, and any other mode shows
				// the live-waiting panel, hiding the danmaku input in both cases.
				if (details.get(0).getPlayerDetails() != null
						&& details.get(0).getPlayerDetails().size() > 0) {
					video_likebtn.setVisibility(View.VISIBLE);
					playVideo(details.get(0).getPlayerDetails().get(0).getPlayurl());
					insertToSQLite(details.get(0)); // 插入到数据库
				} else if (isLiving.equals("0")) {
					layout_loading.setVisibility(View.GONE);
					retry_ready.setVisibility(View.VISIBLE);
					danmaku_view.setVisibility(View.GONE);
				} else {
					layout_loading.setVisibility(View.GONE);
					living_ready.setVisibility(View.VISIBLE);
					danmaku_view.setVisibility(View.GONE);
				}
				// createParser gives an empty parser for live details or a missing stream, so the
				// danmaku view can still be prepared and take danmaku added later.
				mParser = createParser(danmuStream); // 初始化弹幕解析器
				if (mParser != null && mContext != null && mDanmakuView != null) {
					mDanmakuView.prepare(mParser, mContext);
					mDanmakuView.showFPS(false);
					mDanmakuView.enableDanmakuDrawingCache(true);
				}
				if (details.get(0).getZancount() > 0)
					video_like_num.setText(StringUtil.formatPlayCount(details.get(0).getZancount()));
				else
					video_like_num.setText("点赞");
				if (detail_play_times != null && detail_title != null) {

					detail_play_times.setText(StringUtil.formatDigit(details.get(0).getTotalclick()) + "播放");
					detail_title.setText(details.get(0).getTitle());
				}
				if (live_time != null)
					live_time.setText("直播开始时间："+ DateUtil.formatLongDate(details.get(0).getTime()));
				// Each detail becomes one list row, bound by setViewHolder through
				// DetailAdapter.getView.
				for (Detail detail : details) {
					detailAdapter.add(detail);
				}
				detailAdapter.notifyDataSetChanged();
				break;
			case NO_DATA:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				// The refresh panel appears only when nothing is shown yet; a failed refresh keeps
				// the rows already on screen.
				if (detailAdapter.getCount() == 0) {
					layoutrefresh.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 
	 * 主要功能:初始化播放器
	 */

	private void initPlayer() {
		// Binds the player overlay views and builds the completion listener that playVideo
		// attaches. This must run before playVideo, or a null listener would be set.
		favorLayout = (LiveFavorLayout) findViewById(R.id.favorite_layout);
		video_likebtn = (RelativeLayout) findViewById(R.id.video_likebtn);
		video_likebtn.setOnClickListener(this);
		retry_ready = (LinearLayout) findViewById(R.id.retry_ready);
		living_ready = (LinearLayout) findViewById(R.id.living_ready);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		portrait_backbtn = (RelativeLayout) findViewById(R.id.portrait_backbtn);
		portrait_backbtn.setOnClickListener(this);
		retry_view = (LinearLayout) findViewById(R.id.retry_view);
		retry_btn = (RelativeLayout) findViewById(R.id.retry_btn);
		retry_btn.setOnClickListener(this);
		video_like_num = (TextView) findViewById(R.id.video_like_num);
		video_bear_view = (RelativeLayout) findViewById(R.id.video_bear_view);
		pb = (ProgressBar) findViewById(R.id.probar);
		tv_down_rate = (TextView) findViewById(R.id.tv_down_rate);
		tv_load_rate = (TextView) findViewById(R.id.tv_load_rate);
		// 播放结束监听事件
		mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (isLiving.equals("1")) {

					layout_loading.setVisibility(View.VISIBLE);
					mVideoView.seekTo(0);
					if (NetWorkUtil.isNetworkConnected(VideoDetailActivity.this)) {
						mVideoView.start();
					}
				} else {
					// For non-live video, a stop within 60 s of the end counts as a real end and
					// playback restarts. An earlier stop counts as a dropped stream and resumes
					// from the last buffered position. Example: duration 600000 ms and
					// oldVideoProgress 550000 gives 550000 > 540000, so a restart;
					// oldVideoProgress 300000 seeks back to 300000 instead.
					if (oldVideoProgress > mVideoView.getDuration() - 60000) {// 如果播放进度距离结束小于60秒
						showToast("视频即将重新播放...");
						mVideoView.seekTo(0);
						mVideoView.start();
						if (mDanmakuView != null) {
							mDanmakuView.clearDanmakusOnScreen();
							mDanmakuView.start();
						}
					} else {// 播放未接近结束，视为网络中断
						showToast("网络中断,视频尝试重连...");
						layout_loading.setVisibility(View.VISIBLE);
						mVideoView.seekTo(oldVideoProgress);
						// 如果当前网络可用
						if (NetWorkUtil
								.isNetworkConnected(VideoDetailActivity.this)) {
							mVideoView.start();
						}
						if (mDanmakuView != null)
							mDanmakuView.pause();
					}
				}

			}
		};

	}

	/**
	 * Assigned in initPlayer and attached in playVideo.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	/**
	 * Configures the shared DanmakuContext: stroke style with width 3, no merging of duplicates,
	 * normal scroll speed, 1.2x text and the transparent-background stuffer. Danmaku type 1 is
	 * limited to 4 lines with overlap prevention. addDanmaku builds each danmaku from this
	 * context's factory, so this must run before any danmaku is added. The draw callbacks are
	 * empty, and clicks are only logged.
	 */
	private void initDanmu() {
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(1, 4);

		// 设置防弹幕重叠
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(1, true);
		mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
		mContext = DanmakuContext.create();

		mContext.setDanmakuStyle(
				IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(1).setScaleTextSize(1.2f)
				.setCacheStuffer(new BackgroundCacheStuffer(),
						mCacheStufferAdapter).setMaximumLines(maxLinesPair)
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

			mDanmakuView
					.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

						@Override
						public void onDanmakuClick(IDanmakus danmakus) {
							android.util.Log.d("ssss", "onDanmakuClick danmakus size:"
									+ danmakus.size());
						}

						@Override
						public void onDanmakuClick(BaseDanmaku latest) {
							android.util.Log.d("ssss", "onDanmakuClick text:"
									+ latest.text);
						}
					});
		}

	}

	/**
	 * An empty path does nothing and leaves mVideoView null, so later calls that check it skip
	 * playback handling. Otherwise it wires the controller (given the first detail, the danmaku
	 * view and the container), quality, buffer size 1024 * 1000, and the error, info, buffering
	 * and completion listeners.
	 */
	private void playVideo(String path) {
		if (!path.equals("")) {
			uri = Uri.parse(path);
			mVideoView = (VitamioVideoView) findViewById(R.id.video_view);
			mVideoView.setVideoURI(uri);

			mMediaController = new VideoController(this, mVideoView, ll_layout,
					details.get(0), mDanmakuView, video_bear_view);

			mMediaController.setOpenVideoListener(openVideoListener);
			mMediaController.setVisibility(View.GONE);
			mVideoView.setMediaController(mMediaController);
			mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			mVideoView.setOnCompletionListener(mOnCompletionListener);
			mVideoView.requestFocus();
			mVideoView.setBufferSize(1024 * 1000);
			mVideoView.setOnErrorListener(this);
			mVideoView.setOnInfoListener(this);
			mVideoView.setOnBufferingUpdateListener(this);
			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							mediaPlayer.setPlaybackSpeed(1.0f);
							mediaPlayer.getDuration();
							// Non-live video resumes from the position onPause stored under the
							// same title; live streams start wherever the stream is.
							if (!isLiving.equals("1"))
								mediaPlayer.seekTo(PreferenceSetting
										.getProgress(VideoDetailActivity.this,
												details.get(0).getTitle()));
						}

					});

		}
	}

	/**
	 * Shows the back button and hides the loading overlay; only mode "0" offers the retry panel,
	 * whose button seeks back to oldVideoProgress.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		portrait_backbtn.setVisibility(View.VISIBLE);
		if (isLiving.equals("0"))
			retry_view.setVisibility(View.VISIBLE);
		layout_loading.setVisibility(View.GONE);
		return true;
	}

	/**
	 * The percentage shown here is cleared and revealed at buffering start and hidden again at
	 * buffering end.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		tv_load_rate.setText(percent + "%");
	}

	/**
	 * Buffering start pauses a playing video (and non-live danmaku) and shows the overlay with
	 * empty rate texts. Buffering end restarts playback only while resumed, records the position
	 * and hides the overlay. Rate changes show the extra value in kb/s. Every event returns true.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				if (mDanmakuView != null && !mDanmakuView.isPaused()&& !isLiving.equals("1"))
					mDanmakuView.pause();// 暂停播放
				layout_loading.setVisibility(View.VISIBLE);
				tv_down_rate.setText("");
				tv_load_rate.setText("");
				tv_down_rate.setVisibility(View.VISIBLE);
				tv_load_rate.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if(isresum){
				mVideoView.start();
				if (mDanmakuView != null && mDanmakuView.isPrepared()
						&& mDanmakuView.isPaused()) {
					mDanmakuView.resume();// 重启播放
				}
			}
			// This position is what the completion listener and retry button resume from, so it
			// only moves forward at buffering ends.
			oldVideoProgress = mp.getCurrentPosition();
			portrait_backbtn.setVisibility(View.GONE);
			layout_loading.setVisibility(View.GONE);
			tv_down_rate.setVisibility(View.GONE);
			tv_load_rate.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			tv_down_rate.setText(extra + "kb/s" + "  ");
			break;
		}

		return true;
	}

	/**
	 * One handler serves every clickable view in the header, the player overlay and the refresh
	 * panel, switching on the view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.portrait_backbtn:// 返回按钮
			// Leaving disconnects the chat and releases the danmaku view before finish, so no
			// socket or drawing thread outlives the screen.
			if (mClient != null) {
				mClient.disconnect();
			}
			if (mDanmakuView != null) {
				mDanmakuView.release();
				mDanmakuView = null;
			}
			finish();
			break;
		case R.id.user_img:
			int userid = userService.getLocalUserId(VideoDetailActivity.this);
			if (userid == 0) {
				Intent intent = new Intent();
				resum = true;
				intent.setClass(VideoDetailActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.refreshbutton:
			getData();
			break;
		case R.id.retry_btn:
			// Retry only works for mode "0" and needs a network. It resumes from the last buffered
			// position rather than from the start.
			if (NetWorkUtil.isNetworkConnected(VideoDetailActivity.this)) {
				if (isLiving.equals("0")) {
					layout_loading.setVisibility(View.VISIBLE);
					tv_load_rate.setText("加载中...");

					mVideoView.seekTo(oldVideoProgress);
					mVideoView.start();
					retry_view.setVisibility(View.GONE);
				}
			} else {
				showToast("网络连接失败，请稍后尝试");
			}
			break;
		case R.id.detail_share_btn:
			// removeDialog discards the cached dialog, so onCreateDialog builds it again with
			// shareInfo as it is now.
			removeDialog(SHAREDIALOG);
			showDialog(SHAREDIALOG);
			break;
		case R.id.video_likebtn: // 点赞按钮
			userZan++;
			dailyZan++;
			// The first tap of a batch starts the zanhandler debounce at once; later taps only
			// raise the counters that the debounce compares.
			if (userZan == 1) {
				Message message = zanhandler.obtainMessage(0);
				zanhandler.sendMessageDelayed(message, 0);
			}
			video_like_num.setText(dailyZan + "");
			favorLayout.addFavor();
			break;
		case R.id.send_danmu_btn: // 发送弹幕按钮
			if (!sendDanmu) {
				showToast("发得太快啦，歇一会儿再发哦");
			} else if (danmaku_edit.getText().toString().trim().equals("")) {
				showToast("请先输入内容");
			} else {
				int userid2 = userService.getLocalUserId(VideoDetailActivity.this);
				// As with the IME path, the throttle starts before the login check, and the
				// keyboard is hidden whether or not the text was sent.
				sendDanmu = false;
				Message message = danmuHandler.obtainMessage(1);
				message.sendToTarget();
				if (userid2 <= 0) {
					Intent intent = new Intent();
					intent.setClass(VideoDetailActivity.this,
							UserLoginActivity.class);
					resum = true;
					startActivity(intent);
				} else {
					if (isLiving.equals("1")) {
						sendMessage(danmaku_edit.getText().toString());
					} else {
						addDanmaku(isLiving, danmaku_edit.getText().toString(), userid2 + "");
					}
					danmaku_edit.setText("");
				}
				InputMethodManager imm = (InputMethodManager) danmaku_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (imm.isActive())
					imm.hideSoftInputFromWindow(
							danmaku_edit.getApplicationWindowToken(), 0);
			}
			break;
		case R.id.live_advance_btn:// 预约
			// Toggles the reservation. Cancelling clears the stored id, cancels the alarm and
			// shows -1. Reserving stores this vodId, shows +1, schedules an alarm and posts the
			// reservation to the server. Each +1/-1 label is hidden after 1 s.
			if (PreferenceSetting.getAdvanceLive(VideoDetailActivity.this, vodId)) {
				PreferenceSetting.setAdvanceLive(VideoDetailActivity.this,
						"");
				AlarmUtil.cancelUpdateBroadcast(VideoDetailActivity.this);
				live_advance_btn.setText("马上预约");
				advance_count--;
				initAdvance(advance_count);

				Animation animation = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.minus_anim);
				final TextView minus_tv = (TextView) findViewById(R.id.minus_tv);
				minus_tv.setVisibility(View.VISIBLE);
				minus_tv.startAnimation(animation);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						minus_tv.setVisibility(View.GONE);
					}
				}, 1000);
			} else {
				PreferenceSetting.setAdvanceLive(VideoDetailActivity.this, vodId);

				live_advance_btn.setText("您已预约");
				advance_count++;
				initAdvance(advance_count);

				Animation animation = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.plus_anim);
				final TextView plus_tv = (TextView) findViewById(R.id.plus_tv);
				plus_tv.setVisibility(View.VISIBLE);
				plus_tv.startAnimation(animation);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						plus_tv.setVisibility(View.GONE);
					}
				}, 1000);
				if (details.size() > 0) {
					// The alarm is set 60000 ms before the detail's time, one minute before the
					// live start.
					AlarmUtil.sendUpdateBroadcast(
							VideoDetailActivity.this,
							details.get(0).getTitle(),
							details.get(0).getAction(),
							details.get(0).getTime() - 60000);
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							GetJson.postAdvance(VideoDetailActivity.this,
									details.get(0).getConcertID() + "");
						}
					});
					thread.start();
				}
			}

			break;
		}

	}
	
	/**
	 * 
	 * 主要功能:聊天室发送消息
	 */
	
	private void sendMessage(String msg) {
		// The text is URL-encoded as UTF-8, matching the URLDecoder.decode in addMessageToChat.
		// Without a client nothing is sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "sendMessage");
			try {
				jsonObject.put("msg", URLEncoder.encode(msg,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mClient != null)
			mClient.send(jsonObject.toString());
		state = true;
	}
	
	/**
	 * 
	 * 主要功能:添加预约人数
	 * @param id
	 * 			预约对应的点播id
	 */
	
	private void postAdvance(final String id) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				GetJson.postAdvance(VideoDetailActivity.this, id);
			}
		});
		thread.start();
	}

	private boolean state =false;

	private void setTextAnim(TextSwitcher textView, boolean flag) {
		if (flag) {
			AnimationSet inAnimationSet = new AnimationSet(true);// 出现的动画
			TranslateAnimation inTranslateAnimation = null;
			inTranslateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			inTranslateAnimation.setDuration(1000);
			AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
			inAlphaAnimation.setDuration(1000);
			inAnimationSet.addAnimation(inTranslateAnimation);
			inAnimationSet.addAnimation(inAlphaAnimation);

			AnimationSet outAnimationSet = new AnimationSet(true);// 退去的动画
			TranslateAnimation translateAnimation = null;
			translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1);
			translateAnimation.setDuration(1000);
			AlphaAnimation outAlphaAnimation = new AlphaAnimation(1, 0);
			outAlphaAnimation.setDuration(1000);
			outAnimationSet.addAnimation(translateAnimation);
			outAnimationSet.addAnimation(outAlphaAnimation);

			textView.setInAnimation(inAnimationSet);
			textView.setOutAnimation(outAnimationSet);
		} else {
			AnimationSet inAnimationSet = new AnimationSet(true);
			TranslateAnimation inTranslateAnimation = null;
			inTranslateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			inTranslateAnimation.setDuration(1000);
			AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
			inAlphaAnimation.setDuration(1000);
			inAnimationSet.addAnimation(inTranslateAnimation);
			inAnimationSet.addAnimation(inAlphaAnimation);

			AnimationSet outAnimationSet = new AnimationSet(true);
			TranslateAnimation translateAnimation = null;
			translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			translateAnimation.setDuration(1000);
			AlphaAnimation outAlphaAnimation = new AlphaAnimation(1, 0);
			outAlphaAnimation.setDuration(1000);
			outAnimationSet.addAnimation(translateAnimation);
			outAnimationSet.addAnimation(outAlphaAnimation);

			textView.setInAnimation(inAnimationSet);
			textView.setOutAnimation(outAnimationSet);
		}

	}

	/**
	 * 
	 * 主要功能:将点赞情况发送到服务器
	 */
	
	private void sendZan() {
		// Takes the batch total and zeroes both counters before the post. The next tap makes
		// userZan 1 again and starts a new batch.
		final long zan = userZan;
		userZan = 0;
		lastZan = 0;
		// The post runs on its own thread with the concert id, first player video id, batch count
		// and room id. The like button is only visible when a player entry exists, so index 0 is
		// present.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				GetJson.postZan(
						VideoDetailActivity.this,
						details.get(0).getConcertID(),
						details.get(0).getPlayerDetails().get(0).getVideoId(),
						zan, details.get(0).getRoomId());
			}
		});
		thread.start();
	}

	/**
	 * Builds the share dialog. When no row has been bound yet, shareInfo is null and the dialog is
	 * returned without share content or an analytics event.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SHAREDIALOG:
			ShareDialog shareDialog = new ShareDialog(VideoDetailActivity.this,
					true);
			if (shareInfo != null) {
				shareDialog.setShareInfo(shareInfo, mController);// 设置分享内容
				MobclickAgentWrapper.onEvent(VideoDetailActivity.this,
						"xiangqing_share", shareInfo.getShar_title());
			}
			dialog = shareDialog;
			break;
		}
		return dialog == null ? super.onCreateDialog(id) : dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PAYMANT_SUCCESS is both the request code passed by payListener and the expected result
		// code; the toast reads the nickname and price extras from the returned intent.
		if(resultCode == PAYMANT_SUCCESS)
			showToast("打赏 "+data.getStringExtra("nickname")+" ￥"+data.getStringExtra("price")+" 成功");
		/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * 
	 * 主要功能:将观看项目加入历史记录
	 */
	
	private void insertToSQLite(final Detail detail) {
		// Builds a history row from the detail: concert id, title, share image, local user id, and
		// the formatted live time as description. The worker thread inserts it only when
		// queryVideo reports no match, so opening the same detail again adds no duplicate row.
		if (detail != null) {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("assetType", 0);
			contentValues.put("smallPhoto", detail.getShar_img());
			contentValues.put("userId", userService.getLocalUserId(this));
			contentValues.put("videoId", detail.getConcertID());
			contentValues.put("videoTitle", detail.getTitle());
			contentValues.put("videoType", 0);
			contentValues.put("singerName", "");
			contentValues.put("desciption", DateUtil.getLiveTime(detail.getTime()));
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean flag = historyDao.queryVideo(contentValues);
					if (!flag) {
						historyDao.insert(" history", null, contentValues);
						Log.v("ssss", "视频不存在");
					}
				}
			}).start();
		}
	}

	/**
	 * 
	 * 主要功能:将弹幕发送
	 * 
	 * @param isLiving
	 *            判断是直播or点播
	 */
	
	private void addDanmaku(final String isLiving, final String msg,
			final String userid) {
		
		// Runs on a new thread. It creates a right-to-left scrolling danmaku from the shared
		// context and turns emoticon tokens in the text into images. It then times the danmaku one
		// second ahead, colours it, posts it to the server for non-live video and adds it to the
		// view. Nothing happens when the factory returns null or the danmaku view has been
		// released.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				BaseDanmaku danmaku = mContext.mDanmakuFactory
						.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL); // 生成一个滚动弹幕
				if (danmaku == null || mDanmakuView == null) {
					return;
				}
				String[][] FaceData = { { "emo1.png", "微笑" }, { "emo2.png", "鬼脸" }, { "emo3.png", "歪嘴" },
						{ "emo4.png", "开心" }, { "emo5.png", "汗" }, { "emo6.png", "坏笑" },
						{ "emo7.png", "悲伤" }, { "emo8.png", "哭" }, { "emo9.png", "幸福" },
						{ "emo10.png", "尴尬" }, { "emo11.png", "爱你" }, { "emo12.png", "傻笑" },
						{ "emo13.png", "大哭" }, { "emo14.png", "愤怒" }, { "emo15.png", "偷笑" },
						{ "emo16.png", "哀伤" }, { "emo17.png", "开怀" }, { "emo18.png", "呲牙" },
						{ "emo19.png", "瞪眼" }, { "emo20.png", "美满" }, { "emo21.png", "无奈" },
						{ "emo22.png", "痛苦" }, { "emo23.png", "害羞" }, { "emo24.png", "亲亲" } };

				String content = msg;
				int j = 0;
				ArrayList<Drawable> drawables = new ArrayList<Drawable>();
				ArrayList<String> fileNames = new ArrayList<String>();
				// A token "[name]" found in the text loads its asset image; drawables and
				// fileNames are filled in step, and createSpannable pairs them by index.
				for (String[] arr : FaceData) {
					String imgFlag = "[" + arr[1] + "]";
					if (content.contains(imgFlag)) {
						// The brackets are escaped because createSpannable compiles this string as
						// a regex; unescaped, "[...]" would be a character class.
						imgFlag = "\\[" + arr[1] + "\\]";
						String imgName = arr[0];
						InputStream inputStream;
						try {
							inputStream = getResources().getAssets().open(
									imgName);
							Drawable drawable = Drawable.createFromResourceStream(
									getResources(), null, inputStream, imgFlag, null);
							// Every emoticon is drawn at 100 x 100 pixels.
							drawable.setBounds(0, 0, 100, 100);
							drawables.add(j, drawable);
							fileNames.add(j, imgFlag);
						} catch (IOException e) {
							e.printStackTrace();
						}
						j++;
					}
				}
				SpannableStringBuilder spannable = createSpannable(drawables, content, fileNames);
				danmaku.text = spannable;
				danmaku.padding = 5;
				danmaku.priority = 1; // 可能会被各种过滤器过滤并隐藏显示，所以提高等级
				if (isLiving.equals("1")) {
					danmaku.isLive = true;
				} else
					danmaku.isLive = false;
				// The danmaku appears one second after now. Live uses the danmaku timer, other
				// modes the video position; for example, position 30000 ms gives time 31000.
				long time = danmaku.isLive ? mDanmakuView.getCurrentTime() + 1000
						: mVideoView.getCurrentPosition() + 1000;
				danmaku.time = time;
				danmaku.textSize = getResources().getDimensionPixelSize(R.dimen.dimen_14);

				// A userid matching the local user's colours the danmaku red and tags it with the
				// user's id.
				if (userid.equals(userService.getLocalUserId(VideoDetailActivity.this) + "")) {
					danmaku.textColor = getResources().getColor(R.color.red); // 自己发的弹幕用红色字体
					danmaku.textShadowColor = 0;
					danmaku.userId = userService.getLocalUserId(VideoDetailActivity.this); // 自己的发的弹幕
				} else
					danmaku.textColor = getResources().getColor(R.color.white);
				// Only non-live danmaku are posted, keyed by the first player video id; live ones
				// have already gone through the chat server.
				if (!danmaku.isLive
						&& details.get(0).getPlayerDetails() != null
						&& details.get(0).getPlayerDetails().size() > 0)
					postDanmu(danmaku, details.get(0).getPlayerDetails().get(0).getVideoId() + "");
				mDanmakuView.addDanmaku(danmaku);
			}
		});
		thread.start();

	}

	/**
	 * 
	 * 主要功能:将带有表情符号的内容转换成带图片的内容
	 * 
	 */
	
	private SpannableStringBuilder createSpannable(ArrayList<Drawable> drawable,
			String msg, ArrayList<String> rexgString) {
		// Starts from the plain text and puts an ImageSpan over every match of each pattern, using
		// that pattern's drawable. Example: "hi[A][A]" with one pattern for [A] gets two spans
		// sharing the same drawable. With no emoticons the text comes back unchanged.
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				msg);
		if (drawable.size() > 0 && rexgString.size() > 0) {
			for (int i = 0; i < drawable.size(); i++) {
				String rexg = rexgString.get(i);
				Pattern pattern = Pattern.compile(rexg);
				Matcher matcher = pattern.matcher(msg);
				while (matcher.find()) {
					ImageSpan span = new ImageSpan(drawable.get(i));
					spannableStringBuilder.setSpan(span, matcher.start(),
							matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableStringBuilder;
	}

	/**
	 * The server post runs on its own thread, so a slow request never blocks drawing.
	 */
	private void postDanmu(final BaseDanmaku danmaku, final String vodId) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				GetJson.postDanmu(VideoDetailActivity.this, danmaku, vodId);
			}
		});
		thread.start();
	}

	/**
	 * 
	 * 主要功能: 创建弹幕解析器，点播时用BiliDanmukuParser加载弹幕Stream，否则返回空解析器
	 * 
	 * @param stream
	 *            流，读入文件
	 * @return BaseDanmakuParser对象
	 */
	
	private BaseDanmakuParser createParser(InputStream stream) {
		// For on-demand video with a stream, the bili-format loader reads it and BiliDanmukuParser
		// parses its data source. A load error is only printed, and the parser is still built from
		// whatever the loader holds.
		BaseDanmakuParser parser;
		if (stream != null && !isLiving.equals("1")) {
			ILoader loader = DanmakuLoaderFactory
					.create(DanmakuLoaderFactory.TAG_BILI);

			try {
				loader.load(stream);
			} catch (IllegalDataException e) {
				e.printStackTrace();
			}

			parser = new BiliDanmukuParser();
			IDataSource<?> dataSource = loader.getDataSource();
			parser.load(dataSource);

		} else {
			parser = new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}

			};
		}
		return parser;
	}

	/** Opens the VR player on the concert's VR source i, with its item (a VR tile, the controller's VR button). */
	private void openVr(Detail info, int i) {
		// The VR entry copies the concert's title, id, like count and share image. Its singer name
		// field carries the formatted live time, as insertToSQLite does for the description. Index
		// i must be a valid position in getVrDetails.
		final String playUrl = info.getVrDetails().get(i).getPlayurl();
		final int vrId = info.getVrDetails().get(i).getVideoId();
		final HistoryEntity vrInfo = new HistoryEntity();
		vrInfo.setIsliving(info.getIsliving());
		vrInfo.setVrTitle(info.getTitle());
		vrInfo.setConcertID(info.getConcertID());
		vrInfo.setZanCount(info.getZancount());
		vrInfo.setSmallPhoto(info.getShar_img());
		vrInfo.setSingerName(DateUtil.getLiveTime(info.getTime()));
		vrInfo.setVrId(vrId);
		MobclickAgentWrapper.onEvent(VideoDetailActivity.this,"live_vr_click",vrInfo.getTitle());
		Intent intent = new Intent();
		intent.setClass(VideoDetailActivity.this,
				VrPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("vrInfo", vrInfo);
		intent.putExtras(bundle);
		intent.putExtra("url", playUrl);
		startActivity(intent);
	}

	/**
	 * 
	 * 主要功能:设置要显示的内容
	 * 
	 * @param viewHolder
	 *            ，在ListView中流动的Item
	 * @param info
	 *            ，放置了ListView中要显示的内容
	 */
	
	private void setViewHolder(ViewHolder viewHolder, final Detail info) {
		// shareInfo is only set when a detail row is bound. Each share tap builds the dialog
		// anew, so it reads shareInfo as it is at that tap.
		shareInfo = new ShareInfo();
		shareInfo.setShar_title(info.getShar_title());
		shareInfo.setShar_img(info.getShar_img());
		shareInfo.setShar_dec(info.getShar_dec());
		shareInfo.setShare_url(info.getShar_url());

		// Each section is filled only while its container is empty, so rebinding a recycled row
		// never adds the tiles twice. The first VR tile gets tag one and no margin; later tiles
		// get tag two and a left margin. Every tile opens openVr with its own index.
		if (viewHolder.vr_view.getChildCount() == 0
				&& info.getVrDetails() != null
				&& info.getVrDetails().size() > 0) {
			viewHolder.vr_detail.setVisibility(View.VISIBLE);// 使可见
			for (int i = 0; i < info.getVrDetails().size(); i++) {
				// 构建相关数据和跳转地址
				final int index = i;
				LayoutInflater viewLayoutInflater = LayoutInflater
						.from(VideoDetailActivity.this);
				RelativeLayout vr_rl = (RelativeLayout) viewLayoutInflater
						.inflate(R.layout.video_vr_item, null);
				if (i == 0) {
					RoundCornerImageView vr_img = (RoundCornerImageView) vr_rl
							.findViewById(R.id.vr_img);
					PicassoUtil.loadVideoImage(VideoDetailActivity.this,info.getVrDetails().get(0).getImgsrc(), vr_img);
					ImageView vr_tag = (ImageView) vr_rl
							.findViewById(R.id.vr_tag);
					vr_tag.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.vr_tag_one));

					viewHolder.vr_view.addView(vr_rl);
				} else {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(getResources()
							.getDimensionPixelSize(R.dimen.dimen_20), 0, 0, 0);
					vr_rl.setLayoutParams(layoutParams);
					RoundCornerImageView vr_img = (RoundCornerImageView) vr_rl
							.findViewById(R.id.vr_img);
					PicassoUtil.loadVideoImage(VideoDetailActivity.this,info.getVrDetails().get(i).getImgsrc(), vr_img);
					ImageView vr_tag = (ImageView) vr_rl
							.findViewById(R.id.vr_tag);
					vr_tag.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.vr_tag_two));
					viewHolder.vr_view.addView(vr_rl);
				}
				vr_rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openVr(info, index);
					}
				});
			}
		}
		/*
		 * 回放列表还未添加，可以继续加载
		 */
		if (viewHolder.replay_view.getChildCount() == 0
				&& info.getReplayDetails() != null
				&& info.getReplayDetails().size() > 0) {
			viewHolder.replay_detail.setVisibility(View.VISIBLE);
			for (int i = 0; i < info.getReplayDetails().size(); i++) {
				LayoutInflater viewLayoutInflater = LayoutInflater
						.from(VideoDetailActivity.this);
				RelativeLayout replay_rl = (RelativeLayout) viewLayoutInflater
						.inflate(R.layout.video_replay_item, null);
				ImageView subitem_img = (ImageView) replay_rl.findViewById(R.id.subitem_img);
				PicassoUtil.loadLiveFilletImage(VideoDetailActivity.this,info.getReplayDetails().get(i).getImgsrc(),subitem_img);
				TextView subitem_title = (TextView) replay_rl.findViewById(R.id.subitem_title);
				subitem_title.setText(info.getReplayDetails().get(i).getTitle());
				final String vodId = info.getReplayDetails().get(i).getVideoId()+ "";
				// In mode "0" the first replay is the one playing. It is marked with the play
				// badge and its id stored in videoId, so tapping it does nothing.
				if (i == 0 && isLiving.equals("0")) {
					videoId = vodId;
					replay_rl.findViewById(R.id.vod_play).setVisibility(View.VISIBLE);
					replay_rl.findViewById(R.id.vod_load).setVisibility(View.GONE);
					replay_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.author_video_bg));
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_12), 0);
				replay_rl.setLayoutParams(layoutParams);
				replay_rl.setId(i);
				final String action = info.getReplayDetails().get(i).getAction();
				replay_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opening another replay releases the danmaku view and disconnects the
						// chat before finishing, because this screen is replaced by the new one.
						if (!videoId.equals(vodId)) {
							if (mDanmakuView != null) {
								mDanmakuView.release();
								mDanmakuView = null;
							}
							OpenActivity.open(VideoDetailActivity.this, action);
							if (mClient != null) {
								mClient.disconnect();
							}
							finish();
						}
					}
				});
				viewHolder.replay_view.addView(replay_rl);

			}
		}
		/*
		 * 暂时表示上热用户框还未设置数据，可以设置
		 */
		if (viewHolder.user_detail_group.getChildCount() == 0
				&& info.getUserDetails() != null
				&& info.getUserDetails().size() > 0) {
			viewHolder.user_detail.setVisibility(View.VISIBLE);
			for (int i = 0; i < info.getUserDetails().size(); i++) {
				final Detail.UserDetail userDetail = info.getUserDetails().get(i);
				LayoutInflater viewLayoutInflater = LayoutInflater.from(VideoDetailActivity.this);
				RelativeLayout user_rl = (RelativeLayout)viewLayoutInflater.inflate(R.layout.video_user_item, null);
				ImageView userPic = (ImageView) user_rl.findViewById(R.id.userPic);
				PicassoUtil.loadCircleImage(VideoDetailActivity.this, userDetail.getImgurl(), userPic);
				TextView user_order = (TextView) user_rl.findViewById(R.id.user_order);
				user_order.setText(userDetail.getOrders() + "");
				TextView user_name = (TextView) user_rl.findViewById(R.id.user_name);
				user_name.setText(userDetail.getNickname());
				TextView user_hot = (TextView) user_rl.findViewById(R.id.user_hot);
				user_hot.setText(StringUtil.formatDigit(userDetail.getTotalmoney())+"℃");
				user_rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MobclickAgentWrapper.onEvent(VideoDetailActivity.this,"live_user_click",userDetail.getRealname());
						showUserDialog(userDetail);
					}
				});
				TextView rewardBtn = (TextView) user_rl.findViewById(R.id.rewardBtn);
				rewardBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showRewardDialog(userDetail);
						MobclickAgentWrapper.onEvent(VideoDetailActivity.this,"live_rewardBtn_click");
					}
				});
				// Each user tile is a third of the screen width wide and width/1.9 tall; on a 1080
				// px wide screen that is 360 x 568.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels/3,(int)(displayMetrics.widthPixels/1.9));
				layoutParams.setMargins(0,0,0,getResources().getDimensionPixelOffset(R.dimen.dimen_10));
				user_rl.setLayoutParams(layoutParams);
				viewHolder.user_detail_group.addView(user_rl);
			}
		}
	}

	/**
	 * Kept as a field so payListener can dismiss it after the order is created or when the user is
	 * sent to log in.
	 */
	private Dialog rewardDialog;
	/**
	 * Bottom-anchored reward dialog over half the screen height. A three-column grid lists the
	 * amounts, and header and bottom rows span all three columns.
	 */
	private void showRewardDialog(Detail.UserDetail userDetail) {
		rewardDialog = new Dialog(VideoDetailActivity.this, R.style.rewared_dialog);
		rewardDialog.setContentView(R.layout.reward_view);
		Window window = rewardDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		RelativeLayout cancel_view = (RelativeLayout) window.findViewById(R.id.cancel_view);
		RelativeLayout main_rly = (RelativeLayout) window.findViewById(R.id.main_rly);
		RelativeLayout.LayoutParams layoutParams;
		// Integer arithmetic example: 1920 % 1080 = 840, and 840/100 = 8 > 5, so the navigation
		// bar height is subtracted; 2340 % 1080 = 180 gives 1, so it is not.
		if(Math.round(displayMetrics.heightPixels % displayMetrics.widthPixels)/100 > Double.parseDouble("5.0"))
			 layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels/2-getNavigationBarHeight(VideoDetailActivity.this));
		else
			 layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels/2);
		layoutParams.addRule(RelativeLayout.ABOVE, cancel_view.getId());
		main_rly.setLayoutParams(layoutParams);
		cancel_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rewardDialog.dismiss();
			}
		});

		RecyclerView mRecyclerView = (RecyclerView) window.findViewById(R.id.recycler_view);
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mAdapter = new RewardAdapter(VideoDetailActivity.this,userDetail.getNickname(),userDetail.getUserid());
		mAdapter.setPayListener(payListener);
		mRecyclerView.setAdapter(mAdapter);
		if (gridLayoutManager != null) {
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return mAdapter.isHeaderView(position) || mAdapter.isBottomView(position)
							? gridLayoutManager.getSpanCount() : 1;
				}
			});
		}
		rewardDialog.show();
	}

	/**
	 * Shows a user's profile in a dialog. The extra button is revealed, and a tap on the panel
	 * opens the user's action, only when that action is non-empty. Both the close button and the
	 * image close the dialog.
	 */
	private void showUserDialog(final Detail.UserDetail userDetail) {
		final Dialog dialog = new Dialog(VideoDetailActivity.this, R.style.rewared_dialog);
		dialog.setContentView(R.layout.user_deail_item_dialog);
		dialog.show();
		RelativeLayout dialog_panel = (RelativeLayout)dialog.findViewById(R.id.dialog_panel);
		RelativeLayout close_btn = (RelativeLayout)dialog.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		ImageView fluency_view = (ImageView)dialog.findViewById(R.id.fluency_view);
		fluency_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		ImageView userPic = (ImageView)dialog.findViewById(R.id.user_img);
		final ImageView open_sina_btn = (ImageView)dialog.findViewById(R.id.open_sina_btn);
		PicassoUtil.loadFilletImage(VideoDetailActivity.this, userDetail.getUserImg(), userPic);
		TextView user_name = (TextView)dialog.findViewById(R.id.user_name);
		user_name.setText("姓        名："+userDetail.getNickname());
		TextView user_constellation = (TextView)dialog.findViewById(R.id.user_constellation);
		user_constellation.setText("星        座："+userDetail.getConstellation());
		TextView user_hobby = (TextView)dialog.findViewById(R.id.user_hobby);
		user_hobby.setText("爱        好："+userDetail.getHobby());
		TextView user_remark = (TextView)dialog.findViewById(R.id.user_remark);
		user_remark.setText("个人签名："+userDetail.getRemark());
		final String action = userDetail.getAction();
		if(!action.equals(""))
			open_sina_btn.setVisibility(View.VISIBLE);
		dialog_panel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!action.equals(""))
					OpenActivity.open(VideoDetailActivity.this,action);
			}
		});
	}

	/**
	 * Container views of one detail row, kept as the row view's tag so setViewHolder can tell
	 * whether a section is already filled.
	 */
	class ViewHolder {
		LinearLayout vr_view, replay_view;
		RelativeLayout vr_detail, replay_detail, user_detail;
		ChannelGroup user_detail_group;
		HorizontalScrollView vr_detail_hor, replay_detail_hor;

	}

	// Adapter
	private class DetailAdapter extends ArrayAdapter<Detail> {

		public DetailAdapter(Context context, int textViewResourceId,
				List<Detail> items) {
			super(context, textViewResourceId, items);

		}

		@Override
		public Detail getItem(int position) {

			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view gets a fresh holder stored as its tag, and a recycled one reuses its
			// tag. Either way the activity's viewHolder field ends up holding the last bound row.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.video_detail_item, null);
				viewHolder.vr_detail_hor = (HorizontalScrollView) view.findViewById(R.id.vr_detail_hor);
				viewHolder.replay_detail_hor = (HorizontalScrollView) view.findViewById(R.id.replay_detail_hor);
				viewHolder.user_detail_group = (ChannelGroup) view.findViewById(R.id.user_detail_group);
				viewHolder.vr_detail = (RelativeLayout) view.findViewById(R.id.vr_detail);
				viewHolder.replay_detail = (RelativeLayout) view.findViewById(R.id.replay_detail);
				viewHolder.user_detail = (RelativeLayout) view.findViewById(R.id.user_detail);
				viewHolder.vr_view = (LinearLayout) view.findViewById(R.id.vr_rly);
				viewHolder.replay_view = (LinearLayout) view.findViewById(R.id.replay_rly);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			setViewHolder(viewHolder, getItem(position));
			return view;
		}
	}
	/**
	 * The stroke hook is empty and the background is drawn transparent, 2 px inside the danmaku
	 * bounds. One Paint instance is reused for every background.
	 */
	private static class BackgroundCacheStuffer extends
	SpannedCacheStuffer { // 绘制透明背景、不描边的弹幕样式
		final Paint paint = new Paint();

		@Override
		public void measure(BaseDanmaku danmaku, TextPaint paint,
				boolean fromWorkerThread) {
			super.measure(danmaku, paint, fromWorkerThread);

		}

		@Override
		public void drawBackground(BaseDanmaku danmaku, Canvas canvas,
				float left, float top) {
			paint.setColor(Color.TRANSPARENT);
			canvas.drawRect(left + 2, top + 2, danmaku.paintWidth + left - 2,
					danmaku.paintHeight + top - 2, paint);
		}

		@Override
		public void drawStroke(BaseDanmaku danmaku, String lineText,
				Canvas canvas, float left, float top, Paint paint) {
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// In landscape the back key leaves fullscreen through the controller and is consumed, so
		// it does not close the screen.
		case KeyEvent.KEYCODE_BACK:
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏时返回键退出全屏
				mMediaController.fullScreenChange();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Released after the default back handling, which finishes the activity.
		if (mDanmakuView != null) {
			mDanmakuView.release();
			mDanmakuView = null;
		}
	}



	@Override
	protected void onDestroy() {
		// Stops the chat, removes any pending reconnect so the loop cannot run after the screen is
		// gone, releases the danmaku view and empties the last bound row.
		super.onDestroy();
		if (mClient != null) {
			mClient.disconnect();
		}
		reconnectHandler.removeMessages(1);
		if (mDanmakuView != null) {
			mDanmakuView.release();
			mDanmakuView = null;
		}
		if(viewHolder != null){
			viewHolder.replay_detail_hor.removeAllViews();
			viewHolder.user_detail_group.removeAllViews();
		}
	}
	/**
	 * Without a token, a failed silent login sends the user to the login page, and a successful
	 * one shows the expired-account prompt; either way nothing is paid. With a token, the amount
	 * must be non-empty and at least 2. The order is then created in the background, and on
	 * success the payment page opens for a PAYMANT_SUCCESS result.
	 */
	private RewardAdapter.PayListener payListener = new RewardAdapter.PayListener() {
		@Override
		public void pay(final String charge, final String singerName, final String userid) {
			if(userService.getLocalUserToken(VideoDetailActivity.this).equals("")){
				if(!userService.userLogin(VideoDetailActivity.this)){
					rewardDialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(VideoDetailActivity.this,UserLoginActivity.class);
					startActivity(intent);
					showToast("请先登录");
					return;
				}else{
					showDialog();
					return;
				}
			}else{
				if(charge.equals("")){
					showToast("请选择金额");
					return;
				}else if(Long.parseLong(charge)< 2){
					showToast("最低金额2元");
					return;
				}
			}
			MobclickAgentWrapper.onEvent(VideoDetailActivity.this,"live_reward");
			Asynchronous asynchronous = new Asynchronous(VideoDetailActivity.this);
			asynchronous.setLoadingMsg("支付中...");
			asynchronous.asyncProcess(new AsyncProcess() {
				@Override
				public int process(Context context, Map<String, Object> inputparameter) throws Exception {
					// Starts as a failure. An empty reply marks a network problem, and only a
					// reply carrying an "orders" object turns it into SUCCESS, together with the
					// serial number read from it.
					resultCode = RESULTFAIL;
					String jsonUserlogind = GetJson.rewardOrder(context, charge,userService.getLocalUserToken(VideoDetailActivity.this), userid,""+details.get(0).getConcertID());
					if (jsonUserlogind == null || jsonUserlogind.equals("")) {
						resultCode = RESULT_NOT_NETWORK;
					}
					try {
						JSONObject jsonObject = new JSONObject(jsonUserlogind);
						JSONObject orders = null;
						if (jsonObject.has("orders"))
							orders = jsonObject.getJSONObject("orders");
						if (orders != null) {
							serialnumber = (orders.has("serialnumber") ? orders.getString("serialnumber") : null);
							resultCode = SUCCESS;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setCallbackParameter("resultCode",resultCode);
					return 0;
				}
			});
			asynchronous.asyncCallback(new AsyncCallback() {
				@Override
				public void callback(Context context, Map<String, Object> outputparameter, Message m) {
					// The result code comes from the callback parameter set in process;
					// serialnumber is a shared field that process wrote before this callback runs.
					int resultCode = (Integer)outputparameter.get("resultCode");
					if(resultCode == SUCCESS){
						rewardDialog.dismiss();
						Intent i = new Intent(VideoDetailActivity.this,AliPayActivity.class);
						i.putExtra("price",charge);
						i.putExtra("orderid",serialnumber);
						i.putExtra("username",userService.getLocalUserNickname(VideoDetailActivity.this));
						i.putExtra("nickname",singerName);
						startActivityForResult(i, PAYMANT_SUCCESS);
					}else if(resultCode == RESULT_NOT_NETWORK){
						showToast("网络异常");
					}else if(resultCode == RESULTFAIL){
						Log.v("ssss","创建订单失败");
					}
				}
			});
			asynchronous.asyncExceptionHandle(new AsyncExceptionHandle() {

				@Override
				public void handle(Context context, Exception e, Message m) {
					showToast("网络异常，支付失败");
				}
			});
			asynchronous.start();
		}
	};
	/**
	 * Result codes shared by the payment process and callback; PAYMANT_SUCCESS doubles as the
	 * request code for the payment page.
	 */
	private int resultCode = 1;
	private int SUCCESS = 0;
	private int RESULT_NOT_NETWORK = 1;
	private int RESULTFAIL = 2;
	private int PAYMANT_SUCCESS = 3;
	private String serialnumber = "";
	private void showDialog() {
		// Expired-account prompt: the positive button logs out and opens the login page, and the
		// negative one only closes the dialog. The content view is set after show(), once the
		// window exists.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.userlogin_dialog);
		window.setGravity(Gravity.CENTER);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("你的账号已过期，请重新登录！");
		TextView negativeBtn = (TextView) window.findViewById(R.id.negativeBtn);
		TextView positiveBtn = (TextView) window.findViewById(R.id.positiveBtn);
		positiveBtn.setText("登录");
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (userService != null)
					userService.logout(VideoDetailActivity.this,
							null);
				Intent intent = new Intent();
				intent.setClass(VideoDetailActivity.this,UserLoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
}
