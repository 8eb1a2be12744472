/*
 * Signs a user in through Baidu Frontia for Sina Weibo or QQ Zone, then hands the fetched profile
 * to the app's own verification service. login enables SSO for the chosen platform and calls
 * authorize. On success, putUserinfo asks Frontia for the user's details and flattens them into
 * newline-separated text. getUserInfo then sends that text, with a LoginObject code, to
 * UserService.verification on a background task. The host activity and the FrontiaAuthorization
 * from the constructor are shared by every step, and a passed verification finishes the activity.
 */
package com.allavel.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.allavel.common.asynchronous.AsyncCallback;
import com.allavel.common.asynchronous.AsyncExceptionHandle;
import com.allavel.common.asynchronous.AsyncProcess;
import com.allavel.common.asynchronous.Asynchronous;
import com.allavel.utils.Constants;
import com.allavel.utils.user.UserResult;
import com.allavel.utils.user.UserService;

import java.util.Map;

public class BaiduFrontiaLogin {
	private final String TAG ="BaiduFrontiaLogin";
	private Activity mActivity;
	private FrontiaAuthorization mAuthorization;
    /**
     * Accepted values for login's type argument; any other value makes login do nothing.
     */
    public static final String QZONE="qzone";
    public static final String SINA="sinaweibo";
    /**
     * Action names that login passes on to putUserinfo unchanged.
     */
    public static final String ACTION_LOGIN ="login";
    public static final String ACTION_REAUTH ="reauth";
    private String headimgurl="";
    private static final int HANDLER_MSG = 0;
    /**
     * The caller supplies the FrontiaAuthorization; this class never creates one, so it must be
     * ready before login is called.
     */
    public BaiduFrontiaLogin(Activity activity,FrontiaAuthorization  mAuthorization)
    {
    	this.mActivity = activity;
    	this.mAuthorization=mAuthorization;
    }
    /**
     * type is compared with equals on itself, so a null type throws NullPointerException rather
     * than being ignored.
     */
    public void login(final String action,String type)
    {
    	if(type.equals(SINA)){
			// SSO is enabled for the platform, with the Sina app id from Constants, before
			// authorize is called on the same platform string.
			mAuthorization.enableSSO(FrontiaAuthorization.MediaType.SINAWEIBO.toString(),Constants.SINAAPPID);
		    mAuthorization.authorize(
		            mActivity,
		            FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
		            new FrontiaAuthorizationListener.AuthorizationListener() {
		                @Override
		                public void onSuccess(FrontiaUser result) {
		                    // A null user is dropped silently, with no toast or log.
		                    if (null != result) {
							   // Only the Sina branch stores the user as Frontia's current
							   // account.
							   Frontia.setCurrentAccount(result);
							   Bundle bundle = new Bundle();
	    	                   // The expiry is stored as text by appending an empty string to
	    	                   // getExpiresIn.
	    	                   bundle.putString("access_token", result.getAccessToken());
	    	                   bundle.putString("mediaUserId", result.getMediaUserId());
	    	                   bundle.putString("expires_in", result.getExpiresIn()+"");
								// The media type string, not the token, is the second argument;
								// putUserinfo uses it to choose the login code.
								putUserinfo(action,FrontiaAuthorization.MediaType.SINAWEIBO.toString(),bundle);						                
							}
		                }
		                @Override
		                public void onFailure(int errCode, String errMsg) {
		                   // The failure is shown to the user, and its code and message go to Log,
		                   // which prints nothing while isLog is false.
		                   Toast.makeText(mActivity, "授权失败，请重试", Toast.LENGTH_LONG).show();
		                   Log.v(TAG, "errCode:" + errCode + ", errMsg:" + errMsg);
		                }
		                @Override
		                public void onCancel() {
		                    Toast.makeText(mActivity, "授权已取消", Toast.LENGTH_LONG).show();
		                }
		            });
		}
		else if(type.equals(QZONE))
		{
			// Same flow as the Sina branch, using the QZONE media type.
			mAuthorization.enableSSO(FrontiaAuthorization.MediaType.QZONE.toString(),"YOUR_QQ_APP_ID");
		    mAuthorization.authorize(
		            mActivity,
		            FrontiaAuthorization.MediaType.QZONE.toString(),
		            new FrontiaAuthorizationListener.AuthorizationListener() {
		                @Override
		                public void onSuccess(FrontiaUser result) {
		                    if (null != result) 
		                    {
		                       Bundle bundle = new Bundle();
	    	                   bundle.putString("access_token", result.getAccessToken());
	    	                   bundle.putString("mediaUserId", result.getMediaUserId());
	    	                   bundle.putString("expires_in", result.getExpiresIn()+"");
								putUserinfo(action,FrontiaAuthorization.MediaType.QZONE.toString(),bundle);						                
							}
		                }

		                @Override
		                public void onFailure(int errCode, String errMsg) {
		                	Toast.makeText(mActivity, "授权失败，请重试", Toast.LENGTH_LONG).show();
		                    Log.v(TAG, "errCode:" + errCode + ", errMsg:" + errMsg);
		                }

		                @Override
		                public void onCancel() {
		                	Toast.makeText(mActivity, "授权已取消", Toast.LENGTH_LONG).show();
		                }
		            });
		}
    }
/**
 * Runs the verification off the UI thread; info is the profile text built in putUserinfo and
 * loginType is a LoginObject code.
 */
private void getUserInfo(final String info,final int loginType)
{
	Asynchronous asynchronous = new Asynchronous(mActivity);
	asynchronous.setLoadingMsg("登录中，请稍候");
	//异步处理--------------------------------------------------------
	asynchronous.asyncProcess(new AsyncProcess()
	{
		@Override
		public int process(Context context,
				Map<String, Object> inputparameter) throws Exception 
		{
			UserService userService=new UserService();
		   UserResult succ=userService.verification(info,loginType, 0, context);
			// The key "UserResult" must match the lookup in the callback, or succ there is null
			// and getResultcode throws.
			setCallbackParameter("UserResult",succ);
			return 0;
		}
	});
	//异步回调-----------------------------------------
	asynchronous.asyncCallback(new AsyncCallback()
	{
		@Override
		public void callback(Context context, Map<String, Object> outputparameter,android.os.Message m) 
		{
			UserResult succ=(UserResult) outputparameter.get("UserResult");
			// On success the activity is finished, closing the login screen.
			if (UserResult.RESULT_SUCCESS==succ.getResultcode()) {
		
				mActivity.finish();
			}else if (UserResult.RESULT_FAILED==succ.getResultcode()) {
			}
		}
	});
	//异常处理--------------------------------------------------------
	asynchronous.asyncExceptionHandle(new AsyncExceptionHandle()
	{
		@Override
		public void handle(Context c, Exception e,android.os.Message m) 
		{
			// Any exception thrown in process ends here as a short network-error toast.
			Toast.makeText(c, "网络问题,登录失败",Toast.LENGTH_SHORT).show();
		}
	});
	// The process, callback and exception handlers are all registered before start.
	asynchronous.start();
}


/**
 * Posts content to myHandler, which shows it as a toast; Message.obtain takes a message from
 * Android's pool instead of allocating one.
 */
private void sendMessage(String content)
{
	Message msg = Message.obtain(myHandler);
	msg.what = HANDLER_MSG;
	msg.obj = content;
	myHandler.sendMessage(msg);
}
    /**
     * A Handler built without a Looper binds to the thread that constructs this object, so that
     * thread must have a Looper, normally the main thread.
     */
    Handler myHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
				switch (msg.what)
				{
					case HANDLER_MSG:
					
						Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
						break;
				}
				super.handleMessage(msg);
		}
	};
    /**
     * Despite its name, accessToken holds the media type string; it is passed to Frontia's
     * getUserInfo and also picks the login code.
     */
    private void putUserinfo(final String action,final String accessToken,final Bundle bundle)
    {
		mAuthorization.getUserInfo(accessToken,
		    new FrontiaAuthorizationListener.UserInfoListener()
				{
	
					@Override
					public void onSuccess(FrontiaUser.FrontiaUserDetail result) {
						 // Builds "label:value" lines joined by newlines, ending with one; several
						 // labels use a full-width colon, so any parser of this text must accept
						 // both.
						 String message = "username:" + result.getName()
		                            + "\nbirthday:" + result.getBirthday()
		                            + "\ncity:" + result.getCity()
		                            + "\nprovince:" + result.getProvince()
		                            + "\nsex:" + result.getSex()
		                            + "\npic url:" + result.getHeadUrl()
		                            +"\nBaiduExpiresIn："+ result.getBaiduExpiresIn()
		                            +"\nMediaUserId："+ result.getMediaUserId()
		                            + "\nPlatform："+ result.getPlatform()
		                            + "\nACL:" + result.getACL()
		                            + "\ngetType:" + result.getType()
		                            + "\nid:" + result.getId()
		                            + "\n";
						 Log.v("ssss", "用户信息为"+message.toString());
						 // QZONE maps to QQ_LOGIN (1) and SINAWEIBO to SINA_LOGIN (2); any other
						 // string skips verification.
						 if(accessToken.equals(FrontiaAuthorization.MediaType.QZONE.toString()))
						 {
							 getUserInfo(message.toString(),LoginObject.QQ_LOGIN);
						 }
						 else if(accessToken.equals(FrontiaAuthorization.MediaType.SINAWEIBO.toString()))
						 {
							 getUserInfo(message.toString(),LoginObject.SINA_LOGIN);
						 }
					}
	
					@Override
					public void onFailure(int errCode, String errMsg) {
						// A failed profile fetch is only logged, so the user gets no feedback.
						Log.v(TAG, "errCode:" + errCode + ", errMsg:" + errMsg);
	
					}
				});
    }


}
