/*
 * Runs the step after a user has entered an SMS code: it verifies the code with BindSmsService,
 * then either registers a new account or changes the password, depending on the action string.
 * processComplete reads pwd, captcha and phone from the Bundle and sets up an Asynchronous job. In
 * that job, process does the network work and reports text through sendMessage, the callback
 * handles only the registration result, and the exception handler shows a network-failure toast. A
 * successful registration closes this activity and the shared login screen, while a successful
 * password change closes only this activity.
 */
package com.allavel.huoxiu.authorization;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.allavel.common.Log;
import com.allavel.common.asynchronous.AsyncCallback;
import com.allavel.common.asynchronous.AsyncExceptionHandle;
import com.allavel.common.asynchronous.AsyncProcess;
import com.allavel.common.asynchronous.Asynchronous;
import com.allavel.utils.user.UserResult;
import com.allavel.utils.user.UserService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileFrontiaLogin {


	private final static int HANDLER_MSG = 0;
	private Activity mActivity = null;

	/**
	 * ACTION_LOGIN gets no branch of its own in processComplete: after a valid code it falls into
	 * the number-already-registered message, and its loading text is the change one.
	 */
	public static final String ACTION_CHANGE = "change";
	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_REG = "register";


	public static String TAG = "MobileFrontiaLogin";

	public MobileFrontiaLogin(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Built with the no-argument constructor, so it is tied to the Looper of the thread that
	 * creates this object; posting through it lets process() show toasts on that thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG:
				Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	public void processComplete(final String action,
			Bundle values) {

		final String userPwd = values.getString("pwd");
		final String captcha = values.getString("captcha");
		final String phone = values.getString("phone");

		Asynchronous asynchronous = new Asynchronous(mActivity);
		if(action.equals(ACTION_REG)){
			asynchronous.setLoadingMsg("注册中...");
		}else{
			asynchronous.setLoadingMsg("修改中...");
		}
		asynchronous.asyncProcess(new AsyncProcess() {
			@Override
			public int process(Context c, Map<String, Object> inputparameter) {

				UserService userService = new UserService();
				// Only a response whose status is success counts as a valid code; a null or empty
				// response and any other status give the same invalid-code toast.
				String identifying_result = BindSmsService.getInstance().checksum(phone,captcha);
				
				if(identifying_result != null && identifying_result.length()>0){
					
					try {
						JSONObject jsonObject = new JSONObject(identifying_result);
						String status = null,errorCode = null,type = null;
						if(jsonObject.has("status")){
							status = jsonObject.getString("status");
						}
						
						if(jsonObject.has("errorCode")){
							errorCode = jsonObject.getString("errorCode");
						}
						
						if(jsonObject.has("type")){
							type = jsonObject.getString("type");
						}
						
						if("success".equals(status)){
							
							// Registration goes ahead only when the server also reports type
							// telnet; a register request with any other type is told the number is
							// already registered.
							if(action.equals(ACTION_REG) && "telnet".equals(type))
							{
								
								UserResult succ = null;
								JSONObject userObject = new JSONObject();
								userObject.put("phone", phone);
								userObject.put("username", phone);
								userObject.put("password", userPwd);
								
								succ = userService.register(userObject.toString(),5,1,c);
								
								setCallbackParameter("UserResult",succ);
								
							}else{

								if(action.equals(ACTION_CHANGE)){
									Log.v("ssss", "修改密码");
									// For a change, check_pwd's boolean picks between success,
									// which also closes this activity, and the user-not-found
									// message.
									boolean changed = userService.check_pwd(phone, userPwd, mActivity);
									if(changed){
										sendMessage("修改成功，请重新登录");
										mActivity.finish();
									}
									
									else{
										sendMessage("修改失败,用户不存在");
									}
									
								}else{
									sendMessage("该手机号已被注册");
								}


							}
							
						}else{
							sendMessage("验证码错误或已失效");
						}
					} catch (JSONException e) {
						// A malformed response is only printed; no toast is shown and the job
						// still returns 0.
						e.printStackTrace();
					}

				}else{
					sendMessage("验证码错误或已失效");
				}

				return 0;
			}
		});

		asynchronous.asyncCallback(new AsyncCallback() {
			@Override
			public void callback(Context context,Map<String, Object> outputparameter, Message m) {

				UserResult succ = (UserResult) outputparameter.get("UserResult");
				// only the registration path sets a result
				if (succ == null) {
					return;
				}

				// REGISTER_USER_SUCCESS closes both this screen and the login screen. RESULT_USER_EXIST
				// only shows the server message, and any other code is ignored.
				if (UserResult.REGISTER_USER_SUCCESS == succ.getResultcode()) {

					Toast.makeText(context, succ.getMsg(), Toast.LENGTH_SHORT).show();
					mActivity.finish();
					UserLoginActivity.instance.finish();
				} else if (UserResult.RESULT_USER_EXIST == succ.getResultcode()) {
					Toast.makeText(context, succ.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

		});

		asynchronous.asyncExceptionHandle(new AsyncExceptionHandle() {
			@Override
			public void handle(Context c, Exception e, Message m) {
				if(action.equals(ACTION_CHANGE)){
					Toast.makeText(c, "网络问题，修改密码失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(c, "网络问题，注册失败", Toast.LENGTH_SHORT).show();	
				}
			}
		});

		asynchronous.start();

	}

	/**
	 * Message.obtain takes a pooled message already targeted at myHandler; what selects the toast
	 * case in handleMessage and obj carries its text.
	 */
	private void sendMessage(String content) {
		Message msg = Message.obtain(myHandler);
		msg.what = HANDLER_MSG;
		msg.obj = content;
		myHandler.sendMessage(msg);
	}

}
