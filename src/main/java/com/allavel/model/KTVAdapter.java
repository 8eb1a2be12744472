/*
 * A list adapter for venues. Each row shows a KTVModel's cover image, its name and its distance,
 * formatted through a string resource. Views are recycled through a ViewHolder stored as the
 * view's tag.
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

public class KTVAdapter extends BaseAdapter
{
	private List<KTVModel> mList;
	private Context        mContext;
	
	public KTVAdapter(Context context)
	{
		mContext = context;
		mList = new ArrayList<KTVModel>();
	}
	
	/**
	 * Replaces the list by reference without calling notifyDataSetChanged, so the caller must
	 * trigger the refresh.
	 */
	public void set(List<KTVModel> list)
	{
		mList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent)
	{
		View v = cv;
		if (v == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.ktvlist_item, null);
			ViewHolder h = new ViewHolder();
			h.mCoverView = (ImageView)v.findViewById(R.id.ktvlist_item_cover);
			h.mNameView = (TextView)v.findViewById(R.id.ktvlist_item_name);
			h.mDistanceView = (TextView)v.findViewById(R.id.ktvlist_item_distance);
			v.setTag(h);
		}
		ViewHolder h = (ViewHolder)v.getTag();
		KTVModel m = mList.get(position);
		PhotoLoader.getIntance().bind(m.mCoverUrl, h.mCoverView);
		h.mNameView.setText(m.mName);
		// mDistance is a double, so distance_format needs a floating-point specifier such as %.1f;
		// an integer specifier like %d throws IllegalFormatConversionException.
		h.mDistanceView.setText(String.format(mContext.getString(R.string.distance_format), m.mDistance));
		return v;
	}
	
	private static class ViewHolder
	{
		ImageView mCoverView;
		TextView  mNameView;
		TextView  mDistanceView;
	}
}
