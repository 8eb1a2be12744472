/*
 * Registers a new account from a phone number, password, nickname and a gender toggle. request()
 * checks the three text fields in order and shows a toast for the first empty one, then posts them
 * with action "register" through mClient. mHandler parses the reply, stores the login through
 * MicroyPref and closes the screen, or shows the server's "info" message. Both back paths return
 * to LoginActivity.
 */
package com.allavel.huoxiu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.utils.PreferenceSetting;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SignupActivity extends AbsActivity implements View.OnClickListener {

	/**
	 * Gender codes sent as the "gender" parameter. Male is the default, and its button starts
	 * selected.
	 */
	private final static int FEMALE = 1;
	private final static int MALE = 0;

	private static final int PROFILE_REQUEST = 0;

	private EditText mPhoneNumber;
	private EditText mPasswd;
	private EditText mNickname;
	private ImageView mFemaleBtn;
	private ImageView mMaleBtn;
	private int mGender = MALE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signup);

		findViewById(R.id.signup_back_btn).setOnClickListener(this);
		findViewById(R.id.signup_next_btn).setOnClickListener(this);

		mPhoneNumber = (EditText) findViewById(R.id.signup_phone_number);
		mNickname = (EditText) findViewById(R.id.signup_nickname);
		mPasswd = (EditText) findViewById(R.id.signup_passwd);

		mFemaleBtn = (ImageView) findViewById(R.id.signup_female);
		mMaleBtn = (ImageView) findViewById(R.id.signup_male);

		mFemaleBtn.setOnClickListener(this);
		mMaleBtn.setOnClickListener(this);
		mMaleBtn.setSelected(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 0 sets the activity-exit flag and closes this screen.
		// resultCode and data are ignored.
		if (requestCode == PROFILE_REQUEST) {
			PreferenceSetting.setActivityExit(this, true);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup_back_btn:
			Intent i = new Intent(SignupActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.signup_next_btn:
			request();
			break;
		case R.id.signup_female:
			setGender(FEMALE);
			break;
		case R.id.signup_male:
			setGender(MALE);
			break;
		}
	}


	private void request() {
		// The phone number is sent as typed, while the password and nickname are trimmed, so a
		// password made only of spaces counts as empty.
		String tel = mPhoneNumber.getText().toString();
		String passwd = mPasswd.getText().toString().trim();
		String nickname = mNickname.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			showToast(R.string.phone_number_format);
		} else if (TextUtils.isEmpty(passwd)) {
			showToast(R.string.passwd_format);
		} else if (TextUtils.isEmpty(nickname)) {
			showToast(R.string.nickname_empty);
		} else {
			showProgress(R.string.signup_processing);
			RequestParams params = new RequestParams();
			params.put("action", "register");
			params.put("mobileno", tel);
			params.put("password", passwd);
			params.put("gender", String.valueOf(mGender));
			params.put("nickname", nickname);
			mClient.post("https://live.example/iumobile/apis/?", params, mHandler);
		}
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String result) {
			JSONObject response = ApiHandler.parse(result);
			// On success "info" holds the numeric user id. On failure the same key holds the
			// message to show.
			if (ApiHandler.isSuccess(response)) {
				int id = ApiHandler.parseInt(response, "info");
				String nickname = ApiHandler.parseString(response, "nickname");
				MicroyPref.login(getApplicationContext(), String.valueOf(id),
						nickname, ApiHandler.parseString(response, "token"));
				PreferenceSetting.setActivityExit(SignupActivity.this, true);
				PreferenceSetting.setFirst(SignupActivity.this, 0);
				finish();
			} else {
				showToast(ApiHandler.parseString(response, "info"));
			}
		}

		@Override
		public void onFinish() {
			dismissProgress();
		}

	};

	private void setGender(int gender) {
		// Choosing the gender already selected does nothing. Otherwise exactly one of the two
		// buttons ends up selected.
		if (gender != mGender) {
			mGender = gender;
			if (mGender == MALE) {
				mMaleBtn.setSelected(true);
				mFemaleBtn.setSelected(false);
			} else {
				mMaleBtn.setSelected(false);
				mFemaleBtn.setSelected(true);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Works like the back button: it opens LoginActivity and closes this screen, but here it
		// finishes before starting.
		Intent i = new Intent(SignupActivity.this, LoginActivity.class);
		finish();
		startActivity(i);
	}

}
