/*
 * Keeps every child of one adapter laid out at once. Setting an adapter, a data change or adding a
 * header or footer marks the list dirty, and the next measure rebinds all children in header,
 * item, footer order, so a child's index is its position. onLayout stacks the headers, puts each
 * item under the shorter of the two columns and stacks the footers, recording the content height
 * that bounds scrolling. Touches become a drag past the touch slop, scroll with the finger unless
 * onPull takes them, and on release either fling, stepped each animation frame, or report a tap as
 * an item click.
 */
package com.allavel.view.multilistview.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertically scrolling waterfall list: header views across the top, then the adapter's items
 * in two columns (each item goes under the shorter column), then footer views. Positions count
 * headers, items and footers in that order. Every item has its own child view (no recycling);
 * a data change rebinds them, offering each position its old view.
 */
public class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {
	/**
	 * Measure divides the inner width by this, and layout's shortest-column search scans this many
	 * column bottoms.
	 */
	private static final int COLUMN_COUNT = 2;

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private final List<View> mHeaderViews = new ArrayList<View>();
	private final List<View> mFooterViews = new ArrayList<View>();
	private List<View> mItemViews = new ArrayList<View>();
	private boolean mDataChanged;
	private int mContentHeight;
	/**
	 * The child index to scroll to at the next layout, or -1 for none; every layout clears it.
	 */
	private int mPendingSelection = -1;
	/**
	 * The highest child index that overlapped the screen at the last invokeOnScroll, or -1 when
	 * none did.
	 */
	private int mLastVisiblePosition = -1;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private Drawable mSelector;
	/**
	 * The item under the finger since ACTION_DOWN; dispatchDraw paints the selector over it, and a
	 * drag or the end of the touch clears it.
	 */
	private View mPressedView;
	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop, mMinFling, mMaxFling;
	private float mDownY, mLastY;
	private boolean mDragging;

	/**
	 * Both a change and an invalidation only mark the list dirty; the rebinding waits for the next
	 * measure.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Touch slop and fling speed limits come from the system configuration, scaled for this
		// screen.
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFling = configuration.getScaledMinimumFlingVelocity();
		mMaxFling = configuration.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter must stop calling this list's observer before it is replaced.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// With the item views cleared, the new adapter is offered no old view at the next rebind.
		mItemViews.clear();
		onDataChanged();
	}

	/** The adapter's items changed: the views are rebound at the next layout. */
	protected void onDataChanged() {
		mDataChanged = true;
		requestLayout();
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		onDataChanged();
	}

	public void addFooterView(View view) {
		mFooterViews.add(view);
		onDataChanged();
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** Drawn over the item being pressed. */
	public void setSelector(Drawable selector) {
		mSelector = selector;
	}

	/** Scrolls so that the view at this position is at the top. */
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	public int getLastVisiblePosition() {
		return mLastVisiblePosition;
	}

	private void rebindChildren() {
		mDataChanged = false;
		// The previous item views are kept so that position i can be offered the view it had
		// before, e.g. an adapter grown from 3 to 5 items is offered views 0 to 2 again and gets
		// null for 3 and 4.
		List<View> old = mItemViews;
		mItemViews = new ArrayList<View>();
		// All children are removed and added back in header, item, footer order, which keeps child
		// index equal to position.
		removeAllViewsInLayout();
		for (View header : mHeaderViews) {
			addChild(header);
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			mItemViews.add(view);
			addChild(view);
		}
		for (View footer : mFooterViews) {
			addChild(footer);
		}
	}

	private void addChild(View child) {
		LayoutParams lp = child.getLayoutParams();
		// Views without layout params get full width and wrapped height; the last argument keeps
		// the add from asking for another layout while one is under way.
		addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rebinding before the children are measured lets the new children take part in this same
		// measure and layout pass.
		if (mDataChanged) {
			rebindChildren();
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		// Each child is measured with unbounded height so it takes its full height; the list
		// scrolls over its children instead of squeezing them.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children from the header count up to header count plus item count are adapter items
			// and get one column's width, e.g. an inner width of 600 px gives 300 px items and 600
			// px headers and footers.
			boolean item = i >= mHeaderViews.size() && i < mHeaderViews.size() + mItemViews.size();
			int childWidth = item ? inner / COLUMN_COUNT : inner;
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					getChildMeasureSpec(unspecified, 0, child.getLayoutParams().height));
		}
		// The list takes the size it is given, not its content height.
		setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int y = getPaddingTop();
		for (View header : mHeaderViews) {
			y = layoutChild(header, left, y);
		}
		// Both columns start right under the last header.
		int[] columnBottoms = new int[COLUMN_COUNT];
		Arrays.fill(columnBottoms, y);
		int columnWidth = (r - l - left - getPaddingRight()) / COLUMN_COUNT;
		for (View item : mItemViews) {
			// The leftmost column wins ties, so with equal bottoms the item goes left; with
			// bottoms 400 and 350 the next item goes to column 1.
			int column = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (columnBottoms[c] < columnBottoms[column]) {
					column = c;
				}
			}
			columnBottoms[column] = layoutChild(item, left + column * columnWidth, columnBottoms[column]);
			// y follows the taller column, so the footers start below both columns.
			y = Math.max(y, columnBottoms[column]);
		}
		for (View footer : mFooterViews) {
			y = layoutChild(footer, left, y);
		}
		mContentHeight = y + getPaddingBottom();
		// A pending position is a child index with headers counted first; one out of range is
		// dropped, and the current scroll is clamped again against the new content height instead.
		if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
			scrollTo(0, getChildAt(mPendingSelection).getTop());
		} else {
			scrollTo(0, getScrollY());
		}
		mPendingSelection = -1;
		invokeOnScroll();
	}

	private int layoutChild(View child, int x, int y) {
		if (child.getVisibility() == GONE) {
			return y;
		}
		child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		return y + child.getMeasuredHeight();
	}

	private int getMaxScroll() {
		// E.g. content of 2500 px in a 1000 px view allows scrolling from 0 to 1500; content
		// shorter than the view allows none.
		return Math.max(0, mContentHeight - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		// scrollBy and fling steps go through here as well, so x is forced to 0 and y clamped to
		// the content.
		super.scrollTo(0, Math.max(0, Math.min(y, getMaxScroll())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		invokeOnScroll();
	}

	/** Tells the scroll listener which positions are on screen. */
	protected void invokeOnScroll() {
		// A child counts as visible when any part of it lies between the scroll offset and that
		// offset plus the height; GONE children are skipped.
		int first = -1, visible = 0, top = getScrollY(), bottom = top + getHeight();
		mLastVisiblePosition = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && child.getBottom() > top && child.getTop() < bottom) {
				if (first < 0) {
					first = i;
				}
				mLastVisiblePosition = i;
				visible++;
			}
		}
		if (mOnScrollListener != null) {
			// first is reported as 0 when nothing is visible, and the total counts every child,
			// headers and footers included.
			mOnScrollListener.onScroll(this, Math.max(first, 0), visible, getChildCount());
		}
	}

	private void setScrollState(int state) {
		// The listener hears only transitions, never the same state twice in a row.
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	/** A drag by dy pixels (down positive); true when the subclass used it instead of scrolling. */
	protected boolean onPull(int dy) {
		// By default a pull is never consumed, so a drag always scrolls.
		return false;
	}

	/** The finger left after a drag; true when the subclass handled it (no fling). */
	protected boolean onRelease() {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			// A touch during a fling stops it and takes over as a drag.
			mDragging = !mScroller.isFinished();
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the touch slop the gesture is taken from the children, and mLastY is reset so
			// the first scroll step starts here, not at the down point.
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag();
				mLastY = ev.getY();
			}
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of to the child.
		return mDragging;
	}

	private void startDrag() {
		mDragging = true;
		// A drag is not a tap, so the pressed highlight goes away.
		mPressedView = null;
		invalidate();
		setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		if (getParent() != null) {
			// Enclosing views may no longer take the gesture once this list is dragging.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker lasts from the first event of a touch that reaches here until endTouch
		// recycles it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mScroller.abortAnimation();
			// Item views are placed in content coordinates, so the scroll offset is added to the
			// touch y.
			mPressedView = itemViewAt(ev.getX(), ev.getY() + getScrollY());
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag();
			}
			if (mDragging) {
				// dy is positive downward, and scrolling by -dy keeps the content under the
				// finger: a finger that moves 20 px down lowers the scroll offset by 20.
				int dy = (int) (ev.getY() - mLastY);
				mLastY = ev.getY();
				if (!onPull(dy)) {
					scrollBy(0, -dy);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// The velocity is in pixels per second, capped at the system maximum; a fling
				// starts only when it is above the minimum and onRelease declines.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (!onRelease() && Math.abs(velocity) > mMinFling) {
					// The velocity is negated because the scroll offset grows as the finger moves
					// up, and the bounds keep the fling within 0 to getMaxScroll.
					mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScroll());
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postOnAnimation(mFlingStep);
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else if (mPressedView != null) {
				// The click position adds the header count to the item index, matching child
				// order; the item id comes from the adapter at the item index.
				int index = mItemViews.indexOf(mPressedView);
				performItemClick(mPressedView, index + mHeaderViews.size(), mAdapter.getItemId(index));
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag still gives the subclass its release, but it never flings.
				onRelease();
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		mPressedView = null;
		invalidate();
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * y must be in content coordinates; only VISIBLE items can be hit, and the first match in
	 * adapter order wins.
	 */
	private View itemViewAt(float x, float y) {
		for (View item : mItemViews) {
			if (item.getVisibility() == VISIBLE && x >= item.getLeft() && x < item.getRight() && y >= item.getTop()
					&& y < item.getBottom()) {
				return item;
			}
		}
		return null;
	}

	/** One frame of a fling; the list goes idle when it ends. */
	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			// Each frame moves the scroll to the scroller's position and posts again until the
			// fling ends; IDLE is reported only if the list is still flinging, so a drag that took
			// over is not reported as idle.
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postOnAnimation(this);
			} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The selector is drawn after the children, so it lies over the pressed item in the same
		// content coordinates.
		if (mPressedView != null && mSelector != null) {
			mSelector.setBounds(mPressedView.getLeft(), mPressedView.getTop(), mPressedView.getRight(), mPressedView.getBottom());
			mSelector.setState(PRESSED_ENABLED_STATE_SET);
			mSelector.draw(canvas);
		}
	}
}
