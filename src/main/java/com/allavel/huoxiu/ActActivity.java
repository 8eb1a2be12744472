/*
 * Two-sided screen with an intro view in front and an application form behind, switched by
 * PageFlipper from two buttons. Submit checks the required fields in a fixed order and shows a
 * prompt for the first empty one. When all are filled it posts the form to the API and shows a
 * toast when the post succeeds.
 */
package com.allavel.huoxiu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.allavel.microy.utils.PageFlipper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ActActivity extends AbsActivity implements View.OnClickListener {
	
	private EditText mAge;
	private EditText mName;
	private EditText mTel;
	private EditText mCity;
	private EditText mDescription;
	
	private View mFrontSide;
	private View mBackSide;
	private PageFlipper mPageFlipper;
	
	/**
	 * Shows a confirmation toast once the post succeeds; the response body is not read.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
       		showToast("申请成功！");
		}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.act);
		
		mFrontSide = findViewById(R.id.act_intro);
        mBackSide = findViewById(R.id.act_apply);
        
        mPageFlipper = new PageFlipper(mFrontSide, mBackSide);
				
		findViewById(R.id.act_btn).setOnClickListener(this);
		findViewById(R.id.act_back_btn).setOnClickListener(this);
		findViewById(R.id.act_submit).setOnClickListener(this);
		findViewById(R.id.act_home).setOnClickListener(this);
		mAge = (EditText) findViewById(R.id.act_age);
		mName = (EditText) findViewById(R.id.act_name);
		mTel = (EditText) findViewById(R.id.act_tel);
		mCity = (EditText) findViewById(R.id.act_city);
		mDescription = (EditText)findViewById(R.id.act_advantage);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.act_home) {
			finish();
		} else if (id == R.id.act_btn) {
			// The same flipit call serves both buttons, one on each side of the flipper.
			mPageFlipper.flipit();
		} else if (id == R.id.act_back_btn) {
			mPageFlipper.flipit();
		} else if (id == R.id.act_submit) {
			submit();
		}
	}
	
	private void submit() {
		// Age, name, city and telephone are required and checked in this order; the first field
		// that is empty after trimming stops the submit with its own prompt.
		final String age = mAge.getText().toString().trim();
		if (TextUtils.isEmpty(age)) {
			showToast("请输入年龄");
			return;
		}
		
		final String name = mName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入真实姓名");
			return;
		}
		
		final String city = mCity.getText().toString().trim();
		if (TextUtils.isEmpty(city)) {
			showToast("请输入所在城市");
			return;
		}
		
		final String tel = mTel.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			showToast("请输入手机号码");
			return;
		}
		
		// The description is optional and is sent as line5 only when it is non-empty after
		// trimming.
		final String desc = mDescription.getText().toString().trim();
		
		RequestParams params = new RequestParams();
		// Fields are sent under numbered keys: line1 is age, line2 name, line3 city and line4
		// telephone.
		params.put("action", "applyshow");
		params.put("line1", age);
		params.put("line2", name);
		params.put("line3", city);
		params.put("line4", tel);
		if (!TextUtils.isEmpty(desc)) {
			params.put("line5", desc);
		}
		
		mClient.post("https://api.example/iumobile/apis/?", params, mHandler);
	}	
}
