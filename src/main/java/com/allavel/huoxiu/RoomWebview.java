/*
 * Hosts a web page whose URL comes from the launching intent's "url" extra and turns certain page
 * links into native actions. The WebViewClient catches any URL containing "ios/func", strips its
 * prefix and acts on the rest: "exit" asks for confirmation, an "HBF" prefix hands its tail back
 * to the caller, and an "alert" prefix shows a dialog. The caller gets results through setResult
 * code 9001 with "info" and "result" extras.
 */
package com.allavel.huoxiu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import im.apollox.utils.MyWebChromeClient;

public class RoomWebview extends AbsActivity {

	private WebView mWebView;
	private TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charge_webview);

		mWebView = (WebView) findViewById(R.id.charge_webview);
		mTitleView = (TextView) findViewById(R.id.webview_title);

		// Set action when press the back button
		findViewById(R.id.webview_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back button reports a cancel with empty info and result -1, under
						// the same 9001 code the HBF path uses, so the caller tells them apart by
						// "result".
						Intent i = new Intent();
						i.putExtra("info", "");
						i.putExtra("result", -1);
						setResult(9001, i);
						finish();
					}
				});

		mWebView.setWebChromeClient(new MyChromeClient(this));

		// enable Javascript
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);

		// Hide the scroll bars
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Load url
		mWebView.loadUrl(getIntent().getStringExtra("url"));

		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean processed = false;
				// Returning true stops the WebView from loading a matched URL; any other URL
				// returns false and loads as usual.
				if (url.contains("ios/func")) {
					// strip the host and the "ios/func/" prefix
					String actionUrl = url.replace("http://live.example/", "")
							.substring(9);
					if (actionUrl.equals("exit")) {
						exit();
					} else if (actionUrl.equals("avatargraph")) {

					} else if (actionUrl.substring(0, 3).equals("HBF")) {
						Intent i = new Intent();
						i.putExtra("info", actionUrl.substring(3));
						i.putExtra("result", 1);
						setResult(9001, i);
						finish();
					} else if (actionUrl.equals("avatarselect")) {
					} else if(actionUrl.startsWith("alert")) {
						// The message is the text after the five-character "alert" prefix.
						new AlertDialog.Builder(RoomWebview.this).setTitle("提示信息").setMessage(actionUrl.substring(5)).show();
					}
					// Set for every matched URL, including the empty avatargraph and avatarselect
					// branches, so those links are consumed without navigating.
					processed = true;
				}
				return processed;
			}
		};
		mWebView.setWebViewClient(wvc);
	}

	public void exit() {
		new AlertDialog.Builder(this)
				.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 清除参数设置
								MicroyPref.clear(RoomWebview.this);
								// Runs after MicroyPref.clear, so a caller that receives RESULT_OK
								// finds preferences already cleared.
								setResult(RESULT_OK);
								finish();
							}
						})
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							// Declining only closes the dialog and leaves the page open.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	public class MyChromeClient extends MyWebChromeClient {

		public MyChromeClient(Activity activity) {
			super(activity);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			// Overwrites the header with the app name on each progress update, then delegates to
			// the base client.
			mTitleView.setText(getResources().getString(R.string.app_name));
			super.onProgressChanged(view, newProgress);
		}
	}

}
