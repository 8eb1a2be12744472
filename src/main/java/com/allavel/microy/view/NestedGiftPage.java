/*
 * One pager page of gifts. The constructor copies the gift array for its category index from
 * Resources.ALLGIFT into a GiftGridAdapter, shown in a four-column GridView. A tap marks one item
 * as selected and stores its position both in mSelPos and in the adapter.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.allavel.huoxiu.R;
import com.allavel.model.GiftGridAdapter;
import com.allavel.model.PresentAdapter;
import com.allavel.model.Resources;

import java.util.ArrayList;
import java.util.List;

public class NestedGiftPage extends LinearLayout {

	private Context mContext;
	public GridView gridView;
	public GiftGridAdapter adapter;

	/**
	 * Adapter position of the selected gift; 0 until the first tap.
	 */
	public int mSelPos = 0;

	public NestedGiftPage(Context context, int position) {
		super(context);
		this.mContext = context;

		// 设置这一页的gridView和相应的adapter
		gridView = new GridView(context);
		adapter = new GiftGridAdapter(context);

		List<PresentAdapter.Gift> list = new ArrayList<PresentAdapter.Gift>();
		for (int i = 0; i < Resources.ALLGIFT.get(position).length; i++) {
			PresentAdapter.Gift gift = Resources.ALLGIFT.get(position)[i];
			list.add(gift);
		}
		adapter.set(list);

		gridView.setAdapter(adapter);
		// A transparent selector hides the grid's own press highlight; the selection is shown
		// instead by the giftlist_item_bg background that setSelGrid sets.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setNumColumns(4);// 每行四个
		gridView.setVerticalScrollBarEnabled(false);// 没有滚动条
		gridView.setOnItemClickListener(m_gvClickListener);// 设置点击事件

		addView(gridView);
	}

	/**
	 * 设置选中项属性
	 * 
	 * @param index
	 *            选中项
	 */
	public void setSelGrid(int index) {
		// getChildAt counts the child views the grid has created and returns null past them, so
		// such an index changes nothing.
		View seletedView = gridView.getChildAt(index);
		if (seletedView != null) {
			seletedView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.giftlist_item_bg));
		}
	}

	/**
	 * 设置未选中项属性
	 * 
	 * @param index
	 *            未选中项
	 */
	public void setUnSelGrid(int index) {
		View seletedView = gridView.getChildAt(index);
		if (seletedView != null) {
			seletedView.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * GridView点击事件
	 */
	private AdapterView.OnItemClickListener m_gvClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Resets every index to the transparent background before marking the tapped position.
			for (int i = 0; i < adapter.getCount(); i++) {
				// 将所有项背景恢复成未选中颜色
				setUnSelGrid(i);
			}
			mSelPos = position;
			adapter.setSelPos(mSelPos);

			// 选中项的背景颜色跟其它项不一样
			setSelGrid(mSelPos);
		}
	};
}
