/*
 * Shows another user's profile screen, keyed by the "user_id" extra of the launching Intent.
 * onCreate wires the clicks, starts a background lookup of the user's room number, binds the
 * avatar and sends a "profile" request. mHandler fills in the name, gender icon, constellation and
 * follow state from that request. The follow button sends "switchfav", and mFollowHandler flips
 * mFocus once the server reports success. Tapping the info row opens KTVActivity only after the
 * background lookup has stored a non-empty room number.
 */
package com.allavel.huoxiu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.microy.entity.UserInfo;
import com.allavel.microy.entity.UserInfoHelper;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserActivity extends AbsActivity implements View.OnClickListener {

	private TextView mFollowView;
	private TextView mNameView;
	private TextView mConstellation;
	private ImageView mAvatarView;
	private ImageView mGenderView;
	private RelativeLayout user_info;
	
	private ArrayList<UserInfo> userInfos;
	/**
	 * Starts empty and is filled only by the getUsers thread, so taps on the info row do nothing
	 * until that lookup finishes with a room number.
	 */
	private String userRoom="";

	private String mUserId;
	/**
	 * True when the signed-in user follows this profile: set from the profile "focus" field (1
	 * means following) and inverted after each successful switchfav.
	 */
	private boolean mFocus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);

		findViewById(R.id.user_back).setOnClickListener(this);
		findViewById(R.id.user_report).setOnClickListener(this);

		mAvatarView = (ImageView) findViewById(R.id.user_avatar);
		mAvatarView.setOnClickListener(this);
		mGenderView = (ImageView) findViewById(R.id.user_gender);
		mGenderView.setOnClickListener(this);
		mNameView = (TextView) findViewById(R.id.user_name);
		mConstellation = (TextView) findViewById(R.id.user_constellation);

		mFollowView = (TextView) findViewById(R.id.user_follow);
		mFollowView.setOnClickListener(this);
		
		user_info=(RelativeLayout)findViewById(R.id.user_info);
		user_info.setOnClickListener(this);
		
		// The profile request, the avatar URL and the room lookup below all use this id.
		mUserId = getIntent().getStringExtra("user_id");
		
		getUsers();
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(mUserId), mAvatarView);
		request();
	}

	/**
	 * The switchfav reply is checked only for success, so the new state comes from inverting the
	 * local flag rather than from the response.
	 */
	private AsyncHttpResponseHandler mFollowHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String data) {
			final JSONObject response = ApiHandler.parse(data);
			final boolean success = ApiHandler.isSuccess(response);
			if (success) {
				mFocus = !mFocus;
				toggleFollow();
			}
		}

	};

	/**
	 * Handles the "profile" reply; nothing on screen changes when the reply is not a success.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String data) {
			final JSONObject response = ApiHandler.parse(data);
			final boolean success = ApiHandler.isSuccess(response);

			if (success) {
				final JSONObject jinfo = ApiHandler.parseJson(response, "info");
				ApiHandler.parseString(jinfo, "avatar");
				final String nickname = ApiHandler.parseString(jinfo, "nickname");
				final String gender = ApiHandler.parseString(jinfo, "gender");
				final String birthday = ApiHandler.parseString(jinfo, "birthday");
				if (!birthday.equals("")) {
					// birthday is "yyyy-MM-dd"; month is passed zero-based
					String[] bds = birthday.split("-");
					// Example: "1995-07-08" splits into {"1995","07","08"}, giving month 6 and day
					// 8.
					String cst = Utils.getConstellation(Integer.parseInt(bds[1]) - 1,
							Integer.parseInt(bds[2]));
					mConstellation.setText(cst);
				}
				mFocus = ApiHandler.parseInt(jinfo, "focus") == 1;
				mNameView.setText(nickname);
				// Gender "0" shows the male icon; any other value, including an empty one, shows
				// the female icon.
				mGenderView.setImageResource("0".equals(gender) ? R.drawable.male_icon : R.drawable.female_icon);
				// Called after mFocus is read from the reply, so the button reflects the server's
				// follow state.
				toggleFollow();
			}
		}

	};

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.user_back) {
			finish();
		} else if (id == R.id.user_report) {
			report();
		} else if (id == R.id.user_follow) {
			follow();
		} else if(id == R.id.user_info){
			if(userRoom != null && userRoom.length()>0){
				Intent i = new Intent(this, KTVActivity.class);
				i.putExtra("roomnumber", userRoom);
				startActivity(i);
			}
		}
	}

	/**
	 * Runs the blocking UserInfoHelper network call off the UI thread and only stores the result
	 * in fields; nothing on screen is updated from here.
	 */
	private void getUsers(){
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				userInfos = UserInfoHelper.getUserInfo(mUserId);
				if(userInfos!=null&&userInfos.size()>0)
					userRoom=userInfos.get(0).getUsernumber();
			}
        });
        t.start(); 
	}

	private void request() {
		RequestParams params = new RequestParams();
		params.put("action", "profile");
		params.put("userid", mUserId);
		params.put("selfuid", MicroyPref.getUserId(this));
		mClient.get("http://api.example/iumobile/apis/?", params, mHandler);
	}

	private void report() {
		showToast("举报提交成功\n如经核实，该用户将被禁言或禁播");
	}

	private void follow() {
		RequestParams params = new RequestParams();
		params.put("action", "switchfav");
		params.put("userid", mUserId);
		params.put("selfuid", MicroyPref.getUserId(this));
		mClient.get("http://api.example/iumobile/apis/?", params, mFollowHandler);
	}

	/**
	 * Following shows the "unfollow" label (取消关注) unselected; not following shows "follow" (关注)
	 * selected.
	 */
	private void toggleFollow() {
		if (mFocus) {
			mFollowView.setText("取消关注");
			mFollowView.setSelected(false);
		} else {
			mFollowView.setText("关注");
			mFollowView.setSelected(true);
		}
	}

}
