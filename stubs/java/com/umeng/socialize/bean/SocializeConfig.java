package com.umeng.socialize.bean;

// Stand-in for the Umeng social SDK's configuration, shared by all services: the sign-in (SSO)
// handlers added, and whether the SDK shows its own result toasts.

import java.util.ArrayList;
import java.util.List;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private static final SocializeConfig sConfig = new SocializeConfig();

	private final List<UMSsoHandler> mHandlers = new ArrayList<UMSsoHandler>();
	private boolean mShowToast = true;

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	/** Adds the handler, replacing one for the same platform. */
	public synchronized void setSsoHandler(UMSsoHandler handler) {
		for (int i = 0; i < mHandlers.size(); i++) {
			if (mHandlers.get(i).getPlatform() == handler.getPlatform()) {
				mHandlers.set(i, handler);
				return;
			}
		}
		mHandlers.add(handler);
	}

	/** The handler whose sign-in screen answers under requestCode, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : mHandlers) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}

	public void closeToast() {
		mShowToast = false;
	}

	public boolean isShowToast() {
		return mShowToast;
	}
}
