/*
 * Runs one live room screen. It plays the room's stream in a VideoView, shows chat in a WebView
 * that loads a local chat.html and is driven by javascript: calls, and keeps a chat-server
 * connection whose callbacks are posted to msgHandler on the main thread. Startup is a chain of
 * requests: onCreate builds the popups (gift list request), then initData sends the user-info
 * request, whose handler opens the chat connection, and loads chat.html, whose onPageFinished
 * requests room info, whose handler starts the player and fills the sofas and title. Gift results
 * from the server are turned into animation assets by downloadAssets on a worker thread. The
 * native playGame then plays them on the Cocos2d-x GL surface laid over the content.
 */
package com.allavel.huoxiu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.allavel.chat.UltraNetConnection;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.utils.PreferenceSetting;
import com.allavel.microy.utils.StringUtils;
import com.allavel.microy.utils.Utils;
import com.allavel.microy.view.GiftTypeIndicatorBar;
import com.allavel.microy.view.GiftViewPager;
import com.allavel.microy.view.NestedGiftPage;
import com.allavel.microy.view.TabBar;
import com.allavel.model.FaceAdapter;
import com.allavel.model.MoreListViewAdapter;
import com.allavel.model.MoreListViewAdapter.More;
import com.allavel.model.OldGiftGridAdapter;
import com.allavel.model.PresentAdapter;
import com.allavel.model.PresentAdapter.Gift;
import com.allavel.model.Resources;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.PhotoLoader;
import im.apollox.utils.MyWebChromeClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.widget.VideoView;

/**
 * The activity also registers itself as listener for its buttons and the private checkbox, and as
 * callback for the video SurfaceView's holder.
 */
public class KTVActivity extends Cocos2dxActivity implements OnClickListener,OnCheckedChangeListener, SurfaceHolder.Callback {

	static {
		// Loads the native library that implements playGame; it runs in the static initializer so
		// the library is present before any instance can call the native method.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * The grid position a user taps is used directly as an index into faceid, so the adapter's
	 * order has to match that array.
	 */
	private FaceAdapter mBrowAdapter;//表情适配器
	
	private GridView mGiftGrid;
    /**
     * Holder of mPreview; the activity is added as its callback and fixes the pixel format to
     * RGBA_8888 in initViews.
     */
    private SurfaceHolder holder;
	private CheckBox mCheckBox;	
	private EditText mInputView;
	
	private TabBar mTabBar;
	private GridView mBrowGrid;
	private WebView mWebView;
	private View mGiftFrame;
	private View mBoxFrame;
	/**
	 * Holds every gift of every category as one flat list, filled by mGiftListHandler; mSelectGift
	 * is a position in this list.
	 */
	private OldGiftGridAdapter mGiftAdapter;
	/**
	 * Chat-target choices; entry 0 is the "所有人" (everyone) user with id "0", and chat_chatto links
	 * append further users through addToList.
	 */
	private ArrayAdapter<ChatUser> mAdapter1;
	/**
	 * Gift-target choices; mUrlHandler appends the room host and chat_giftto links append other
	 * users.
	 */
	private ArrayAdapter<ChatUser> mAdapter2;
	/**
	 * Count labels from the R.array.count resource; the selected position of this spinner is used
	 * directly as an index into mCountStr.
	 */
	private ArrayAdapter<CharSequence> mAdapter3;
	/**
	 * Selected positions of the three spinners, kept current by mSp1Listener, mSp2Listener and
	 * mSp3Listener and read when a message or gift is sent.
	 */
	private int mSp1Index;
	private int mSp2Index;
	private int mSp3Index;
	
	private Spinner mNameText;
	/**
	 * mCurrentGiftView starts as mGift1 in initViews.
	 */
	private View mGift1, mGift2, mGift3, mGift4, mCurrentGiftView;
	private Spinner mGiftSp1, mGiftSp2;
	private SurfaceView mPreview;
	private TextView mUpgradeText, mBalanceText, mSizeText;
	
	/**
	 * Created on first use by showProgress and then reused for every later message.
	 */
	private ProgressDialog mProgressDialog;
    private KTVActivity self;
    /**
     * True while the private-chat tab is shown; msgHandler uses it to decide whether an incoming
     * private message raises the unread badge.
     */
    private boolean inPrivate;
    private VideoView mVideoView;

    private View mVideoFrame;
    private ProgressBar mVideoLoading;
    /**
     * Favourite state of the host, set from the room info's isfav in updateTitle and flipped
     * locally by the favourite icon.
     */
    private boolean girl_is_fav;
    
    /**
     * Null until mCoinHandler receives user info; requestInfo closes the old one before a new one
     * is made.
     */
    private UltraNetConnection mConn;
    /**
     * Counts private messages that arrive while inPrivate is false; the value is pushed to the tab
     * bar's badge.
     */
    private int unreadNum = 0;
	protected AsyncHttpClient mClient;
	
	private String mToken;
	private String mSelfId;
	private String mSelfName;
	private String mRoomnumber;
	/**
	 * Coin balance parsed from the user-info responses; sendGift compares the cost of a gift
	 * against it before calling the server.
	 */
	private int mBalance = 0;
	
	private int mVideoWidth;
	private int mVideoHeight;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private String girl_name;//女演员
	private String girl_id;//女演员id
	/**
	 * Stream address built by mUrlHandler from the room number and a width-dependent suffix;
	 * initPlayer plays it.
	 */
	private String vod_url = "";
	/**
	 * Show id from the room info, passed to every sendGift server call.
	 */
	private int showid=0;
	private View popupView = null;
	private View userinfoView = null;
	private View targetView = null;
	private PopupWindow popupWindow = null;
	private PopupWindow giftnumWindow = null;
	private PopupWindow targetWindow = null;
	private PopupWindow moreWindow = null;
	private PopupWindow userinfoWindow = null;
	/**
	 * Refreshed from MicroyPref in requestInfo on each onResume; onClick, the favourite icon,
	 * sendSofa and chat_giftto links require it.
	 */
	private boolean islogin=false;
	private boolean isfirst=false;
	/**
	 * Emoticon names in grid order; tapping position i inserts "[jd" + faceid[i] + "]" into the
	 * input.
	 */
	private String[] faceid=new String[] { "微笑", "色", "发呆", "得意", "流泪", "害羞",
				"闭嘴", "睡", "大哭", "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "抓狂",
				"吐", "偷笑", "可爱", "白眼", "傲慢", "困", "惊恐", "流汗", "咒骂", "疑问", "嘘", "晕",
				"折磨", "衰", "骷髅", "安慰", "再见", "擦汗" };
	
	    /**
	     * Called from msgHandler with a JSON string; the Java side uses type 1 for flying text, 0
	     * for a plist frame animation, 2 for an image with a shape file and 3 for scattered copies
	     * of an image.
	     */
	    private static native void playGame(int gameType, String jsonParamsStr);
	    
	public final void showToast(int res) {
        showToast(getString(res));
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public final void showProgress(int res) {
        showProgress(getString(res));
    }

    /**
     * Reuses one cancelable, indeterminate dialog and only swaps its message, so repeated calls
     * update the same dialog.
     */
    public final void showProgress(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public final void dismissProgress() {
        // Calling this when no dialog was ever created or it is already hidden does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

	/**
	 * For an existing file returns the byte count reported by available() on a fresh stream; for a
	 * missing file creates it empty and returns 0.
	 */
	private static long getFileSize(File f) throws Exception {// 取得文件大小
		long size = 0;
		if (f.exists()) {

			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();

		} else {
			f.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}
	/**
	 * Makes sure an animation asset is in the giftassets folder of external storage, then posts
	 * ASSETS_READY with keys type, prefix, num, info and img. A ".plist" asset needs a matching
	 * ".png" from the same URL with plist replaced by png; a failed download sets type "-1" and
	 * msgHandler then plays nothing. For example img_name "a.plist" gives png file "a.png" and
	 * prefix "a". The network and file work runs on a new thread because it blocks.
	 */
	private void downloadAssets(final String img_url,final String img_name,final String ani_type,final int num,final String info){
		final File cache = new File(
				Environment.getExternalStorageDirectory(),
				"giftassets");
		// The folder is created on the calling thread before the worker starts, so the worker can
		// write into it directly.
		if (!cache.exists()) {
			cache.mkdirs();
		}
		new Thread() {
            public void run() {
				HashMap<String,String> data = new HashMap<String,String>();
				File imgFile=new File(cache, img_name);
				File imgFile_png=new File(cache, img_name.replace("plist", "png"));
			    data.put("prefix", img_name.replace(".plist", ""));
				boolean exists1=imgFile.exists();
				boolean exists2=imgFile_png.exists();
			    // Cached case: the file exists and either it is not a plist or its png is present
			    // as well, so nothing is downloaded and type is set straight away.
			    if(imgFile.exists()&&(!img_name.contains("plist")||imgFile_png.exists())){
			    	data.put("type",ani_type);
			    }
			    else{
			    	try {
					HttpURLConnection conn = (HttpURLConnection) new URL(img_url).openConnection();
					// Each request waits at most 10 seconds to connect; any status other than 200
					// yields type "-1".
					conn.setConnectTimeout(10000);
	            	conn.setRequestMethod("GET");
	            	conn.setDoInput(true);
	            	if(conn.getResponseCode()==200){
		            	//获得返回输入流
		            	InputStream is = conn.getInputStream();
		            	FileOutputStream fos = new FileOutputStream(imgFile);
		            	byte[] buffer=new byte[1024];
		            	int len=0;
		            	while((len=is.read(buffer))!=-1){
		            		fos.write(buffer, 0, len);
		            	}
		            	is.close();
		            	fos.close();
		            	// A plist is only usable with its sprite sheet, so the png is fetched
		            	// right after it; if that fails the plist stays on disk and the cache
		            	// check above downloads both again next time.
		            	if(img_name.contains("plist")){
		            		HttpURLConnection conn_png = (HttpURLConnection) new URL(img_url.replace("plist", "png")).openConnection();
		        			conn_png.setConnectTimeout(10000);
		        			conn_png.setRequestMethod("GET");
		        			conn_png.setDoInput(true);
		        			if(conn_png.getResponseCode()==200){
		        				 //获得返回输入流 
		        				InputStream is_png = conn_png.getInputStream();
		        				FileOutputStream fos_png = new FileOutputStream(imgFile_png);
		    	            	byte[] buffer_png=new byte[1024];
		    	            	int len_png=0;
		    	            	while((len_png=is_png.read(buffer_png))!=-1){
		    	            		fos_png.write(buffer_png, 0, len_png);
		    	            	}
		    	            	is_png.close();
		    	            	fos_png.close();
		    	            	data.put("type", ani_type);
		    	        	    data.put("img", imgFile.getAbsolutePath());
		        			}
		        			else{
		        				data.put("type", "-1");
		        			}
		            	}
		            	else{
		            		data.put("type", ani_type);
		    	    	    data.put("img", imgFile.getAbsolutePath());
		            	}
	            	}
	            	else{
	            		data.put("type", "-1");
	            	}
			    	} catch (Exception e) {
			    		// Any exception during either download, including a timeout, is reported
			    		// as type "-1" rather than thrown.
			    		data.put("type", "-1");
			    	}
			    }
	    	    // These keys are set on every path, and img is set to the absolute path of
	    	    // img_name even when type is "-1".
	    	    data.put("num", String.valueOf(num));
	    	    data.put("info", info);
	    	    data.put("img", imgFile.getAbsolutePath());
	    	    // The result goes through msgHandler so that playGame and the other UI work run on
	    	    // the thread that created the handler, not on this worker.
	    	    msgHandler.obtainMessage(ASSETS_READY, data).sendToTarget();
            }
        }.start();
	}
	private static final String[] mFlagTitle = new String[] {
			"非常好听", "你真棒", "冒个泡", "加油", "啪啪啪", "太强悍了", "太感动了", "好", "赞",
			"真好听"
	};

	/**
	 * Gift counts selectable in the old gift frame, indexed by mSp3Index; for example position 6
	 * sends 100 gifts.
	 */
	private static final int[] mCountStr = new int[] {1, 5, 10, 20, 50, 99, 100, 300, 520, 999, 1314, 3344};

	/**
	 * HTML-encodes the text and then turns %, backslash, newline and carriage return into numeric
	 * entities so it can sit inside the double-quoted string of a javascript: URL; "a\nb" becomes
	 * "a&#10;b". Null is returned unchanged.
	 */
	private static String htmlText(String s) {
		if (s == null) {
			return null;
		}
		return TextUtils.htmlEncode(s).replace("%", "&#37;").replace("\\", "&#92;")
				.replace("\n", "&#10;").replace("\r", "&#13;");
	}

	/**
	 * Public messages are addressed as "id-name", or as "ALL" when the target is the everyone
	 * entry; private messages go by id alone. Only the private branch appends the sent text to the
	 * local chat page, using appendItem channel 1.
	 */
	private void sendMessage(String content, String toId, String toName, boolean priv) {
		if (!priv) {
			String to = toId + "-" + toName;
			if (toName.equals("所有人")) {
				to = "ALL";
			}
			mConn.call("sendMessage", null, to, content);
		} else {
			mConn.call("sendPrivateMessage", null, toId, content);
			
			String js = String.format("appendItem(\"你对<span class='person' user='%s'>%s</span>%s\",1)",
					htmlText(toId),
					htmlText(toName),
					Utils.replaceFaceAndColorBar(htmlText(content)));
			mWebView.loadUrl("javascript:" + js);
		}
	}
	/**
	 * Looks up the gift's price and needs count * price coins; with price 10 and count 5 a balance
	 * below 50 opens the recharge dialog and nothing is sent. The final 0 argument is the seat
	 * slot that sendSofa fills with its site id.
	 */
	private void sendGift(final int count, final int index, String toId, String toName) {
		Gift g = Resources.getGiftById("" + index);
		if (mBalance < count*g.mPrice) chaergDialog();
		else{
			mConn.call("sendGift", null, index, count, "", toId, mRoomnumber, showid, toName, mSelfId, mSelfName,0);
			
		}
	}
	
	/**
	 * Claiming a seat sends gift id 4 to the host with one more than the seat's current count; for
	 * a seat holding 2 the user is asked to confirm 3. Without login only the login dialog is
	 * shown.
	 */
	private void sendSofa(int siteid, int sitenum) {
		if(islogin){
		AlertDialog.Builder builder = new AlertDialog.Builder(KTVActivity.this);
		builder.setMessage("您需要个"+String.valueOf(sitenum+1)+"沙发才能抢座，确定要抢吗？");
		builder.setTitle("抢座确认");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		    mConn.call("sendGift", null, 4, sitenum+1, "", girl_id, mRoomnumber, showid, girl_name, mSelfId, mSelfName, siteid);
		}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		}
		else{
			loginDialog();
		}
	}
	/**
	 * Maps a tab index to the chat page's JS view and keeps the private checkbox in step: 0
	 * public, 1 private, 2 user list scrolled to top; any other index does nothing.
	 */
	private void showWebPage(int index) {
		if (index == 2) {
			mWebView.loadUrl("javascript:showuser()");
			mWebView.scrollTo(0, 0);
		} else if (index == 0) {
			mWebView.loadUrl("javascript:showchat('pub')");
			mCheckBox.setChecked(false);
		} else if (index == 1) {
			mWebView.loadUrl("javascript:showchat('pri')");
			mCheckBox.setChecked(true);
		}
	}
	
	/**
	 * Banners are sent as ordinary public messages, whatever the private checkbox says.
	 */
	private void sendFlag(String content, String toId, String toName) {
		sendMessage(content, toId, toName, false);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mClient = new AsyncHttpClient();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.ktv_room);
		initPopupWindow();
		initViews();
		initData();

		self = this;
		inPrivate = false;
		
		// The thread policy only logs disk and network access on the main thread, while the VM
		// policy ends the process when a leaked SQLite object is detected.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
	        .detectDiskReads()  
	        .detectDiskWrites()  
	        .detectNetwork()  
	        .penaltyLog()  
	        .build());  
	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
	        .detectLeakedSqlLiteObjects()  
	        .penaltyLog()  
	        .penaltyDeath()  
	        .build());  	
		// A 530-pixel-high frame, 50 pixels from the top, holds the Cocos2d-x GL surface inherited
		// from Cocos2dxActivity.
		FrameLayout.LayoutParams framelayout_params =
		                                    new FrameLayout.LayoutParams(
		                                    		FrameLayout.LayoutParams.MATCH_PARENT,
		                                            530); //Pixels
		 framelayout_params.gravity = Gravity.LEFT;
		 framelayout_params.leftMargin = 0;
		 framelayout_params.topMargin = 50;
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(framelayout_params);
         mFrameLayout.addView(mGLSurfaceView);
        RelativeLayout.LayoutParams layout_params =
                                        new RelativeLayout.LayoutParams(
                                                             RelativeLayout.LayoutParams.MATCH_PARENT,
                                                             RelativeLayout.LayoutParams.MATCH_PARENT);      
        // Added after setContentView so the GL frame sits above the room layout and animations are
        // drawn over it.
        addContentView(mFrameLayout, layout_params);
    		getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Message codes switched on in msgHandler.handleMessage; each value has to stay distinct from
	 * the others used there, including ASSETS_READY.
	 */
	private static final int MSG_PUBLIC = 0;
	
	private static final int MSG_PRIVATE = 1;
	
	private static final int MSG_WELCOME = 2;
	
	private static final int MSG_BYE = 3;
	
	private static final int FINISH_FOR_LOGIN = 1;
	
	private static final int FINISH_FOR_DASH = 2;

	private static final int MSG_GIFT_FAIL = 4;
	
	private static final int MSG_GIFT = 5;
	
	private static final int MSG_ALERT = 6;
	

	private static final int MSG_FLY = 8;
	private static final int MSG_HBF = 9;
	private static final int MSG_HBQ = 10;
	
	private static final int ASSETS_READY = 7;
	
	/**
	 * Last random guest number made in MSG_WELCOME; it also serves as the user id for a guest
	 * whose userid is missing.
	 */
	private int random;
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.resumeTimers();
		requestInfo();
	}
	
	@Override
    public void onDestroy() {
		Log.d("conn", "closeconn");
		// The chat connection is closed first so no more callbacks post to msgHandler while the
		// activity is torn down.
		if (mConn!=null) mConn.close();
		super.onDestroy();
		// Resetting the flag to 0 is what makes requestInfo in a later onResume fetch user info
		// and reconnect.
		PreferenceSetting.setFirst(KTVActivity.this, 0);
		releaseMediaPlayer();
		doCleanUp();
    }

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void releaseMediaPlayer() {
		
	}

	/**
	 * Looks up every view, wires the click and selection listeners, and builds the adapters for
	 * the spinners and grids.
	 */
	private void initViews() {
		mVideoFrame = findViewById(R.id.ktv_room_video_frame);
		mPreview = (SurfaceView)findViewById(R.id.ktv_room_video);
		 holder = mPreview.getHolder();
		 holder.addCallback(this);
		 holder.setFormat(PixelFormat.RGBA_8888);

		offline_tips_image = (ImageView)findViewById(R.id.offline_tips_image);
		mVideoLoading = (ProgressBar)findViewById(R.id.video_loading);
		mTabBar = (TabBar)findViewById(R.id.ktv_room_tabs);
		mWebView = (WebView)findViewById(R.id.ktv_room_content);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);	
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient(this));
		
		mBoxFrame = findViewById(R.id.ktv_room_box_frame);
		mNameText = (Spinner)findViewById(R.id.ktv_room_people);
		
		mCheckBox = (CheckBox)findViewById(R.id.ktv_room_checkbox);
		mCheckBox.setOnCheckedChangeListener(this);
		
		findViewById(R.id.ktv_room_banner_btn).setOnClickListener(this);
		findViewById(R.id.ktv_room_gift_btn).setOnClickListener(this);
		findViewById(R.id.ktv_room_brow_btn).setOnClickListener(this);
		findViewById(R.id.ktv_room_send_btn).setOnClickListener(this);
		mInputView = (EditText)findViewById(R.id.ktv_room_input);
		mBrowGrid = (GridView)findViewById(R.id.ktv_room_brow_grid);
		
		mGiftFrame = findViewById(R.id.ktv_room_gift_frame);
		mGiftGrid = (GridView)findViewById(R.id.ktv_room_grid);
		mGiftSp1 = (Spinner)findViewById(R.id.ktv_sp1);
		mGiftSp2 = (Spinner)findViewById(R.id.ktv_sp2);
		
		mGift1 = findViewById(R.id.ktv_room_g1);
		mGift1.setOnClickListener(this);
		mGift2 = findViewById(R.id.ktv_room_g2);
		mGift2.setOnClickListener(this);
		mGift3 = findViewById(R.id.ktv_room_g3);
		mGift3.setOnClickListener(this);
		mGift4 = findViewById(R.id.ktv_room_g4);
		mGift4.setOnClickListener(this);
		
		mCurrentGiftView = mGift1;
		
		findViewById(R.id.ktv_room_gift_close).setOnClickListener(this);
		findViewById(R.id.ktv_room_charge).setOnClickListener(this);
		findViewById(R.id.ktv_room_gift_send).setOnClickListener(this);
		findViewById(R.id.ktv_room_box_rate).setOnClickListener(this);
		findViewById(R.id.ktv_room_box_select).setOnClickListener(this);
		findViewById(R.id.ktv_room_box_record).setOnClickListener(this);
		findViewById(R.id.ktv_room_box_act).setOnClickListener(this);		
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mVideoFrame.getLayoutParams();		
		// The video frame keeps a 4:3 shape from the screen width: 1080 pixels wide gives a height
		// of 810.
		p.height = (int)(im.apollox.utils.Utils.getWidth() * 3.0f / 4.0f);
		mVideoFrame.setLayoutParams(p);
		
		
		mTabBar.setOnTabClickListener(mTabListener);
		
		mBrowAdapter = new FaceAdapter();
		mBrowGrid.setAdapter(mBrowAdapter);
		mBrowGrid.setOnItemClickListener(mOnFaceListener);
		
		mAdapter1 = new ArrayAdapter<ChatUser>(this, R.layout.spinner_item_s);
		mAdapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mAdapter1.add(new ChatUser("所有人", "0"));
		mNameText.setAdapter(mAdapter1);
		mNameText.setOnItemSelectedListener(mSp1Listener);
	
		mAdapter2 = new ArrayAdapter<ChatUser>(this, R.layout.spinner_item_s);
		mAdapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mGiftSp2.setAdapter(mAdapter2);
		mGiftSp2.setOnItemSelectedListener(mSp2Listener);
		
		mAdapter3 = ArrayAdapter.createFromResource(this, R.array.count, R.layout.spinner_item_s);
		mAdapter3.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mGiftSp1.setAdapter(mAdapter3);
		mGiftSp1.setOnItemSelectedListener(mSp3Listener);
		
		mGiftAdapter = new OldGiftGridAdapter(this);
		mGiftGrid.setAdapter(mGiftAdapter);
		mGiftGrid.setOnItemClickListener(mGiftListener);
	}
	
	public void onBackPressed() {
		this.finish();
	}
	
	/**
	 * Reads the stored login and the room number from the intent, marks the flag as 1 so the first
	 * onResume does not fetch again, requests user info for mCoinHandler and loads chat.html,
	 * whose onPageFinished requests room info.
	 */
	private void initData() {
		mToken = MicroyPref.getToken(this);
		mSelfId = MicroyPref.getUserId(this);
		mSelfName = MicroyPref.getUserName(this);
		mRoomnumber = getIntent().getStringExtra("roomnumber");
		// 新开Activty时，修改状态
		PreferenceSetting.setFirst(KTVActivity.this, 1);
		
		mToken = MicroyPref.getToken(this);
		mSelfId = MicroyPref.getUserId(this);
		mSelfName = MicroyPref.getUserName(this);
		RequestParams params = new RequestParams();
		params.put("action", "getuserinfo");
		params.put("userid", mSelfId);
		params.put("token", mToken);
		mClient.get("https://live.example/iumobile/apis/?", params, mCoinHandler);
		
		// JavaScript has to be on before chat.html loads, since every chat update is a javascript:
		// call into that page.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/chat.html");
	}
	
	/**
	 * Runs on every onResume. Only when the first flag is 0 does it reload the credentials, close
	 * the old connection and request user info again; mCoinHandler then opens a new connection.
	 */
	private void requestInfo(){
		int first = PreferenceSetting.getFirst(KTVActivity.this);
		islogin=MicroyPref.isLogin(KTVActivity.this);
		if (first == 0) {
			// 状态在 onDestroy 中被重置，这里重新取用户信息并重连
			PreferenceSetting.setFirst(KTVActivity.this, 1);
			mToken = MicroyPref.getToken(this);
			mSelfId = MicroyPref.getUserId(this);
			mSelfName = MicroyPref.getUserName(this);
			if (mConn != null) {
				mConn.close();
			}
			RequestParams params = new RequestParams();
			params.put("action", "getuserinfo");
			params.put("userid", mSelfId);
			params.put("token", mToken);
			mClient.get("https://live.example/iumobile/apis/?", params, mCoinHandler);
		}
	}
		
	
	/**
	 * Hides the face grid and keyboard, then checks the trimmed text: empty text and a private
	 * message to the everyone entry (id "0") are refused with a toast. Otherwise the input is
	 * cleared and the text is sent.
	 */
	private void sendMessage() {
		
		mBrowGrid.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);				
	    imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0); 
		String content = mInputView.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast("消息内容不能为空！");
		} else {
			ChatUser user = mAdapter1.getItem(mSp1Index);
			if ("0".equals(user.mUserId) && mCheckBox.isChecked()) {
				showToast("不能向所有人发送悄悄话！");
			} else {
				mInputView.setText("");
				if (user != null) {
					sendMessage(content, user.mUserId, user.mUserName, mCheckBox.isChecked());
				}				
			}
		}
	}
	
	/**
	 * Every button here needs login; without it only the login dialog appears.
	 */
	public void onClick(View v) {
		int id = v.getId();
		
		if(islogin){
			if (id == R.id.ktv_room_gift_close) {
				mGiftFrame.setVisibility(View.GONE);
			} else if (id == R.id.ktv_room_banner_btn) {
					showFlagDialog();
			} else if (id == R.id.ktv_room_gift_btn) {
				showPopupWindow();
			} else if (id == R.id.ktv_room_charge) {
				Intent i = new Intent(this, ChargeActivity.class);
				startActivityForResult(i, 9000);
			} else if (id == R.id.ktv_room_gift_send) {
				// The count comes from mCountStr by spinner position and the gift from the old
				// grid's selection; for example spinner position 2 and a tapped gift at grid
				// position 0 send 10 of that gift.
				int count = mCountStr[mSp3Index];
				int giftid=Integer.valueOf(((PresentAdapter.Gift)mGiftAdapter.getItem(mSelectGift)).mId);
				sendGift(count, giftid,
					mAdapter2.getItem(mSp2Index).mUserId, mAdapter2.getItem(mSp2Index).mUserName);
			} else if (id == R.id.ktv_room_brow_btn) {
				if (mBrowGrid.getVisibility() == View.GONE) {
					mBrowGrid.setVisibility(View.VISIBLE);
				} else {
					mBrowGrid.setVisibility(View.GONE);
				}
			} else if (id == R.id.ktv_room_send_btn) {
				sendMessage();
			} else if (id == R.id.ktv_room_g1) {				
			}
			else if (id == R.id.ktv_room_g2) {
				mCurrentGiftView.setSelected(true);
			}
			else if (id == R.id.ktv_room_g3) {	
			}
			else if (id == R.id.ktv_room_g4) {
			}
			else if (id == R.id.ktv_room_box_rate) {
				mGiftFrame.setVisibility(View.VISIBLE);
			} else if (id == R.id.ktv_room_box_select) {
				Intent vod = new Intent(KTVActivity.this,VodActivity.class);
				vod.putExtra("ktv_id", mRoomnumber);
				vod.putExtra("user_id", mSelfId);
				startActivity(vod);
			} else if (id == R.id.ktv_room_box_record) {
				Intent record = new Intent(KTVActivity.this, RecordActivity.class);
				record.putExtra("ktv_id", mRoomnumber);
				startActivity(record);
			} else if (id == R.id.ktv_room_box_act) {
				Intent act = new Intent(KTVActivity.this,ActActivity.class);
				startActivity(act);
			} else if (id == R.id.ktv_room_more_btn) {
				showMore();
			} else if (id == R.id.id_sure_btn) {
			Intent i = new Intent(this, ChargeActivity.class);
			startActivityForResult(i, 9000);		
			popupWindow.dismiss();
				} else if (id == R.id.sendgift_button) {
				// Sending from the gift popup reads the selected gift on the pager's current page
				// and the count typed in count_edit; text that is not a number stops with a toast.
				popupWindow.dismiss();
				GiftViewPager viewpager = (GiftViewPager) popupView.findViewById(R.id.id_gift_content_pager);
				NestedGiftPage nowPage = (NestedGiftPage) viewpager.listNestedGift.get(viewpager.getCurrentItem());
				Gift nowGift=(PresentAdapter.Gift)nowPage.adapter.getItem(nowPage.mSelPos);
				TextView targetName = (TextView) popupView.findViewById(R.id.target_text);
				String toName = "";
				String toId = "";
				EditText edit = (EditText) popupView.findViewById(R.id.count_edit);
				int giftId = Integer.parseInt(nowGift.mId);
				int count;
				try {
					count = Integer.parseInt(edit.getText().toString());
				} catch (NumberFormatException e) {
					showToast("请输入礼物数量");
					return;
				}
				// When the target label shows the host's name the gift goes to the host, otherwise
				// to the user selected in the gift-target spinner.
				if (targetName.getText().toString().equals(girl_name)) {
					toName = girl_name;
					toId = girl_id;
				} else {
					toName = mAdapter2.getItem(mSp2Index).mUserName;
					toId = mAdapter2.getItem(mSp2Index).mUserId;
				}
				sendGift(count, giftId, toId, toName);
				}
					
		}
		else{
			loginDialog();
		}
	}
	
	/**
	 * showDialog keeps the dialog it built for id 0, so onCreateDialog runs once and later calls
	 * reuse it.
	 */
	private void showFlagDialog() {
		showDialog(0);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setTitle("选择彩条").setItems(mFlagTitle, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendFlag("@" + (which + 1) + "@",
								mAdapter1.getItem(mSp1Index).mUserId,
								mAdapter1.getItem(mSp1Index).mUserName);
					}
				}).create();
	}
	
	/**
	 * Searches by user id, not name, and returns the existing position or appends the user and
	 * returns the new last position. With only the everyone entry, adding id "42" returns 1, and
	 * adding "42" again returns 1 without a duplicate.
	 */
	private int addToList(ArrayAdapter<ChatUser> adapter, String id, String name) {
		for (int i = 0; i < adapter.getCount(); ++i) {
			ChatUser user = adapter.getItem(i);
			if (user.mUserId.equals(id)) {
				return i;
			}
		}
		adapter.add(new ChatUser(name, id));
		return adapter.getCount() - 1;
	}
	
	/**
	 * Passed to the chat connection through mConn.client; its public methods are the callbacks for
	 * server events. Each turns its arguments into a HashMap and posts it to msgHandler, so the UI
	 * is only touched on the handler's thread.
	 */
	private Object mConnHandler = new Object() {
		@SuppressWarnings("unused")
		public void welcome(String name, String msg) {
			final JSONObject json = ApiHandler.parse(msg);
			final JSONObject info = ApiHandler.parseJson(json, "userinfo");
			final JSONObject car = ApiHandler.parseJson(json, "car");
			
			String wUserid = ApiHandler.parseString(info, "userid");
			String wUsernumber = ApiHandler.parseString(info, "usernumber");
			int wRichlevel = ApiHandler.parseInt(info, "richlevel");
			
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("name", name);
			data.put("usernumber", wUsernumber);
			data.put("userid", wUserid);
			data.put("richlevel", String.valueOf(wRichlevel));
			data.put("gender", "1");
			data.put("birth", "0");
			data.put("carid", ApiHandler.parseString(car, "giftid"));
			data.put("carname", ApiHandler.parseString(car, "giftname"));
			data.put("carimg", ApiHandler.parseString(car, "giftimage"));
			data.put("carstatus", ApiHandler.parseString(car, "state"));
			msgHandler.obtainMessage(MSG_WELCOME, data)
					.sendToTarget();
		}
		
		@SuppressWarnings("unused")
		public void bye(String userid, String usernumber) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid", userid);
			data.put("usernumber", usernumber);
			msgHandler.obtainMessage(MSG_BYE, data)
					.sendToTarget();
		}
		
		@SuppressWarnings("unused")
		public void sendGiftFail(String e) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("r", e);
			msgHandler.obtainMessage(MSG_GIFT_FAIL, data)
					.sendToTarget();			
		}
		
		// data holds fields joined by ",|", as built in onActivityResult and mQHBListHandler;
		// "Ann,|55" gives who "Ann" and hbid or money "55" depending on whether info is HBF or
		// HBQ. Other info values are dropped.
		public void userInfoUpdate(String info, String data){
			if(info.equals("HBF")){
				String[] d=data.split(",\\|");
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("who", d[0]);
				param.put("hbid", d[1]);
				
				msgHandler.obtainMessage(MSG_HBF, param)
					.sendToTarget();	
			} else if(info.equals("HBQ")){
				String[] d=data.split(",\\|");
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("who", d[0]);
				param.put("money", d[1]);
				
				msgHandler.obtainMessage(MSG_HBQ, param)
					.sendToTarget();	
			}
		}
		
		@SuppressWarnings("unused")
		public void sendGiftResult(String msg) {
			String[] d=msg.split(",\\|");
			String r=d[0].substring(0, 3);
			String rm=d[0].substring(3);
			if(r.equals("SFM")){
				final String msg1=d[1];
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("msg", msg1);
				msgHandler.obtainMessage(MSG_FLY, data)
						.sendToTarget();
			}else if (r.equals("END")){
				
			}else if(r.equals("FLY")){
				HashMap<String, String> data = new HashMap<String, String>();
				final String msg1=d[1];
				data.put("msg", msg1);
				msgHandler.obtainMessage(MSG_FLY, data)
						.sendToTarget();
			}else if(r.equals("SGG")){
				final String giftnum = d[2];
				final String giftimg = d[1];
				final String giftid = d[8];
				final String toUserid= d[3];
				final String toUsername=d[4];
				final String fromUserid=d[5];
				final String fromUsername=d[6];
				final String giftcate = d[10];
				final String giftflash = d[9];
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("giftid", String.valueOf(giftid));
				data.put("giftnum", String.valueOf(giftnum));
				data.put("toUserid", toUserid);
				data.put("toUsername", toUsername);
				data.put("fromUserid", fromUserid);
				data.put("fromUsername", fromUsername);
				data.put("giftimg", giftimg);
				data.put("giftcate", giftcate);
				data.put("giftflash", giftflash);
				msgHandler.obtainMessage(MSG_GIFT, data)
						.sendToTarget();
			}
		}
		
		@SuppressWarnings("unused")
		public void infoAlert(String msg) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("content", msg);
			msgHandler.obtainMessage(MSG_ALERT, data)
					.sendToTarget();
		}		
		@SuppressWarnings("unused")
		public void getMessage(String from, String to, String msg, Object font) {
			HashMap<String, String> data = new HashMap<String, String>();
			String[] fromArr = from.split("-");
			String[] toArr = to.split("-");
			data.put("fromid", fromArr[0]);
			data.put("fromname", fromArr[1]);
			data.put("richlevel", fromArr[2]);
			if (to.equals("ALL")) {
				data.put("toid", "0");
				data.put("toname", "所有人");
			} else {
				data.put("toid", toArr[0]);
				data.put("toname", toArr[1]);
			}
			data.put("content", msg);
			msgHandler.obtainMessage(MSG_PUBLIC, data)
					.sendToTarget();			
		}
		
		// Variant for servers that send no font argument; the font is unused in any case.
		public void getMessage(String from, String to, String msg) {
			getMessage(from, to, msg, null);	
		}
		
		// The sender comes as "id-name"; the message is shown in the private channel by
		// msgHandler.
		public void getPrivateMessage(String from, String msg, Object font) {
			String[] fromArr = from.split("-");
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("fromid", fromArr[0]);
			data.put("fromname", fromArr[1]);
			data.put("content", msg);
			msgHandler.obtainMessage(MSG_PRIVATE, data)
					.sendToTarget();			
		}
		
		public void getPrivateMessage(String from, String msg) {
			getPrivateMessage(from, msg, null);
		}
	};
	
	/**
	 * Turns posted events into chat HTML and JS calls or native animations. The second argument of
	 * appendItem is 4 for public messages, 1 for private, 3 for welcomes and 0 for gifts.
	 */
	final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String js = "";
			HashMap<String, String> data = (HashMap<String, String>) msg.obj;
			switch (msg.what) {
				case MSG_PUBLIC:
					final String fromid = htmlText(data.get("fromid"));
					final String fromname = htmlText(data.get("fromname"));
					final String toname = data.get("toname");
					final String toid = data.get("toid");
					final String richlevel = htmlText(data.get("richlevel"));
					final String content = htmlText(data.get("content"));		
					
					
					// A nonzero rich level adds a level badge image named after the level number
					// in front of the sender's name.
					if (richlevel!=null&&!richlevel.equals("0")) {
						js = String.format("<div userid='%s' class='person'><div class='lv'><img src='http://live.example/img/lvv2/user2/"+richlevel+".gif'/></div>%s</div><div class='msg'>%s</div>",
								fromid,
								fromname,
								Utils.replaceFaceAndColorBar(content));						
					} else {
						js = String.format("<div userid='%s' class='person'>%s</div><div class='msg'>%s</div>",
								fromid,
								fromname,
								Utils.replaceFaceAndColorBar(content));						
					}
					mWebView.loadUrl("javascript:appendItem(\"" + js + "\",4)");
					break;
				case MSG_PRIVATE:
					
					
					// Outside the private tab each private message raises the badge by one; on the
					// tab the badge is cleared.
					if (!inPrivate) {
						unreadNum ++;
						mTabBar.setUnreadnum(unreadNum);
					} else {
						mTabBar.setUnreadnum(0);
					}
					
					final String fromid3 = htmlText(data.get("fromid"));
					final String fromname3 = htmlText(data.get("fromname"));
					final String content3 = htmlText(data.get("content"));		
					
					js = String.format("<span class='person' userid='%s'>%s</span>&nbsp;对你说：%s",
							fromid3,
							fromname3,
							Utils.replaceFaceAndColorBar(content3));
					mWebView.loadUrl("javascript:appendItem(\"" + js + "\",1)");
					
					
					break;
				case MSG_WELCOME:
					final String usernumber = htmlText(data.get("usernumber"));
					final String gender = htmlText(data.get("gender"));
					final String wbirth = htmlText(data.get("birth"));
					final String wrichlevel = htmlText(data.get("richlevel"));
					final String wcarstatus = data.get("carstatus");
	
					// Welcomes are only shown when the car status is "show"; other statuses add
					// nothing to chat or to the user list.
					if (wcarstatus.equals("show")) {
						String name = data.get("name");
						if (name!=null){	
							// A 19-character name that starts with "Guest_" becomes "游客" plus its
							// last five characters, so "Guest_1234567890123" shows as "游客90123".
							if(name.length()==19&&name.substring(0, 6).equals("Guest_")){
								name="游客"+name.substring(name.length() - 5, name.length());
							}
						}
						else{
							Random ran=new Random();
							// nextDouble() * 900000 is at most 899999.99, so after adding 100000
							// the number has six digits, from 100000 to 999999.
							random=(int) (ran.nextDouble()*900000) + 100000;
							name="游客"+random;
						}
						final String n = htmlText(name);
						mTabBar.setPeopleNum(1);				
						String carname = data.get("carname");
						String i = "";
						String u = htmlText(data.get("userid"));
						if(u==null){
							u="" + random;
						}
						// A user arriving with a car gets "乘坐" plus the car name in the welcome,
						// and the car's plist animation is fetched and played as type 0 with a
						// count of 1.
						if(!carname.equals("")){
							final String fcarid = data.get("carid");
							i = "乘坐"+htmlText(carname);
							downloadAssets(
									"http://live.example/static_data/car/mobile/"+fcarid+".plist",
									fcarid+".plist",
									"0",
									1,
									"");
						}
						if (wrichlevel!=null&&!wrichlevel.equals("0")) {
							js = String.format("欢迎 <span class='person' userid='%s'><div class='lv'><img src='http://live.example/img/lvv2/user2/"+wrichlevel+".gif' /></div>%s</span>%s进入房间", u, n, i); //appendItem						
						} else {
							js = String.format("欢迎 <span class='person' userid='%s'>%s</span>%s进入房间", u, n, i); //appendItem						
						}
						

						
						mWebView.loadUrl("javascript:appendItem(\"" + js + "\",3)");
						js = String.format("addPeople('%s','%s','%s','%s','%s','%s')", usernumber, u, n, gender, wbirth, wrichlevel);
						mWebView.loadUrl("javascript:" + js);	
		
						// After a welcome the whole user list is fetched again and
						// mInitUserHandler re-adds each user to the page.
						RequestParams params = new RequestParams();
						params.put("action", "getuserlist");
						params.put("roomnumber", mRoomnumber);
						mClient.get("http://live.example/ajax/get_room_users.php?", params, mInitUserHandler);
					}
					
					break;
					
				case MSG_BYE:
					// The people count is changed by -1 here, against +1 in MSG_WELCOME.
					mTabBar.setPeopleNum(-1);
					
					final String buserid = data.get("userid");
					final String busernumber = data.get("usernumber");
	
					// The departing user is removed from the page by user number unless it is the
					// current user.
					if (buserid!=null&&mSelfId!=null&&!mSelfId.equals(buserid)) {
						js = String.format("javascript:delPeople('%s')", htmlText(busernumber));
						mWebView.loadUrl(js);
					}
					
					break;
					
				case MSG_GIFT_FAIL:
					
					chaergDialog();
					break;
					
				case MSG_GIFT:
					final int giftid = Integer.parseInt(data.get("giftid"));
					final int giftnum = Integer.parseInt(data.get("giftnum"));
					// Ids arrive as "id-..." and only the part before the first dash is kept.
					final String toUserid = data.get("toUserid").split("-")[0];
					final String toUsername = data.get("toUsername");
					final String fromUserid = data.get("fromUserid").split("-")[0];
					final String fromUsername = data.get("fromUsername");
					final String giftimg1= data.get("giftimg");
					final String giftflash= data.get("giftflash");
					final String giftcate= data.get("giftcate");
					// Gifts whose flash is "tietiao" get no chat line, and js stays empty for
					// them.
					if(!giftflash.equals("tietiao")){
						js = String.format("<span class='person' userid='%s'>%s</span>&nbsp;送给&nbsp;<span class='person' userid='%s'>%s</span>&nbsp;：%d个<img src='%sstatic_data/gift/%s' class='gift'>",
							htmlText(fromUserid),
							htmlText(fromUsername),
							htmlText(toUserid),
							htmlText(toUsername),
							giftnum,
							"http://live.example/",
							htmlText(giftimg1));
					mWebView.loadUrl("javascript:appendItem(\"" + js + "\",0)");
					}
					// Gift 4 is the seat gift, so the room info is fetched again to redraw the
					// sofas instead of playing an animation.
					if(giftid==4){
						RequestParams params1 = new RequestParams();
						params1.put("action", "get_room_info");
						params1.put("roomnumber", mRoomnumber);
						params1.put("token", mToken );	
						params1.put("rand",String.valueOf((int) (8+Math.random()*10992)));
						mClient.get("https://live.example/iumobile/apis/?", params1, mSofaOnlyHandler);
					}
					else{
						// A flash name plays as a type 0 plist animation with "swf" replaced by
						// "plist"; without one the count picks the effect. A count of 50, 99, 100,
						// 300, 520, 999, 1314 or 3344 uses shape type 2 with the asset
						// shape/<count>.txt, and any other count uses type 3, scattering that many
						// images (20 gifts give 20 copies).
						if(!giftflash.equals("")&&!giftflash.equals("tietiao"))
						{
							final String assetsName1 = giftflash.replace("swf", "plist");
							downloadAssets(
								"http://live.example/static_data/showGift/mobile/"+assetsName1,
								giftflash.replace("swf", "plist"),
								"0",
								giftnum,
								js);
						}
						else{
							if(giftnum==50||giftnum==99||giftnum==100||giftnum==300||giftnum==520||giftnum==999||giftnum==1314||giftnum==3344)
							{
								downloadAssets(
									"http://live.example/static_data/gift/"+giftimg1,
									giftimg1,
									"2",
									giftnum,
									js);
							}
							else{
								downloadAssets(
										"http://live.example/static_data/gift/"+giftimg1,
										giftimg1,
										"3",
										giftnum,
										js);
							}
						}
					}
					// The sender's own balance is fetched again after their gift is shown.
					if (mSelfId.equals(fromUserid)) {
						 RequestParams params = new RequestParams();
						 params.put("action", "getuserinfo");
						 params.put("userid", mSelfId);
						 params.put("token", mToken );
						 mClient.get("https://live.example/iumobile/apis/?", params, mCoinOnlyHandler);
					}
					break;
					
				case MSG_FLY:						
					JSONObject json=new JSONObject();
					try {
						String data_msg = data.get("msg");
						data_msg=StringUtils.replace(data_msg, "%", "\\");
						data_msg=StringUtils.decodeUnicode(data_msg);
						json.put("text", data_msg);
						Log.v("ssss", "data:"+data_msg);
						json.put("R", 200);
						json.put("G", 200);
						json.put("B", 200);
						// The text flies at a random height from 800 to 1099, since
						// Math.random()*300 is below 300 before truncation.
						json.put("posY", (int)(800+Math.random()*300));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String params5 = json.toString();
					// A JSONException leaves out the remaining keys, but the partial object is
					// still passed to playGame.
					KTVActivity.playGame(1,params5);
					break;
				case MSG_HBF:{
					
					String hbUsername = data.get("who");
					String hbid = data.get("hbid");
					// Hands the sender name and envelope id to the chat page's fhb function.
					js = String.format("javascript:fhb(\"%s\",\"%s\")",htmlText(hbUsername),htmlText(hbid));
					mWebView.loadUrl(js);
					break;
				}
				// An envelope grab is announced as flying text by posting a new MSG_FLY message,
				// not by calling playGame directly.
				case MSG_HBQ:{
				
				String hbUsername = data.get("who");
				String money = data.get("money");
				HashMap<String, String> data_msg = new HashMap<String, String>();
				data_msg.put("msg", "恭喜 "+hbUsername + "抢了"+money+" 个"+getString(R.string.money_name));
				msgHandler.obtainMessage(MSG_FLY, data_msg).sendToTarget();
				break;
				}
				// Types "2", "3" and "0" each build their own JSON for playGame; type "-1" from a
				// failed download, or any other value, plays nothing.
				case ASSETS_READY:
				{
					String type=data.get("type");
					String info=data.get("info");
					if(type.equals("2")){
						final JSONObject json_ani=new JSONObject();
				    	try {
				    		json_ani.put("image", data.get("img"));
							// The shape text is read from the app's assets by count, for example
							// shape/520.txt; a missing file gives an empty shape.
							json_ani.put("shape", getFromAssets("shape/"+data.get("num")+".txt"));
					    	} catch (JSONException e) {
							e.printStackTrace();
							}
				    	String params = json_ani.toString();
				    	KTVActivity.playGame(2,params);
					}
					else if(type.equals("3")){
						final JSONObject json_ani=new JSONObject();
				    	try {
				    		json_ani.put("image", data.get("img"));
				    		json_ani.put("imageNum", Integer.parseInt(data.get("num")));
				    		// Copies are scattered in the box x 10 to 700 and y 500 to 1100, num
				    		// copies in all.
				    		json_ani.put("minX", 10);
				    		json_ani.put("minY", 500);
				    		json_ani.put("maxX", 700);
				    		json_ani.put("maxY", 1100);
					    	json_ani.put("delaydismiss", 1);
					    	json_ani.put("ratio", 1);
					    	} catch (JSONException e) {
							e.printStackTrace();
							}
				    	String params = json_ani.toString();
				    	KTVActivity.playGame(3,params);
					}
					else if(type.equals("0")){
						final JSONObject json_ani=new JSONObject();
				    	JSONArray json_array=new JSONArray();
				    	try {
				    		json_ani.put("plistName", data.get("img"));
				    	    // Frame names are taken as the prefix followed by "00", and the frame
				    	    // count is the number of frame entries in the cached plist.
				    	    json_ani.put("imageName", data.get("prefix")+"00");
				    		json_ani.put("imageNum", getImgNum(data.get("prefix")+".plist"));
				    		json_ani.put("posX", 360);
				    		json_ani.put("posY", 500);	    		
				    		json_ani.put("delay", 0.05);
				    		json_ani.put("delaydismiss", 0.5);
				    		json_ani.put("ratio", 1.44);
				    	} catch (JSONException e) {
						e.printStackTrace();
						}
				    	String params = json_ani.toString();
				        KTVActivity.playGame(0,params);
					}
					
		    	    break;
				}
				case MSG_ALERT:{
					String alertContent = data.get("content");
					new AlertDialog.Builder(KTVActivity.this)
		            .setTitle("提示信息")
		            .setMessage(alertContent)
		            .show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Shows the host name and favourite state, and binds the back and favourite buttons. The
	 * favourite icon flips its state and image before the request is sent, and the response is not
	 * read.
	 */
	private void updateTitle(boolean isFav) {
		girl_is_fav = isFav;
		((TextView)findViewById(R.id.id_live_star_name)).setText(girl_name);
		if (isFav) {
			((ImageView)findViewById(R.id.live_focus_icon)).setImageResource(R.drawable.img_favorite_selected);
		}
		
		((ImageView)findViewById(R.id.id_live_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}			
		});
		
		((ImageView)findViewById(R.id.live_focus_icon)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(islogin){
				
				if (girl_is_fav) {
					((ImageView)findViewById(R.id.live_focus_icon)).setImageResource(R.drawable.img_no_live_favorite_normal);
					girl_is_fav = false;
				} else {
					((ImageView)findViewById(R.id.live_focus_icon)).setImageResource(R.drawable.img_favorite_selected);
					girl_is_fav = true;
				}
				
				RequestParams params = new RequestParams();
				params.put("roomnumber", mRoomnumber);
				params.put("token", mToken );
				mClient.get("https://live.example/ajax/addfav.php", params, new AsyncHttpResponseHandler() {

				});
				}				
				else{
					loginDialog();
				}
			}
			
		});
	}
	/**
	 * Adds each returned user to the page with gender "0" and an empty birth field, and sets the
	 * total count; a usernum of 0 changes nothing.
	 */
	private AsyncHttpResponseHandler mInitUserHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(final String response) {
			JSONObject json = ApiHandler.parse(response);
			int adminnum = ApiHandler.parseInt(json, "adminnum");
			int usernum = ApiHandler.parseInt(json, "usernum");
			if (usernum != 0) {
				List<JSONObject> list = ApiHandler.parseList(json, "user");
				for (JSONObject obj : list) {
					String js = String.format("addPeople('%s','%s','%s','%s','%s','%s')",
							htmlText(ApiHandler.parseString(obj, "usernumber")),
							htmlText(ApiHandler.parseString(obj, "userid")),
							htmlText(ApiHandler.parseString(obj, "nickname")),
							"0",
							"",
							String.valueOf(ApiHandler.parseInt(obj, "richlevel")));
					mWebView.loadUrl("javascript:" + js);
				}
				mTabBar.setTotalPeopleNum(usernum);
			}
		}
	};
	private AsyncHttpResponseHandler mSofaHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(final String response) {
			JSONObject json = ApiHandler.parse(response);
			
			initPlayer();
		}
	};
	/**
	 * Redraws the sofas from a fresh room-info response after a seat gift.
	 */
	private AsyncHttpResponseHandler mSofaOnlyHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(final String response) {
			JSONObject json = ApiHandler.parse(response);
			Log.e("res", response);
			updateSofa(ApiHandler.parseString(json, "sofa1num"),
					ApiHandler.parseString(json, "sofa2num"),
					ApiHandler.parseString(json, "sofa3num"),
					ApiHandler.parseString(json, "sofa4num"),
					ApiHandler.parseString(json, "sofa5num"),
					ApiHandler.parseString(json, "sofa1userid"),
					ApiHandler.parseString(json, "sofa2userid"),
					ApiHandler.parseString(json, "sofa3userid"),
					ApiHandler.parseString(json, "sofa4userid"),
					ApiHandler.parseString(json, "sofa5userid"),
					ApiHandler.parseString(json, "sofa1nickname"),
					ApiHandler.parseString(json, "sofa2nickname"),
					ApiHandler.parseString(json, "sofa3nickname"),
					ApiHandler.parseString(json, "sofa4nickname"),
					ApiHandler.parseString(json, "sofa5nickname"));
		}
	};
	private ImageView offline_tips_image = null;
	/**
	 * Handles the room-info response. Screens wider than 700 pixels get the "51tv" suffix and
	 * others "51tv_400", so a 720-pixel screen uses "51tv". A non-empty endtime means the host is
	 * offline: the offline image replaces the player and initPlayer is not called. A null response
	 * only shows a toast.
	 */
	private AsyncHttpResponseHandler mUrlHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(final String response) {
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
            String liveBuffer = "";
			if(width>700)
			liveBuffer = "51tv";
			else
			liveBuffer = "51tv_400";
			
			JSONObject json = ApiHandler.parse(response);
			
			if(json == null) {
			 showToast("网络有问题，请稍后重试");
			} else {
			
			vod_url = "rtmp://stream.example/huoxiu/" + ApiHandler.parseString(json, "roomnumber") + liveBuffer;

			System.out.println("vodUrl:"+vod_url);
			String endtime = ApiHandler.parseString(json, "endtime");
			if(!endtime.equals("")) {
				mVideoLoading.setVisibility(View.GONE);
				offline_tips_image.setVisibility(View.VISIBLE);
			   showToast("观看的主播不在线，请选择其他");
			} else {
				offline_tips_image.setVisibility(View.GONE);
				initPlayer();
			}
			String name = ApiHandler.parseString(json, "nickname");
			String id = ApiHandler.parseString(json, "userid");
		    showid=ApiHandler.parseInt(json, "showid");
		    
		    updateSofa(ApiHandler.parseString(json, "sofa1num"),
					ApiHandler.parseString(json, "sofa2num"),
					ApiHandler.parseString(json, "sofa3num"),
					ApiHandler.parseString(json, "sofa4num"),
					ApiHandler.parseString(json, "sofa5num"),
					ApiHandler.parseString(json, "sofa1userid"),
					ApiHandler.parseString(json, "sofa2userid"),
					ApiHandler.parseString(json, "sofa3userid"),
					ApiHandler.parseString(json, "sofa4userid"),
					ApiHandler.parseString(json, "sofa5userid"),
					ApiHandler.parseString(json, "sofa1nickname"),
					ApiHandler.parseString(json, "sofa2nickname"),
					ApiHandler.parseString(json, "sofa3nickname"),
					ApiHandler.parseString(json, "sofa4nickname"),
					ApiHandler.parseString(json, "sofa5nickname"));
			
			// The host becomes a gift target here, so mAdapter2 is empty until room info has
			// arrived.
			girl_name = name;
			girl_id = id;
			updateTitle(ApiHandler.parseInt(json, "isfav") >= 1);
			mAdapter2.add(new ChatUser(name, id));
			mAdapter2.notifyDataSetChanged();

		  }
		}
	};
	
	/**
	 * Handles the first user-info response: stores the balance (0 is shown when it is missing),
	 * then creates the chat connection and connects it to a room-specific address with the user's
	 * name, token, number and id.
	 */
	private AsyncHttpResponseHandler mCoinHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(final String response) {
			JSONObject json = ApiHandler.parse(response);
			if (ApiHandler.isSuccess(json)) {
				final JSONObject info = ApiHandler.parseJson(json, "info");
				final String uid = ApiHandler.parseString(info, "usernumber");
				String balance = ApiHandler.parseString(info, "balance");
				if (balance != null && balance.length() > 0) {
					mBalance = Integer.valueOf(balance);
				}
				else{
					balance = "0";
				}
	    	    mBalanceText.setText("余额：" + balance + getString(R.string.money_name));
//	    	    聊天服务器连接较耗时，放在单独线程中执行
	    	    mConn = new UltraNetConnection();
	    	    new Thread() {
	    	    	public void run() {
			    		// The callback object has to be set before connect so that events arriving
			    		// right after connecting reach mConnHandler.
			    		mConn.client(mConnHandler);
					    mConn.connect("rtmp://chat.example/Chat_51tv/" + mRoomnumber, mSelfName, mToken, uid, mSelfId);
	    	    	}
	    	    }.start();
	    	    
			}

		}
	};
	
	/**
	 * Refreshes only the balance; the number is drawn in red by finding its first position in the
	 * label, so with a balance of "120" the span covers those three characters.
	 */
	private AsyncHttpResponseHandler mCoinOnlyHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(final String response) {
			JSONObject json = ApiHandler.parse(response);
			if (ApiHandler.isSuccess(json)) {
				final JSONObject info = ApiHandler.parseJson(json, "info");
				final String token = ApiHandler.parseString(info, "token");
				final String uid = ApiHandler.parseString(info, "usernumber");
				String balance = ApiHandler.parseString(info, "balance");
				if (balance != null && balance.length() > 0) {
					mBalance = Integer.valueOf(balance);
				}
				String s = "余额：" + balance + getString(R.string.money_name);
				SpannableStringBuilder style=new SpannableStringBuilder(s);
				style.setSpan(new ForegroundColorSpan(Color.RED),s.indexOf(balance),s.indexOf(balance)+balance.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    	    mBalanceText.setText(style);
			}
		}
	};
	
	/**
	 * Appends the emoticon code for the tapped position, so position 0 appends "[jd微笑]", and moves
	 * the cursor to the end.
	 */
	private final AdapterView.OnItemClickListener mOnFaceListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			StringBuilder sb = new StringBuilder(mInputView.getText());
			sb.append("[jd" + faceid[arg2] + "]");
			mInputView.setText(sb);
			mInputView.setSelection(sb.length());
		}
		
	};
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {		
		mTabBar.toPublic();
	}
	
	/**
	 * Tab 3 shows the box frame; other tabs hide it and switch the chat page. Tab 1 clears the
	 * unread badge and marks private mode, and tab 0 leaves private mode.
	 */
	private TabBar.OnTabClickListener mTabListener = new TabBar.OnTabClickListener() {
		
		
		@Override
		public void onBoxSelected(int index) {
			
			if (index == 3) {
				mBoxFrame.setVisibility(View.VISIBLE);
				inPrivate = false;
			} else {
				mBoxFrame.setVisibility(View.GONE);
				showWebPage(index);
				if (index == 1) {
					mTabBar.setUnreadnum(0);
					inPrivate = true;
					mCheckBox.setChecked(true);
				} else if (index == 0) {
					inPrivate = false;
					mCheckBox.setChecked(false);
				}

			}
		}
		
	};

	private AdapterView.OnItemSelectedListener mSp1Listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			mSp1Index = arg2;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	
	private AdapterView.OnItemSelectedListener mSp2Listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			mSp2Index = arg2;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	private AdapterView.OnItemSelectedListener mSp3Listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			mSp3Index = arg2;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	private int mSelectGift;
	/**
	 * Stores the tapped position in the old gift grid, read when ktv_room_gift_send is pressed;
	 * before any tap it is 0.
	 */
	private OnItemClickListener mGiftListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			mSelectGift = arg2;	
		}
		
	};
	
	/**
	 * Resources.InitGift parses the full gift list into categories. They are flattened into the
	 * old grid, and the popup's category bar and pager are built from the same data. popupView
	 * must be inflated first, as initPopupWindow does before sending the request.
	 */
	private AsyncHttpResponseHandler mGiftListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(final String response) {
			try {
				Resources.InitGift(response);
				List<Gift> gifts = new ArrayList<Gift>();
				for (Gift[] cate : Resources.ALLGIFT) java.util.Collections.addAll(gifts, cate);
				mGiftAdapter.set(gifts);
				GiftTypeIndicatorBar tabview=(GiftTypeIndicatorBar)popupView.findViewById(R.id.gift_type_indicator_bar);
				GiftViewPager viewpager=(GiftViewPager)popupView.findViewById(R.id.id_gift_content_pager);
				tabview.createCateView();
				viewpager.setAdapterData();		
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	};

	/**
	 * When code is 200 the grab succeeded: the balance is fetched again and the room is told
	 * through userInfoUpdate with "name,|balance" and the HBQ tag. The server's text is shown as a
	 * toast in both cases.
	 */
	private AsyncHttpResponseHandler mQHBListHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(final String response) {
			JSONObject json = ApiHandler.parse(response);
			String txt = ApiHandler.parseString(json, "txt");
			int code = ApiHandler.parseInt(json, "code");
			String balance = ApiHandler.parseString(json, "balance");
			if(code==200) {
				updateBalance();
				mConn.call("userInfoUpdate", null, mSelfName + ",|"+balance, mSelfId,"HBQ");
			}
		
			showToast(txt);
		}
	};
	
	/**
	 * Binds the sofa1 to sofa4 views. A count other than "0" shows the holder's avatar and name.
	 * Each grab button keeps the parsed count as its tag and claims that seat with sendSofa(seat,
	 * count).
	 */
	private void updateSofa(String sofa1num, String sofa2num, String sofa3num, String sofa4num, String sofa5num,
			String sofa1id, String sofa2id, String sofa3id, String sofa4id, String sofa5id, String sofa1name,
			String sofa2name, String sofa3name, String sofa4name, String sofa5name) {
		Log.e(sofa1name, sofa2name);
		Log.e(sofa3name, sofa4name);
		if (!sofa1num.equals("0")) {
			PhotoLoader.getIntance().bind(ApiHandler.getAvatar(sofa1id), findViewById(R.id.sofa1).findViewById(R.id.id_sofa_user_head));
			((TextView)findViewById(R.id.sofa1).findViewById(R.id.id_sofa_status_text)).setText(sofa1name);
		}
		((TextView)findViewById(R.id.sofa1).findViewById(R.id.id_grad_sofa)).setTag(Integer.valueOf(Integer.parseInt(sofa1num)));
		((TextView)findViewById(R.id.sofa1).findViewById(R.id.id_grad_sofa)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSofa(1, Integer.parseInt(v.getTag().toString()));
				Log.v("ssss", v.getTag().toString());
			}
		});
		if (!sofa2num.equals("0")) {
			PhotoLoader.getIntance().bind(ApiHandler.getAvatar(sofa2id), findViewById(R.id.sofa2).findViewById(R.id.id_sofa_user_head));
			((TextView)findViewById(R.id.sofa2).findViewById(R.id.id_sofa_status_text)).setText(sofa2name);
		}
		((TextView)findViewById(R.id.sofa2).findViewById(R.id.id_grad_sofa)).setTag(Integer.valueOf(Integer.parseInt(sofa2num)));
		((TextView)findViewById(R.id.sofa2).findViewById(R.id.id_grad_sofa)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSofa(2, Integer.parseInt(v.getTag().toString()));
				Log.v("ssss", v.getTag().toString());
			}
		});
		if (!sofa3num.equals("0")) {
			PhotoLoader.getIntance().bind(ApiHandler.getAvatar(sofa3id), findViewById(R.id.sofa3).findViewById(R.id.id_sofa_user_head));
			((TextView)findViewById(R.id.sofa3).findViewById(R.id.id_sofa_status_text)).setText(sofa3name);
		}
		((TextView)findViewById(R.id.sofa3).findViewById(R.id.id_grad_sofa)).setTag(Integer.valueOf(Integer.parseInt(sofa3num)));
		((TextView)findViewById(R.id.sofa3).findViewById(R.id.id_grad_sofa)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSofa(3, Integer.parseInt(v.getTag().toString()));
			}
		});
		if (!sofa4num.equals("0")) {
			PhotoLoader.getIntance().bind(ApiHandler.getAvatar(sofa4id), findViewById(R.id.sofa4).findViewById(R.id.id_sofa_user_head));
			((TextView)findViewById(R.id.sofa4).findViewById(R.id.id_sofa_status_text)).setText(sofa4name);
		}
		((TextView)findViewById(R.id.sofa4).findViewById(R.id.id_grad_sofa)).setTag(Integer.valueOf(Integer.parseInt(sofa4num)));
		((TextView)findViewById(R.id.sofa4).findViewById(R.id.id_grad_sofa)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSofa(4, Integer.parseInt(v.getTag().toString()));
			}
		});
	}
	
	/**
	 * The VideoView is looked up by the same id as mPreview. Tapping it toggles the overlays: with
	 * a sofa bar bottom margin of 0 the bar moves 185dp down and the title 50dp up, and the next
	 * tap puts both back.
	 */
	public void initPlayer(){
		mVideoView = (VideoView) findViewById(R.id.ktv_room_video);
		
		mVideoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RelativeLayout layoutTitleView = (RelativeLayout) findViewById(R.id.layout_title_view);
				RelativeLayout layoutSofaView = (RelativeLayout) findViewById(R.id.layout_sofa_view);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutSofaView.getLayoutParams();
				RelativeLayout.LayoutParams layoutParams_title = (RelativeLayout.LayoutParams)layoutTitleView.getLayoutParams();
				if(layoutParams.bottomMargin == 0) {
					layoutParams.bottomMargin = 0 - im.apollox.utils.Utils.dp2px(185);
					layoutParams_title.topMargin=0-im.apollox.utils.Utils.dp2px(50);
				} else {
					layoutParams.bottomMargin = 0;
					layoutParams_title.topMargin=0;
				}
				layoutSofaView.setLayoutParams(layoutParams);
				layoutTitleView.setLayoutParams(layoutParams_title);				
			}
			
		});
		

		// Buffering shows mVideoLoading, and playback starts at once on vod_url, which mUrlHandler
		// sets before calling here.
		mVideoView.setMediaBufferingIndicator(mVideoLoading);
		mVideoView.setVideoPath(vod_url);
		mVideoView.requestFocus();
		mVideoView.start();
	}
	/**
	 * Reads the cached plist from giftassets into a string and counts "<key>frame</key>" entries
	 * as the frame count. A file that cannot be read leaves the string empty and gives 0.
	 */
	public int getImgNum(String fileName){
		String res="";
		int i=0;
		try{
			File cache = new File(
					Environment.getExternalStorageDirectory(),
					"giftassets");
			File file = new File(cache, fileName);
	        FileInputStream in = new FileInputStream(file);
	        byte [] b =new byte[(int)file.length()];
	        in.read(b);
	        in.close();
	        res=new String(b);
	        }
	    catch(Exception e){
	        e.printStackTrace();
	        }
	    Pattern p=Pattern.compile("<key>frame</key>");  
	    Matcher m = p.matcher(res);
	    while(m.find())  
	    {  
	    	i++;
	    }
		return i;
	}
	/**
	 * Joins the asset's lines without separators, so a file with lines "12" and "34" returns
	 * "1234"; any read error returns "".
	 */
	public String getFromAssets(String fileName){
		String Result = "";
		try {
		InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
		BufferedReader bufReader = new BufferedReader(inputReader);
		String line="";
		while(( line = bufReader.readLine()) != null)
		Result += line;
		} catch (Exception e) {
		e.printStackTrace();
		Result = "";
		}
		return Result;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	public void onClickExtend(View view){
		return;
	}
	/**
	 * Keeps the category bar and the gift pager on the same category index.
	 */
	public void onGiftChange(int index) {
		GiftTypeIndicatorBar tab = (GiftTypeIndicatorBar) popupView.findViewById(R.id.gift_type_indicator_bar);
		GiftViewPager viewpager = (GiftViewPager) popupView.findViewById(R.id.id_gift_content_pager);
		tab.setPage(index);
		viewpager.setPage(index);
	}
	/**
	 * Fetches user info and lets mCoinOnlyHandler update the balance without reconnecting to chat.
	 */
	private void updateBalance(){
		RequestParams params = new RequestParams();
		params.put("action", "getuserinfo");
		params.put("userid", mSelfId);
		params.put("token", mToken );
		mClient.get("https://live.example/iumobile/apis/?", params, mCoinOnlyHandler);
	}
	/**
	 * Labels for the quick-count list; the click handler below maps positions to the numbers 50 to
	 * 3344, so both arrays must keep the same order and length.
	 */
	private List<Map<String, String>> getGiftData(){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String[] listStr = { "50(笑脸)", "100(爱心)", "300(比翼双飞)", "520(LOVE)", "1314(流星雨)", "3344(生生世世)" };
		for(int i =0;i<listStr.length;i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", listStr[i]);
			list.add(map);
		}
		return list;
	}
	/**
	 * Builds the gift, count, target, more and user-info popups once. Opening the gift and
	 * user-info popups dims the window, and their dismiss listeners restore alpha 1.0. Ends by
	 * requesting the full gift list for mGiftListHandler.
	 */
	public void initPopupWindow(){
		popupView = getLayoutInflater().inflate(R.layout.layout_giftlist_dialog,null);
		
		popupWindow = new PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.gift_box_bg));
		popupWindow.setAnimationStyle(R.style.popwin_pop_anim_style);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		mBalanceText = (TextView)popupView.findViewById(R.id.my_coins);
		mUpgradeText = (TextView)popupView.findViewById(R.id.my_remain_coins_for_next_level);

		//初始化送礼物的数量弹出框
		View giftnumView = getLayoutInflater().inflate(R.layout.layout_send_gift_popup,null);
		giftnumWindow = new PopupWindow(giftnumView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,true);
		giftnumWindow.setTouchable(true);
		giftnumWindow.setFocusable(true);
		giftnumWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		giftnumWindow.setBackgroundDrawable(dw);
		giftnumWindow.setAnimationStyle(R.style.popwin_pop_anim_style);
		SimpleAdapter adapter = new SimpleAdapter(this, getGiftData(), R.layout.layout_send_gift_pop_list_item,
			new String[]{"text"}, new int[]{R.id.item});
		final ListView listView = (ListView)giftnumView.findViewById(R.id.id_send_gift_pop_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] listStr = { "50", "100", "300", "520", "1314", "3344" };
				EditText edit = (EditText) popupView.findViewById(R.id.count_edit);
				// Writes the chosen count into the gift popup's count field, where sendgift_button
				// reads it.
				edit.setText(listStr[position]);
				if(giftnumWindow.isShowing()) {
					giftnumWindow.dismiss();
				}
			};
		});
		
		//初始化送礼目标的弹出框
		targetView = getLayoutInflater().inflate(R.layout.layout_send_gift_popup,null);
		targetWindow = new PopupWindow(targetView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,true);
		targetWindow.setTouchable(true);
		targetWindow.setFocusable(true);
		targetWindow.setOutsideTouchable(true);
		targetWindow.setBackgroundDrawable(dw);
		targetWindow.setAnimationStyle(R.style.popwin_pop_anim_style);
		SimpleAdapter adapterTarget = new SimpleAdapter(this, getGiftData(), R.layout.layout_send_gift_pop_list_item,
			new String[]{"text"}, new int[]{R.id.item});
		ListView listViewTarget = (ListView)targetView.findViewById(R.id.id_send_gift_pop_listview);
		listViewTarget.setAdapter(adapterTarget);
		listViewTarget.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				TextView targetName = (TextView) popupView.findViewById(R.id.target_text);				
				// Position 0 is the host, as showPopupWindow puts the host first; any other
				// position takes the user selected in the gift-target spinner.
				if(position==0)
					{
					targetName.setText(girl_name);
					}
				else
					{
					targetName.setText(mAdapter2.getItem(mSp2Index).mUserName);
					}
				targetWindow.dismiss();
			};
		});
		
		//初始化更多弹出框
		View moreView = getLayoutInflater().inflate(R.layout.layout_more_popup,null);
		moreWindow = new PopupWindow(moreView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,true);
		moreWindow.setTouchable(true);
		moreWindow.setFocusable(true);
		moreWindow.setOutsideTouchable(true);
		moreWindow.setBackgroundDrawable(dw);
		moreWindow.setAnimationStyle(R.style.popwin_pop_anim_style);
		MoreListViewAdapter adapter_t = new MoreListViewAdapter(this);
		List<More> listtemp = new ArrayList<More>();
		int[] moreImages = new int[]{R.drawable.hb,R.drawable.guardian,R.drawable.ranking};
		String[] moreTitles = new String[]{"发红包","买守护","房间排行榜"};
		for(int i = 0;i < moreTitles.length;i++){
			More moretemp = new More();
			moretemp.mImg = moreImages[i];
			moretemp.mText = moreTitles[i];
			listtemp.add(moretemp);
		}
		adapter_t.set(listtemp);
		ListView listView_t = (ListView)moreView.findViewById(R.id.id_more_pop_listview);
		listView_t.setAdapter(adapter_t);
		listView_t.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 opens the red-envelope page for a result (request 9001), position 1
				// the guard-purchase page and position 2 the room ranking; room number and token
				// go in the query strings.
				if(position==1)
				{
					openWebview("http://live.example/iumobile/ucenter.php?roomnumber="+mRoomnumber+"#buy_guard");
				}
				else if(position==2){
					openWebview("http://live.example/iumobile/room_top.php?roomnumber="+mRoomnumber);
				}
				else if(position==0){				
					openHBWebview("https://live.example/iumobile/hongbao_page.php?isiphone=1&token="+mToken+"&roomnumber="+mRoomnumber);
				}
			};
		});
		
		userinfoView = getLayoutInflater().inflate(R.layout.chat_user_menu,null);
		userinfoWindow = new PopupWindow(userinfoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,true);
		userinfoWindow.setTouchable(true);
		userinfoWindow.setFocusable(true);
		userinfoWindow.setOutsideTouchable(true);
		userinfoWindow.setBackgroundDrawable(dw);
		userinfoWindow.setAnimationStyle(R.style.popwin_pop_anim_style);
		userinfoWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		userinfoView.findViewById(R.id.home).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});
		userinfoView.findViewById(R.id.public_chat).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Public and private chat are switched through the tab bar's own buttons so its
				// state and mTabListener stay in step.
				mTabBar.onClick(mTabBar.mPublicBtn);
				userinfoWindow.dismiss();
			}
		});
		userinfoView.findViewById(R.id.private_chat).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mTabBar.onClick(mTabBar.mPrivateBtn);
				userinfoWindow.dismiss();
			}
		});
		userinfoView.findViewById(R.id.send_gift).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				userinfoWindow.dismiss();
				// Opens the gift popup with the selected gift-target user added next to the host.
				showPopupWindow(true);
			}
		});
		userinfoView.findViewById(R.id.family).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});
		userinfoView.findViewById(R.id.add_friend).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});

		RequestParams params = new RequestParams();
		params.put("action", "all_gifts");
		mClient.get("http://live.example/iumobile/apis/?", params, mGiftListHandler);
	}
	private void openWebview(String url){
		Intent i = new Intent(this, RoomWebview.class);
		i.putExtra("url", url);
		startActivity(i);
	}
	/**
	 * Started for a result so onActivityResult can refresh the balance and announce the envelope
	 * with request 9001.
	 */
	private void openHBWebview(String url){
		Intent i = new Intent(this, RoomWebview.class);
		i.putExtra("url", url);
		startActivityForResult(i, 9001);
	}
	/**
	 * For request 9001 with a result extra of 1 the balance is refreshed and the room gets
	 * "name,|info" with the HBF tag. A result code of 9000 with a non-empty charge extra also
	 * refreshes the balance.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==9001&&data!=null){
			int r=data.getIntExtra("result", 0);
			if(r==1){
				updateBalance();
				mConn.call("userInfoUpdate", null, mSelfName + ",|"+ data.getStringExtra("info"), mSelfId,"HBF");
			}
		}
		if(resultCode==9000&&data!=null&&!data.getStringExtra("charge").equals("")){
			updateBalance();
		}
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	@SuppressWarnings("unused")
	private void openSetting(){
		Intent i = new Intent(this, PasswdActivity.class);
		startActivity(i);
	}
	public void showPopupWindow() {
		showPopupWindow(false);
	}
	/**
	 * Sets the target list and label to the host. When toUser is set and the gift-target user
	 * differs from the host, that user is added as a second entry and becomes the label. The popup
	 * is shown above the bottom of the window and the window is dimmed to 0.5.
	 */
	public void showPopupWindow(boolean toUser) {
		TextView targetName = (TextView) popupView.findViewById(R.id.target_text);
		ListView listViewTarget = (ListView)targetView.findViewById(R.id.id_send_gift_pop_listview);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();	
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", girl_name);
		list.add(map);
		targetName.setText(girl_name);		
		if(toUser&&!TextUtils.equals(girl_name, mAdapter2.getItem(mSp2Index).mUserName))
		{
			Map<String, String> mapTemp= new HashMap<String, String>();
			mapTemp.put("text", mAdapter2.getItem(mSp2Index).mUserName);
			list.add(mapTemp);
			targetName.setText(mAdapter2.getItem(mSp2Index).mUserName);
		}
		SimpleAdapter adapterTarget = new SimpleAdapter(this, list, R.layout.layout_send_gift_pop_list_item,
				new String[]{"text"}, new int[]{R.id.item});
		listViewTarget.setAdapter(adapterTarget);
		if (!popupWindow.isShowing()) {		
			popupWindow.showAtLocation((View) findViewById(R.id.ktv_room_tabs), Gravity.BOTTOM, 0, 0);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);

		}
	}
	/**
	 * Shows the count list at the bottom of the window with the given offsets and width; a second
	 * call while it is showing does nothing.
	 */
	public void showGiftNum(int posX, int posY, int width) {
		if (!giftnumWindow.isShowing()) {
			giftnumWindow.setWidth(width);
			giftnumWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, posX, posY);
		}		
	}
	/**
	 * Same placement rule as showGiftNum, for the gift-target list.
	 */
	public void showTarget(int posX, int posY, int width) {
		if (!targetWindow.isShowing()) {
			targetWindow.setWidth(width);
			targetWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, posX, posY);
		}		
	}
	
	/**
	 * Fills the user card from the gift-target spinner's selection. It is dimmed to 0.7 and lifted
	 * by half the screen height minus half of 240dp plus 20dp; on a 1920-pixel screen where 240dp
	 * is 720 and 20dp is 60 pixels that is 960 - 360 + 60 = 660.
	 */
	public void showUserInfo(){
		
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(mAdapter2.getItem(mSp2Index).mUserId), userinfoView.findViewById(R.id.user_head_portrait));
		TextView nickname=(TextView)userinfoView.findViewById(R.id.name);
		nickname.setText(mAdapter2.getItem(mSp2Index).mUserName);
		userinfoWindow.setWidth(im.apollox.utils.Utils.dp2px(320));
		if(!userinfoWindow.isShowing()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.7f;
			getWindow().setAttributes(lp);
			userinfoWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, im.apollox.utils.Utils.getHeight() / 2 - im.apollox.utils.Utils.dp2px(240) / 2 + im.apollox.utils.Utils.dp2px(20));

		}
	}
	/**
	 * The popup is 140dp wide and centred across the screen; its offset from the bottom is the
	 * screen height minus the more button's top edge plus half the popup's height.
	 */
	public void showMore(){
		int[] location = new int[2];
                findViewById(R.id.ktv_room_more_btn).getLocationOnScreen(location);
		moreWindow.setWidth(im.apollox.utils.Utils.dp2px(140));
		if(!moreWindow.isShowing()) {
			moreWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, im.apollox.utils.Utils.getWidth()/2-moreWindow.getWidth()/2, im.apollox.utils.Utils.getHeight()-location[1]+moreWindow.getHeight()/2);
		}		
	}
	/**
	 * Confirming opens ChargeActivity with startActivity, so no recharge result comes back to
	 * onActivityResult from here.
	 */
	protected void chaergDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(KTVActivity.this);
		builder.setMessage("您的余额不足，请先充值");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	Intent i = new Intent(KTVActivity.this, ChargeActivity.class);
	        	startActivity(i);
	            dialog.dismiss();
	        }
	    });
	    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	  	AlertDialog alertDialog = builder.create();
			alertDialog.show();
	}
	/**
	 * Confirming opens LoginActivity; islogin is read again on the next onResume.
	 */
	protected void loginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(KTVActivity.this);
		builder.setMessage("帐号未登录，请先登录");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(KTVActivity.this, LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	public class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Only chat.html triggers the room-info request. rand is 8 to 10999, because
			// Math.random()*10992 is below 10992 before truncation.
			if (url.equals("file:///android_asset/chat.html")) {
				RequestParams params = new RequestParams();
				params.put("action", "get_room_info");
				params.put("roomnumber", mRoomnumber);
				params.put("token", mToken);	
				params.put("rand",String.valueOf((int) (8+Math.random()*10992)));
				mClient.get("https://live.example/iumobile/apis/?", params, mUrlHandler);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			String path = url.replaceAll("http://", "").replaceAll("/", "");
			
			String[] urls = path.split(":");
			
			boolean r = true;
			
			if (urls[0].equals("chat_scroll")) {
				
				// Scrolls to the bottom, plus 40 pixels, only when the scaled content is taller
				// than the view.
				if (view.getScale() * view.getContentHeight() > view.getHeight()) {
					view.scrollTo(0, (int)(view.getScale() * view.getContentHeight() - view.getHeight()) + 40); 
				}
				
			} else if (urls[0].equals("qhb")) {
				// Grabs the envelope whose id is the second field; mQHBListHandler handles the
				// result.
				RequestParams params = new RequestParams();
				params.put("action", "qiang");
				params.put("roomnumber", mRoomnumber);
				params.put("sid", urls[1]);
				params.put("token", mToken);
				mClient.get("https://live.example/ajax/hongbao.php", params, mQHBListHandler);
				
			} else if (urls[0].equals("chat_appenditem")) {
				String text = urls[1];
				text = Utils.unescape(urls[2]);
				
				
			} else if (urls[0].equals("chat_chatto")) {
				String userid = urls[1];
				String nickname = Utils.unescape(urls[2]);
				// Finds or adds the clicked user as chat target, selects them and switches to the
				// public chat page and tab.
				mSp1Index = addToList(mAdapter1, userid, nickname);
				mNameText.setSelection(mSp1Index);
				showWebPage(0);
				mTabBar.setSelected(0);
				
			} else if (urls[0].equals("chat_profile")) {
				String userid = urls[1];
				Intent i = new Intent(KTVActivity.this, UserActivity.class);
				i.putExtra("request_edit", true);
				i.putExtra("user_id", userid);
				startActivity(i);
				
			} else if (urls[0].equals("chat_jb")) {
				String userid = urls[1];
				RequestParams params = new RequestParams();
				params.put("action", "jb");
				params.put("userid", userid);
				// The report is sent with no response handling, and the confirmation toast is
				// shown without waiting for it.
				mClient.get("http://live.example/iumobile/apis/?", params, new AsyncHttpResponseHandler() {
		        });
				showToast("举报提交成功，如经核实该用户将被禁言或禁播");
				
			} else if (urls[0].equals("chat_giftto")) {
				if (!islogin) {
					loginDialog();
				}
				else{
					String userid = urls[1];
					String nickname = Utils.unescape(urls[2]);
					// Finds or adds the clicked user as gift target and opens the old gift frame
					// for them.
					mSp2Index = addToList(mAdapter2, userid, nickname);
					mGiftSp2.setSelection(mSp2Index);
					mGiftFrame.setVisibility(View.VISIBLE);
				}
			} else {
				return super.shouldOverrideUrlLoading(view, path);
			}
			return r;
		}
	}

	
	/**
	 * Entry of the chat and gift-target spinners; toString returns the name so the ArrayAdapter
	 * shows names, while lookups go by mUserId.
	 */
	public static class ChatUser {
		
		public String mUserName;
		
		public String mUserId;
		
		public ChatUser(String userName, String userId) {
			mUserName = userName;
			mUserId = userId;
		}
		
		@Override
		public String toString() {
			return mUserName;
		}
	}

	
}
