/*
 * Shows a share panel over an Activity offering Sina, WeChat and WeChat Moments, and hands the
 * chosen platform to a Umeng UMSocialService. setShareInfo must run before a button is tapped,
 * because it stores the content and controller and registers the WeChat handlers. The layout is
 * inflated on the first onStart, and each share button calls share only when content is set, then
 * dismisses. share builds platform-specific content, lets an OnConfirmListener see the controller,
 * then shares directly, reporting results as toasts through mShareListener. dismiss releases the
 * blurred background bitmap that BlurAsyncTask produces.
 */
package com.allavel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.allavel.common.ConvertUtil;
import com.allavel.common.entity.ShareInfo;
import com.allavel.huoxiu.R;
import com.allavel.view.RenderScriptBlurHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareDialog extends Dialog {

	private Context mContext;
	private Activity activity;
	private ShareInfo mShareInfo;

	private View mRoot;

	private UMSocialService mController;
	private ImageView blurImage;
	private ImageView blurAlpha;
	private Bitmap bitmap;
	private OnConfirmListener mListener;
	private boolean fullScreen;
	private UMWXHandler umwxHandler;
	private UMWXHandler umwxcircleHandler;

	/**
	 * Uses the Dialog_Fullscreen theme with fullScreen false, so a blurred capture is cropped
	 * below the status bar.
	 */
	public ShareDialog(Context context) {
		this(context, R.style.Dialog_Fullscreen, false);
	}

	public ShareDialog(Context context, boolean fullScreen) {
		this(context, R.style.message_dialog, fullScreen);
	}

	public ShareDialog(Context context, int theme, boolean fullScreen) {
		super(context, theme);
		this.fullScreen = fullScreen;
		mContext = context;
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException at construction.
		activity = (Activity) context;
	}

	/**
	 * Inflates share_view with no parent and wires four buttons; the three share buttons skip
	 * sharing when setShareInfo has not been called but still close the dialog.
	 */
	private View getView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.share_view,
				null);
		blurImage = (ImageView) v.findViewById(R.id.blurImage);
		blurAlpha = (ImageView) v.findViewById(R.id.blurAlpha);
		blurAlpha.setBackgroundColor(activity.getResources().getColor(
				R.color.black_80));
		v.findViewById(R.id.sina_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mShareInfo != null) {
							share(SHARE_MEDIA.SINA);
						}
						dismiss();
					}
				});
		v.findViewById(R.id.wx_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mShareInfo != null) {
							share(SHARE_MEDIA.WEIXIN);
						}
						dismiss();
					}
				});
		v.findViewById(R.id.wx_friend_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mShareInfo != null) {
							share(SHARE_MEDIA.WEIXIN_CIRCLE);
						}
						dismiss();
					}
				});
		v.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareDialog.this.dismiss();
					}
				});
		return v;
	}

	/**
	 * Also turns off the decor view drawing cache that BlurAsyncTask enables, and recycles the
	 * blur bitmap, clearing the image view right after so it no longer holds the recycled bitmap.
	 */
	@Override
	public void dismiss() {
		super.dismiss();

		activity.getWindow().getDecorView().setDrawingCacheEnabled(false);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			blurImage.setImageBitmap(null);
			bitmap = null;
		}
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mRoot caches the inflated view, so showing the dialog again does not inflate and wire
		// the layout a second time.
		if (mRoot == null) {
			mRoot = getView();
			setContentView(mRoot);
		}
	}

	/**
	 * Builds two UMWXHandler instances with the same credentials, one switched to Moments by
	 * setToCircle, and adds both to the SDK; closeToast needs mController, so this runs only after
	 * setShareInfo has stored it.
	 */
	private void initSocialSDK(){
		umwxHandler = new UMWXHandler(mContext,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		umwxHandler.addToSocialSDK();
		
		umwxcircleHandler = new UMWXHandler(mContext,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		umwxcircleHandler.setToCircle(true);
		umwxcircleHandler.addToSocialSDK();
		
		mController.getConfig().closeToast();
	}
	
	/**
	 * Call before the user taps a share button; a null umSocialService throws NullPointerException
	 * in initSocialSDK, and each call registers fresh WeChat handlers.
	 */
	public void setShareInfo(ShareInfo shareInfo,
			UMSocialService umSocialService) {
		mShareInfo = shareInfo;
		mController = umSocialService;
		initSocialSDK();
	}

	/**
	 * Sends an analytics event, installs content for the chosen platform on mController, then
	 * gives mListener the controller with that media already set, before directShare starts the
	 * share.
	 */
	private void share(SHARE_MEDIA share_media) {
		String def_title = "火秀tv";
		String def_content = "火秀tv素人演唱会，100%粉丝投票决胜负！";
		if (share_media == SHARE_MEDIA.WEIXIN) {
			MobclickAgentWrapper.onEvent(mContext, "weixin_share",
					mShareInfo.getShar_title());
			WeiXinShareContent weiXinShareContent = new WeiXinShareContent();

			// Title and description go through ConvertUtil.NVL with def_title and def_content as
			// the fallback arguments.
			weiXinShareContent.setTitle(ConvertUtil.NVL(mShareInfo.getShar_title(),def_title));
			weiXinShareContent.setShareContent(ConvertUtil.NVL(mShareInfo.getShar_dec(),def_content));
			weiXinShareContent.setShareImage(new UMImage(mContext,
					mShareInfo.getShar_img()));
			weiXinShareContent.setTargetUrl(mShareInfo.getShare_url());
			mController.setShareMedia(weiXinShareContent);
		} else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
			MobclickAgentWrapper.onEvent(mContext, "weixinCircle_share",
					mShareInfo.getShar_title());
			CircleShareContent circleShareContent = new CircleShareContent();

			circleShareContent.setTitle(ConvertUtil.NVL(mShareInfo.getShar_title(),def_title));
			circleShareContent.setShareContent(ConvertUtil.NVL(mShareInfo.getShar_dec(),def_content));
			circleShareContent.setShareImage(new UMImage(mContext, mShareInfo
					.getShar_img()));
			circleShareContent.setTargetUrl(mShareInfo.getShare_url());
			mController.setShareMedia(circleShareContent);
		} else if (share_media == SHARE_MEDIA.SINA) {
			MobclickAgentWrapper.onEvent(mContext, "sina_share",
					mShareInfo.getShar_title());
			
			SinaShareContent sinaShareContent = new SinaShareContent();
			sinaShareContent.setTitle(ConvertUtil.NVL(mShareInfo.getShar_title(),def_title));
			// Sina gets no target URL; the share URL is appended to the text after the tag and the
			// title, whose fallback argument here is def_content.
			sinaShareContent.setShareContent("#素人演唱会#"+ConvertUtil.NVL(mShareInfo.getShar_title(),def_content)+mShareInfo.getShare_url());			
			
			sinaShareContent.setShareImage(new UMImage(mContext, mShareInfo
					.getShar_img()));
			mController.setShareMedia(sinaShareContent);			
		}

		if (mListener != null) {
			mListener.onConfirm(mController);
		}
		mController.directShare(mContext, share_media, mShareListener);
	}
	
	/**
	 * Used for all three platforms; onComplete maps status 200 to a success toast, 40000 to a
	 * cancel toast, and any other code to a failure toast with the number appended.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			if (stCode == 200) {
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT)
						.show();
			} else if (stCode == 40000) {
				Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "分享失败：错误码" + stCode,
						Toast.LENGTH_SHORT).show();
			}
		}
	};	


	/**
	 * Captures the Activity's decor view on the UI thread, blurs it off the UI thread through
	 * RenderScriptBlurHelper with 25, and shows the result in blurImage; dismiss later recycles
	 * that bitmap.
	 */
	private class BlurAsyncTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
			Bitmap bitmap = activity.getWindow().getDecorView()
					.getDrawingCache();
			int height = 0;
			// When not full screen the status bar strip is cut off: if it is 72 px on a
			// 1920-px-tall capture, the copy starts at row 72 and is 1848 px tall.
			if (fullScreen) {
				height = 0;
			} else {
				height = getStatusBarHeight();
			}
			ShareDialog.this.bitmap = Bitmap.createBitmap(bitmap, 0, height,
					bitmap.getWidth(), bitmap.getHeight() - height);
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			// This is the outer bitmap field set in onPreExecute, and the blurred result replaces
			// it.
			if (bitmap != null) {
				bitmap = RenderScriptBlurHelper.doBlur(bitmap, 25, false,
						activity);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			if (bitmap != null) {
				blurImage.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Looks up the platform's status_bar_height dimension and returns 0 when that resource id is
	 * not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = activity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Called from share just before directShare, with the controller already holding the platform
	 * content.
	 */
	public interface OnConfirmListener {
		public void onConfirm(UMSocialService controller);
	}
}
