package com.allavel.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh: pulling down from the top of the list past the header's height
 * and letting go fires OnRefreshListener.onRefresh. The header is a list header view, so positions
 * handed to the OnItemClickListener and getPositionByView are taken back to adapter indexes.
 */
public class PTRListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private LinearLayout mHeader;
	private ProgressBar mProgress;
	private TextView mHint;
	private int mHeaderHeight;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY = -1;
	private int mPull;

	public PTRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (50 * dp);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		mProgress.setVisibility(View.GONE);
		mHeader.addView(mProgress, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
		mHint = new TextView(context);
		mHint.setPadding((int) (8 * dp), 0, 0, 0);
		mHeader.addView(mHint);
		// the list measures a header of height 0 as wrap_content, so the height is set on an
		// inner layout
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(wrapper, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Shows the refreshing header; does not call the listener. */
	public void setRefreshing() {
		mRefreshing = true;
		mHint.setText("正在刷新…");
		mProgress.setVisibility(View.VISIBLE);
		showHeader(mHeaderHeight);
	}

	public void setRefreshComplete() {
		mRefreshing = false;
		mProgress.setVisibility(View.GONE);
		showHeader(0);
	}

	/** The adapter index of the row whose root view (or any view in it) is given, -1 if none. */
	public int getPositionByView(View view) {
		int pos = getPositionForView(view);
		return pos == INVALID_POSITION ? -1 : pos - getHeaderViewsCount();
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = atTop() ? ev.getY() : -1;
			mPulling = false;
		} else if (action == MotionEvent.ACTION_MOVE && !mRefreshing) {
			if (mDownY < 0 && atTop()) {
				mDownY = ev.getY();
			}
			int pull = mDownY < 0 ? 0 : (int) ((ev.getY() - mDownY) / 2);
			if (pull > 0 && !mPulling) {
				// the pull takes the gesture over: the list lets go of its tap or scroll
				mPulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mPulling) {
				mPull = Math.max(pull, 0);
				mHint.setText(mPull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
				showHeader(Math.min(mPull, mHeaderHeight));
				return true;
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPulling) {
			mPulling = false;
			mDownY = -1;
			if (action == MotionEvent.ACTION_UP && mPull >= mHeaderHeight) {
				setRefreshing();
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				showHeader(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** Gives the header h pixels of height; 0 hides it. */
	private void showHeader(int h) {
		mHeader.getLayoutParams().height = h;
		mHeader.requestLayout();
	}
}
