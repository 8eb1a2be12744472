/*
 * Base activity that gives subclasses short toasts, one reusable progress dialog and an HTTP
 * client; subclasses must call super.onCreate before using mClient, since the client is only
 * created there.
 */
package com.allavel.huoxiu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

public class AbsActivity extends Activity {
	
	/**
	 * Created on the first showProgress call and reused afterwards, so later calls only change its
	 * message.
	 */
	private ProgressDialog mProgressDialog;	
	protected AsyncHttpClient mClient;
	
	/**
	 * Show a short toast
	 */	
	public final void showToast(int res) {
		showToast(getString(res));
	}
	
	/**
	 * Show a short toast
	 */	
	public final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
		
	/**
	 * Show progress dialog
	 */	
	public final void showProgress(int res) {
		showProgress(getString(res));
	}
	
	/**
	 * Show progress dialog
	 */	
	public final void showProgress(String msg) {
		// Built once, as an indeterminate spinner that the user can cancel with back.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}
	
	/**
	 * Dismiss progress dialog
	 */
	public final void dismissProgress() {
		// The null check lets this run before any showProgress call, and the isShowing check
		// covers a dialog that is already dismissed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mClient = new AsyncHttpClient();
    }
}
