/*
 * Shows one daily performer item: a background thread fetches a list of DailyInfo, and mhandler,
 * on the UI thread, fills in the singer header. It then picks a path by live status: a countdown
 * clock, playback of the first play URL in the Vitamio view, or a ready view. When there is a chat
 * URL, the WebView loads the local chat page, and its finished load opens a WebSocket whose server
 * messages addMessageToChat turns into msgHandler messages that inject chatroom.addNode calls into
 * the page. Likes are batched by zanhandler before being posted, and a reward dialog creates an
 * order off the UI thread and starts a payment activity whose result is reported back. Nearly
 * every step reads details.get(0), so most handlers assume getData has already produced a
 * non-empty list.
 */
package com.allavel.huoxiu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.allavel.common.Log;
import com.allavel.common.asynchronous.AsyncCallback;
import com.allavel.common.asynchronous.AsyncExceptionHandle;
import com.allavel.common.asynchronous.AsyncProcess;
import com.allavel.common.asynchronous.Asynchronous;
import com.allavel.common.entity.DailyInfo;
import com.allavel.common.entity.Detail;
import com.allavel.common.entity.HistoryEntity;
import com.allavel.common.entity.ShareInfo;
import com.allavel.huoxiu.adapter.RewardAdapter;
import com.allavel.huoxiu.authorization.UserLoginActivity;
import com.allavel.huoxiu.receiver.ConnectReceiver;
import com.allavel.sqlite.HistoryDao;
import com.allavel.utils.GetJson;
import com.allavel.utils.MobclickAgentWrapper;
import com.allavel.utils.NetWorkUtil;
import com.allavel.utils.PicassoUtil;
import com.allavel.utils.PreferenceSetting;
import com.allavel.utils.ShareDialog;
import com.allavel.utils.StringUtil;
import com.allavel.utils.user.UserService;
import com.allavel.utils.video.VideoController;
import com.allavel.utils.video.VideoController.OpenVideoListener;
import com.allavel.utils.video.VitamioVideoView;
import com.allavel.view.CircleImageView;
import com.allavel.view.KeyboardListenRelativeLayout;
import com.allavel.view.clock.CustomDigitalClock;
import com.allavel.view.periscope.FavorLayout;
import com.allavel.websocket.WebSocketClient;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself in playVideo as the error, info and buffering listener of the
 * video view, so those three callbacks below drive the loading overlay and the retry loop.
 */
public class DailyDetailActivity extends VideoBaseActivity implements
		OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

	/**
	 * Parsed from the play URL each time playVideo runs.
	 */
	private Uri uri;

	/**
	 * Looked up only in playVideo, so it stays null until a play URL has been played; onResume and
	 * onPause test it before touching the player.
	 */
	private VitamioVideoView mVideoView;
	private LinearLayout layout_loading;
	private LinearLayout rest_view;
	private LinearLayout retry_view;
	private RelativeLayout retry_btn;
	private FavorLayout favorLayout;
	private RelativeLayout video_likebtn;
	private TextView video_like_num;
	private ProgressBar pb;
	private TextView tv_down_rate;
	private TextView tv_load_rate;
	private VideoController mMediaController;
	private OnCompletionListener mOnCompletionListener;
	private RelativeLayout portrait_backbtn;
	/**
	 * Read from the launching intent's "id" extra; getData fetches only when it is non-null and
	 * non-empty.
	 */
	private String vodId;
	private LinearLayout loading;
	private FrameLayout ll_layout;
	/**
	 * Assigned on getData's worker thread and read on the UI thread afterwards; element 0 is the
	 * item every other method uses.
	 */
	private ArrayList<DailyInfo> details;
	private String path = "";
	private Detail detail;
	private ImageView shareBtn;
	private ShareInfo shareInfo;
	private HistoryDao historyDao;
	/**
	 * Dialog id handled by onCreateDialog for the share button.
	 */
	private static final int SHAREDIALOG = 1;
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private static final int DELAY_SHOW_SOFT_KEYBOARD_MILLISECOND = 300;
	private LinearLayout chatBtn;
	private EditText danmaku_edit;
	private DisplayMetrics displayMetrics;
	private RewardAdapter mAdapter;
	private RelativeLayout rewardView;
	/**
	 * Message codes for mhandler; GET_LIST_SUCCESS and NO_DATA come from getData, VIDEO_ERROR from
	 * onError and from its own 10-second re-post.
	 */
	private final int GET_LIST_SUCCESS = 0;
	private final int NO_DATA = 1;
	private final int VIDEO_ERROR = 2;
	private RelativeLayout list_rl = null;
	private LinearLayout detail_share_btn;
	private RelativeLayout living_ready;
	/**
	 * Likes clicked by this user since the last post; sendZan snapshots it and resets it to 0.
	 */
	private long userZan = 0;
	/**
	 * Value of userZan seen at the previous zanhandler check; equal values mean no clicks arrived
	 * within the 2-second window.
	 */
	private long lastZan = 0;
	/**
	 * Remaining server-pushed likes to animate; set from "addcount" in addMessageToChat and
	 * counted down by zanhandler case 1.
	 */
	private long zanCount = -1;

	private RelativeLayout video_bear_view;
	/**
	 * True between onResume and onPause; the buffering-end callback restarts playback only while
	 * it is true.
	 */
	private boolean isresum;
	private ImageView hertImg;
	private CircleImageView user_img;
	private TextView singer_name;
	private TextView singer_heat;
	private TextView singer_sign;
	private Handler chatHandler;
	/**
	 * Checked by the editor action listener; sending is refused while it is false.
	 */
	private boolean sendDanmu = true;
	private WebSocketClient mClient;
	private String chatUrl = "";
	/**
	 * Playback position recorded at each buffering end; the completion listener and the retry
	 * button seek back to it.
	 */
	private long oldVideoProgress = 0;
	/**
	 * Written by WebSocket callbacks on the client's thread and read on the UI thread by
	 * sendMessage, setConnectionLabel and msgHandler.
	 */
	private boolean connected = false;
	private UserService userService;
	/**
	 * Set when this screen sends the user to the login activity, so that the next onResume
	 * reconnects the chat with the new login token.
	 */
	private boolean requestUserinfo = false;
	private LinearLayout layoutrefresh;
	/**
	 * Like count shown on the button; seeded from the item's total, raised by local clicks and by
	 * server addZan ticks.
	 */
	private long dailyZan = 0;
	/**
	 * Heat shown in singer_heat; starts from the item's total money and grows by nowPoint on each
	 * PAY message.
	 */
	private long lastPoint = 0;
	/**
	 * Point increment from the latest pay message that is not marked as history.
	 */
	private long nowPoint = 0;
	private ConnectReceiver connectReceiver;
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs on the UI thread; the worker thread in getData only posts the outcome here.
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
				hertImg.setVisibility(View.VISIBLE);
				user_img.setVisibility(View.VISIBLE);
				// An empty chat URL means the chat page is never loaded, so no WebSocket is opened
				// for this item.
				chatUrl = details.get(0).getChatUrl();
				setDetail(details.get(0));
				if (!chatUrl.equals("")) {
					// The socket is opened from MyWebViewClient.onPageFinished, not here, so the
					// page's chatroom object exists before any javascript: call is injected into
					// it.
					showMessagesVeiw.loadUrl("file:///android_asset/chat.html");
				}
				// setDetail above runs before playVideo below because playVideo hands the built
				// Detail to the VideoController.
				setSingerInfo(details.get(0));
				dailyZan = details.get(0).getZancount();// 点赞的总数
				// Status becomes a string: "0" shows the countdown, "2" plays if any play URL
				// exists and otherwise shows the ready view, and any other value plays the first
				// URL. Elsewhere "1" is treated as a live stream.
				isLiving = details.get(0).getLivesstatus() + "";
				video_likebtn.setVisibility(View.VISIBLE);
				if (isLiving.equals("0")) {
					layout_loading.setVisibility(View.GONE);
					digitalClockView.setVisibility(View.VISIBLE);
					// When the countdown reaches the start time, colockStopListener hides the
					// clock and starts playback.
					digitalClock.setEndTime(
							details.get(0).getLivestarttime_long(),
							DailyDetailActivity.this);

				} else if (isLiving.equals("2")) {
					if (details.get(0).getPlayurl().size() > 0) {
						playVideo(details.get(0).getPlayurl().get(0));
					} else {
						layout_loading.setVisibility(View.GONE);
						living_ready.setVisibility(View.VISIBLE);
					}
				} else {
					// This branch expects at least one play URL; an empty list throws
					// IndexOutOfBoundsException here.
					playVideo(details.get(0).getPlayurl().get(0));
				}
				// A count of zero shows a text label instead of the number.
				if (details.get(0).getZancount() > 0) {
					video_like_num.setText(StringUtil.formatPlayCount(details
							.get(0).getZancount()));
				} else {
					video_like_num.setText("点赞");
				}

				break;
			case NO_DATA:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;

			case VIDEO_ERROR:
				// Retry loop: while the view is not playing, it keeps the overlay visible, calls
				// start and re-posts itself every 10 seconds. It ends only when a check finds the
				// video playing or when onDestroy removes the pending message.
				if (mVideoView.isPlaying()) {
					layout_loading.setVisibility(View.GONE);
				} else {
					layout_loading.setVisibility(View.VISIBLE);
					tv_load_rate.setText("加载中...");
					Message message = mhandler.obtainMessage(VIDEO_ERROR);
					mhandler.sendMessageDelayed(message, 10 * 1000);
					mVideoView.start();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.daily_detail_activity);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		vodId = getIntent().getStringExtra("id");
		historyDao = new HistoryDao(this);
		// Views must be bound before getData, because its result reaches mhandler, which touches
		// them without null checks.
		initView();
		initPlayer();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isresum = true;
		// Hides the overlay and resumes the player whenever a player exists, even if buffering had
		// been in progress.
		if (mVideoView != null) {
			layout_loading.setVisibility(View.GONE);
			mVideoView.start();
		}
		// Also assigns userService, which the chat button and payListener read; onResume runs
		// after onCreate, so it is set before any click.
		requestInfo();
	}

	/**
	 * Reconnects the chat only when a local user id exists and this screen launched the login
	 * flow. It disconnects the old client first, so the new join message carries the new token,
	 * then clears the flag so later resumes do not reconnect again.
	 */
	private void requestInfo() {
		userService = UserService.getInstance();
		if (userService.getLocalUserId(DailyDetailActivity.this) != 0) {
			if (requestUserinfo) {
				if (mClient != null) {
					mClient.disconnect();
				}
				if (!chatUrl.equals("")) {
					initWebChat(chatUrl);
				}
				requestUserinfo = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isresum = false;
		if (mVideoView != null) {
			layout_loading.setVisibility(View.VISIBLE);
			mVideoView.pause();
			// Live streams ("1") keep no position; other items store the current position under
			// the singer name, and onPrepared restores it.
			if (!isLiving.equals("1") && details.size() > 0 && details != null) {
				PreferenceSetting.setProgress(DailyDetailActivity.this,
						mVideoView.getCurrentPosition(), details.get(0)
								.getSingerName());
			}
		}

	}

	/**
	 * Registers a ConnectReceiver for connectivity changes; the matching unregisterReceiver below
	 * takes it off again.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		connectReceiver = new ConnectReceiver();
		registerReceiver(connectReceiver, filter);
	}

	/**
	 * Binds the header, chat WebView, clock and action views and attaches this activity as their
	 * click listener.
	 */
	private void initView() {
		ll_layout = (FrameLayout) this.findViewById(R.id.ll_layout);
		loading = (LinearLayout) this.findViewById(R.id.loading);
		chatBtn = (LinearLayout) this.findViewById(R.id.chatBtn);
		chatBtn.setOnClickListener(this);
		detail_share_btn = (LinearLayout) this
				.findViewById(R.id.detail_share_btn);
		detail_share_btn.setOnClickListener(this);
		rewardView = (RelativeLayout) this.findViewById(R.id.rewardView);
		rewardView.setOnClickListener(this);
		hertImg = (ImageView) this.findViewById(R.id.hertImg);
		user_img = (CircleImageView) this.findViewById(R.id.user_img);
		singer_name = (TextView) this.findViewById(R.id.singer_name);
		singer_heat = (TextView) this.findViewById(R.id.singer_heat);
		singer_sign = (TextView) this.findViewById(R.id.singer_sign);
		digitalClock = (CustomDigitalClock) this.findViewById(R.id.digitalClock);
		digitalClock.setClockListener(colockStopListener);
		digitalClockView = (RelativeLayout) this
				.findViewById(R.id.digitalClockView);
		showMessagesVeiw = (WebView) this.findViewById(R.id.showMessagesView);
		// JavaScript is needed because msgHandler drives the chat page through javascript: URLs
		// that call chatroom.addNode.
		showMessagesVeiw.getSettings().setJavaScriptEnabled(true);
		showMessagesVeiw.getSettings().setRenderPriority(
				RenderPriority.HIGH);
		showMessagesVeiw.setWebViewClient(new MyWebViewClient());
		showMessagesVeiw.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		if (shareBtn != null) {
			shareBtn.setOnClickListener(this);
		}
		loading = (LinearLayout) this.findViewById(R.id.loading);
		layoutrefresh = (LinearLayout) this.findViewById(R.id.layoutrefresh);
		TextView refreshbutton = (TextView) this
				.findViewById(R.id.refreshbutton);
		if (refreshbutton != null) {
			refreshbutton.setOnClickListener(this);
		}
	}

	/**
	 * Returning true from shouldOverrideUrlLoading keeps link taps inside the chat page from
	 * navigating away, and an SSL error cancels that load. The chat socket starts only when the
	 * finished page is the local chat asset.
	 */
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (url.equals("file:///android_asset/chat.html")) {
				initWebChat(chatUrl);
			}
		}
	}

	/**
	 * The Handler is created on the calling thread, which is the UI thread for both callers
	 * (onPageFinished and requestInfo). The socket listener runs on the client's own thread, so
	 * every UI change is posted back through chatHandler or msgHandler. Each call builds a new
	 * client with a fixed Cookie header and connects at once.
	 */
	private void initWebChat(String chatUrl) {
		chatHandler = new Handler();
		List<BasicNameValuePair> extraHeaders = Arrays
				.asList(new BasicNameValuePair("Cookie",
						"session=abcd"));
		mClient = new WebSocketClient(URI.create(chatUrl),
				new WebSocketClient.Listener() {
					@Override
					public void onConnect() {
						// The flag is set before the post, so setConnectionLabel already sees
						// connected as true when it runs.
						connected = true;
						chatHandler.post(new Runnable() {
							@Override
							public void run() {
								setConnectionLabel();
							}
						});
					}

					@Override
					public void onMessage(String message) {
						final String messageForHandler = message;
						chatHandler.post(new Runnable() {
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
						connected = false;
						chatHandler.post(new Runnable() {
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
						Log.v("ssss", "chat error:" + error.getMessage());
						// Any error except one whose message is "Socket closed" posts OFFLINE,
						// which starts msgHandler's reconnect loop.
						if (!"Socket closed".equals(error.getMessage())) {
							Message message = msgHandler
									.obtainMessage(OFFLINE);
							msgHandler.sendMessage(message);
						}
					}
				}, extraHeaders);
		mClient.connect();
	}

	/**
	 * Total money must be a plain integer string; Long.parseLong throws NumberFormatException
	 * otherwise. The user image loads asynchronously through PicassoUtil.
	 */
	private void setSingerInfo(DailyInfo dailyInfo) {
		singer_sign.setText(dailyInfo.getSubtitle());
		singer_name.setText(dailyInfo.getSingerName());
		lastPoint = Long.parseLong(details.get(0).getTotalmoney());
		singer_heat.setText(StringUtil.formatDigit(lastPoint) + "℃");
		PicassoUtil.loadImage(DailyDetailActivity.this, details.get(0)
				.getUserimage(), user_img);
	}

	/**
	 * The login button sets requestUserinfo before leaving, so returning to this screen after
	 * logging in restarts the chat under the new account.
	 */
	private void showLoginDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.userlogin_dialog);
		TextView negativeBtn = (TextView) window
				.findViewById(R.id.negativeBtn);
		TextView positiveBtn = (TextView) window
				.findViewById(R.id.positiveBtn);

		negativeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		positiveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(DailyDetailActivity.this,
						UserLoginActivity.class);
				DailyDetailActivity.this.startActivity(intent);
				requestUserinfo = true;
				dialog.dismiss();
			}
		});

	}

	private RelativeLayout digitalClockView;
	private WebView showMessagesVeiw;
	private String isLiving;
	private CustomDigitalClock digitalClock;

	/**
	 * Shows the loading view, hides the refresh bar and fetches on a new thread. When vodId is
	 * empty, details keeps its earlier value, so a first call with no id posts NO_DATA. Pressing
	 * refresh calls this again.
	 */
	public void getData() {
		if (loading != null && loading.getVisibility() != View.VISIBLE) {
			loading.setVisibility(View.VISIBLE);
		}
		if (layoutrefresh != null && layoutrefresh.getVisibility() == View.VISIBLE) {
			layoutrefresh.setVisibility(View.GONE);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is obtained from mhandler, so sendToTarget delivers it on the UI
				// thread even though it is sent from the worker.
				Message message = mhandler.obtainMessage();
				if (vodId != null && !vodId.equals("")) {
					details = GetJson.getDailyInfo(DailyDetailActivity.this,
							vodId);
				}
				if (details != null && details.size() > 0) {
					message.what = GET_LIST_SUCCESS;
				} else {
					message.what = NO_DATA;
				}
				message.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Binds the player overlay views and builds the completion listener that playVideo attaches to
	 * each new video.
	 */
	private void initPlayer() {
		favorLayout = (FavorLayout) this.findViewById(R.id.favorite_layout);
		video_likebtn = (RelativeLayout) this.findViewById(R.id.video_likebtn);
		video_likebtn.setOnClickListener(this);
		living_ready = (RelativeLayout) this.findViewById(R.id.living_ready);
		layout_loading = (LinearLayout) this.findViewById(R.id.layout_loading);
		rest_view = (LinearLayout) this.findViewById(R.id.rest_view);
		rest_view.setOnClickListener(this);
		portrait_backbtn = (RelativeLayout) this
				.findViewById(R.id.portrait_backbtn);
		portrait_backbtn.setOnClickListener(this);
		retry_view = (LinearLayout) this.findViewById(R.id.retry_view);
		retry_btn = (RelativeLayout) this.findViewById(R.id.retry_btn);
		retry_btn.setOnClickListener(this);
		video_like_num = (TextView) this.findViewById(R.id.video_like_num);
		video_bear_view = (RelativeLayout) this
				.findViewById(R.id.video_bear_view);
		pb = (ProgressBar) this.findViewById(R.id.probar);
		tv_down_rate = (TextView) this.findViewById(R.id.tv_down_rate);
		tv_load_rate = (TextView) this.findViewById(R.id.tv_load_rate);
		mOnCompletionListener = new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A live stream ("1") that ends is treated as a dropped stream: it seeks to 0 and
				// restarts only if the network is up.
				if (isLiving.equals("1")) {
					layout_loading.setVisibility(View.VISIBLE);
					mVideoView.seekTo(0);
					if (NetWorkUtil
							.isNetworkConnected(DailyDetailActivity.this)) {
						mVideoView.start();
					}
				} else {
					// For other items, an end within 60 s of the duration counts as a real end and
					// loops from the start. Otherwise it resumes from the last buffered position.
					// For example, with a duration of 600000 ms, a position of 560000 is above
					// 540000 and restarts at 0, while 300000 seeks back to 300000.
					if (oldVideoProgress > (mVideoView.getDuration() - 60 * 1000)) {
						showToast("视频即将重新播放...");
						mVideoView.seekTo(0);
						mVideoView.start();
					} else {
						showToast("网络中断,视频尝试重连...");
						layout_loading.setVisibility(View.VISIBLE);
						mVideoView.seekTo(oldVideoProgress);
						if (NetWorkUtil
								.isNetworkConnected(DailyDetailActivity.this)) {
							mVideoView.start();
						}
					}
				}
			}
		};
	}

	/***
	 * 播放视频
	 */
	private void playVideo(String path) {
		// An empty path does nothing. Each call sets a new URI and a new VideoController built
		// from the current detail, so setDetail must have run first.
		if (!path.equals("")) {
			uri = Uri.parse(path);
			mVideoView = (VitamioVideoView) this.findViewById(R.id.video_view);
			mVideoView.setVideoURI(uri);
			mMediaController = new VideoController(this, mVideoView, ll_layout,
					detail, null, video_bear_view);
			mMediaController.setOpenVideoListener(openVideoListener);
			mMediaController.setVisibility(View.GONE);
			mVideoView.setMediaController(mMediaController);
			mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			mVideoView.setOnCompletionListener(mOnCompletionListener);
			mVideoView.requestFocus();
			// Passes 1024 * 1000 = 1,024,000 as the buffer size, in whatever unit the Vitamio view
			// uses.
			mVideoView.setBufferSize(1024 * 1000);
			mVideoView.setOnErrorListener(this);
			mVideoView.setOnInfoListener(this);
			mVideoView.setOnBufferingUpdateListener(this);
			mVideoView.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setPlaybackSpeed(1.0f);
					mediaPlayer.getDuration();
					// Non-live items resume at the position saved in onPause under the same singer
					// name.
					if (!isLiving.equals("1")) {
						mediaPlayer.seekTo(PreferenceSetting.getProgress(
								DailyDetailActivity.this,
								details.get(0).getSingerName()));
					}
				}
			});

		}
	}

	/**
	 * startVr copies the first item's status, subtitle, id, like count and room into a
	 * HistoryEntity, then opens VrPlayerActivity with the VR URL at the index the controller
	 * passes in.
	 */
	OpenVideoListener openVideoListener = new OpenVideoListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void startVr(int index) {

			HistoryEntity vrInfo = new HistoryEntity();
			vrInfo.setIsliving(details.get(0).getLivesstatus());
			vrInfo.setVrTitle(details.get(0).getSubtitle());
			vrInfo.setConcertID(details.get(0).getDailyId());
			vrInfo.setZanCount(details.get(0).getZancount());
			vrInfo.setRoomID(details.get(0).getRoomID());

			Intent intent = new Intent();
			intent.setClass(DailyDetailActivity.this, VrPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("vrInfo", vrInfo);
			intent.putExtras(bundle);
			intent.putExtra("url", details.get(0).getVrplayurl().get(index));
			startActivity(intent);
		}
	};

	/**
	 * Converts the DailyInfo into a Detail of type "daily", with one PlayerDetail per play URL and
	 * one VrDetail per VR URL, in the same order; the VideoController gets this object.
	 */
	private void setDetail(DailyInfo dailyInfo) {

		detail = new Detail();
		detail.setTitle(dailyInfo.getSubtitle());
		detail.setIsliving(dailyInfo.getLivesstatus());
		ArrayList<Detail.PlayerDetail> playerDetails = new ArrayList<Detail.PlayerDetail>();
		for (int i = 0; i < dailyInfo.getPlayurl().size(); i++) {
			Detail.PlayerDetail playerDetail = detail.new PlayerDetail();
			playerDetail.setPlayurl(dailyInfo.getPlayurl().get(i));
			playerDetails.add(playerDetail);
		}
		detail.setPlayerDetails(playerDetails);

		ArrayList<Detail.VrDetail> vrDetails = new ArrayList<Detail.VrDetail>();
		for (int i = 0; i < dailyInfo.getVrplayurl().size(); i++) {
			Detail.VrDetail vrDetail = detail.new VrDetail();
			vrDetail.setPlayurl(dailyInfo.getVrplayurl().get(i));
			vrDetails.add(vrDetail);
		}
		detail.setVrDetails(vrDetails);
		detail.setType("daily");

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, and posting VIDEO_ERROR with no delay starts
		// the 10-second retry loop in mhandler.
		Message message = mhandler.obtainMessage(VIDEO_ERROR);
		mhandler.sendMessageDelayed(message, 0);
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// While the overlay is shown, this text holds the buffering percentage.
		tv_load_rate.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Buffering pauses the player only if it was playing, then clears and shows the rate
			// and percentage labels.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				layout_loading.setVisibility(View.VISIBLE);
				tv_down_rate.setText("");
				tv_load_rate.setText("");
				tv_down_rate.setVisibility(View.VISIBLE);
				tv_load_rate.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// The player restarts only while the activity is resumed, so buffering that ends after
			// onPause leaves it paused.
			if (isresum) {
				mVideoView.start();
			}
			oldVideoProgress = mp.getCurrentPosition();
			portrait_backbtn.setVisibility(View.GONE);
			layout_loading.setVisibility(View.GONE);
			tv_down_rate.setVisibility(View.GONE);
			tv_load_rate.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// Vitamio passes the download rate in the extra argument, shown here with a "kb/s"
			// suffix.
			tv_down_rate.setText(extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.portrait_backbtn:
			finish();
			// Disconnecting after finish still runs, because finish only schedules teardown;
			// onDestroy also disconnects.
			if (mClient != null) {
				mClient.disconnect();
			}
			break;
		case R.id.refreshbutton:
			getData();
			break;
		case R.id.retry_btn:
			if (NetWorkUtil.isNetworkConnected(DailyDetailActivity.this)) {
				// Retry restarts playback only for status "0"; for other states the button just
				// returns, or shows a toast when the network is down.
				if (isLiving.equals("0")) {
					layout_loading.setVisibility(View.VISIBLE);
					mVideoView.seekTo(oldVideoProgress);
					mVideoView.start();
					retry_view.setVisibility(View.GONE);
				}
			} else {
				showToast("网络连接失败，请稍后尝试");
			}
			break;
		case R.id.rest_view:
			finish();
			break;
		case R.id.chatBtn:
			MobclickAgentWrapper.onEvent(DailyDetailActivity.this,
					"chatBtn_click");
			// A local user id of 0 means nobody is logged in, so the login dialog opens instead of
			// the input dialog.
			if (userService.getLocalUserId(DailyDetailActivity.this) == 0) {
				showLoginDialog();
			} else {
				inputMessage();
			}
			break;
		case R.id.rewardView:
			showRewardDialog();
			MobclickAgentWrapper.onEvent(DailyDetailActivity.this,
					"daily_rewardBtn_click");
			break;
		case R.id.detail_share_btn:
			// 友盟自定义事件点击量统计
			MobclickAgentWrapper.onEvent(DailyDetailActivity.this,
					"share_click");
			onCreateDialog(SHAREDIALOG).show();
			break;
		case R.id.video_likebtn:
			// Only the first click of a batch (userZan reaching 1) schedules the zanhandler check,
			// with a zero delay; later clicks just add to the counters until sendZan resets them.
			userZan++;
			dailyZan++;
			if (userZan == 1) {
				Message message = zanhandler.obtainMessage(0);
				zanhandler.sendMessageDelayed(message, 0 * 1000);
			}
			video_like_num.setText(dailyZan + "");
			favorLayout.addFavor();
			Log.v("ssss", "zan");
			break;
		default:
			break;
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the text at 30 characters by deleting the one just typed before the cursor.
			// For example, typing a 31st character at the end leaves the cursor at 31 and deletes
			// the range 30 to 31.
			if (danmaku_edit.length() > 30) {
				int cursor = danmaku_edit.getSelectionStart();
				int end = danmaku_edit.getSelectionEnd();
				danmaku_edit.getText().delete(cursor - 1, end);
				showToast("最多发30个字哦");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private Dialog inputMessageDialog;

	/**
	 * Builds a bottom-anchored input dialog, opens the keyboard after a delay, and dismisses the
	 * dialog when its layout reports that the keyboard was hidden.
	 */
	private void inputMessage() {

		inputMessageDialog = new Dialog(this, R.style.message_dialog);
		inputMessageDialog.setContentView(R.layout.input_message_dialog);
		Window window = inputMessageDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_style);

		danmaku_edit = (EditText) inputMessageDialog
				.findViewById(R.id.danmaku_edit);
		delayShowSoftKeyboard(danmaku_edit);
		KeyboardListenRelativeLayout keyboardView = (KeyboardListenRelativeLayout) inputMessageDialog
				.findViewById(R.id.keyboardView);
		keyboardView
				.setOnKeyboardStateChangedListener(
						new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
							@Override
							public void onKeyboardStateChanged(int state) {
								switch (state) {
								case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
									inputMessageDialog.dismiss();
									break;
								default:
									break;
								}
							}
						}, inputMessageDialog);

		if (danmaku_edit != null) {
			danmaku_edit
					.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent keyEvent) {
							// The listener consumes the action, returning true, when sending is
							// throttled, when the text is blank, or after a send; any other action
							// returns false and keeps its default handling.
							boolean rtnFlag = false;
							if (!sendDanmu) {
								showToast("发得太快啦，歇一会儿再发哦");
								rtnFlag = true;
							} else if (v.getText().toString().trim()
									.equals("")) {
								showToast("请先输入内容");
								rtnFlag = true;
							} else if (actionId == EditorInfo.IME_ACTION_SEND) {
								sendMessage(danmaku_edit);
								rtnFlag = true;
							}
							return rtnFlag;
						}
					});

			danmaku_edit.addTextChangedListener(textWatcher);
		}

		ImageView sendMessage = (ImageView) inputMessageDialog
				.findViewById(R.id.sendMessage);
		sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button sends without the blank and throttle checks; sendMessage itself skips
				// empty text.
				sendMessage(danmaku_edit);
				danmaku_edit.setText("");
				inputMessageDialog.dismiss();
			}
		});
		inputMessageDialog.show();
	}

	/**
	 * Sends only while the socket is connected, as JSON with method "sendMessage" and the text
	 * URL-encoded as UTF-8. Whether or not anything was sent, it hides the keyboard and clears the
	 * field.
	 */
	private void sendMessage(EditText editText) {
		if (connected) {
			if (!editText.getText().toString().equals("")) {
				JSONObject jsonObject = new JSONObject();
				try {
					try {
						jsonObject.put("method", "sendMessage");
						jsonObject.put("msg", URLEncoder.encode(editText
								.getText().toString(), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mClient.send(jsonObject.toString());
			}
		} else {
			showToast("连接聊天服务器失败，请稍后尝试");
		}

		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
		}
		editText.setText("");
	}

	/**
	 * The Handler binds to the calling thread's looper, so this must be called from a thread with
	 * one, such as the UI thread; it waits DELAY_SHOW_SOFT_KEYBOARD_MILLISECOND before showing the
	 * keyboard.
	 */
	public static void delayShowSoftKeyboard(final EditText editText) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftKeyboard(editText);
			}
		}, DELAY_SHOW_SOFT_KEYBOARD_MILLISECOND);
	}

	public static void showSoftKeyboard(EditText editText) {
		InputMethodManager inputManager = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText,
				InputMethodManager.SHOW_FORCED);
		editText.requestFocusFromTouch();
	}

	private Dialog rewardDialog;

	/**
	 * Opens only after details are loaded. The grid has 3 columns, and the adapter's header and
	 * bottom rows span all of them.
	 */
	private void showRewardDialog() {
		if (details != null && details.size() > 0) {
			rewardDialog = new Dialog(DailyDetailActivity.this,
					R.style.rewared_dialog);
			rewardDialog.setContentView(R.layout.reward_view);
			Window window = rewardDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialog_style);

			RelativeLayout cancel_view = (RelativeLayout) window
					.findViewById(R.id.cancel_view);
			cancel_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rewardDialog.dismiss();
				}
			});
			RelativeLayout main_rly = (RelativeLayout) window
					.findViewById(R.id.main_rly);
			RelativeLayout.LayoutParams layoutParams;
			// The integer remainder of height by width, divided by 100, is compared with 5. For
			// example, 1920x1080 gives 840 / 100 = 8, so the navigation bar height is subtracted;
			// 1280x720 gives 560 / 100 = 5, which is not above 5, so the panel takes exactly half
			// the height.
			if (Math.round(displayMetrics.heightPixels
					% displayMetrics.widthPixels) / 100 > Double
					.parseDouble("5.0")) {
				layoutParams = new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						displayMetrics.heightPixels / 2
								- getNavigationBarHeight(DailyDetailActivity.this));
			} else {
				layoutParams = new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						displayMetrics.heightPixels / 2);
			}
			layoutParams.addRule(RelativeLayout.ABOVE, cancel_view.getId());
			main_rly.setLayoutParams(layoutParams);

			RecyclerView mRecyclerView = (RecyclerView) window
					.findViewById(R.id.recycler_view);
			final GridLayoutManager gridLayoutManager = new GridLayoutManager(this,
					3, GridLayoutManager.VERTICAL, false);
			mRecyclerView.setLayoutManager(gridLayoutManager);

			mAdapter = new RewardAdapter(this, details.get(0).getSingerName());
			mAdapter.setPayListener(payListener);
			mRecyclerView.setAdapter(mAdapter);
			if (gridLayoutManager != null) {

				gridLayoutManager
						.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
							@Override
							public int getSpanSize(int position) {
								return (mAdapter.isHeaderView(position) || mAdapter
										.isBottomView(position)) ? gridLayoutManager
										.getSpanCount() : 1;
							}

						});
			}
			rewardDialog.show();
		}
	}

	/**
	 * Snapshots the batch and resets both counters before posting, so clicks made during the
	 * request start a new batch. The count goes out on a new thread with the item's id and room
	 * id.
	 */
	private void sendZan() {
		final long zan = userZan;
		userZan = 0;
		lastZan = 0;
		Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						GetJson.postDailyZan(
								DailyDetailActivity.this,
								details.get(0).getDailyId(),
								details.get(0).getRoomID(), zan);
					}

				});
		thread.start();
	}

	/**
	 * Both cases run on the UI thread, so the counters they touch are not raced by clicks.
	 */
	final Handler zanhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Debounce: it posts only once a 2-second window passes with no new clicks. For
				// example, one click leaves userZan 1 and lastZan 0, so it stores 1 and checks
				// again in 2 s; if there are no more clicks, 1 == 1 and sendZan posts 1.
				if (userZan == lastZan) {
					sendZan();
				} else {
					lastZan = userZan;
					Message message = zanhandler.obtainMessage(0);
					zanhandler.sendMessageDelayed(message, 2 * 1000);
				}
				break;
			case 1:
				if (zanCount != 0) {
					// Every 300 ms it shows the current count and then increments it, adds one
					// floating heart, and decrements zanCount until it reaches 0.
					video_like_num.setText("" + dailyZan++);
					favorLayout.addFavor();
					zanCount--;
					Message message = zanhandler.obtainMessage(1);
					zanhandler.sendMessageDelayed(message, 300);
				} else if (zanCount == 0) {
					zanhandler.removeMessages(1);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Share info comes from the first item, with a fixed description when its own description
		// is empty. If details are not loaded, shareInfo keeps its previous value, which may be
		// null, and the analytics event is skipped.
		case SHAREDIALOG:
			if (details != null && details.size() > 0) {
				shareInfo = new ShareInfo();
				shareInfo.setShar_title(details.get(0).getShar_title());
				shareInfo.setShar_img(details.get(0).getShar_img());
				shareInfo.setShar_dec(details.get(0).getShar_desc()
						.equals("") ? "火秀tv-打造品质化互联网造星平台"
						: details.get(0).getShar_desc());
				shareInfo.setShare_url(details.get(0).getShar_url());
			}
			dialog = new ShareDialog(this, true);
			((ShareDialog) dialog).setShareInfo(shareInfo, mController);
			if (null != shareInfo) {
				MobclickAgentWrapper.onEvent(DailyDetailActivity.this,
						"xiangqing_share", shareInfo.getShar_title());
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This compares the result code, not the request code, so the payment activity must finish
		// with result 3 and return the "nickname" and "price" extras.
		if (resultCode == PAYMANT_SUCCESS) {
			if (data != null) {
				showToast("打赏 " + data.getStringExtra("nickname") + " ￥"
						+ data.getStringExtra("price") + " 成功");
				rewardSuccess(data.getStringExtra("price"));
			}
		}
		// Forwarded so the share library can complete single-sign-on authorization started from
		// the share dialog.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Reports the finished reward on a new thread with the payer's nickname and the singer name
	 * URL-encoded as UTF-8. If encoding fails, result stays empty and only the log line records
	 * it.
	 */
	private void rewardSuccess(final String price) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				try {
					result = GetJson.rewardSuccess(DailyDetailActivity.this,
							URLEncoder.encode(userService
									.getLocalUserNickname(DailyDetailActivity.this), "utf-8"),
							URLEncoder.encode(details.get(0).getSingerName(), "utf-8"),
							price, details.get(0).getRoomID() + "");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.v("ssss", "支付成功: " + result + "price:" + price);
			}
		});
		thread.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void unregisterReceiver() {
		unregisterReceiver(connectReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isLiving != null && isLiving.equals("0")) {
			// The stop flag is static on CustomDigitalClock, so setting it stops the ticker shared
			// by every clock, not just this screen's.
			CustomDigitalClock.mTickerStopped = true;
		}
		if (mClient != null) {
			mClient.disconnect();
		}
		// Removing the pending VIDEO_ERROR and OFFLINE messages ends the playback retry loop and
		// the chat reconnect loop, so neither runs against a destroyed activity.
		mhandler.removeMessages(VIDEO_ERROR);
		msgHandler.removeMessages(OFFLINE);
	}

	/**
	 * Message codes for msgHandler; ONLINE through PAY map to the page's system, welcome, chat and
	 * gift nodes.
	 */
	private final int OFFLINE = -1;
	private final int ONLINE = 0;
	private final int LOGINOK = 1;
	private final int LOGINERROR = 2;
	private final int WELCOME = 3;
	private final int GETMESSAGE = 4;
	private final int PAY = 5;
	/**
	 * True until the first ONLINE message has shown the room welcome line; after that, every
	 * ONLINE shows only the connecting notice.
	 */
	private boolean msgConnect = true;

	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case OFFLINE:
				// One retry loop at a time: a failure reported while a retry is pending starts none.
				if (!connected && !msgHandler.hasMessages(OFFLINE)) {
					// While still disconnected, it tries again every 5 s by re-posting OFFLINE;
					// once connected, any pending retry is removed.
					mClient.connect();
					android.os.Message msg = msgHandler.obtainMessage(OFFLINE);
					msgHandler.sendMessageDelayed(msg, 5 * 1000);
				} else if (connected) {
					msgHandler.removeMessages(OFFLINE);
				}
				break;
			case ONLINE:
				// The first ONLINE shows the welcome line, clears the flag and posts ONLINE again,
				// so the connecting notice follows right after it.
				if (msgConnect) {
					JSONObject roomObject = new JSONObject();
					try {
						roomObject.put("text", "欢迎来到 "
								+ details.get(0).getSingerName() + " 的直播间");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Every case builds a javascript: call to chatroom.addNode with a node type
					// and a JSON argument, so chat.html must define that object.
					String roomJs = String.format("chatroom.addNode('sysMsg',%s)",
							roomObject.toString());
					showMessagesVeiw.loadUrl("javascript:"
							+ roomJs);
					msgConnect = false;
					Message msg = msgHandler.obtainMessage(ONLINE);
					msg.sendToTarget();
				} else {
					JSONObject connectObject = new JSONObject();
					try {
						connectObject.put("text", "弹幕连接中...");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String js = String.format("chatroom.addNode('sysMsg',%s)",
							connectObject.toString());
					showMessagesVeiw.loadUrl("javascript:"
							+ js);
				}
				break;
			case LOGINOK:
				JSONObject successObject = new JSONObject();
				try {
					successObject.put("text", "弹幕连接成功");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String js = String.format("chatroom.addNode('sysMsg',%s)",
						successObject.toString());
				showMessagesVeiw.loadUrl("javascript:"
						+ js);
				break;
			case LOGINERROR:
				JSONObject errorObject = new JSONObject();
				try {
					errorObject.put("text", "弹幕连接失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				js = String.format("chatroom.addNode('sysMsg',%s)",
						errorObject.toString());
				showMessagesVeiw.loadUrl("javascript:"
						+ js);
				break;
			case WELCOME:
				JSONObject welcomeObject = new JSONObject();
				try {
					// The nickname arrives URL-encoded from addMessageToChat and is decoded here.
					welcomeObject.put("nickname",
							URLDecoder.decode((String) message.obj, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Unlike the other cases, JSONObject.quote wraps the object's JSON as a string
				// literal, so the page receives a string for welcome nodes.
				js = String.format("chatroom.addNode('welcome',%s)",
						JSONObject.quote(welcomeObject.toString()));
				showMessagesVeiw.loadUrl("javascript:"
						+ js);
				break;
			case GETMESSAGE:
				js = String.format("chatroom.addNode('chat',%s)",
						((JSONObject) message.obj).toString());
				showMessagesVeiw.loadUrl("javascript:"
						+ js);
				break;
			case PAY:
				// Shows the sum before storing it; for example, lastPoint 1000 and nowPoint 50
				// show 1050, and lastPoint becomes 1050.
				singer_heat.setText(StringUtil
						.formatDigit(lastPoint + nowPoint) + "℃");
				lastPoint += nowPoint;
				js = String.format("chatroom.addNode('gift',%s)",
						((JSONObject) message.obj).toString());
				showMessagesVeiw.loadUrl("javascript:"
						+ js);
				break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * Runs on the UI thread through chatHandler. When connected, it posts ONLINE and sends a
	 * "join" with the login token, room id and room number; otherwise it posts OFFLINE, which
	 * starts the reconnect loop.
	 */
	private void setConnectionLabel() {
		if (connected) {
			Message message = msgHandler.obtainMessage(ONLINE);
			message.sendToTarget();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("method", "join");
				jsonObject.put("loginCookie",
						userService.getLocalUserToken(DailyDetailActivity.this));
				jsonObject.put("roomID", details.get(0).getRoomID());
				jsonObject.put("roomnumber", details.get(0).getRoomnumber());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mClient.send(jsonObject.toString());
		} else {
			Message message = msgHandler.obtainMessage(OFFLINE);
			msgHandler.sendMessage(message);
		}
	}

	/**
	 * Reassigned for each incoming message; only addMessageToChat uses it.
	 */
	JSONObject messageObject;

	/**
	 * Routes each server JSON message by its "method" field. A missing field or malformed JSON
	 * throws JSONException, which is caught so the message is dropped; unknown methods are dropped
	 * too, and chatMsg is never sent.
	 */
	private void addMessageToChat(String message) {
		Message chatMsg = msgHandler.obtainMessage();
		try {
			messageObject = new JSONObject(message);
			String method = messageObject.getString("method");
			String nickName = "";
			if (messageObject.has("nickname")) {
				nickName = messageObject.getString("nickname");
			}
			if (method.equals("getMessage")) {
				String msg = messageObject.getString("msg");
				JSONObject userObject = new JSONObject();
				try {
					// The nickname is decoded and then re-encoded as UTF-8, while level and text
					// are passed to the page decoded.
					userObject
							.put("nickname",
									URLEncoder.encode(
											URLDecoder.decode(nickName, "utf-8"),
											"UTF-8"));
					userObject.put("level", URLDecoder.decode(
							messageObject.getString("userlevel"), "UTF-8"));
					userObject.put("text", URLDecoder.decode(msg, "utf-8"));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				chatMsg.what = GETMESSAGE;
				chatMsg.obj = userObject;
				chatMsg.sendToTarget();
			} else if (method.equals("addZan")) {
				// Starts the like animation 300 ms later; zanhandler case 1 then counts this value
				// down.
				zanCount = messageObject.getInt("addcount");
				Message zanMsg = zanhandler.obtainMessage(1);
				zanhandler.sendMessageDelayed(zanMsg, 300);
			} else if (method.equals("pay")) {
				String userName = "";
				if (messageObject.has("username")) {
					userName = messageObject.getString("username");
				}
				String toNickName = "";
				if (messageObject.has("tousername")) {
					toNickName = messageObject.getString("tousername");
				}
				int money = 0;
				if (messageObject.has("money")) {
					money = messageObject.getInt("money");
				}
				String ishistory = "";
				if (messageObject.has("isHistory")) {
					ishistory = messageObject.getString("isHistory");
				}
				// Only pay messages not flagged "1" as history update nowPoint, and a missing
				// "addpoint" sets it to 0.
				if (!ishistory.trim().equals("1")) {
					if (messageObject.has("addpoint")) {
						nowPoint = messageObject.getLong("addpoint");
					} else {
						nowPoint = 0;
					}
				}
				JSONObject payObject = new JSONObject();
				try {
					payObject.put("nickname",
							URLDecoder.decode(userName, "utf-8"));
					payObject.put("tnickname",
							URLDecoder.decode(toNickName, "utf-8"));
					payObject.put("money", money);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.v("ssss", "pay js:" + payObject.toString());
				chatMsg.what = PAY;
				chatMsg.obj = payObject;
				chatMsg.sendToTarget();
			} else if (method.equals("welcome")) {
				chatMsg.what = WELCOME;
				// The raw, still URL-encoded nickname is passed on; msgHandler's WELCOME case
				// decodes it.
				chatMsg.obj = nickName;
				chatMsg.sendToTarget();
			} else if (method.equals("loginOk")) {
				chatMsg.what = LOGINOK;
				chatMsg.sendToTarget();
			} else if (method.equals("loginError")) {
				chatMsg.what = LOGINERROR;
				chatMsg.sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prompts the user to log in again: confirming logs out through userService when it exists,
	 * then opens the login activity.
	 */
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.userlogin_dialog);
		window.setGravity(Gravity.CENTER);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("你的账号已过期，请重新登录！");
		TextView negativeBtn = (TextView) window
				.findViewById(R.id.negativeBtn);
		TextView positiveBtn = (TextView) window
				.findViewById(R.id.positiveBtn);
		positiveBtn.setText("登录");
		negativeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		positiveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (userService != null) {
					userService.logout(DailyDetailActivity.this, null);
				}

				Intent intent = new Intent();
				intent.setClass(DailyDetailActivity.this,
						UserLoginActivity.class);
				DailyDetailActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Confirmation for reporting a chat message; confirming only shows a toast and closes the
	 * dialog.
	 */
	private void showClearDialog(String nickName, String msg) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.userlogin_dialog);
		window.setGravity(Gravity.CENTER);
		TextView content = (TextView) window.findViewById(R.id.content);
		String reportStr = "是否要举报用户 " + nickName + " 发送的弹幕:" + msg;
		content.setText(reportStr);
		TextView negativeBtn = (TextView) window
				.findViewById(R.id.negativeBtn);
		TextView positiveBtn = (TextView) window
				.findViewById(R.id.positiveBtn);
		positiveBtn.setTextColor(DailyDetailActivity.this.getResources()
				.getColor(R.color.black));
		positiveBtn.setText("确定");
		negativeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		positiveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showToast("举报成功");
				dialog.dismiss();
			}
		});
	}

	/**
	 * 捐赠信息
	 */
	private int resultCode = 1;
	/**
	 * Result codes for the order request: SUCCESS 0, RESULT_NOT_NETWORK 1 and RESULTFAIL 2, passed
	 * from process to callback under "resultCode".
	 */
	private int SUCCESS = 0;

	/**
	 * With a stored token, the charge must be non-empty and at least 2, so "1" is rejected, and a
	 * non-numeric charge makes parseLong throw. Without a token, a failed userLogin sends the user
	 * to log in and sets requestUserinfo; otherwise the expired-account dialog opens. Either way,
	 * no order is made.
	 */
	private RewardAdapter.PayListener payListener = new RewardAdapter.PayListener() {
		@Override
		public void pay(final String charge, final String singerName,
				final String userid) {
			if (!userService.getLocalUserToken(DailyDetailActivity.this)
					.equals("")) {
				if (charge.equals("")) {
					showToast("请选择金额");
					return;
				} else if (Long.parseLong(charge) < 2) {
					showToast("最低金额2元");
					return;
				}
			} else {
				if (!userService.userLogin(DailyDetailActivity.this)) {
					requestUserinfo = true;
					rewardDialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(DailyDetailActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
					showToast("请先登录");
					return;
				}
				showDialog();
				return;
			}
			MobclickAgentWrapper.onEvent(DailyDetailActivity.this,
					"daily_reward_click", "打赏" + singerName + charge);
			Asynchronous asynchronous = new Asynchronous(
					DailyDetailActivity.this);
			asynchronous.setLoadingMsg("支付中...");
			asynchronous.asyncProcess(new AsyncProcess() {
				@Override
				public int process(Context context,
						Map<String, Object> inputparameter) throws Exception {
					// It starts as RESULTFAIL and becomes SUCCESS only when the reply holds an
					// "orders" object. An empty reply sets RESULT_NOT_NETWORK; the parse that
					// follows then fails and is caught, so that code is kept.
					resultCode = RESULTFAIL;
					String result = GetJson.rewardOrder(
							context,
							charge,
							userService
									.getLocalUserToken(DailyDetailActivity.this),
							details.get(0).getSingerId(), "");
					if (result == null || result.equals("")) {
						resultCode = RESULT_NOT_NETWORK;
					}

					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject orders = null;
						if (jsonObject.has("orders")) {
							orders = jsonObject.getJSONObject("orders");
						}
						if (orders != null) {
							// Stored in the field so the callback, which runs later on the UI
							// side, can pass it to the payment activity as the order id.
							serialnumber = orders.has("serialnumber") ? orders
									.getString("serialnumber") : null;
							resultCode = SUCCESS;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setCallbackParameter("resultCode", resultCode);
					return 0;
				}
			});
			asynchronous.asyncCallback(new AsyncCallback() {
				@Override
				public void callback(Context context,
						Map<String, Object> outputparameter, Message m) {
					// This local shadows the field and reads the value that process stored in the
					// callback parameters.
					int resultCode = (Integer) outputparameter.get("resultCode");
					if (resultCode == SUCCESS) {
						rewardDialog.dismiss();
						Intent i = new Intent(DailyDetailActivity.this,
								AliPayActivity.class);
						i.putExtra("price", charge);
						i.putExtra("orderid", serialnumber);//订单号
						i.putExtra("username",
								userService.getLocalUserNickname(DailyDetailActivity.this));
						i.putExtra("nickname", details.get(0).getSingerName());
						// Uses PAYMANT_SUCCESS (3) as the request code; onActivityResult reports
						// the reward when the returned result code is also 3.
						startActivityForResult(i, PAYMANT_SUCCESS);
					} else if (resultCode == RESULT_NOT_NETWORK) {
						showToast("网络异常");
					} else if (resultCode == RESULTFAIL) {
						Log.v("ssss", "创建订单失败");
					}
				}
			});
			asynchronous.asyncExceptionHandle(new AsyncExceptionHandle() {
				@Override
				public void handle(Context context, Exception e, Message m) {
					// Any exception thrown from process, such as a failed request, ends here with
					// a payment-failed toast.
					showToast("网络异常，支付失败");
				}
			});
			asynchronous.start();
		}
	};
	private int RESULT_NOT_NETWORK = 1;
	private int RESULTFAIL = 2;
	private int PAYMANT_SUCCESS = 3;
	private String serialnumber = "";

	/**
	 * When the countdown for a not-yet-live item ends, the clock is hidden and the first play URL
	 * starts.
	 */
	CustomDigitalClock.ColockStopListener colockStopListener = new CustomDigitalClock.ColockStopListener() {
		@Override
		public void stop() {
			digitalClockView.setVisibility(View.GONE);
			playVideo(details.get(0).getPlayurl().get(0));
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open input dialog and returns false; in landscape it asks the video
		// controller to leave fullscreen and returns true; otherwise the default handling closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int mCurrentOrientation = getResources().getConfiguration().orientation;
			if (inputMessageDialog != null && inputMessageDialog.isShowing()) {
				inputMessageDialog.dismiss();
				return false;
			} else {
				if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					mMediaController.fullScreenChange();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);

	}

}
