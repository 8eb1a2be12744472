/*
 * Feedback screen with a name field and a content field, a back button that closes the activity,
 * and a submit button labelled 提交. The submit handler only checks that neither field is empty and
 * shows a toast for either outcome; nothing else is done with the entered text here.
 */
package com.allavel.huoxiu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.huoxiu.authorization.UserBaseActivity;

/**
 * 
 * 类型介绍：意见反馈
 */
public class ReportActivity extends UserBaseActivity {

	private EditText report_name, report_content;
	private RelativeLayout portrait_backbtn;
	private TextView activity_title;
	private Button clear_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);
		initView();

	}

	private void initView() {
		portrait_backbtn = (RelativeLayout) findViewById(R.id.portrait_backbtn);
		portrait_backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_title.setVisibility(View.VISIBLE);
		activity_title.setText("意见反馈");

		report_name = (EditText) findViewById(R.id.report_name);
		report_content = (EditText) findViewById(R.id.report_content);
		clear_history = (Button) findViewById(R.id.clear_history);
		clear_history.setText("提交");
		clear_history.setTextColor(getResources().getColor(R.color.red));
		clear_history.setVisibility(View.VISIBLE);
		clear_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares against the exact empty string, so input made only of spaces counts as
				// filled in.
				if (report_name.getText().toString().equals("")
						|| report_content.getText().toString().equals("")) {

					showToast("请填写反馈信息");
				} else {
					showToast("反馈成功");
				}
			}
		});
	}

}
