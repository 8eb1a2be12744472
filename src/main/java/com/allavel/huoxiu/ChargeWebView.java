/*
 * Loads a web payment page for the current user and for the amount passed as the price extra. The
 * title bar follows the page title as the page loads. When the page navigates to the success URL,
 * the screen shows a toast and finishes with RESULT_OK.
 */
package com.allavel.huoxiu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class ChargeWebView extends AbsActivity{
	
	private WebView mWebView;
	private TextView mTitleView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.charge_webview);
		
		mWebView = (WebView)findViewById(R.id.charge_webview);
		mTitleView = (TextView)findViewById(R.id.webview_title);
		findViewById(R.id.webview_back_btn).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		mWebView.setWebChromeClient(new MyChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
    	// Price defaults to 6 when the extra is absent; for example, userid 12 and price 30 give
    	// pay.php?userid=12&money=30, and %d needs the int that getIntExtra returns.
    	String url = String.format("http://api.example/iumobile/yee/pay.php?userid=%s&money=%d", 
    			MicroyPref.getUserId(this), getIntent().getIntExtra("price", 6));
    	mWebView.loadUrl(url);
	}
	
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Exact string match, so a trailing slash or a query string is not taken as success
			// and the page loads normally.
			if ("http://successpay.example".equals(url)) {
				showToast("充值成功！");
				setResult(Activity.RESULT_OK);
				finish();
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}


	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The title is refreshed at each progress step, so it follows redirects as each page's
			// title becomes known.
			mTitleView.setText(view.getTitle());
			super.onProgressChanged(view, newProgress);
		}
	}
}
