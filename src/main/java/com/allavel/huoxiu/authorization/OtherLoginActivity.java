/*
 * Lets a user sign in with a Sina, WeChat or QQ account through the Umeng social SDK, then logs
 * into the app's own server with that profile. onCreate registers the SDK login handlers before
 * the buttons are wired. A button runs login, which asks the SDK for authorization and, once a uid
 * comes back, fetches the platform profile. That profile becomes a JSON string and is passed with
 * a per-platform login type to UserService.verification in an Asynchronous job, where success
 * closes both this screen and the main login screen. onActivityResult hands results from the
 * platform apps back to the SDK so single sign-on can finish.
 */
package com.allavel.huoxiu.authorization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allavel.common.Log;
import com.allavel.common.asynchronous.AsyncCallback;
import com.allavel.common.asynchronous.AsyncExceptionHandle;
import com.allavel.common.asynchronous.AsyncProcess;
import com.allavel.common.asynchronous.Asynchronous;
import com.allavel.huoxiu.R;
import com.allavel.utils.user.UserResult;
import com.allavel.utils.user.UserService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OtherLoginActivity extends UserBaseActivity  implements View.OnClickListener{

	private RelativeLayout portrait_title_view;
	private Button sina_login,wx_login,qq_login;
	
	private TextView activity_title;
	private TextView login_btn;
	
	/**
	 * One SDK controller handles authorization, profile fetches and revocation for this activity,
	 * and its config holds the Sina SSO handler that onActivityResult looks up.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherway_activity);
		// Runs before initView, so the platform handlers exist before any login button can be
		// pressed.
		addWXPlatform();
		initView();
	}
	
	private void initView(){
		
		activity_title = (TextView)findViewById(R.id.activity_title);
		activity_title.setVisibility(View.VISIBLE);
		activity_title.setText(getResources().getString(R.string.new_other_way));
		
		portrait_title_view = (RelativeLayout)findViewById(R.id.portrait_title_view);
		// Each view is null-checked, so a layout lacking one of them still loads and that option
		// simply does nothing.
		if(portrait_title_view != null) portrait_title_view.setOnClickListener(this);
		
		sina_login = (Button)findViewById(R.id.sina_login);
		wx_login   = (Button)findViewById(R.id.wx_login);
		qq_login   = (Button)findViewById(R.id.qq_login);
		if(sina_login != null) sina_login.setOnClickListener(this);
		if(wx_login != null) wx_login.setOnClickListener(this);
		if(qq_login != null) qq_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.portrait_title_view:finish();break;
		case R.id.sina_login:login(SHARE_MEDIA.SINA);break;
		// WeChat login is tried only when the WeChat package is installed; otherwise the user just
		// gets a toast.
		case R.id.wx_login:if(isWeixinAvilible(OtherLoginActivity.this))
								login(SHARE_MEDIA.WEIXIN);
							else
								showToast("您尚未安装微信客户端");
							break;
		case R.id.qq_login:login(SHARE_MEDIA.QQ);break;
		}
	}
	
	private void addWXPlatform() {

		UMWXHandler wxHandler = new UMWXHandler
				(OtherLoginActivity.this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(OtherLoginActivity.this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		

	}
	
	/**
	 * Second step of login: sends the profile JSON and login type to UserService.verification.
	 * RESULT_SUCCESS closes this screen and UserLoginActivity.instance, RESULT_FAILED shows the
	 * server message, and any other code does nothing.
	 */
	private void getUserInfo(final String info,final int loginType){

		Asynchronous asynchronous = new Asynchronous(OtherLoginActivity.this);
		asynchronous.setLoadingMsg("登录中，请稍候");
		asynchronous.asyncProcess(new AsyncProcess() {
			@Override
			public int process(Context context,Map<String, Object> inputparameter) throws Exception {
				UserService userService = new UserService();
				UserResult succ = userService.verification(info, loginType, 0, context);
				setCallbackParameter("UserResult", succ);
				return 0;
			}

		});

		asynchronous.asyncCallback(new AsyncCallback() {
			@Override
			public void callback(Context context, Map<String, Object> outputparameter, Message m) {
				UserResult succ = (UserResult) outputparameter.get("UserResult");
				if(UserResult.RESULT_SUCCESS == succ.getResultcode()){
					
					showToast(succ.getMsg());
					UserLoginActivity.instance.finish();
					OtherLoginActivity.this.finish();

				}else if(UserResult.RESULT_FAILED == succ.getResultcode()){
					
					showToast(succ.getMsg());
				}
			}

		});

		asynchronous.asyncExceptionHandle(new AsyncExceptionHandle() {
			@Override
			public void handle(Context c, Exception e, Message m) {
				Toast.makeText(c, "网络问题,登录失败", Toast.LENGTH_SHORT).show();
			}
		});

		asynchronous.start();
	}
	
	private void login(SHARE_MEDIA platform){
		// Authorization alone does not log in: onComplete needs a non-empty uid before the profile
		// is fetched through the other getUserInfo overload.
		mController.doOauthVerify(OtherLoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				showToast("请求授权中，请稍后...");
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
					Toast.makeText(OtherLoginActivity.this, "授权失败...", Toast.LENGTH_LONG)
					.show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

				Toast.makeText(OtherLoginActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getUserInfo(final SHARE_MEDIA platform) {

		mController.getPlatformInfo(OtherLoginActivity.this, platform, new SocializeListeners.UMDataListener() {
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
				com.allavel.common.Log.v("ssss",info.toString());
				// WeChat and Sina each get their own numeric type and every other platform, here
				// QQ, gets 1; the value goes unchanged to verification.
				int loginType;
				if (platform == SHARE_MEDIA.WEIXIN) {
					loginType = 4;
				} else if(platform == SHARE_MEDIA.SINA){
					loginType = 2;
				}else{
					loginType = 1;
				}
				getUserInfo(hashMapToJson(info),loginType);
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		// Only request codes that belong to a registered SSO handler are forwarded; the superclass
		// call above still sees every result.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Scans every installed package for the WeChat package name, so the cost grows with the number
	 * of installed apps; a null list counts as not installed.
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
	
	private void logout(final SHARE_MEDIA platform) {
		mController.deleteOauth(OtherLoginActivity.this, platform, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				// The toast reports success only for status 200 and otherwise shows failure with
				// the status number.
				String showText = "解除" + platform.toString() + "平台授权成功";
				if (status != 200) {
					showText = "解除" + platform.toString() + "平台授权失败[" + status
							+ "]";
				}
				Toast.makeText(OtherLoginActivity.this, showText, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Builds JSON object text by hand and quotes every key and value as a string, so numbers and
	 * nested maps arrive in their String.valueOf form, in the map's iteration order. Example: a
	 * map holding uid=42 and name=a gives {"uid":"42","name":"a"}, and an empty map has no comma
	 * to strip and yields {}.
	 */
	public static String hashMapToJson(Map map){//直接将map转成json
		String string = "{";
		for (Iterator it =  map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			string += JSONObject.quote(String.valueOf(e.getKey())) + ":";
			string += JSONObject.quote(String.valueOf(e.getValue())) + ",";
		}
		// Every entry ends with a comma, so the last comma is always the trailing one from the
		// final entry, and removing it leaves well-formed JSON.
		if (string.lastIndexOf(",") >= 0)
			string = string.substring(0,string.lastIndexOf(","));
		string += "}";
		return string;
	}

}
