/*
 * A grid adapter for hosts. Each cell shows the host's nickname, viewer count and cover image, and
 * the live marker is hidden once playendtime is set. get exposes the list held since the last set
 * call.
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

public class KTVGirlGridAdapter extends BaseAdapter
{
	private List<Girl> mList;
	private Context    mContext;
	
	public KTVGirlGridAdapter(Context context)
	{
		mContext = context;
		mList = new ArrayList<Girl>();
	}
	
	public void set(List<Girl> list)
	{
		mList = list;
		notifyDataSetChanged();
	}
	
	public List<Girl> get()
	{
		return mList;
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
		// Inflates a new cell on every call, so the live marker starts visible each time and only
		// the playendtime check hides it.
		View v = LayoutInflater.from(mContext).inflate(R.layout.main_anchor_grid_item, null);
		Girl g = mList.get(position);
		TextView name = (TextView)v.findViewById(R.id.main_follow_nick_text);
		TextView anum = (TextView)v.findViewById(R.id.main_follow_audience_text);
		ImageView islive = (ImageView)v.findViewById(R.id.main_follow_live_image);
		// Any non-null playendtime hides the marker.
		if (g.playendtime != null)
		{
			islive.setVisibility(View.GONE);
		}
		name.setText(g.nickname);
		// viewernum is a String, so setText shows it as text instead of treating it as a resource
		// id.
		anum.setText(g.viewernum);
		// The cover URL is a fixed base followed by showcover.
		PhotoLoader.getIntance().bind("http://media.example/static_data/showcover/" + g.showcover, v.findViewById(R.id.main_follow_cover_img));
		return v;
	}
	
	public static class Girl
	{
		public String nickname;
		public String viewernum;
		public String roomnumber;
		public String showercateid;
		public String playendtime;
		public String showcover;
	}
}
