/*
 * Binds each ShowerModel to a rank_item row: the avatar is loaded from the user id, the 1-based
 * place comes from the list position, and the nickname and display string come from the model.
 * RicherModel changes only how that string is built.
 */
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
 * Ranked anchors: place, avatar, nickname and points (RicherAdapter: spenders and wealth level).
 */
public class ShowerAdapter extends ArrayAdapter<ShowerAdapter.ShowerModel>
{
	public ShowerAdapter(Context context)
	{
		// getView inflates rank_item itself, so no row resource is given to ArrayAdapter.
		super(context, 0);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent)
	{
		View v = cv;
		// Only a new row is inflated; a recycled row has every view set again below, so no text
		// from its previous item remains.
		if (v == null)
		{
			v = LayoutInflater.from(getContext()).inflate(R.layout.rank_item, parent, false);
		}
		ShowerModel m = getItem(position);
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(m.mUserId), v.findViewById(R.id.rank_item_avatar));
		((TextView)v.findViewById(R.id.rank_item_place)).setText(String.valueOf(position + 1));
		((TextView)v.findViewById(R.id.rank_item_name)).setText(m.mNickName);
		((TextView)v.findViewById(R.id.rank_item_value)).setText(m.mValue);
		return v;
	}

	public static class ShowerModel
	{
		public String mUserId;
		public String mNickName;
		/** The ranking's value as shown. */
		public String mValue;

		public ShowerModel(JSONObject object)
		{
			mUserId = ApiHandler.parseString(object, "userid");
			mNickName = ApiHandler.parseString(object, "nickname");
			mValue = "魅力 " + ApiHandler.parseInt(object, "totalpoint");
		}
	}
}
