/*
 * A list adapter for a one-to-one chat. Messages are appended as MsgEntity records, and each row
 * is inflated from one of two layouts depending on whether its type is MSG_TO. The avatar comes
 * from the id pair set by setIds, not from the entity. The message text passes through msgFormat,
 * which swaps [faceN] tags for inline images.
 */
package com.allavel.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.huoxiu.R;
import com.allavel.microy.utils.ApiHandler;

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BaseAdapter
{
	private List<MsgEntity> mList;
	private Context         mContext;
	private String          mSelfId;
	private String          mToId;
	/**
	 * getItemViewType returns mMsgType directly, so every entity's type must be 0 or 1 to stay
	 * below this count.
	 */
	public static final int MSG_TYPE_COUNT = 2;
	public static final int MSG_TO         = 0;
	public static final int MSG_SELF       = 1;
	private Pattern         mFacePattern;
	
	public ChatAdapter(Context context)
	{
		mContext = context;
		mList = new ArrayList<MsgEntity>();
		// Compiled once and reused by every msgFormat call.
		mFacePattern = Pattern.compile("\\[face\\d+\\]");
	}
	
	/**
	 * Must be called before rows are drawn: MSG_TO rows show the avatar for toid, and every other
	 * row shows the one for selfid.
	 */
	public void setIds(String selfid, String toid)
	{
		mSelfId = selfid;
		mToId = toid;
	}
	
	public void add(MsgEntity me)
	{
		// Sends no change notification, so the list shows the new entry only after
		// notifyDataSetChanged is called.
		mList.add(me);
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return mList.get(position).mMsgType;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return MSG_TYPE_COUNT;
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder h;
		MsgEntity e = mList.get(position);
		// A recycled view matches this row's layout because the list reuses views per view type.
		if (v == null)
		{
			h = new ViewHolder();
			if (e.mMsgType == MSG_TO)
			{
				v = LayoutInflater.from(mContext).inflate(R.layout.chat_to, null);
				h.mAvatarView = (ImageView)v.findViewById(R.id.chat_to_avatar);
				h.mMsgView = (TextView)v.findViewById(R.id.chat_to_message);
			} else {
				v = LayoutInflater.from(mContext).inflate(R.layout.chat_from, null);
				h.mAvatarView = (ImageView)v.findViewById(R.id.chat_from_avatar);
				h.mMsgView = (TextView)v.findViewById(R.id.chat_from_message);
			}
			v.setTag(h);
		}
		h = (ViewHolder)v.getTag();
		// The entity's own mAvatar is not read; the avatar id follows from the message type alone.
		String avatar = ApiHandler.getAvatar(e.mMsgType == MSG_TO ? mToId : mSelfId);
		PhotoLoader.getIntance().bind(avatar, h.mAvatarView);
		h.mMsgView.setText(msgFormat(e.mMessage));
		return v;
	}
	
	// Replaces every [faceN] tag with the drawable of the same name
	private SpannableString msgFormat(String msg)
	{
		SpannableString ss = new SpannableString(msg);
		Matcher m = mFacePattern.matcher(msg);
		while (m.find())
		{
			String fs = m.group();
			// Strips the brackets, so [face12] looks up a drawable named face12. getIdentifier
			// returns 0 when no such drawable exists.
			int dest = mContext.getResources().getIdentifier(fs.substring(1, fs.length() - 1), "drawable", mContext.getPackageName());
			if (dest == 0)
				continue; // no such face: the tag stays text
			ImageSpan image = new ImageSpan(mContext, dest);
			ss.setSpan(image, m.start(), m.end(), 0);
		}
		return ss;
	}

	public static class MsgEntity
	{
		public String mMessage;
		public int    mMsgType;
		public String mAvatar;
	}

	public static class ViewHolder
	{
		ImageView mAvatarView;
		TextView  mMsgView;
	}
}
