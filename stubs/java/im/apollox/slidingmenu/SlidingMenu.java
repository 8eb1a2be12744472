/*
 * Unlike the SlidingMenu library, which slides the content aside to uncover a menu lying behind
 * it, this stub keeps the content still and slides the menu in over it, darkening the content by
 * the fade degree; any mode other than RIGHT is treated as LEFT, so the library's mode with menus
 * on both sides is not supported.
 */
package im.apollox.slidingmenu;

// Stand-in for the side-menu library (jfeinstein's SlidingMenu, re-packaged by the developer): the menu
// lies off-screen at one side and slides in over the dimmed content; only the members the app calls.

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0, RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0, SLIDING_CONTENT = 1;

	private final FrameLayout mMenuFrame;
	private final View mDim;
	private int mMode = LEFT, mShadowWidth, mBehindOffset, mTouchMode = TOUCHMODE_MARGIN;
	private Drawable mShadow;
	private float mFade, mOpen, mDownX;
	private boolean mShowing;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
		mDim = new View(context);
		mDim.setBackgroundColor(0xff000000);
		mDim.setAlpha(0);
		mDim.setVisibility(GONE);
		mDim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(mDim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(INVISIBLE);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setMenu(View menu) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	/** How much of the content stays uncovered when the menu is open. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFade = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** Moves the window's views (SLIDING_WINDOW) or the content views under this menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			addView(child, indexOfChild(mDim));
		}
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	private void slide(boolean open) {
		mShowing = open;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mMenuFrame.setVisibility(VISIBLE);
		mDim.setVisibility(VISIBLE);
		mAnimator = ValueAnimator.ofFloat(mOpen, open ? 1 : 0).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setOpen((Float) a.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** 0 = menu off-screen, 1 = fully in. */
	private void setOpen(float open) {
		mOpen = open;
		int w = mMenuFrame.getWidth();
		mMenuFrame.setTranslationX((mMode == RIGHT ? w : -w) * (1 - open));
		mMenuFrame.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
		mDim.setAlpha(mFade * open);
		mDim.setVisibility(open > 0 ? VISIBLE : GONE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LayoutParams lp = (LayoutParams) mMenuFrame.getLayoutParams();
		int width = Math.max(r - l - mBehindOffset, 0);
		if (lp.width != width || lp.gravity != (mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT)) {
			lp.width = width;
			lp.gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
			mMenuFrame.setLayoutParams(lp);
		}
		super.onLayout(changed, l, t, r, b);
		setOpen(mOpen);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mOpen > 0) {
			int edge = (int) (mMode == RIGHT ? mMenuFrame.getLeft() + mMenuFrame.getTranslationX()
					: mMenuFrame.getRight() + mMenuFrame.getTranslationX());
			mShadow.setBounds(mMode == RIGHT ? edge - mShadowWidth : edge, 0, mMode == RIGHT ? edge : edge + mShadowWidth,
					getHeight());
			mShadow.draw(canvas);
		}
	}

	/** A horizontal swipe opens the menu (anywhere in full-screen mode, else from the edge) or closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2) {
				boolean towardMenu = mMode == RIGHT ? dx < 0 : dx > 0;
				int margin = getWidth() / 10;
				boolean fromEdge = mMode == RIGHT ? mDownX > getWidth() - margin : mDownX < margin;
				if (towardMenu != mShowing && (mShowing || mTouchMode == TOUCHMODE_FULLSCREEN || fromEdge)) {
					slide(towardMenu);
					return true;
				}
			}
		}
		return false;
	}
}
