/*
 * Shows VodModel records in vod_item rows: each row's avatar is loaded by user id, and the name,
 * room number and message are set as text. One model is built per JSON object, with each field
 * read through ApiHandler.parseString.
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
 * Song requests of a KTV venue: who asked, for which room, with what message.
 */
public class VodAdapter extends ArrayAdapter<VodAdapter.VodModel>
{
	public VodAdapter(Context context)
	{
		// getView inflates vod_item itself, so no row resource is given to ArrayAdapter.
		super(context, 0);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent)
	{
		View v = cv;
		// Only a new row is inflated; a recycled row has all four views set again below, so
		// nothing of its last item shows.
		if (v == null)
		{
			v = LayoutInflater.from(getContext()).inflate(R.layout.vod_item, parent, false);
		}
		VodModel m = getItem(position);
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(m.mUserId), v.findViewById(R.id.vod_item_avatar));
		((TextView)v.findViewById(R.id.vod_item_name)).setText(m.mNickName);
		((TextView)v.findViewById(R.id.vod_item_room)).setText(m.mRoomNo);
		((TextView)v.findViewById(R.id.vod_item_words)).setText(m.mWords);
		return v;
	}

	public static class VodModel
	{
		public String mUserId;
		public String mNickName;
		public String mRoomNo;
		public String mWords;

		/** Keys as the request form posts them: userid, roomno, words; plus the nickname. */
		public VodModel(JSONObject object)
		{
			mUserId = ApiHandler.parseString(object, "userid");
			mNickName = ApiHandler.parseString(object, "nickname");
			mRoomNo = ApiHandler.parseString(object, "roomno");
			mWords = ApiHandler.parseString(object, "words");
		}
	}
}
