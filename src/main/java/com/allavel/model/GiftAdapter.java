/*
 * An adapter for a gift history list, built on AbsAdapter, which supplies mContext and mList. Each
 * GiftModel is parsed from one JSON record. When a row is bound, its gift id is resolved through
 * Resources.getGiftById to get the gift's name and image. The row then shows the sender's
 * nickname, that name, the count, the total price and the send time.
 */
package com.allavel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.huoxiu.R;
import com.allavel.microy.utils.ApiHandler;

import im.apollox.imageloader.PhotoLoader;

import org.json.JSONObject;

public class GiftAdapter extends AbsAdapter<GiftAdapter.GiftModel>
{
	public GiftAdapter(Context context)
	{
		super(context);
	}
	
	@Override
	public View getView(int pos, View cv, ViewGroup parent)
	{
		View v = cv;
		ViewHolder h;
		if (v == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.gift_item, null);
			h = new ViewHolder();
			h.mIconView = (ImageView)v.findViewById(R.id.gift_item_gift);
			h.mNameView = (TextView)v.findViewById(R.id.gift_item_name);
			h.mDescView = (TextView)v.findViewById(R.id.gift_item_desc);
			h.mTimeView = (TextView)v.findViewById(R.id.gift_item_time);
			v.setTag(h);
		}
		h = (ViewHolder)v.getTag();
		GiftModel g = mList.get(pos);
		// Looks up the gift definition by id; the row needs a non-null result for both its image
		// and its name.
		PresentAdapter.Gift gi = Resources.getGiftById(g.mGiftId);
		PhotoLoader.getIntance().bind(gi.mResUrl, h.mIconView);
		// Reads as nickname, then 赠送 (gives), then the gift name.
		h.mNameView.setText(g.mNickName + "赠送" + gi.mName);
		// A count of 3 and a price of 30 render as 数量：3个 价值：30.
		h.mDescView.setText("数量：" + g.mGiftCount + "个 价值：" + g.mPrice);
		h.mTimeView.setText(g.mSendTime);
		return v;
	}
	
	public static class ViewHolder
	{
		ImageView mIconView;
		TextView  mNameView;
		TextView  mDescView;
		TextView  mTimeView;
	}
	
	public static class GiftModel
	{
		public String mId;
		public String mGiftId;
		public String mGiftCount;
		public String mFromUserId;
		public String mToUserId;
		public String mTime;
		public String mSendTime;
		public String mPrice;
		public String mNickName;

		/**
		 * Every field is kept as the string ApiHandler.parseString returns. mTime comes from key
		 * ts, and mSendTime, the one displayed, comes from sendtime.
		 */
		public GiftModel(JSONObject jo)
		{
			mId = ApiHandler.parseString(jo, "id");
			mGiftId = ApiHandler.parseString(jo, "giftid");
			mGiftCount = ApiHandler.parseString(jo, "giftnum");
			mFromUserId = ApiHandler.parseString(jo, "fromuserid");
			mToUserId = ApiHandler.parseString(jo, "touserid");
			mTime = ApiHandler.parseString(jo, "ts");
			mSendTime = ApiHandler.parseString(jo, "sendtime");
			mPrice = ApiHandler.parseString(jo, "totalprice");
			mNickName = ApiHandler.parseString(jo, "nickname");
		}
	}
}
