/*
 * Login screen that signs a user in either with phone number and password or through OAuth with
 * WeChat, QQ or Sina via the Umeng social SDK. The password path packs the two fields into JSON
 * and verifies them on a background task with login type 5. The OAuth path runs doOauthVerify,
 * then getPlatformInfo, turns the profile map into JSON with hashMapToJson, and verifies it with a
 * type chosen per platform. Both paths show the server message and close the screen only on
 * RESULT_SUCCESS. addPlatform must run before any login click, and SSO results reach the SDK only
 * through onActivityResult.
 */
package com.allavel.huoxiu.authorization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allavel.common.Log;
import com.allavel.common.asynchronous.AsyncCallback;
import com.allavel.common.asynchronous.AsyncExceptionHandle;
import com.allavel.common.asynchronous.AsyncProcess;
import com.allavel.common.asynchronous.Asynchronous;
import com.allavel.huoxiu.R;
import com.allavel.utils.MobclickAgentWrapper;
import com.allavel.utils.user.UserResult;
import com.allavel.utils.user.UserService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends UserBaseActivity implements View.OnClickListener {
	/**
	 * Points at the most recently created login screen so other code can reach it; it is set in
	 * onCreate and not reset anywhere in this class.
	 */
	public static UserLoginActivity instance = null;
	private TextView activity_title;
	private RelativeLayout portrait_title_view;
	private Button qq_login;
	private Button sina_login;
	private Button wx_login;
	private EditText user_phone;
	private EditText user_password;
	private ImageView clear_phone;
	private ImageView clear_pwd;
	private TextView register_btn;
	private TextView login_btn;
	private TextView forget_pwd;
	private int usersharetype = 0;
	private UMSocialService umSocialService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.userlogin_activity);
		super.onCreate(savedInstanceState);
		instance = this;
		// Runs before initView, so umSocialService already exists by the time any button can call
		// login or onActivityResult can use it.
		addPlatform();
		initView();
	}


	/**
	 * Shared by both fields, and it re-checks both fields on every change. An icon is shown only
	 * while its field has text and focus, so clearing a field with setText("") hides its icon on
	 * the next change.
	 */
	TextWatcher myTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (user_phone.getText().length()>0 && user_phone.hasFocus()) {
				clear_phone.setVisibility(View.VISIBLE);
			} else {
				clear_phone.setVisibility(View.GONE);
			}

			if (user_password.getText().length()>0&&user_password.hasFocus()) {
				clear_pwd.setVisibility(View.VISIBLE);
			} else {
				clear_pwd.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void initView() {
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_phone.addTextChangedListener(myTextWatcher);
		user_password = (EditText) findViewById(R.id.phone_pwd);
		user_password.addTextChangedListener(myTextWatcher);
		// Gaining focus shows the clear icon only if the field already has text. Losing focus
		// always hides it, so at most the focused field shows its icon.
		user_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasfocus) {
				if (hasfocus) {
					if(user_phone.getText().length()>0){
						clear_phone.setVisibility(View.VISIBLE);
					}
				} else {
					clear_phone.setVisibility(View.GONE);
				}
			}
		});

		user_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasfocus) {
				if (hasfocus) {
					if(user_password.getText().length()>0){
						clear_pwd.setVisibility(View.VISIBLE);
					}
				} else {
					clear_pwd.setVisibility(View.GONE);
				}
			}
		});

		login_btn = (TextView) findViewById(R.id.login_btn);
		register_btn = (TextView) findViewById(R.id.register_btn);
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_title.setVisibility(View.VISIBLE);
		activity_title.setText(getResources().getString(R.string.login));
		portrait_title_view = (RelativeLayout)findViewById(R.id.portrait_title_view);
		// The title bar, forget, login, register and social buttons are each null-checked before
		// use, so the layout may leave any of them out without a crash.
		if(portrait_title_view != null){
			portrait_title_view.setOnClickListener(this);
		}
		forget_pwd = (TextView) findViewById(R.id.forget_password);
		if(forget_pwd != null){
			forget_pwd.getPaint().setUnderlineText(true);
			forget_pwd.setOnClickListener(this);
		}
		if(login_btn != null) {
			login_btn.setOnClickListener(this);
		}
		if(register_btn != null) {
			register_btn.getPaint().setUnderlineText(true);
			register_btn.setOnClickListener(this);
		}

		sina_login = (Button) findViewById(R.id.sina_login);
		wx_login = (Button) findViewById(R.id.wx_login);
		qq_login = (Button) findViewById(R.id.qq_login);

		if (sina_login != null) {
			sina_login.setOnClickListener(this);
		}
		if (wx_login != null) {
			wx_login.setOnClickListener(this);
		}

		if (qq_login != null) {
			qq_login.setOnClickListener(this);
		}

		// The clear icons are looked up after the listeners are attached. This works because the
		// watcher and focus listeners only fire on later user input, after initView has returned.
		clear_phone = (ImageView) findViewById(R.id.clear_phone);
		clear_phone.setOnClickListener(this);
		clear_pwd = (ImageView) findViewById(R.id.clear_pwd);
		clear_pwd.setOnClickListener(this);
	}

	// 添加平台
	private void addPlatform() {
		// An existing service is reused, so a second call only re-registers the handlers.
		if(umSocialService == null)
			umSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");

		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		umSocialService.getConfig().closeToast();
	}

	@Override
	public void onClick(View v) {
		// The register and forget-password buttons both open RegisterActivity. The "action" extra
		// ("register" or "change") tells it which flow to run, and each click also records its own
		// analytics event.
		switch (v.getId()) {
		case R.id.portrait_title_view:
			finish();
			break;
		case R.id.register_btn:
			Intent registerIntent = new Intent();
			registerIntent.putExtra("action", "register");
			registerIntent.setClass(UserLoginActivity.this,RegisterActivity.class);
			startActivity(registerIntent);
			MobclickAgentWrapper.onEvent(this,"register_click");
			break;
		case R.id.sina_login:
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.wx_login:
			// WeChat is checked for installation before starting OAuth. Sina and QQ go straight to
			// login.
			if(isWeixinAvilible(this)){
				login(SHARE_MEDIA.WEIXIN);
			}else{
				showToast("您尚未安装微信客户端");
			}
			break;
		case R.id.qq_login:
			login(SHARE_MEDIA.QQ);
			break;
		case R.id.clear_phone:
			user_phone.setText("");
			clear_phone.setVisibility(View.GONE);
			break;
		case R.id.clear_pwd:
			user_password.setText("");
			clear_pwd.setVisibility(View.GONE);
			break;
		case R.id.login_btn:
			if(user_phone != null){
				LoginMethod();
			}
			break;
		case R.id.forget_password:

			Intent changeIntent = new Intent();
			changeIntent.putExtra("action", "change");
			changeIntent.setClass(UserLoginActivity.this, RegisterActivity.class);
			startActivity(changeIntent);
			MobclickAgentWrapper.onEvent(this,"changePwd_click");

			break;
		}
	}

	/**
	 * Validates the two fields, stores them as JSON in the userInfo field, then verifies them off
	 * the UI thread. The callback closes the screen on success.
	 */
	private void LoginMethod() {
		usersharetype = 0;

		String username = user_phone.getText().toString();
		String password = user_password.getText().toString();

		// Whitespace-only input is rejected; for example, a password of "   " shows the failure
		// toast. A valid password is still sent untrimmed, spaces included.
		if (username == null || username.trim().length() == 0 || password == null || password.trim().length() == 0) {
			showToast(getResources().getString(R.string.str_login_failed_msg));
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username);
			jsonObject.put("password", password);
			// The background task reads this field, not a local. If toString threw, the previous
			// value of userInfo would remain.
			userInfo = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Asynchronous asynchronous = new Asynchronous(UserLoginActivity.this);
		asynchronous.setLoadingMsg("登录中...");
		asynchronous.asyncProcess(new AsyncProcess() {
			public int process(Context c, Map<String, Object> inputparameter) {
				// Type 5 marks a password login. The call passes 1 as its third argument, where
				// the OAuth path passes 0.
				loginType = 5;
				UserService userService = new UserService();
				UserResult succ = userService.verification(userInfo, loginType, 1, c);
				// The callback reads the result back under this same "UserResult" key.
				setCallbackParameter("UserResult", succ);
				return 0;
			}
		});
		asynchronous.asyncCallback(new AsyncCallback() {
			public void callback(Context context, Map<String, Object> outputparameter, Message m) {
				UserResult succ = (UserResult) outputparameter.get("UserResult");
				// Only RESULT_SUCCESS closes the screen. RESULT_FAILED only shows the message, and any
				// other code shows nothing.
				if (UserResult.RESULT_SUCCESS == succ.getResultcode()) {
					showToast(succ.getMsg());
					finish();
				} else if (UserResult.RESULT_FAILED == succ.getResultcode()) {
					showToast(succ.getMsg());
				}
			}
		});
		// Any exception from the background task ends in a network-failure toast. The screen stays
		// open.
		asynchronous.asyncExceptionHandle(new AsyncExceptionHandle() {
			public void handle(Context c, Exception e, Message m) {
				Toast.makeText(c, "网络问题,登录失败", Toast.LENGTH_SHORT).show();
			}
		});
		// Called only after the process, callback and exception handler are registered, so the
		// task starts with all three in place.
		asynchronous.start();
	}

	/**
	 * Written by LoginMethod and read by its background task.
	 */
	int loginType = 0;
	String userInfo = "";

	/**
	 * 获取用户信息
	 */
	private void getUserInfo(String info, int loginType) {
		// Copies the arguments into finals so the background task uses them. The local userInfo
		// hides the field of the same name, so the password-login JSON is not affected.
		final String userInfo = info;
		final int type = loginType;
		Asynchronous asynchronous = new Asynchronous(UserLoginActivity.this);
		asynchronous.setLoadingMsg("登录中，请稍候");
		asynchronous.asyncProcess(new AsyncProcess() {
			public int process(Context context, Map<String, Object> inputparameter) throws Exception {
				UserService userService = new UserService();
				UserResult succ = userService.verification(userInfo, type, 0, context);
				setCallbackParameter("UserResult", succ);
				return 0;
			}
		});
		asynchronous.asyncCallback(new AsyncCallback() {
			public void callback(Context context, Map<String, Object> outputparameter, Message m) {
				UserResult succ = (UserResult) outputparameter.get("UserResult");
				if (UserResult.RESULT_SUCCESS == succ.getResultcode()) {
					showToast(succ.getMsg());
					finish();
				} else if (UserResult.RESULT_FAILED == succ.getResultcode()) {
					showToast(succ.getMsg());
				}
			}
		});
		asynchronous.asyncExceptionHandle(new AsyncExceptionHandle() {
			public void handle(Context c, Exception e, Message m) {
				Toast.makeText(c, "网络问题,登录失败", Toast.LENGTH_SHORT).show();
			}
		});
		asynchronous.start();
	}
	public void sendMessage(String msg){
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts OAuth for the platform. The profile fetch runs only when the returned bundle has a
	 * non-empty "uid". An error, a missing uid or a cancel shows a toast and stops there.
	 */
	private void login(final SHARE_MEDIA platform) {
        umSocialService.doOauthVerify(UserLoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
				showToast("请求授权中，请稍候...");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                showToast("授权失败");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                String uid = value.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                	getUserInfo(platform);
                } else {
                	showToast("授权失败");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                showToast("登录取消");
            }
        });
    }

	/**
	 * Fetches the platform profile after a successful OAuth and hands it to the String-based
	 * getUserInfo overload.
	 */
	private void getUserInfo(final SHARE_MEDIA platform) {
		umSocialService.getPlatformInfo(UserLoginActivity.this, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
            	// Only a successful fetch (status 200) carries the profile to log in with.
            	if (status != 200 || info == null) {
            		showToast("授权失败");
            		return;
            	}
            	Log.v("ssss",info.toString());
            	int loginType;
            	// Maps the platform to a login type: WEIXIN gives 4, SINA gives 2, and every other
            	// platform, QQ included, gives 1.
            	if(platform == SHARE_MEDIA.WEIXIN){
            		loginType = 4;// 微信
            	}else if(platform == SHARE_MEDIA.SINA){
            		loginType = 2;// 新浪
            	}else{
            		loginType = 1;// QQ
            	}
            	// Each profile value is sent as a quoted string, whatever its original type.
            	getUserInfo(hashMapToJson(info), loginType);
            }
        });
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO logins report back through this activity. The handler is looked up by requestCode
        // and, if found, the result is forwarded to it so the OAuth listener can complete.
        UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	/**
	 * Scans every installed package for the exact name com.tencent.mm. It returns false when the
	 * list is null or the package is absent, and it walks the whole list in the worst case.
	 */
	public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Builds a flat JSON object in which every key and value becomes a quoted string, so {a=1,
	 * b=x} gives {"a":"1","b":"x"}. An empty map has no comma and yields "{}".
	 */
	public static String hashMapToJson(Map map) {
		String string = "{";
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// keys and values are escaped so that quotes in them cannot break the JSON
			string += JSONObject.quote(String.valueOf(e.getKey())) + ":";
			string += JSONObject.quote(String.valueOf(e.getValue())) + ",";
		}
		// Every entry ends with a comma, so the last comma is always the trailing one, even when a
		// quoted value contains commas. For example, {a=x,y} builds {"a":"x,y", and cutting at the
		// last comma gives {"a":"x,y".
		if (string.lastIndexOf(",") >= 0)
			string = string.substring(0, string.lastIndexOf(","));
		string += "}";
		return string;
	}
}
