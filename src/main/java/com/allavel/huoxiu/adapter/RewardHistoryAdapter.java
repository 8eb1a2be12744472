/*
 * Shows RewardInfo records in one of two styles fixed at construction. The tip style shows the
 * formatted order time and the money. The gift style shows the gift name and count, an icon chosen
 * by gift id, and the send time. Every row uses the same reward_item layout and holder, and only
 * onBindViewHolder branches on the mode. The list passed in is kept by reference as the backing
 * data; add and addAll insert into it and notify only the new range.
 */
package com.allavel.huoxiu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.common.DateUtil;
import com.allavel.common.entity.RewardInfo;
import com.allavel.huoxiu.R;
import com.allavel.utils.PicassoUtil;
import com.allavel.view.CircleImageView;

import java.util.ArrayList;

public class RewardHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<RewardInfo> rewardInfos;
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * Mode for every row: 0 binds tip fields, any other value binds gift fields.
	 */
	private int viewType = 0;//0打赏 1礼物

	public RewardHistoryAdapter(Context context, ArrayList<RewardInfo> rewardInfos, int viewType) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		this.rewardInfos = rewardInfos;
		this.viewType = viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The viewType parameter hides the field and is ignored; with the default getItemViewType
		// every row gets this one holder type.
		return new RewarViewHolder(layoutInflater.inflate(R.layout.reward_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Tip mode appends a fixed .00 suffix, so 30 displays as 30.00元.
		if (viewType == 0) { //打赏
			((RewarViewHolder) holder).reward_time.setText(DateUtil.formatRewardDate(rewardInfos.get(position)
					.getOrdertime()));
			((RewarViewHolder) holder).reward_name.setText(rewardInfos.get(position).getRewardName());
			((RewarViewHolder) holder).reward_title.setText(rewardInfos.get(position).getMoney() + ".00元");
			PicassoUtil.loadRewardImage(mContext, rewardInfos.get(position).getUserImg(),
					((RewarViewHolder) holder).reward_userimg);
		} else {//礼物
			ImageView rewardImg = ((RewarViewHolder) holder).rewardImg;
			TextView rewardTitle = ((RewarViewHolder) holder).reward_title;
			// Three gift ids have their own drawable and any other id falls back to def_gift;
			// every branch sets the same title, name then count, so a count of 3 ends in 3 个.
			switch (rewardInfos.get(position).getGiftid()) {
				case 9200:
					rewardTitle.setText(rewardInfos.get(position).getGiftname() + " " + rewardInfos.get(position).getGiftnum() +" 个");
					rewardImg.setImageResource(R.drawable.gift_2);
					break;
				case 9207:
					rewardTitle.setText(rewardInfos.get(position).getGiftname() + " " + rewardInfos.get(position).getGiftnum() +" 个");
					rewardImg.setImageResource(R.drawable.gift_1);
					break;
				case 9208:
					rewardImg.setImageResource(R.drawable.gift_0);
					rewardTitle.setText(rewardInfos.get(position).getGiftname() + " " + rewardInfos.get(position).getGiftnum() +" 个");
					break;
				default:
					rewardTitle.setText(rewardInfos.get(position).getGiftname() + " " + rewardInfos.get(position).getGiftnum() +" 个");
					rewardImg.setImageResource(R.drawable.def_gift);
					break;
			}
			((RewarViewHolder) holder).reward_time.setText(rewardInfos.get(position).getSendTime());

			((RewarViewHolder) holder).reward_name.setText(rewardInfos.get(position).getRewardName());
			PicassoUtil.loadRewardImage(mContext, rewardInfos.get(position).getUserImg(), ((RewarViewHolder) holder).reward_userimg);

		}
	}

	@Override
	public int getItemCount() {
		return rewardInfos.size();
	}

	public void add(RewardInfo item, int position) {
		// position must lie between 0 and the list size, or ArrayList.add throws; a single-item
		// notify keeps the other rows' views.
		rewardInfos.add(position,item);
		notifyItemInserted(position);
	}

	public void addAll(ArrayList<RewardInfo> rewardInfos){
		// Appends at the current end; the notified size comes from the parameter list, which hides
		// the field, so 10 rows plus 5 new notifies positions 10 to 14.
		int start = getItemCount();
		this.rewardInfos.addAll(start,rewardInfos);
		notifyItemRangeInserted(start,rewardInfos.size());
	}

	private class RewarViewHolder extends RecyclerView.ViewHolder {
		ImageView rewardImg;
		CircleImageView reward_userimg;
		TextView reward_name;
		TextView reward_title;
		TextView reward_time;

		public RewarViewHolder(View itemView) {
			super(itemView);
			rewardImg = (ImageView) itemView.findViewById(R.id.rewardImg);
			reward_userimg = (CircleImageView) itemView.findViewById(R.id.reward_userimg);
			reward_name = (TextView) itemView.findViewById(R.id.reward_name);
			reward_title = (TextView) itemView.findViewById(R.id.reward_title);
			reward_time = (TextView) itemView.findViewById(R.id.reward_time);
		}
	}

}
