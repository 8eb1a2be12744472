/*
 * Balance screen that asks getuserinfo for the user's info on start, and again whenever a started
 * activity returns RESULT_OK. On a success response the handler reads balance from the info
 * object. Clicks are accepted but have no effect.
 */
package com.allavel.huoxiu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChargeActivity2 extends AbsActivity implements View.OnClickListener {
	
	private ListView  mListView;
	private TextView mTitleView;
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			JSONObject response = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(response)) {
				final JSONObject infoJson = ApiHandler.parseJson(response,"info");
				final String balance = ApiHandler.parseString(infoJson,"balance");
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_alipay);
		
		request();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a refresh here; ChargeActivity instead reacts to result code 0.
		if (resultCode == Activity.RESULT_OK) {
			request();
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void request() {
		RequestParams params = new RequestParams();
		params.put("action", "getuserinfo");
		// The user id is read from MicroyPref for this context, so the reply describes that user.
		params.put("userid", MicroyPref.getUserId(this));		
		mClient.get("http://api.example/iumobile/apis/?", params, mHandler);
	}
}
