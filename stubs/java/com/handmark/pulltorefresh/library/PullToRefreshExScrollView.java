package com.handmark.pulltorefresh.library;

// Stand-in for the extended pull-to-refresh scroll view of the app's copy of the Android-PullToRefresh
// library: a PullToRefreshBase around a ScrollView that tells subclasses the scroll offset
// (onScroll) and the header pull (expandScroll).

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshExScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshExScrollView(Context context) {
		super(context);
	}

	public PullToRefreshExScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshExScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshExScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				onScroll(t);
			}
		};
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected void setHeaderScroll(int value) {
		super.setHeaderScroll(value);
		expandScroll(value);
	}

	/** Called with the ScrollView's new vertical scroll offset. */
	protected void onScroll(int y) {
	}

	/** Called with the header's new pull value (minus its shown height). */
	protected void expandScroll(int newY) {
	}
}
