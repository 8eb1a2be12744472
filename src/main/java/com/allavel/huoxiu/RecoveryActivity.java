/*
 * Resets a forgotten password using a verification code sent to the mobile number passed in the
 * MOBILE_NUMBER extra. onCreate shows that number in a tip and wires back and submit. verify
 * checks for a code and two matching new passwords, then posts "subnewpassword". mHandler returns
 * RESULT_OK and closes on success, and otherwise shows a failure toast.
 */
package com.allavel.huoxiu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RecoveryActivity extends AbsActivity implements OnClickListener {

	private EditText mVerify;
	private EditText mPasswd;
	private EditText mPasswdVerify;
	/**
	 * Intent extra key that the caller must fill. The number is both displayed in the tip and sent
	 * as "mobileno".
	 */
	public static final String MOBILE_NUMBER = "mobile_number";
	private String mMobileNumber;

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			JSONObject json = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(json)) {
				// The result is set before finish so the launching activity receives RESULT_OK.
				// Failure paths leave the result at its default and keep this screen open for
				// another try.
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(R.string.passwd_change_failed);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showToast(R.string.passwd_change_failed);
		}

		@Override
		public void onFinish() {
			dismissProgress();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recovery);

		findViewById(R.id.recovery_back_btn).setOnClickListener(this);
		findViewById(R.id.recovery_submit).setOnClickListener(this);
		TextView number = (TextView) findViewById(R.id.recovery_tip);
		mVerify = (EditText) findViewById(R.id.recovery_verify);
		mPasswd = (EditText) findViewById(R.id.recovery_passwd);
		mPasswdVerify = (EditText) findViewById(R.id.recovery_passwd_verify);

		mMobileNumber = getIntent().getStringExtra(MOBILE_NUMBER);

		// A missing extra makes the number null, which String.format renders as "null" in the tip.
		number.setText(String.format(getString(R.string.recovery_format),
				mMobileNumber));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.recovery_back_btn) {
			finish();
		} else if (id == R.id.recovery_submit) {
			verify();
		}
	}

	/**
	 * The checks run in field order and stop at the first problem. The code is not trimmed, unlike
	 * the two passwords.
	 */
	private void verify() {
		String verify = mVerify.getText().toString();
		if (TextUtils.isEmpty(verify)) {
			showToast(R.string.verify_empty_error);
		} else {

			String passwd = mPasswd.getText().toString().trim();
			if (TextUtils.isEmpty(passwd)) {
				showToast(R.string.recovery_new_passwd_hint);
			} else {

				String verryPasswd = mPasswdVerify.getText().toString().trim();
				if (TextUtils.isEmpty(verryPasswd)) {
					showToast(R.string.recovery_passwd_verify_hint);
				} else {
					// Only the trimmed values are compared and sent, so surrounding spaces are
					// dropped from the new password.
					if (!passwd.equals(verryPasswd)) {
						showToast(R.string.verify_passwd_not_equal);
					} else {
						showProgress(R.string.verifing);

						RequestParams params = new RequestParams();
						params.put("action", "subnewpassword");
						params.put("mobileno", mMobileNumber);
						params.put("vcode", verify);
						params.put("password", passwd);

						mClient.post("https://app.example/iumobile/apis/?", params, mHandler);
					}
				}
			}
		}
	}
}
