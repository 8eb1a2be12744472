/*
 * Backs a list whose rows each show an icon resource and a text from a More entry. set replaces
 * the whole list and triggers a redraw. getView then inflates a fresh row per position and hides
 * the bottom divider on the last row.
 */
package com.allavel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.huoxiu.R;

import java.util.ArrayList;
import java.util.List;

public class MoreListViewAdapter extends BaseAdapter {
	private List<More> mList;
	private Context mContext;

	public MoreListViewAdapter(final Context context) {
		mContext = context;
		mList = new ArrayList<More>();
	}

	/**
	 * Stores the given list itself, not a copy; the notify makes the attached view re-query
	 * getCount and getView.
	 */
	public void set(List<More> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final More more = mList.get(position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_text_list_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.moreimg);
		TextView textView = (TextView) view.findViewById(R.id.moretxt);
		imageView.setImageResource(more.mImg);
		textView.setText(more.mText);
		// Only the final row loses its divider: with 4 items, position 3 equals size - 1.
		if (position == mList.size() - 1) {
			view.findViewById(R.id.more_item_bottomline).setVisibility(View.GONE);
		}
		return view;
	}

	public static class More {
		public int mImg;
		public String mText;
	}
}
