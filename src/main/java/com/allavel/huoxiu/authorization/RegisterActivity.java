/*
 * Drives one screen for both signing up and changing a password by phone: the "action" intent
 * extra picks the hint, title and button text, and is later handed unchanged to
 * MobileFrontiaLogin.processComplete. The phone and password fields share one text watcher plus
 * per-field focus listeners that show a clear icon only while that field has focus and text. The
 * code button validates the phone, starts a one-minute countdown through the handler and requests
 * an SMS in the background. The submit button checks phone, password length and captcha before
 * building the parameter bundle.
 */
package com.allavel.huoxiu.authorization;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.common.Log;
import com.allavel.huoxiu.R;
import com.allavel.utils.StringUtil;
import com.allavel.view.TimeCountUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends UserBaseActivity implements OnClickListener {

    private TextView activity_title;
    private EditText user_pwd;
    private EditText user_phone;
    private EditText identify_text;
    private TextView identify_btn;
    private TextView register_btn;
    private ImageView clear_phone;
    private ImageView clear_pwd;
    private RelativeLayout portrait_title_view;
    private TimeCountUtil timeCountUtil;
    private String phone;
    private String action;
    private static final int MSG_REFRESH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because UserBaseActivity.onCreate looks up
		// R.id.root_rly and would find nothing otherwise.
		setContentView(R.layout.register_activity);
		super.onCreate(savedInstanceState);
		initView();
		// With no "action" extra the layout's own texts stay and action remains null, which is
		// what processComplete then receives; any value other than "change" is treated as
		// registration.
		if (getIntent().getStringExtra("action")!=null){
			action=getIntent().getStringExtra("action");
			if (action.equals("change")){
				user_pwd.setHint(getString(R.string.hint_change_pwd));
				activity_title.setText(getResources().getString(R.string.change_password));
				register_btn.setText("完成");
			}else {
				user_pwd.setHint(getString(R.string.hint_pwd));
				activity_title.setText(getResources().getString(R.string.register));
				register_btn.setText("注册");
			}
		}
	}
    
	private void initView(){
		activity_title=(TextView)findViewById(R.id.activity_title);
		activity_title.setVisibility(View.VISIBLE);
		register_btn=(TextView)findViewById(R.id.register_btn);
		user_pwd=(EditText)findViewById(R.id.user_pwd);
		user_phone=(EditText)findViewById(R.id.user_phone);
		if (user_phone!=null){
			user_phone.addTextChangedListener(myWatcher);
		}
		if (user_pwd!=null){
			user_pwd.addTextChangedListener(myWatcher);
		}
		// These listeners refer to clear_phone and clear_pwd before they are looked up below,
		// which works because the listeners only run after initView has finished.
		user_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				if (hasfocus){
					if(user_phone.getText().length()>0){
						clear_phone.setVisibility(View.VISIBLE);
					}
				}else {
					clear_phone.setVisibility(View.GONE);
				}
			}
		});
		user_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				if (hasfocus){
					if(user_pwd.getText().length()>0){
						clear_pwd.setVisibility(View.VISIBLE);
					}
				}else {
					clear_pwd.setVisibility(View.GONE);
				}
			}
		});
		identify_text=(EditText)findViewById(R.id.identify_text);
		identify_btn=(TextView)findViewById(R.id.identify_btn);
		portrait_title_view=(RelativeLayout)findViewById(R.id.portrait_title_view);
		clear_phone=(ImageView)findViewById(R.id.clear_phone);
		if (clear_phone!=null){
			clear_phone.setOnClickListener(this);
		}
		clear_pwd=(ImageView)findViewById(R.id.clear_pwd);
		if (clear_pwd!=null){
			clear_pwd.setOnClickListener(this);
		}
		if (portrait_title_view!=null){
			portrait_title_view.setOnClickListener(this);
		}
		if (identify_btn!=null){
			// 60000 ms in total with a 1000 ms tick, so the code button counts down once per
			// second for one minute.
			timeCountUtil = new TimeCountUtil(this, 60000, 1000, identify_btn);
			if (identify_text != null) {
				identify_btn.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						phone = user_phone.getText().toString();
						if (validate(phone)) {
							identify_text.requestFocus();
							// The countdown is started by posting a message to the main-thread
							// handler rather than directly, so it begins after this click has been
							// handled.
							Message m = Message.obtain(handler);
							m.what = MSG_REFRESH;
							m.sendToTarget();
							AsyncTask<String, String, String> sendSmsTask = new AsyncTask<String, String, String>() {
	
								@Override
								protected String doInBackground(String... params) {
									String result = BindSmsService.getInstance().sendSms(RegisterActivity.this, phone);
									Log.v("ssss","验证码："+result);
									return result;
								}
	
								@Override
								protected void onPostExecute(String result) {
									try {
										if (result != null && result.length() > 0) {
											JSONObject jsonObject = new JSONObject(result);
											// On a reply whose ret is 1, the URL-decoded msg is
											// shown and the countdown is cancelled and its finish
											// step run at once, so the user need not wait out the
											// minute; a null or empty result does nothing.
											if (jsonObject.getInt("ret") == 1) {
												showToast(StringUtil.urlDecoder(jsonObject.getString("msg")));
												timeCountUtil.cancel();
												timeCountUtil.onFinish();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
	
							};
							sendSmsTask.execute("s");
	
						}
					}
				});
			}
		}
		if (register_btn!=null){
			register_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user_phone==null || !validate(user_phone.getText().toString())){
						return;
					}
					if (identify_text!=null && user_pwd!=null) {
						// Accepts 6 to 16 characters inclusive, so 5 or 17 are refused; the length
						// is taken before trimming, while the value put in the bundle below is
						// trimmed.
						if (user_pwd.length()<6 || user_pwd.length()>16) {
							showToast("请输入正确的密码");
							return;
						}
	                    if (!StringUtil.checkCaptcha(identify_text.getText().toString())) {
	                    	showToast("请输入正确的验证码");
	                        return;
	                    }
	                    //创建登陆处理类
	                    MobileFrontiaLogin loginImpl = new MobileFrontiaLogin(RegisterActivity.this);
						//用于保存登录参数
						Bundle params = new Bundle();
						params.putString("phone", user_phone.getText().toString().trim());//手机号码
						params.putString("pwd", user_pwd.getText().toString().trim());//密码
						params.putString("captcha", identify_text.getText().toString());//用户输入的验证码
						loginImpl.processComplete(action, params);
					}
				}
			});
		}
	}
	
	 /**
	  * Shared by both fields, it re-checks both on every edit whichever one changed, so an icon is
	  * shown only for the field that both has text and has focus.
	  */
	 private TextWatcher myWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(user_phone.getText().length() > 0 && user_phone.hasFocus()){
				clear_phone.setVisibility(View.VISIBLE);
			}else {
				clear_phone.setVisibility(View.GONE);
			}
			if(user_pwd.getText().length() > 0 && user_pwd.hasFocus()){
				clear_pwd.setVisibility(View.VISIBLE);
			}else {
				clear_pwd.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	 };
	 
	 /**
	  * Shows a toast for an empty or malformed number and returns true only when
	  * StringUtil.checkMobile accepts it, so callers simply return on false.
	  */
	 public boolean validate(String mobile) {
			boolean valid = false;
			if (mobile.equals("")) {
				showToast("请先输入手机号码！");
			} else if (!StringUtil.checkMobile(mobile)) {
				showToast("请输入正确的手机号！");
			} else {
				valid = true;
			}
			return valid;
		}

	    /**
	     * Created along with the activity, so it is bound to the main thread and MSG_REFRESH is
	     * handled there.
	     */
	    Handler handler = new Handler() {

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case MSG_REFRESH:

	                if(timeCountUtil != null){
	                	timeCountUtil.start();
	                }
	            }
	        }

	    };

	@Override
	public void onClick(View v) {
	        // Handles only the back title view and the two clear icons; clearing also hides the
	        // icon at once instead of leaving that to the watcher.
	        switch (v.getId()) {
	        case R.id.portrait_title_view:
	        	finish();
	            break;
	        case R.id.clear_phone:
	            user_phone.setText("");
	            clear_phone.setVisibility(View.GONE);
	            break;
	        case R.id.clear_pwd:
	            user_pwd.setText("");
	            clear_pwd.setVisibility(View.GONE);
	            break;
	     	default:
	            break;
	        }
	}
	
}
