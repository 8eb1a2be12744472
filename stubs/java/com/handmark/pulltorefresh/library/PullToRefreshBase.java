package com.handmark.pulltorefresh.library;

// Stand-in for the Android-PullToRefresh library (com.handmark): a vertical container with a loading
// header above its refreshable view. Pulling down from the top (or setRefreshing) starts a refresh
// and calls the refresh listener; onRefreshComplete hides the header again. Only pulling from the
// start is supported.

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START
	}

	/** Style of the header's pull indicator; the header here shows a progress bar only, for either style. */
	public static enum AnimationStyle {
		ROTATE, FLIP
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/** The header moves by the finger's distance divided by this. */
	private static final float FRICTION = 2.0f;

	private Mode mMode;
	private State mState = State.RESET;
	private T mRefreshableView;
	private LoadingLayout mHeader;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private boolean mBeingDragged;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		init(context, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context);
		init(context, mode);
	}

	private void init(Context context, Mode mode) {
		setOrientation(VERTICAL);
		mMode = mode;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		T view = createRefreshableView(context);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mRefreshableView = view;
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the refreshable view is scrolled to its start, so a pull down shows the header. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** Children added to the container (e.g. from a layout file) go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	/** Starts a refresh as if pulled: the header shows (if doScroll) and the refresh listener is called. */
	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			setState(State.MANUAL_REFRESHING);
			setHeaderScroll(doScroll ? -mHeaderHeight : 0);
			callRefreshListener();
		}
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
			setHeaderScroll(0);
		}
	}

	private boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	/** Sets how far the header is pulled out: value is minus its shown height, as the header opens upwards. */
	protected void setHeaderScroll(int value) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = -value;
		mHeader.setLayoutParams(lp);
	}

	private void setState(State state) {
		if (mState == state) {
			return;
		}
		mState = state;
		mHeader.setState(state);
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, Mode.PULL_FROM_START);
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}

	/** Starts a drag once the finger has moved down past the touch slop with the content at its top. */
	private void checkDrag(MotionEvent ev) {
		if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
			mBeingDragged = true;
			mDownY += mTouchSlop;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mBeingDragged) {
				int pull = Math.max(0, Math.round((ev.getY() - mDownY) / FRICTION));
				setHeaderScroll(-pull);
				setState(pull >= mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
					setHeaderScroll(-mHeaderHeight);
					callRefreshListener();
				} else {
					setState(State.RESET);
					setHeaderScroll(0);
				}
			}
			return true;
		}
		return false;
	}

	/** The pull header: a progress bar while refreshing, a state text and the last-updated text. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private final ProgressBar mProgress;
		private final TextView mLabel;
		private final TextView mSubLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			addView(mProgress);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mLabel = new TextView(context);
			mSubLabel = new TextView(context);
			mSubLabel.setVisibility(GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			addView(texts);
			setState(State.RESET);
		}

		void setState(State state) {
			boolean refreshing = state == State.REFRESHING || state == State.MANUAL_REFRESHING;
			mProgress.setVisibility(refreshing ? VISIBLE : GONE);
			if (refreshing) {
				mLabel.setText("正在刷新...");
			} else if (state == State.RELEASE_TO_REFRESH) {
				mLabel.setText("松开刷新");
			} else {
				mLabel.setText("下拉刷新");
			}
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}
	}
}
