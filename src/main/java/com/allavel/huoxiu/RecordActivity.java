/*
 * Books a recording room for the venue passed in the "ktv_id" extra. onCreate binds the form, and
 * onClick routes back, submit and the time field. showDialog builds a date-time picker dialog once
 * and reuses it, writing the chosen time into mOrderTime and the time view. submit checks the
 * time, song count, contact name and phone in that order, showing the first missing one. It then
 * posts an "applyroom" request, and mHandler toasts success or failure.
 */
package com.allavel.huoxiu;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.view.DateTimePicker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

public class RecordActivity extends AbsActivity implements OnClickListener {

	private Dialog mDatePicker;
	private TextView mDateView;
	private EditText mCount;
	private EditText mName;
	private EditText mTel;
	private EditText mRequstView;

	private String mOrderTime;
	/**
	 * May be null if the launching intent lacks "ktv_id". It is sent as-is in the "ktvid"
	 * parameter.
	 */
	private String mKtvId;

	/**
	 * No progress dialog is shown for this request, so there is no onFinish to close one.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			showToast(ApiHandler.isSuccess(ApiHandler.parse(content)) ? "预约成功！" : "预约失败！");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showToast("预约失败！");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mKtvId = getIntent().getStringExtra("ktv_id");

		setContentView(R.layout.record);

		findViewById(R.id.record_submit).setOnClickListener(this);
		findViewById(R.id.record_back).setOnClickListener(this);
		mDateView = (TextView) findViewById(R.id.record_time);
		mDateView.setOnClickListener(this);

		mCount = (EditText) findViewById(R.id.record_count);
		mName = (EditText) findViewById(R.id.record_name);
		mTel = (EditText) findViewById(R.id.record_tel);
		mRequstView = (EditText) findViewById(R.id.record_request);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.record_back) {
			finish();
		} else if (id == R.id.record_submit) {
			submit();
		} else if (id == R.id.record_time) {
			showDialog();
		}
	}

	private void showDialog() {
		// The dialog and its listeners are built on the first tap only. Later taps reopen the same
		// dialog, keeping the last chosen time in the picker.
		if (mDatePicker == null) {
			mDatePicker = new Dialog(this);
			RelativeLayout timeDlgView = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.date_time_dialog, null);
			final DateTimePicker timePicker = (DateTimePicker) timeDlgView
					.findViewById(R.id.DateTimePicker);

			((Button) timeDlgView.findViewById(R.id.SetDateTime))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							timePicker.clearFocus();

							// Month is 0-based, hence +1. No part is zero-padded, so hour 9 and
							// minute 5 end the string with "9:5".
							mOrderTime = timePicker.get(Calendar.YEAR) + "-"
									+ (timePicker.get(Calendar.MONTH) + 1)
									+ "-" + timePicker.get(Calendar.DATE) + " "
									+ timePicker.get(Calendar.HOUR_OF_DAY)
									+ ":" + timePicker.get(Calendar.MINUTE);

							mDateView.setText(mOrderTime);
							mDatePicker.dismiss();
						}
					});

			((Button) timeDlgView.findViewById(R.id.CancelDialog))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mDatePicker.dismiss();
						}
					});

			mDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDatePicker.setContentView(timeDlgView);
		}
		mDatePicker.show();
	}

	private void submit() {
		// mOrderTime is set only by the dialog's set button, so the time must be picked before any
		// other field is checked.
		if (TextUtils.isEmpty(mOrderTime)) {
			showToast("请选择到达时间！");
		} else {
			String count = mCount.getText().toString().trim();
			if (TextUtils.isEmpty(count)) {
				showToast("请输入录制首数！");
			} else {
				String name = mName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showToast("请输入联系人名字！");
				} else {
					String tel = mTel.getText().toString().trim();
					if (TextUtils.isEmpty(tel)) {
						showToast("请输入联系电话！");
					} else {
						// line1：到达时间
						// line2：录制首数
						// line3：联系人
						// line4：联系电话
						// line5：特殊说明
						RequestParams params = new RequestParams();
						params.put("action", "applyroom");
						params.put("ktvid", mKtvId);
						params.put("line1", mOrderTime);
						params.put("line2", count);
						params.put("line3", name);
						params.put("line4", tel);
						String request = mRequstView.getText().toString()
								.trim();
						// The special-request text is optional; if blank, line5 is left out of the
						// request entirely.
						if (!TextUtils.isEmpty(request)) {
							params.put("line5", request);
						}
						// There is no guard against repeated taps, so each tap on submit posts
						// another booking.
						mClient.post("http://app.example/iumobile/apis/?", params, mHandler);
					}
				}
			}
		}
	}
}
