/*
 * Lists song-request entries for the KTV given by the "ktv_id" extra and lets the user post a new
 * one. A PageFlipper switches between the list side and the add-form side. update() loads the list
 * with "getvodlist", and submit() checks the form and posts a "vod" request. Both requests share
 * one handler, which branches on the "action" field of the reply. Tapping an entry opens
 * UserActivity for the user who posted it.
 */
package com.allavel.huoxiu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.PageFlipper;
import com.allavel.microy.view.PTRListView;
import com.allavel.model.VodAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class VodActivity extends AbsActivity implements PTRListView.OnRefreshListener, View.OnClickListener {

	private PageFlipper mPageFlipper;

	private View mFrontSide;
	private View mBackSide;
	private PTRListView mListView;
	private VodAdapter mVodAdapter;

	private String mKtvId;
	private String mUserid;

	private EditText mRoomname;
	private EditText mWords;
	/**
	 * Used for the Intent in mListener, where "this" would mean the listener object.
	 */
	private Context self;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVodAdapter = new VodAdapter(this);

		mKtvId = getIntent().getStringExtra("ktv_id");
		mUserid = getIntent().getStringExtra("user_id");

		setContentView(R.layout.vodlist);

		findViewById(R.id.vod_new).setOnClickListener(this);
		findViewById(R.id.vod_back_btn).setOnClickListener(this);
		findViewById(R.id.vod_submit).setOnClickListener(this);
		findViewById(R.id.vod_post_btn).setOnClickListener(this);
		findViewById(R.id.vod_pay_btn).setOnClickListener(this);
		findViewById(R.id.vod_home).setOnClickListener(this);

		mFrontSide = (View) findViewById(R.id.vod_listform);
		mBackSide = (View) findViewById(R.id.vod_addform);
		mPageFlipper = new PageFlipper(mFrontSide, mBackSide);
		mRoomname = (EditText) findViewById(R.id.vod_roomname);
		mWords = (EditText) findViewById(R.id.vod_words);

		mListView = (PTRListView) findViewById(R.id.vod_list);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mVodAdapter);
		mListView.setOnItemClickListener(mListener);

		update();
		// Set after update(), but it is only read when a list item is tapped.
		self= this;
	}

	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		if (vid == R.id.vod_home) {
			finish();
		} else if (vid == R.id.vod_new) {
			mPageFlipper.flipit();
		} else if (vid == R.id.vod_back_btn) {
			mPageFlipper.flipit();
		} else if (vid == R.id.vod_post_btn) {
			submit();
		} else if (vid == R.id.vod_submit) {
			submit();
		} else if (vid == R.id.vod_pay_btn) {
			Intent i = new Intent(this, ChargeActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Both submit buttons come here; an empty room number or message stops the request with a
	 * toast.
	 */
	private void submit() {
		final String roomno = mRoomname.getText().toString().trim();
		if (TextUtils.isEmpty(roomno)) {
			showToast("请输入房间号");
			return;
		}

		final String words = mWords.getText().toString().trim();
		if (TextUtils.isEmpty(words)) {
			showToast("请输入点歌留言");
			return;
		} else if (words.length() > 15) {
			showToast("点歌留言字数在14字以内");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("action", "vod");
		params.put("userid", mUserid);
		params.put("ktvid", mKtvId);
		params.put("roomno", roomno);
		params.put("words", words);
		// The reply goes to mHandler, which flips back and reloads on success or prompts a top-up
		// on failure.
		mClient.post("http://api.example/iumobile/apis/?", params, mHandler);
	}

	@Override
	public void onRefresh() {
		update();
	}

	private void update() {
		final RequestParams params = new RequestParams();
		params.put("action", "getvodlist");
		params.put("ktvid", mKtvId);
		mClient.get("http://api.example/iumobile/apis/?", params, mHandler);
	}

	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			final Intent i = new Intent(self, UserActivity.class);
			// The adapter item at the tapped position is cast to VodModel to read the poster's id.
			final String userid = ((VodAdapter.VodModel)mVodAdapter.getItem(pos)).mUserId;
			i.putExtra("user_id", userid);
			startActivity(i);
		}

	};

	/**
	 * One handler serves both requests, so the "action" field of the reply decides which branch
	 * runs.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String data) {
			final JSONObject response = ApiHandler.parse(data);
			final String action = ApiHandler.parseString(response, "action");
			final boolean success = ApiHandler.isSuccess(response);
			
			if (success) {
				// The list is parsed for every successful reply, but only the "getvodlist" branch
				// reads it.
				List<JSONObject> list = ApiHandler.parseList(response, "response");
				if ("getvodlist".equals(action)) {
					// Replaces the whole list rather than appending, so each refresh shows only
					// the latest reply.
					mVodAdapter.clear();
					for (final JSONObject jdata : list) {
						mVodAdapter.add(new VodAdapter.VodModel(jdata));
					}
					mVodAdapter.notifyDataSetChanged();
				} else if("vod".equals(action)) {
					mPageFlipper.flipit();
					// After a successful post, the list is reloaded so the new entry shows.
					update();
				}
			} else if("vod".equals(action)) {
				// A failed "vod" reply is taken as a low balance; a failed "getvodlist" reply
				// shows nothing.
				showToast("您的余额不足，请充值");
			}
		}

		@Override
		public void onFinish() {
			// Runs after every request, including posts, and ends the pull-to-refresh indicator.
			mListView.setRefreshComplete();
		}

	};
}
