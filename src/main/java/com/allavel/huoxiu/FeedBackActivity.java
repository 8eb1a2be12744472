/*
 * Posts the user's trimmed text as feedback and reports the outcome in a toast; the back button
 * just finishes the screen.
 */
package com.allavel.huoxiu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FeedBackActivity extends AbsActivity implements View.OnClickListener {
	
	private EditText mInputView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		mInputView = (EditText) findViewById(R.id.feedback_input);
		findViewById(R.id.feedback_back_btn).setOnClickListener(this);
		findViewById(R.id.feedback_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.feedback_back_btn) {
			finish();
		} else if (id == R.id.feedback_confirm) {
			confirm();
		}
	}
	
	private void confirm() {
		String feedback = mInputView.getText().toString().trim();
		// Whitespace-only input trims to empty, so it is rejected here and no request is sent.
		if (TextUtils.isEmpty(feedback)) {
			showToast("请输入需要反馈的内容！");
		} else {
			RequestParams params = new RequestParams();
			params.put("action", "feedback");
			params.put("line1", feedback); // line1 -> '反馈内容'
			// Both callbacks only show a toast. The screen stays open and the text is not cleared,
			// so the user can send it again.
			mClient.post("http://live.example/iumobile/apis/?", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					showToast("您的反馈我们已经收到，非常感谢!");
				}

				@Override
				public void onFailure(Throwable error, String content) {
					showToast("网络问题,反馈失败");
				}
			});
		}
	}

}
