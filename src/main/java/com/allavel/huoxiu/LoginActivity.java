/*
 * Runs the login screen, whose two sides are switched by a PageFlipper: a login side with social
 * and sign-up buttons, and a form side with phone and password fields. Password login posts the
 * credentials. On success it saves the session through MicroyPref, sets the exit and first-run
 * preferences and finishes. Password recovery checks the number, asks the server whether it
 * exists, then opens RecoveryActivity and reports its result in a toast. On API 19 and later the
 * status bar is made translucent and tinted.
 */
package com.allavel.huoxiu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.PageFlipper;
import com.allavel.utils.PreferenceSetting;
import com.allavel.microy.view.ColorFilterImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class LoginActivity extends AbsActivity implements View.OnClickListener {
    
    /**
     * Request codes told apart in onActivityResult; this class starts an activity for a result
     * only with RECOVERY_REQUEST.
     */
    private static final int PROFILE_REQUEST = 2;
    private static final int RECOVERY_REQUEST = 1;

    private EditText mPhoneNumber;
    private EditText mPasswd;
    
    /**
     * Saved by recoveryPasswd so that mPasswdHandler can forward the same number to
     * RecoveryActivity.
     */
    private String mMobileNumber;
    private String mNickname;
    private String mAvatar;
    private int mGender;
    
    private PageFlipper mPageFlipper;
    private View mLoginSide;
    private View mFormSide;
    private ColorFilterImageView backBtn;
    private LinearLayout form_side;
    private boolean isSnsLogin;
    
    /**
     * Set to 1, 6 or 7 by the three social login buttons.
     */
    private int platid;
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RequestParams params = (RequestParams) msg.obj;
            mClient.get("http://service.example/iumobile/apis/?", params, mSnsHandler);
        }
    };
    
    private AsyncHttpResponseHandler mSnsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String string) {
		        JSONObject entity = ApiHandler.parse(string);
		        if (ApiHandler.isSuccess(entity)) {
		            // The "isexist" value is read but not used.
		            ApiHandler.parseString(entity, "isexist");
		            JSONObject info = ApiHandler.parseJson(entity, "info");
		            // Unlike password login, the user id is read as an int from the top level of
		            // the response, not from "info", then turned into a string.
		            String userid = String.valueOf(ApiHandler.parseInt(entity, "userid"));
		            String nickname = ApiHandler.parseString(info, "nickname");
		            // Saves the session with the social flag set to true, so MicroyPref.isSns
		            // reports it later.
		            MicroyPref.login(LoginActivity.this, userid, nickname, true, ApiHandler.parseString(entity, "token"));
		            
		            PreferenceSetting.setActivityExit(LoginActivity.this, true);
		            PreferenceSetting.setFirst(LoginActivity.this, 0);
		            LoginActivity.this.finish();
		        } else {
		            dismissProgress();
		        }
        }
    };
    
    private AsyncHttpResponseHandler mPasswdHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            JSONObject entity = ApiHandler.parse(result);
            // Only isok == 1 means the number exists; any other value, including a missing one,
            // shows the not-found toast.
            int isok = ApiHandler.parseInt(entity, "isok");
            if (isok == 1) {
                Intent intent = new Intent(LoginActivity.this, RecoveryActivity.class);
                intent.putExtra("mobile_number", mMobileNumber);
                startActivityForResult(intent, RECOVERY_REQUEST);
            } else {
                showToast(R.string.phone_number_no_exist);
            }
        }
        // Called after both success and failure, so the progress shown by recoveryPasswd is always
        // dismissed.
        @Override
        public void onFinish() {
            dismissProgress();
        }
    };
    
    private AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String string) {
            JSONObject entity = ApiHandler.parse(string);
            if (ApiHandler.isSuccess(entity)) {
                JSONObject info = ApiHandler.parseJson(entity, "info");
                String userid = ApiHandler.parseString(info, "userid");
                String nickname = ApiHandler.parseString(info, "nickname");
                String birthday = ApiHandler.parseString(info, "birthday");
                // The application context is passed so the preference writes do not depend on this
                // activity, which finishes a few lines later.
                MicroyPref.login(LoginActivity.this.getApplicationContext(), userid, nickname, ApiHandler.parseString(entity, "token"));

                MicroyPref.setBirthday(LoginActivity.this.getApplicationContext(), birthday);
                
                // On success the progress is not dismissed here. finish leads to onDestroy, which
                // dismisses it.
                PreferenceSetting.setActivityExit(LoginActivity.this, true);
                PreferenceSetting.setFirst(LoginActivity.this, 0);
                LoginActivity.this.finish();
             
            } else {
                dismissProgress();
                showToast(R.string.login_error);
            }
        }
        @Override
        public void onFailure(Throwable error, String content) {
            dismissProgress();
            showToast("网络连接失败，请稍后尝试");
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login);
        
        mPhoneNumber = (EditText) findViewById(R.id.login_phone_number);
        mPasswd = (EditText) findViewById(R.id.login_passwd);
        
        findViewById(R.id.login_weibo_btn).setOnClickListener(this);
        findViewById(R.id.login_qq_btn).setOnClickListener(this);
        findViewById(R.id.login_renren_btn).setOnClickListener(this);
        findViewById(R.id.login_login_btn).setOnClickListener(this);
        findViewById(R.id.login_signup_btn).setOnClickListener(this);
        findViewById(R.id.login_back_btn).setOnClickListener(this);
        findViewById(R.id.login_inner_login).setOnClickListener(this);
        findViewById(R.id.login_inner_passwd).setOnClickListener(this);
        
        form_side = (LinearLayout)findViewById(R.id.form_side);
        backBtn=(ColorFilterImageView)findViewById(R.id.back_btn);
        
        backBtn.setOnClickListener(this);
        mLoginSide = findViewById(R.id.login_side);
        
        mFormSide = findViewById(R.id.form_side);
        // The login side comes first, so the first flipit shows the phone and password form.
        mPageFlipper = new PageFlipper(mLoginSide, mFormSide);
        
        RelativeLayout fullscreen_rly=(RelativeLayout)findViewById(R.id.fullscreen_rly);
        // Applies only on API 19 or later, on devices other than one excluded manufacturer, and
        // only when the layout has fullscreen_rly.
        if (Build.VERSION.SDK_INT >= 19 && !android.os.Build.MANUFACTURER.equals("Meizu")&&fullscreen_rly!=null) {
			fullscreen_rly.setFitsSystemWindows(true);
			setStatusStyle();
		}
    }
    
    @Override
    public void onBackPressed() {
    	
        // From the form, Back returns to the login side and hides the back button. From the login
        // side it sets the exit flag and closes.
        if (mFormSide.getVisibility() == View.VISIBLE) {
            mPageFlipper.flipit();
            backBtn.setVisibility(View.GONE);
        } else {
        	PreferenceSetting.setActivityExit(this, true);
            finish();
        }
    }
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A recovery result shows a toast for success or failure. A profile result closes this
        // screen.
        if (requestCode == RECOVERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                showToast(R.string.passwd_change_succeed);
            } else {
                showToast(R.string.passwd_change_failed);
            }
        } else if (requestCode == PROFILE_REQUEST) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
    
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_login_btn:
            {
                
            	// The login button and the form's back button both just flip sides.
            	mPageFlipper.flipit();
                break;
            }
            case R.id.login_back_btn:
            {
                
            	mPageFlipper.flipit();
                break;
            }
            case R.id.login_weibo_btn:
            {
                
            	platid = 1;
                break;
            }
            case R.id.login_qq_btn:
            {
            	
           		// Hands login over to QQLoginWebview with a fixed login page URL and closes this
           		// screen.
           		Intent qqloginWebView=new Intent(this,QQLoginWebview.class);
           		qqloginWebView.putExtra("url", "http://service.example/opensns/qq/index.php?from=mobile_new&isiphone=1");
           		startActivity(qqloginWebView);
           		finish();
            	platid = 6;
                break;
            }
                
            case R.id.login_renren_btn:
            {
            	
            	platid = 7;
                break;
            }
            case R.id.login_signup_btn:
            {
                // Sign-up replaces this screen rather than returning to it.
                Intent intent = new Intent(this, SignupActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.login_inner_login:
            {
                login();
                break;
            }
            case R.id.login_inner_passwd:
            {
                recoveryPasswd();
                break;
            }
            case R.id.back_btn:
            {
                // Closes from the login side; from the form side it flips back, like
                // onBackPressed, but does not hide the button.
                if (mLoginSide.getVisibility() == View.VISIBLE) {
                    PreferenceSetting.setActivityExit(this, true);
                    finish();
                } else {
                    mPageFlipper.flipit();
                }
                
                
                break;
            }
        }
    }

    private void login() {
        // The phone number is neither trimmed nor validated here; only an empty trimmed password
        // is rejected.
        String tel = mPhoneNumber.getText().toString();
        String passwd = mPasswd.getText().toString().trim();
        if (TextUtils.isEmpty(passwd)) {
            showToast(R.string.passwd_format);
        } else {
            // The progress stays up until mLoginHandler dismisses it on failure, or onDestroy
            // dismisses it after a successful login finishes the screen.
            showProgress(R.string.login_processing);
            RequestParams params = new RequestParams();
            params.put("action", "login");
            params.put("mobileno", tel);
            params.put("password", passwd);
            mClient.post("https://service.example/iumobile/apis/?", params, mLoginHandler);
        }
    }

    private void recoveryPasswd() {
        mMobileNumber = mPhoneNumber.getText().toString();
        // Rejects empty input and anything shorter than 11 characters. For example, "1380013800"
        // (10 characters) is rejected and "13800138000" is sent. Longer or non-digit input is not
        // rejected here.
        if (TextUtils.isEmpty(mMobileNumber) || mMobileNumber.length() < 11) {
            showToast(R.string.recovery_tel_tip);
        } else {
            showProgress(R.string.waiting);
            RequestParams params = new RequestParams();
            params.put("action", "findpassword");
            params.put("mobileno", mMobileNumber);
            mClient.get("http://service.example/iumobile/apis/?", params, mPasswdHandler);
        }
    }
    //设置状态栏颜色
    private void setStatusStyle() {
    	// Sets the translucent status flag before the SystemBarTintManager is built, because that
    	// manager reads the window flags when it is constructed.
    	if(Build.VERSION.SDK_INT >= 19) {
	        setTranslucentStatus(true);
  		}
    	SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_color);
    }
    
     
    @TargetApi(19)
	public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were. The change applies only once setAttributes writes it back.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
