package com.umeng.socialize.controller;

// Stand-in for the Umeng social SDK's service (third-party sign-in and sharing through QQ, Sina Weibo
// and WeChat). None of those services is reachable here: sign-in fails, no platform account is
// held, and a share is reported not done (status 40002; -105 when no content was set for the
// platform). Results arrive on the main thread, after onStart, as from the real SDK.

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	private static final int ST_CODE_SUCCESSED = 200;
	private static final int ST_CODE_ERROR = 40002;
	private static final int ST_CODE_SDK_NO_OAUTH = -101;
	private static final int ST_CODE_SDK_SHARE_PARAMS_ERROR = -105;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final SocializeEntity mEntity;
	private final Map<SHARE_MEDIA, BaseShareContent> mContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	UMSocialService(String descriptor) {
		mEntity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** Signs in with the platform: fails, as the platform's sign-in service can't be reached. */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new SocializeException(platform + " sign-in service not reachable"), platform);
			}
		});
	}

	/** The signed-in platform user's profile: none, as nobody is signed in (empty, status -101). */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(ST_CODE_SDK_NO_OAUTH, new HashMap<String, Object>());
			}
		});
	}

	/** Drops the platform's sign-in; none is held, so that is done at once. */
	public void deleteOauth(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(ST_CODE_SUCCESSED, mEntity);
			}
		});
	}

	/** Sets the content to share on the content's platform. */
	public void setShareMedia(BaseShareContent content) {
		mContents.put(content.getTargetPlatform(), content);
	}

	public void directShare(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		final int status = mContents.containsKey(platform) ? ST_CODE_ERROR : ST_CODE_SDK_SHARE_PARAMS_ERROR;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getConfig().isShowToast()) {
					Toast.makeText(context, "分享失败 [" + status + "]", Toast.LENGTH_SHORT).show();
				}
				listener.onComplete(platform, status, mEntity);
			}
		});
	}
}
