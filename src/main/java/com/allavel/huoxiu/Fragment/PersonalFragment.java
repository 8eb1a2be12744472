/*
 * Builds the personal page: a header with avatar, nickname and signature, above a grid of menu
 * cells that open other screens. onCreateView inflates the layout once, binds the views in
 * initView and measures the screen. onResume then calls requestInfo, which fills the header from
 * locally stored user data; when no photo is stored, the avatar opens the login screen through
 * onClick. PersonalAdapter draws one cell per img_text entry, and setHolder sizes each cell from
 * the screen width and picks its icon from imgs at the same position. Grid clicks are routed by
 * position, and the first two positions require a login check.
 */
package com.allavel.huoxiu.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allavel.huoxiu.AboutActivity;
import com.allavel.huoxiu.HistoryActivity;
import com.allavel.huoxiu.ModifyActivity;
import com.allavel.huoxiu.R;
import com.allavel.huoxiu.RewardHistoryActivity;
import com.allavel.huoxiu.PasswdActivity;
import com.allavel.huoxiu.authorization.UserLoginActivity;
import com.allavel.utils.MobclickAgentWrapper;
import com.allavel.utils.PicassoUtil;
import com.allavel.utils.user.UserService;
import com.allavel.view.CircleImageView;
import com.allavel.view.PersonalGridView;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private PersonalGridView gridView;
	private CircleImageView user_img;
	private TextView user_name;
	private TextView user_sign;
	private UserService userService;
	private DisplayMetrics displayMetrics;
	private boolean isPrepared;

	/**
	 * Six labels against five icons in imgs: the last, empty label fills a cell that has no icon
	 * and that isEnabled makes unclickable.
	 */
	public String[] img_text = { "消费记录", "修改资料", "我看过的", "设置", "关于", "" };

	public int[] imgs = { R.drawable.reward_history, R.drawable.modify,
			R.drawable.history, R.drawable.setting, R.drawable.about };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is inflated and bound only on the first call; later calls return the cached
		// rootView, so the views keep their state when the fragment's view is recreated.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.personal_activity, null);
			initView(rootView);
			// setHolder reads displayMetrics when the grid lays out its cells, which happens after
			// this method returns, so the metrics are filled before any cell is sized.
			displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			isPrepared = true;
			preLoad();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the header reflects a login or profile change made in another
		// screen.
		requestInfo();
	}

	@Override
	protected void preLoad() {
		// Nothing is loaded here, so a passing call only clears isPrepared, and the check succeeds
		// at most once per inflation.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			isPrepared = false;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void requestInfo(){
		// 获取本地头像
		userService = new UserService();
		String userPhoto = userService.getLocalUserphoto(getActivity());
		// Skips the update if initView has not bound the views yet.
		if(user_img != null){
			// A non-empty stored photo is taken as the sign of a logged-in user; otherwise the
			// header falls back to the login prompt.
			if (userPhoto != null && !userPhoto.equals("")) {
				PicassoUtil.loadImage(getActivity(), userPhoto, user_img);
				// The logged-in avatar is made unclickable, so onClick no longer opens the login
				// screen.
				user_img.setClickable(false);
				user_name.setText(userService.getLocalUserNickname(getActivity()));
				user_sign.setVisibility(View.VISIBLE);
				// An empty stored signature is replaced by the default_sign string.
				if (userService.getLocalUserSign(
						getActivity()).equals("")) {
					user_sign
							.setText(getResources().getString(R.string.default_sign));
				} else {
					user_sign.setText(userService.getLocalUserSign(
							getActivity()));
				}
			} else {
				user_img.setImageResource(R.drawable.user_def_img);
				// Re-enables the click cleared in the logged-in branch, so a user without a stored
				// photo can tap the avatar to log in.
				user_img.setClickable(true);
				user_img.setOnClickListener(this);
				user_name.setText("点击登录");
				user_sign.setText("");
			}
		}
	}

	private void initView(View view) {
		gridView = (PersonalGridView) view.findViewById(R.id.gridview);
		gridView.setAdapter(new PersonalAdapter(getActivity()));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {
				// Positions follow img_text; position 5 is the empty cell and has no case, and
				// isEnabled already blocks clicks on it.
				switch (position) {
					case 0:
						MobclickAgentWrapper.onEvent(getActivity(), "rewardhistory_click");
						// userService is the instance created by requestInfo on resume. Without a
						// login, the user is sent to the login screen with a toast instead of to
						// the reward history.
						if(userService.userLogin(getActivity())){
							Intent intent = new Intent();
							intent.setClass(getActivity(), RewardHistoryActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.setClass(getActivity(), UserLoginActivity.class);
							startActivity(intent);
							Toast.makeText(getActivity(), "请先登录",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						MobclickAgentWrapper.onEvent(getActivity(), "modify_click");
						// 修改资料
						if(userService.userLogin(getActivity())){
							Intent intent_modify = new Intent();
							intent_modify.setClass(getActivity(),
									ModifyActivity.class);
							startActivity(intent_modify);
						}else{

							Intent intent = new Intent();
							intent.setClass(getActivity(), UserLoginActivity.class);
							startActivity(intent);
							Toast.makeText(getActivity(), "请先登录",
									Toast.LENGTH_SHORT).show();

						}

						break;
					case 2:
						MobclickAgentWrapper.onEvent(getActivity(), "history_click");
						// 查看历史记录
						Intent intent_history = new Intent();
						intent_history.setClass(getActivity(),
								HistoryActivity.class);
						startActivity(intent_history);
						break;
					case 3:
						MobclickAgentWrapper.onEvent(getActivity(), "setting_click");
						// 设置
						Intent intent_seting = new Intent();
						// The settings cell opens PasswdActivity.
						intent_seting.setClass(getActivity(),
								PasswdActivity.class);
						startActivity(intent_seting);
						break;
					case 4:
						MobclickAgentWrapper.onEvent(getActivity(), "about_click");
						// 关于
						Intent intent_about = new Intent();
						intent_about.setClass(getActivity(),
								AboutActivity.class);
						startActivity(intent_about);
						break;
				}
			}
		});
		// 给头像点击事件
		user_img = (CircleImageView) view.findViewById(R.id.user_img);
		user_img.setOnClickListener(this);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_sign = (TextView) view.findViewById(R.id.user_sign);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 登录点击事件
			case R.id.user_img:
				// Reached only while the avatar is clickable, that is, when no local photo is
				// stored.
				Intent intent_person = new Intent();
				intent_person.setClass(getActivity(), UserLoginActivity.class);
				startActivity(intent_person);
				MobclickAgentWrapper.onEvent(getActivity(), "userlogin_click");
				break;
		}
	}

	/**
	 * 初始化item view的控件
	 *
	 * @param personalHoler
	 * @param postion
	 */
	private void setHolder(PersonalHoler personalHoler, int postion) {
		TextView item_tv = personalHoler.item_tv;
		ImageView item_img = personalHoler.item_img;
		RelativeLayout personal_item = personalHoler.personal_item;

		// item的大小
		ViewGroup.LayoutParams lp = personal_item.getLayoutParams();
		int dWidth = displayMetrics.widthPixels;//获取屏幕的像素
		// Each cell takes a third of the screen width minus a small margin: on a 1080-pixel screen
		// the height is 1080 / 3 - 1 = 359 and the width 1080 / 3 - 2 = 358.
		lp.height = dWidth / 3 - 1;
		lp.width = dWidth / 3 - 2;
		personal_item.setLayoutParams(lp);

		item_tv.setText(img_text[postion]);

		// The guard skips the icon for the sixth, empty cell, since imgs has one entry fewer than
		// img_text.
		if (postion < imgs.length) {
			item_img.setBackgroundResource(imgs[postion]);
		}
	}

	/**
	 * Holds the three views of one grid cell, so a recycled cell needs no new findViewById calls.
	 */
	class PersonalHoler {
		TextView item_tv;
		ImageView item_img;
		RelativeLayout personal_item;
	}

	private class PersonalAdapter extends BaseAdapter {
		private Context mContext;

		public PersonalAdapter(Context c) {
			mContext = c;
		}

		public boolean isEnabled(int i) {
			// Only positions that have an icon, 0 to 4, are clickable.
			return i < imgs.length ? true : false;
		}

		public int getCount() {
			return img_text.length;
		}

		public Object getItem(int position) {
			// Item and id are just the position; the click handler works from the position alone.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			PersonalHoler personalHoler;
			// A new cell is inflated and its holder stored as the tag; a recycled convertView
			// gives back its holder from the tag. In both cases setHolder then rebinds the cell to
			// the position.
			if (convertView == null) {
				personalHoler = new PersonalHoler();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.personal_gridview_item, parent,false);
				convertView.setTag(personalHoler);
				personalHoler.item_tv = (TextView) convertView
						.findViewById(R.id.item_tv);
				personalHoler.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				personalHoler.personal_item = (RelativeLayout) convertView
						.findViewById(R.id.personal_item);
			} else {
				personalHoler = (PersonalHoler) convertView.getTag();
			}

			setHolder(personalHoler, position);
			return convertView;
		}
	}
}
