package im.apollox.utils;

// Stand-in for the apollox web chrome client: shows a page's load progress in the
// activity's window progress bar.

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

	protected Activity mActivity;

	public MyWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// the window progress bar runs from 0 to 10000
		mActivity.setProgress(newProgress * 100);
	}
}
