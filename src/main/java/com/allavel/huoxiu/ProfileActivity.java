/*
 * Edits the user's nickname, birthday and avatar, then uploads them in one "full" request. init
 * fills the form from MicroyPref and the avatar cache, and asks the server for the stored
 * birthday. The birthday view flips to a DatePicker, and onDateChanged keeps mBirthday, the age
 * and the constellation in step with it. An avatar picked through pickPhoto lands in mPaths. On
 * commit, checkValid either runs mImageTask to scale the picked images before request() or calls
 * request() directly. mHandler then saves the new values, optionally opens IndexActivity, and
 * always finishes.
 */
package com.allavel.huoxiu;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.FileHelper;
import com.allavel.microy.utils.PageFlipper;
import com.allavel.microy.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.DiscCache;
import im.apollox.imageloader.PhotoLoader;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

public class ProfileActivity extends AbsActivity implements OnClickListener,
		OnDateChangedListener {

	/**
	 * Request code for the avatar pick. It also serves as the index into mPaths, so it must stay
	 * below that array's length.
	 */
	private static final int AVATAR = 0;

	public static final String REQUEST_EDIT = "request_edit";

	private EditText mNickName;
	private View mProfileSide;
	private View mBirthdaySide;
	private PageFlipper mPageFlipper;
	private DatePicker mDatePicker;
	private TextView mBirthdayView;
	private TextView mConstellationView;
	private TextView mAgeView;
	private ImageView mAvatarView;

	private String mBirthday;
	/**
	 * Picked image paths, indexed by request code. Only slot AVATAR (0) is ever filled here.
	 */
	private String[] mPaths = new String[5];
	/**
	 * Set once any image has been picked. It makes checkValid scale images before uploading.
	 */
	private boolean hasFile;

	/**
	 * Read from the "fromLogin" intent extra. When true, the activity opens IndexActivity before
	 * finishing after the upload.
	 */
	private boolean fromLogin;

	private String mUserId;
	private String mUserName;

	private Calendar mCalendar;

	/**
	 * Upload callback. Only a success response saves the new name and birthday locally and clears
	 * DiscCache, so the old avatar is not served again. onFinish runs in either case and always
	 * closes this screen.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			JSONObject json = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(json)) {
				MicroyPref.setUserName(ProfileActivity.this, mUserName);
				MicroyPref.setBirthday(ProfileActivity.this, mBirthday);
				
				DiscCache.clear();
			}
		}

		@Override
		public void onFinish() {
			dismissProgress();

			if (fromLogin) {
				Intent index = new Intent(getApplicationContext(),
						IndexActivity.class);
				startActivity(index);
			}

			finish();
		}
	};
	
	/**
	 * Fills the birthday view from the server's "info" object, replacing the locally stored value
	 * that init put there.
	 */
	private AsyncHttpResponseHandler mInfoHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(String content) {
			JSONObject json = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(json)) {
				JSONObject info = ApiHandler.parseJson(json, "info");
				
				mBirthdayView.setText(ApiHandler.parseString(info, "birthday"));
			}
		}
	};

	/**
	 * Scales each picked image in the background into a file named "img" plus its index; slot 0
	 * becomes "img0". request() then attaches that file. request() is called from onPostExecute,
	 * so the upload starts on the UI thread only after scaling is done.
	 */
	private AsyncTask<Void, Void, Void> mImageTask = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < mPaths.length; i++) {
				if (mPaths[i] != null) {
					FileHelper.scaleImage(mPaths[i], "img" + i);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			request();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		mProfileSide = findViewById(R.id.profile_side);
		mBirthdaySide = findViewById(R.id.birthday_side);
		mPageFlipper = new PageFlipper(mProfileSide, mBirthdaySide);
		mAvatarView = (ImageView) findViewById(R.id.profile_avatar);
		mNickName = (EditText) findViewById(R.id.profile_nickname);
		mBirthdayView = (TextView) findViewById(R.id.profile_birthday);

		mAvatarView.setOnClickListener(this);
		mBirthdayView.setOnClickListener(this);
		findViewById(R.id.profile_commit).setOnClickListener(this);

		mAgeView = (TextView) findViewById(R.id.profile_age);
		mConstellationView = (TextView) findViewById(R.id.profile_constellation);
		mDatePicker = (DatePicker) findViewById(R.id.birthday_date_picker);
		findViewById(R.id.birthday_back_btn).setOnClickListener(this);
		View finish = findViewById(R.id.profile_finish);

		finish.setOnClickListener(this);

		// Opened in edit mode, the screen hides its finish button, so the user leaves through
		// commit or back.
		if (getIntent().getBooleanExtra(REQUEST_EDIT, false)) {
			finish.setVisibility(View.GONE);
		}

		fromLogin = getIntent().getBooleanExtra("fromLogin", false);

		init();
	}

	private void init() {
		FileHelper.initialze(this);

		mCalendar = Calendar.getInstance();

		// Sets the picker's starting date (month index 0 is the first month) and registers this
		// activity, so every date change reaches onDateChanged.
		mDatePicker.init(2010, 0, 1, this);

		mUserId = MicroyPref.getUserId(this);
		mUserName = MicroyPref.getUserName(this);
		mBirthday = MicroyPref.getBirthday(this);

		// Shows the cached or remote avatar for this user id until a new one is picked.
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(mUserId),
				mAvatarView);

		if (!TextUtils.isEmpty(mUserName)) {
			mNickName.setText(mUserName);
			mNickName.setSelection(mUserName.length());
		}

		// With no stored birthday, the age view shows the birthday hint instead of an age.
		if (!TextUtils.isEmpty(mBirthday)) {
			mBirthdayView.setText(mBirthday);
		} else {
        	mAgeView.setText(R.string.birthday_hint);
        }
		
		RequestParams params = new RequestParams();
		params.put("action", "getuserinfo");
		params.put("userid", mUserId);
		
		// Asynchronous; mInfoHandler may overwrite the birthday view after the user has started
		// editing.
		mClient.get("http://app.example/iumobile/apis/?", params, mInfoHandler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns without touching mPaths or hasFile.
		if (resultCode == RESULT_OK) {
			String[] projection = { MediaColumns.DATA };
			Cursor cursor = getContentResolver().query(data.getData(),
					projection, null, null, null);
			cursor.moveToFirst();
			int column = cursor.getColumnIndex(projection[0]);
			String path = "file://" + cursor.getString(column);
			cursor.close();

			switch (requestCode) {
			case AVATAR:
				PhotoLoader.getIntance().bind(path, mAvatarView, 200);
				break;
			}

			// Stored after the switch, so any request code fills its slot even without a case
			// above. A code of 5 or more would overflow the array.
			mPaths[requestCode] = path;
			hasFile = true;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.profile_finish) {
			finish();
		} else if (id == R.id.birthday_back_btn) {
			// mBirthday has already been updated by onDateChanged, so going back keeps the date
			// just picked rather than reverting it.
			mBirthdayView.setText(mBirthday);
			mPageFlipper.flipit();
		} else if (id == R.id.profile_birthday) {
			mPageFlipper.flipit();
		} else if (id == R.id.profile_commit) {
			checkValid();
		} else if (id == R.id.profile_avatar) {
			pickPhoto(AVATAR);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		int cy = mCalendar.get(Calendar.YEAR);
		int cm = mCalendar.get(Calendar.MONTH);
		int cd = mCalendar.get(Calendar.DAY_OF_MONTH);

		// Example: the current year minus the picked year gives 20. Current month index 5 and day
		// 15 with picked month 8 and day 1 means the birthday is still ahead, so the age becomes
		// 19. On the exact day, dayOfMonth equals cd and no decrement happens.
		int age = cy - year;
		// birthday not reached yet this year
		if (monthOfYear > cm || (monthOfYear == cm && dayOfMonth > cd)) {
			age--;
		}

		// Months are 0-based in DatePicker, hence +1. Parts are not zero-padded, so month index 0
		// and day 5 give a string ending in "-1-5".
		mBirthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

		mAgeView.setText(String.valueOf(age));
		mConstellationView.setText(Utils.getConstellation(monthOfYear,
				dayOfMonth));
	}

	private void pickPhoto(int code) {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		startActivityForResult(i, code);
	}

	private void checkValid() {
		mUserName = mNickName.getText().toString();
		if (TextUtils.isEmpty(mUserName)) {
			showToast(R.string.nickname_empty);
		} else if (im.apollox.utils.Utils.length(mUserName) < 4) {
			showToast("昵称至少两个汉字以上");
		} else {
			if (TextUtils.isEmpty(mBirthdayView.getText().toString())) {
				showToast(R.string.birthday_hint);
			} else if (hasFile) {
				// An AsyncTask instance can run only once, and calling execute again throws
				// IllegalStateException. Once the task has started, later commits with hasFile set
				// do not reach request().
				if (mImageTask.getStatus() == AsyncTask.Status.PENDING) {
					mImageTask.execute();
				}
			} else {
				request();
			}
		}
	}

	/**
	 * Sends the "full" update with the current nickname and birthday. The progress dialog shown
	 * here is closed by mHandler.onFinish, which also finishes the activity.
	 */
	private void request() {
		showProgress(R.string.updating);

		RequestParams params = new RequestParams();
		params.put("action", "full");
		params.put("userid", mUserId);
		params.put("nickname", mUserName);
		params.put("birthday", mBirthday);
		try {
			// Attaches the avatar only if a file named "img0" exists. mImageTask writes that file
			// for slot AVATAR. An IOException simply sends the request without an avatar.
			File f = FileHelper.getImageFile("img0");
			if (f.exists()) {
				params.put("avatar", f);
			}
		} catch (IOException e) {
		}

		// The token goes in the query string, while the other fields travel as POST parameters.
		mClient.post("http://app.example/iumobile/apis/?token="
				+ MicroyPref.getToken(this), params,
				mHandler);
	}
}
