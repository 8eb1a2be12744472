package com.allavel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.allavel.view.multilistview.internal.PLA_AbsListView;

/**
 * The two-column waterfall list with a pull-down header (one header row, position 0) that asks
 * for a refresh, and a footer that asks for the next page once it comes into view or is tapped.
 * setScroll(false) marks the end (no more pages) until restartLoadMore/setScroll(true); both may
 * be called off the main thread.
 */
public class MulListView extends PLA_AbsListView {
	/** Positions in the list (header, items, footer), as the latest scroll report gave it. */
	public static int mTotalItemCount;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeaderView, mFooterView;
	private int mHeaderHeight;
	private final int mRefreshHeight;
	private volatile boolean mRefreshing, mLoading, mCanLoadMore = true;
	private boolean mPullLoadEnable;
	private final Runnable mUpdateFooter = new Runnable() {
		@Override
		public void run() {
			mFooterView.setText(mLoading ? "正在加载..." : mCanLoadMore ? "加载更多" : "没有更多了");
		}
	};

	public MulListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = makeText(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		addHeaderView(mHeaderView);
		setHeaderHeight(0);
		mFooterView = makeText(Gravity.CENTER);
		mFooterView.setMinHeight(mRefreshHeight);
		mFooterView.setVisibility(GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView);
		mUpdateFooter.run();
	}

	private TextView makeText(int gravity) {
		TextView text = new TextView(getContext());
		text.setGravity(gravity);
		text.setTextColor(Color.GRAY);
		text.setPadding(0, 0, 0, mRefreshHeight / 4);
		return text;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Shows the footer and lets it ask for pages. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	/** false: the last page came, the footer stops asking. */
	public void setScroll(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		post(mUpdateFooter);
	}

	public void restartLoadMore() {
		mLoading = false;
		post(mUpdateFooter);
	}

	public void stopLoadMore() {
		mLoading = false;
		mUpdateFooter.run();
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		mHeaderView.setText(mRefreshing ? "正在刷新..." : mHeaderHeight >= mRefreshHeight ? "松开刷新" : "下拉刷新");
		mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	@Override
	protected boolean onPull(int dy) {
		if (mRefreshing || getScrollY() > 0 || (dy < 0 && mHeaderHeight == 0)) {
			return false;
		}
		// The header follows the finger at half speed going down.
		setHeaderHeight(mHeaderHeight + (dy > 0 ? (dy + 1) / 2 : dy));
		return true;
	}

	@Override
	protected boolean onRelease() {
		if (mRefreshing || mHeaderHeight == 0) {
			return false;
		}
		if (mHeaderHeight < mRefreshHeight) {
			setHeaderHeight(0);
			return true;
		}
		mRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
		return true;
	}

	/** A new page has come: the footer may ask again. */
	@Override
	protected void onDataChanged() {
		super.onDataChanged();
		if (mLoading) {
			mLoading = false;
			post(mUpdateFooter);
		}
	}

	@Override
	protected void invokeOnScroll() {
		super.invokeOnScroll();
		mTotalItemCount = getChildCount();
		if (getAdapter() != null && getAdapter().getCount() > 0 && getLastVisiblePosition() == mTotalItemCount - 1
				&& mPullLoadEnable && mCanLoadMore && !mLoading) {
			// Asked for after this layout pass, not during it.
			post(new Runnable() {
				@Override
				public void run() {
					startLoadMore();
				}
			});
		}
	}

	private void startLoadMore() {
		if (mLoading || !mCanLoadMore || !mPullLoadEnable) {
			return;
		}
		mLoading = true;
		mUpdateFooter.run();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}
}
