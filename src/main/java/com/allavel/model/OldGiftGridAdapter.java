/*
 * Supplies grid cells for a list of PresentAdapter.Gift entries: set swaps in a new list and
 * refreshes the grid. getView inflates a new gift_grid cell per position and fills its image, name
 * and price from that gift. The image is handed to PhotoLoader, which binds a URL built from a
 * fixed base address plus the gift's resource path.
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

public class OldGiftGridAdapter  extends BaseAdapter {

	private List<PresentAdapter.Gift> mList;

	private Context mContext;

	public OldGiftGridAdapter(final Context context) {

		mContext = context;
		mList = new ArrayList<PresentAdapter.Gift>();
	}

	/**
	 * Replaces the list reference and notifies so the grid redraws with the new gifts.
	 */
	public void set(List<PresentAdapter.Gift> list) {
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
		final PresentAdapter.Gift gift = mList.get(position); 
		View view = LayoutInflater.from(mContext).inflate(R.layout.gift_grid, null, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.gift_grid_image);
		PhotoLoader.getIntance().bind("http://gifts.example/"+gift.mResUrl, imageView);
		TextView textView_name = (TextView) view.findViewById(R.id.gift_grid_name);
		textView_name.setText(gift.mName);
		TextView textView_price = (TextView) view.findViewById(R.id.gift_grid_price);
		// The price label is the money_name string, a full-width colon, then the number: a price
		// of 100 gives that string followed by ：100.
		textView_price.setText(mContext.getString(R.string.money_name)+"："+gift.mPrice);
		return view;
	}
}
