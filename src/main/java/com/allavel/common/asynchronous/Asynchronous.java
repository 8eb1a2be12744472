package com.allavel.common.asynchronous;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * Runs an AsyncProcess on a worker thread behind a progress dialog showing the loading message,
 * then, back on the UI thread, closes the dialog and calls the callback with the parameters the
 * process set, or the exception handle if it threw.
 */
public class Asynchronous {

	private Context context;
	private String loadingMsg;
	private AsyncProcess process;
	private AsyncCallback callback;
	private AsyncExceptionHandle exceptionHandle;

	public Asynchronous(Context context) {
		this.context = context;
	}

	public void setLoadingMsg(String loadingMsg) {
		this.loadingMsg = loadingMsg;
	}

	public void asyncProcess(AsyncProcess process) {
		this.process = process;
	}

	public void asyncCallback(AsyncCallback callback) {
		this.callback = callback;
	}

	public void asyncExceptionHandle(AsyncExceptionHandle exceptionHandle) {
		this.exceptionHandle = exceptionHandle;
	}

	public void start() {
		// A dialog needs an activity window; other contexts run without one.
		final ProgressDialog dialog = loadingMsg != null && context instanceof Activity ? ProgressDialog
				.show(context, null, loadingMsg, true, false) : null;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Message m = Message.obtain();
				Exception error = null;
				try {
					m.what = process.process(context, new HashMap<String, Object>());
				} catch (Exception e) {
					error = e;
				}
				final Exception thrown = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (thrown == null) {
							if (callback != null) {
								callback.callback(context, process.getCallbackParameters(), m);
							}
						} else if (exceptionHandle != null) {
							exceptionHandle.handle(context, thrown, m);
						}
					}
				});
			}
		}).start();
	}
}
