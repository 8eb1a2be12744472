package com.allavel.huoxiu;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView (robolectric.properties): Robolectric's, which shows no pages, except that a page of the app's
 * own assets loads at once, so the WebView's client hears that it finished, as on a device. Keeps every URL loaded
 * (the page's javascript: calls too) for tests to read.
 */
@Implements(WebView.class)
public class LocalPageWebView extends ShadowWebView {
	@RealObject
	private WebView real;
	public final List<String> loaded = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		loaded.add(url);
		final WebViewClient client = getWebViewClient();
		if (url.startsWith("file:///android_asset/") && client != null) {
			new Handler(Looper.getMainLooper()).post(() -> client.onPageFinished(real, url));
		}
	}
}
