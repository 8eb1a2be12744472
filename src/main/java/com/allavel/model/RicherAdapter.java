package com.allavel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allavel.huoxiu.R;
import com.allavel.microy.utils.ApiHandler;

import im.apollox.imageloader.PhotoLoader;

import org.json.JSONObject;

/**
 * Ranked spenders: place, avatar, nickname and wealth level.
 */
public class RicherAdapter extends ArrayAdapter<RicherAdapter.RicherModel>
{
	public RicherAdapter(Context context)
	{
		super(context, 0);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent)
	{
		View v = cv;
		if (v == null)
		{
			v = LayoutInflater.from(getContext()).inflate(R.layout.rank_item, parent, false);
		}
		RicherModel m = getItem(position);
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(m.mUserId), v.findViewById(R.id.rank_item_avatar));
		((TextView)v.findViewById(R.id.rank_item_place)).setText(String.valueOf(position + 1));
		((TextView)v.findViewById(R.id.rank_item_name)).setText(m.mNickName);
		((TextView)v.findViewById(R.id.rank_item_value)).setText("财富等级 " + m.mLevel);
		return v;
	}

	public static class RicherModel
	{
		public String mUserId;
		public String mNickName;
		public int mLevel;

		public RicherModel(JSONObject object)
		{
			mUserId = ApiHandler.parseString(object, "userid");
			mNickName = ApiHandler.parseString(object, "nickname");
			mLevel = ApiHandler.parseInt(object, "richlevel");
		}
	}
}
