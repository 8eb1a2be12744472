/*
 * Runs a login page in a WebView, loaded from the "url" intent extra, and watches its navigations
 * for a callback URL. When a URL containing "ios/func" appears, it decodes the '|'-separated
 * fields after that prefix, passes them to MicroyPref.login, records the login in
 * PreferenceSetting and closes. The back button marks the activity as exited and finishes. The
 * system back key returns to LoginActivity instead.
 */
package com.allavel.huoxiu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.allavel.utils.PreferenceSetting;

import im.apollox.utils.MyWebChromeClient;

import java.net.URLDecoder;

public class QQLoginWebview extends AbsActivity {

	private WebView mWebView;
	private TextView mTitleView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_webview);

		mWebView = (WebView) findViewById(R.id.charge_webview);
		mTitleView = (TextView) findViewById(R.id.webview_title);

		findViewById(R.id.webview_back_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks the activity exit in PreferenceSetting before closing, the same as
						// a completed login does.
						PreferenceSetting.setActivityExit(QQLoginWebview.this,
								true);
						finish();
					}
				});

		// MyChromeClient rewrites the title on every progress update, so the page's own title
		// never shows.
		mWebView.setWebChromeClient(new MyChromeClient(this));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The page is loaded before the WebViewClient is set below. Redirects that happen before
		// setWebViewClient runs will not be checked.
		mWebView.loadUrl(getIntent().getStringExtra("url"));

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("ios/func")) {
					String u = url.replace("http://app.example/", "");
					u = u.substring(9);
					u = URLDecoder.decode(u);
					String[] split = u.split("\\|");

					// Field order differs from the URL: split[1], split[2], then split[0]. Fewer
					// than three fields would throw ArrayIndexOutOfBoundsException.
					MicroyPref.login(getApplicationContext(), split[1],
							split[2], split[0]);

					//登陆完成
					PreferenceSetting.setFirst(QQLoginWebview.this, 0);
					PreferenceSetting.setActivityExit(QQLoginWebview.this,
							true);
					finish();
					// Returning true stops the WebView from loading the callback URL. Other URLs
					// return false and load normally.
					return true;
				} else {
					return false;
				}
			}
		};

		mWebView.setWebViewClient(webViewClient);
	}

	/**
	 * Finishes first and then opens LoginActivity, so this page is not left on the back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, LoginActivity.class);
		finish();
		startActivity(intent);
	}

	public class MyChromeClient extends MyWebChromeClient {

		public MyChromeClient(Activity context) {
			super(context);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Sets the fixed title on each progress change before the parent client handles it.
			mTitleView.setText("QQ登录");
			super.onProgressChanged(view, newProgress);
		}
	}
}
