/*
 * Lets a signed-in user change their password by typing the old one and the new one twice.
 * onCreate binds the three fields and wires back and submit to onClick. onClick checks that the
 * two new entries match, then posts a changepassword request with the stored user id. mHandler
 * toasts the outcome and hides the progress dialog that onClick opened.
 */
package com.allavel.huoxiu;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.allavel.microy.utils.ApiHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PasswdActivity extends AbsActivity implements OnClickListener {

	private EditText mOldView;
	private EditText mNewView;
	private EditText mVerifyView;

	/**
	 * Shared by every submit. onFinish closes the progress dialog on success and on failure, so
	 * showProgress must come before each post.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(String content) {
			JSONObject json = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(json)) {
				showToast("修改成功！");
			} else {
				showToast("修改失败！");
			}
		}
		
		@Override
		public void onFinish() {
			dismissProgress();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwd);

		mOldView = (EditText) findViewById(R.id.passwd_old);
		mNewView = (EditText) findViewById(R.id.passwd_new);
		mVerifyView = (EditText) findViewById(R.id.passwd_new_verify);

		findViewById(R.id.passwd_back).setOnClickListener(this);
		findViewById(R.id.passwd_submit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.passwd_back) {
			finish();
		} else {
			String old = mOldView.getText().toString().trim();
			String now = mNewView.getText().toString().trim();
			String verify = mVerifyView.getText().toString().trim();
			// The fields are trimmed first, so a trailing space in one entry does not count as a
			// mismatch. A blank pair passes this check, since two empty strings are equal.
			if (!now.equals(verify)) {
				showToast("两次输入的密码不一致");
			} else {
				// The dialog stays up until mHandler.onFinish runs.
				showProgress("请稍等...");
				RequestParams params = new RequestParams();
				params.put("action", "changepassword");
				params.put("userid", MicroyPref.getUserId(this));
				params.put("oldpassword", old);
				params.put("newpassword", now);

				mClient.post("https://app.example/iumobile/apis/?", params, mHandler);
			}
		}
	}
}
