/*
 * Builds a four-tab home screen. The first tab shows a native pull-to-refresh scroll view, and
 * each of the other three shows a WebView loading a page that carries the stored token. onClick
 * chooses which wrapper is visible and calls setNav to restyle the bottom tab labels.
 * onBackPressed either steps back inside the visible WebView or returns to the first tab. All
 * three WebViews share one client, which turns links containing "ios/func" into native actions
 * instead of loading them.
 */
package com.allavel.huoxiu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavel.utils.UpdateUtil;
import com.allavel.microy.view.MainAnchorIndicateView;
import com.allavel.microy.view.PullToRefreshStickyScrollView;
import com.allavel.microy.view.ScrollSwipeRefreshLayout;
import com.allavel.microy.view.SlideShowView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import im.apollox.utils.MyWebChromeClient;

public class IndexActivity extends AbsActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private PullToRefreshStickyScrollView mPTRView;
	private MainAnchorIndicateView mTabView;

	private WebView mWebView;
	private WebView mWebViewOne;
	private WebView mWebViewTwo;
	private String mUrl;
	private String mUrlOne;
	private String mUrlTwo;

	private LinearLayout mWebWrapper;
	private LinearLayout mWebWrapperOne;
	private LinearLayout mWebWrapperTwo;

	/**
	 * Remembers whether the sticky tab bar was showing while the first tab was visible, so it can
	 * be restored when the first tab comes back.
	 */
	private boolean mAbsShow = false;
	private ScrollSwipeRefreshLayout refreshLayout = null;
	private String mToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The token is read once, and the three page URLs below embed it; they are not rebuilt if
		// it changes later.
		mToken = MicroyPref.getToken(this);

		mTabView = (MainAnchorIndicateView) findViewById(R.id.main_anchor_tab_layout);
		mPTRView = (PullToRefreshStickyScrollView) findViewById(R.id.main_scroll_view_bobo);
		mPTRView.mSlide = (SlideShowView) findViewById(R.id.slideshowView);

		// 主页
		mWebView = (WebView) findViewById(R.id.index_webview);
		mWebWrapper = (LinearLayout) findViewById(R.id.index_webview_wrapper);

		// 发现
		mWebViewOne = (WebView) findViewById(R.id.index_webview_one);
		mWebWrapperOne = (LinearLayout) findViewById(R.id.index_webview_wrapper_one);

		// 我
		mWebViewTwo = (WebView) findViewById(R.id.index_webview_two);
		mWebWrapperTwo = (LinearLayout) findViewById(R.id.index_webview_wrapper_two);

		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.silentUpdate(this);
		UpdateUtil.checkUpdate(this, false, getResources().getString(R.string.partner));

		// The first tab starts highlighted because the native view is what shows at launch; setNav
		// applies the same styling later on.
		Drawable topDrawable = getResources().getDrawable(R.drawable.main_tab1_pressed);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		TextView tabtxtOne = (TextView) findViewById(R.id.main_tab1);
		tabtxtOne.setTextColor(0xFFEB2F8D);
		tabtxtOne.setCompoundDrawables(null, topDrawable, null, null);

		MyWebChromeClient wcc = new MyWebChromeClient(this);
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link; every other link loads
				// normally because false is returned.
				if (url.contains("ios/func")) {

					// strip the host and the 9-character "ios/func/" prefix to get the action
					String sf = url.replace("http://live.example/", "").substring(9);
					// For example, a link ending in "ios/func/exit" gives "exit". One ending in
					// "ios/func/alertHello" gives "alertHello", and the text after its
					// five-character "alert" prefix, "Hello", becomes the dialog message.
					if (sf.equals("exit")) {
						exit();
					} else if (sf.equals("avatargraph")) {

					} else if (sf.equals("avatarselect")) {

					} else if (sf.startsWith("alert")) {
						AlertDialog.Builder adb = new AlertDialog.Builder(IndexActivity.this);
						adb.setTitle("提示信息").setMessage(sf.substring(5)).show();
					}
					Log.v("ssss", url);

					return true;
				} else {

					return false;
				}
			}
		};

		// The same client pair serves all three WebViews, so links are intercepted the same way on
		// every tab.
		mWebView.setWebViewClient(wvc);
		mWebView.setWebChromeClient(wcc);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		mWebViewOne.setWebViewClient(wvc);
		mWebViewOne.setWebChromeClient(wcc);
		WebSettings webSettingsOne = mWebViewOne.getSettings();
		webSettingsOne.setJavaScriptEnabled(true);

		mWebViewTwo.setWebViewClient(wvc);
		mWebViewTwo.setWebChromeClient(wcc);
		WebSettings webSettingsTwo = mWebViewTwo.getSettings();
		webSettingsTwo.setJavaScriptEnabled(true);

		// All three pages start loading at creation, not when their tab is first chosen.
		mUrl = "https://live.example/iumobile/top.php?isiphone=1&token=" + mToken;
		mUrlOne = "https://live.example/iumobile/find.php?isiphone=1&token=" + mToken;
		mUrlTwo = "https://live.example/iumobile/ucenter.php?isiphone=1&token=" + mToken;
		mWebView.loadUrl(mUrl);
		mWebViewOne.loadUrl(mUrlOne);
		mWebViewTwo.loadUrl(mUrlTwo);
	}

	/**
	 * Reached from an "exit" link. Unlike the back dialog, it clears stored preferences before
	 * finishing with RESULT_OK.
	 */
	public void exit() {
		new AlertDialog.Builder(this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MicroyPref.clear(IndexActivity.this);
						setResult(RESULT_OK);
						finish();
					}

				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * mTabViewAbs is looked up on first use and cached on mPTRView, so callers do not have to set
	 * it.
	 */
	public void setPage(int page) {
		mTabView.setPage(page);
		mPTRView.setPage(page);
		if (mPTRView.mTabViewAbs == null) {
			mPTRView.mTabViewAbs = (MainAnchorIndicateView) findViewById(R.id.abs_layout);
		}
		mPTRView.mTabViewAbs.setPage(page);
	}

	/**
	 * pos 0 to 3 picks the highlighted tab. For example, pos 2 gives the third label the pressed
	 * icon and pink text, and the other three get the default icon and dark text. A pos outside
	 * that range leaves all four in the default state.
	 */
	public void setNav(int pos) {
		// 默认的4个图片的Ids
		int[] navdefIds = new int[] { R.drawable.main_tab1_default, R.drawable.main_tab2_default,
				R.drawable.main_tab3_default, R.drawable.main_tab4_default, };
		// Select的4个图片的Ids
		int[] navdrawIds = new int[] { R.drawable.main_tab1_pressed, R.drawable.main_tab2_pressed,
				R.drawable.main_tab3_pressed, R.drawable.main_tab4_pressed, };
		// 每个导航控件的ID
		int[] navtxtIds = new int[] { R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4, };

		for (int i = 0; i < 4; i++) {
			TextView tabtxtOne = (TextView) findViewById(navtxtIds[i]);
			Drawable topDrawable;
			if (i == pos) {
				topDrawable = getResources().getDrawable(navdrawIds[i]);
				tabtxtOne.setTextColor(0xFFEB2F8D);
			} else {
				topDrawable = getResources().getDrawable(navdefIds[i]);
				tabtxtOne.setTextColor(0xFF282828);
			}
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
			// set first.
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			tabtxtOne.setCompoundDrawables(null, topDrawable, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The same lazy lookup as setPage, done first because the branches below show or hide
		// mTabViewAbs.
		if (mPTRView.mTabViewAbs == null) {
			mPTRView.mTabViewAbs = (MainAnchorIndicateView) findViewById(R.id.abs_layout);
		}

		// Samples the sticky bar only while the native view is showing. After another tab hides
		// the bar, its GONE state must not overwrite the remembered value.
		if (mPTRView.getVisibility() == View.VISIBLE && mPTRView.mTabViewAbs != null) {
			if (mPTRView.mTabViewAbs.getVisibility() == View.GONE) {
				mAbsShow = false;
			} else {
				mAbsShow = true;
			}
		}

		if (id == R.id.main_tab1) {
			// Every click on the first tab also opens the room screen with this fixed room number,
			// as well as showing the native view.
			Intent intent = new Intent(this, KTVActivity.class);
			// 要进入的房间号
			intent.putExtra("roomnumber", "78671689");
			startActivity(intent);
			setNav(0);
			mWebWrapper.setVisibility(View.GONE);
			mWebWrapperOne.setVisibility(View.GONE);
			mWebWrapperTwo.setVisibility(View.GONE);
			mPTRView.setVisibility(View.VISIBLE);
			if (mAbsShow)
				mPTRView.mTabViewAbs.setVisibility(View.VISIBLE);
		} else if (id == R.id.main_tab2) {
			setNav(1);
			mWebWrapper.setVisibility(View.VISIBLE);
			mWebWrapperOne.setVisibility(View.GONE);
			mWebWrapperTwo.setVisibility(View.GONE);
			mPTRView.setVisibility(View.GONE);
			mPTRView.mTabViewAbs.setVisibility(View.GONE);
		} else if (id == R.id.main_tab3) {
			setNav(2);
			mWebWrapper.setVisibility(View.GONE);
			mWebWrapperOne.setVisibility(View.VISIBLE);
			mWebWrapperTwo.setVisibility(View.GONE);
			mPTRView.setVisibility(View.GONE);
			mPTRView.mTabViewAbs.setVisibility(View.GONE);
		} else if (id == R.id.main_tab4) {
			setNav(3);
			mWebWrapper.setVisibility(View.GONE);
			mWebWrapperOne.setVisibility(View.GONE);
			mWebWrapperTwo.setVisibility(View.VISIBLE);
			mPTRView.setVisibility(View.GONE);
			mPTRView.mTabViewAbs.setVisibility(View.GONE);
		} else if (id == R.id.recharge_button) {
			Intent intent = new Intent(this, ChargeActivity.class);
			startActivity(intent);
		} else if (id == R.id.index_search_icon) {
			EditText mSearch = (EditText) findViewById(R.id.search_edit);
			// The search text is trimmed before the scroll view is asked to search.
			mPTRView.searchViewPager(mSearch.getText().toString().trim());
		}

	}

	@Override
	public void onBackPressed() {

		boolean dobackKey = false;
		boolean doWebKey = false;
		// A visible native view means the first tab is active, so back asks whether to leave. This
		// dialog, unlike exit, does not clear preferences.
		if (mPTRView.getVisibility() == View.VISIBLE) {
			dobackKey = true;
		}
		if (mWebWrapper.getVisibility() == View.VISIBLE) {
			// A WebView still on its start page, compared without case, or with no URL yet, has
			// nothing to go back to, so back returns to the first tab. Otherwise back steps
			// through that page's history.
			if (mWebView.getUrl() == null || mWebView.getUrl().equalsIgnoreCase(mUrl)) {
				doWebKey = true;
			} else {
				mWebView.goBack();
			}
		}
		if (mWebWrapperOne.getVisibility() == View.VISIBLE) {
			if (mWebViewOne.getUrl() == null || mWebViewOne.getUrl().equalsIgnoreCase(mUrlOne)) {
				doWebKey = true;
			} else {
				mWebViewOne.goBack();
			}
		}
		if (mWebWrapperTwo.getVisibility() == View.VISIBLE) {
			if (mWebViewTwo.getUrl() == null || mWebViewTwo.getUrl().equalsIgnoreCase(mUrlTwo)) {
				doWebKey = true;
			} else {
				mWebViewTwo.goBack();
			}
		}
		if (dobackKey) {
			// 第一页的场合
			new AlertDialog.Builder(IndexActivity.this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_OK);
							finish();
						}

					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		if (doWebKey) {
			// Coming back this way shows the native view and restores the sticky bar, but unlike
			// clicking the first tab it does not open the room screen.
			setNav(0);
			mWebWrapper.setVisibility(View.GONE);
			mWebWrapperOne.setVisibility(View.GONE);
			mWebWrapperTwo.setVisibility(View.GONE);
			mPTRView.setVisibility(View.VISIBLE);
			if (mAbsShow)
				mPTRView.mTabViewAbs.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
