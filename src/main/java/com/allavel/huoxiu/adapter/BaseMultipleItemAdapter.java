/*
 * Lays out a RecyclerView list as header rows, then content rows, then bottom rows. Subclasses
 * supply the content count and one view-holder factory for each of the three kinds. getItemCount
 * adds the three counts. getItemViewType turns a position into a type by comparing it with
 * mHeaderCount and with mHeaderCount plus the content count. onCreateViewHolder maps that type
 * back to the matching factory. Header and bottom counts start at zero and are set through the
 * setters or directly by a subclass.
 */
package com.allavel.huoxiu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * @Description: recyclerView 带header,footer的adapter
 */
public abstract class BaseMultipleItemAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected Context mContext;

	protected LayoutInflater mLayoutInflater;

	/**
	 * Number of leading and trailing rows; content positions run from mHeaderCount to mHeaderCount
	 * + getContentItemCount() - 1.
	 */
	protected int mHeaderCount, mBottomCount;

	public BaseMultipleItemAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setHeaderCount(int headerCount) {
		mHeaderCount = headerCount;
	}

	public void setBottomCount(int bottomCount) {
		mBottomCount = bottomCount;
	}

	public boolean isHeaderView(int position) {
		return mHeaderCount != 0 && position < mHeaderCount;
	}

	public boolean isBottomView(int position) {
		return mBottomCount != 0
				&& position >= (mHeaderCount + getContentItemCount());
	}

	public abstract int getContentItemCount();

	public abstract RecyclerView.ViewHolder onCreateContentView(ViewGroup parent);

	public abstract RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent);

	public abstract RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

		// View types are ITEM_TYPE ordinals, so reordering the enum changes the type numbers; a
		// type matching none of the three leaves the holder null.
		if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
			viewHolder = onCreateHeaderView(parent);
		} else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT
				.ordinal()) {
			viewHolder = onCreateContentView(parent);
		} else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM
				.ordinal()) {
			viewHolder = onCreateBottomView(parent);
		}
		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		int dataItemCount = getContentItemCount();

		// Example with one header, six content rows and one bottom row: position 0 is header, 1 to
		// 6 are content, and 7 is bottom.
		if (mHeaderCount != 0 && position < mHeaderCount) {
			return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
		} else if (mBottomCount != 0
				&& position >= (mHeaderCount + dataItemCount)) {
			return ITEM_TYPE.ITEM_TYPE_BOTTOM
					.ordinal();
		} else {
			return ITEM_TYPE.ITEM_TYPE_CONTENT
					.ordinal();
		}
	}

	@Override
	public int getItemCount() {
		return mHeaderCount + getContentItemCount() + mBottomCount;
	}

	public enum ITEM_TYPE {
		ITEM_TYPE_HEADER, ITEM_TYPE_CONTENT, ITEM_TYPE_BOTTOM
	}

}
