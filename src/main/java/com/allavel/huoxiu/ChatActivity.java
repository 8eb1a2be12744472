/*
 * One-to-one chat screen between the saved user id and the user_id extra. While resumed it polls
 * getlastmessage in a loop: each finished poll schedules the next one at once, or after 5 s if it
 * failed. Pausing cancels the polls and any pending retry, and onResume starts the loop again.
 * Received messages are added as type 0 and sent ones, echoed by the server, as type 1, and the
 * list then scrolls to the end. A face grid inserts [faceN] tokens into the input.
 */
package com.allavel.huoxiu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.model.ChatAdapter;
import com.allavel.model.FaceAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class ChatActivity extends AbsActivity implements View.OnClickListener {

	private ListView mListView;
	private GridView mGridView;
	private EditText mInputView; 
	private TextView mTitleView;
	
	private FaceAdapter mGridAdapter;
	private ChatAdapter mAdapter;
	
	private String mUserId;
	private String mSelfId;
	private String mNickName;
	/**
	 * Set by onFailure, then read and cleared in onFinish, which runs after either outcome, to
	 * choose the delay before the next poll.
	 */
	private boolean mPollFailed;
	private Runnable mRetry = new Runnable() {
		public void run() {
			syncContent();
		}
	};
	
	private AdapterView.OnItemClickListener mGridListener = new AdapterView.OnItemClickListener() {
		
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	StringBuilder sb = new StringBuilder(mInputView.getText());
        	// The grid position becomes the token number, so the fourth face (position 3) appends
        	// [face3], and the cursor moves to the end.
        	sb.append("[face"+position+"]");
        	mInputView.setText(sb);
        	mInputView.setSelection(sb.length());
        }
	};
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
    		JSONObject response = ApiHandler.parse(content);
    		if (ApiHandler.isSuccess(response)) {
    			// Every entry in info is added before a single notify, then the list jumps to the
    			// last row.
    			List<JSONObject> list = ApiHandler.parseList(response, "info");
    			for (JSONObject obj : list) {
    				ChatAdapter.MsgEntity en = new ChatAdapter.MsgEntity();
                    en.mMessage = ApiHandler.parseString(obj, "msg");
                    // received message
                    en.mMsgType = 0;
                    mAdapter.add(en);
    			}
    			
    			mAdapter.notifyDataSetChanged();
    			mListView.setSelection(mListView.getAdapter().getCount() - 1);
    		}
        }

        @Override
        public void onFailure(Throwable error, String content) {
            mPollFailed = true;
        }

        @Override
        public void onFinish() {
            // a failed poll (no network, a server error) waits 5 s before the next; none after leaving
            if (!isFinishing())
                mListView.postDelayed(mRetry, mPollFailed ? 5000 : 0);
            mPollFailed = false;
        }
    };
	
	private AsyncHttpResponseHandler mSendHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
    		JSONObject response = ApiHandler.parse(content);
    		// The list shows the text the server echoes back in info.msg, not the local input, and
    		// only after the post succeeds.
    		JSONObject info = ApiHandler.parseJson(response, "info");
    		
			ChatAdapter.MsgEntity en = new ChatAdapter.MsgEntity();
            en.mMessage = ApiHandler.parseString(info, "msg");
            // sent message
            en.mMsgType = 1;
            mAdapter.add(en);
            
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getAdapter().getCount() - 1);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		findViewById(R.id.chat_back_btn).setOnClickListener(this);
		findViewById(R.id.chat_face).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.chat_name);
		mInputView = (EditText) findViewById(R.id.chat_message);
		mListView = (ListView) findViewById(R.id.chat_list);
		mGridView = (GridView) findViewById(R.id.chat_brow);
		// Each poll or send may take up to 60 s; a poll that times out counts as failed and delays
		// the next one by 5 s.
		mClient.setTimeout(60000);
		
		mUserId = getIntent().getStringExtra("user_id");
		mNickName = getIntent().getStringExtra("nickname");
		mSelfId = MicroyPref.getUserId(this);
		mTitleView.setText(mNickName);
		
		mGridAdapter = new FaceAdapter();
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(mGridListener);
		
		mAdapter = new ChatAdapter(this);
		mAdapter.setIds(mSelfId, mUserId);
		mListView.setAdapter(mAdapter);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the poll loop; each resume starts one chain, because onPause stopped the previous
		// one.
		syncContent();
	}
	
	@Override
	public void onPause() {
		// Cancels the polls, which are the requests tagged with this context (sends carry no
		// context), and drops any queued retry so no poll is scheduled while paused.
		mClient.cancelRequests(this, true);
		mListView.removeCallbacks(mRetry);
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_back_btn) {
			finish();
		} else if (id == R.id.chat_face) {
			if (mGridView.getVisibility() == View.GONE) {
				mGridView.setVisibility(View.VISIBLE);
			} else {
				mGridView.setVisibility(View.GONE);
			}
		} else if (id == R.id.chat_send) {
			String msg = mInputView.getText().toString().trim();
			// Blank input sends nothing, but the face grid and the keyboard are still hidden.
			if (!TextUtils.isEmpty(msg)) {
				sendMsg(msg);
				mInputView.setText(null);
			}
			
			//隐藏表情版
			mGridView.setVisibility(View.GONE);
			
			//隐藏键盘
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(mInputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void sendMsg(String msg) {
       	RequestParams params = new RequestParams();
    	params.put("action", "sendmessage");
    	params.put("fromid", mSelfId);
    	params.put("toid", mUserId);
    	params.put("msg", msg);
    	mClient.post("http://api.example/iumobile/apis/?", params, mSendHandler);
	}
	
	private void syncContent() {
		RequestParams params = new RequestParams();
    	params.put("action", "getlastmessage");
    	// The direction is the reverse of sendMsg: polls fetch messages sent from the peer to this
    	// user.
    	params.put("fromid", mUserId);
    	params.put("toid", mSelfId);
    	mClient.get(this, "http://api.example/iumobile/apis/?", params, mHandler);
	}
}
