/*
 * A grid adapter for choosing a gift. Each cell shows the gift's image, name and price with the
 * currency label, and the cell at mSelPos gets a highlight background. set replaces the list and
 * refreshes the grid. setSelPos only records the position, so the highlight moves on the next
 * redraw.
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

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter
{
	private List<PresentAdapter.Gift> mList;
	private Context    mContext;
	/**
	 * Starts at 0, so the first cell is highlighted until setSelPos is called.
	 */
	private int        mSelPos = 0;
	
	public GiftGridAdapter(Context context)
	{
		mContext = context;
		mList = new ArrayList<PresentAdapter.Gift>();
	}
	
	public void set(List<PresentAdapter.Gift> list)
	{
		// Keeps the caller's list by reference rather than copying it.
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setSelPos(int pos)
	{
		mSelPos = pos;
	}
	
	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent)
	{
		PresentAdapter.Gift g = mList.get(position);
		View v = cv;
		if (v == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.newgift_grid, null);
			ViewHolder h = new ViewHolder();
			h.img = (ImageView)v.findViewById(R.id.gift_grid_image);
			h.name = (TextView)v.findViewById(R.id.gift_grid_name);
			h.price = (TextView)v.findViewById(R.id.gift_grid_price);
			v.setTag(h);
		}
		ViewHolder h = (ViewHolder)v.getTag();
		// The image URL is a fixed base followed by the gift's mResUrl.
		PhotoLoader.getIntance().bind("http://media.example//static_data/gift/" + g.mResUrl, h.img);
		h.name.setText(g.mName);
		h.price.setText(g.mPrice + mContext.getString(R.string.money_name));
		// Both branches set a background, so a recycled cell never keeps a stale highlight.
		if (position == mSelPos)
		{
			v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.giftlist_item_bg));
		} else {
			v.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		}
		return v;
	}
	
	static class ViewHolder
	{
		public ImageView img;
		public TextView name;
		public TextView price;
	}
}
