/*
 * Side menu inflated from R.layout.menu. The profile, charge and settings entries open activities
 * through the hosting DashBoard. The home entry and entries from addMenu act as tabs mapped to
 * DashBoard.MenuTab callbacks, with one selected at a time. The host must be a DashBoard. bindHome
 * must run before any tab is clicked or backHome is called, because toggleTab starts from the
 * current tab that bindHome sets.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.huoxiu.ChargeActivity;
import com.allavel.huoxiu.DashBoard;
import com.allavel.huoxiu.MicroyPref;
import com.allavel.huoxiu.ProfileActivity;
import com.allavel.huoxiu.R;
import com.allavel.huoxiu.PasswdActivity;
import com.allavel.microy.utils.ApiHandler;

import im.apollox.imageloader.PhotoLoader;
import im.apollox.utils.Utils;

import java.util.HashMap;

public class MenuBar extends RelativeLayout {

	/**
	 * Tab view currently selected; null until bindHome sets it to the home entry.
	 */
	private View mCurrentView;
	private View mHomeView;
	private LinearLayout mMenuGroup;
	private View mExitView;
	
	private ImageView mAvatarView;
	private TextView mUserName;
	
	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The exit entry is checked first, by identity, because it has no MenuTab in mTabs and
			// toggleTab would find no callback for it.
			if (v == mExitView) {
				((DashBoard) getContext()).exit();
			} else {
				int id = v.getId();
				if (id == R.id.menu_profile) {
					((DashBoard) getContext()).open(ProfileActivity.class);
				} else if (id == R.id.menu_charge) {
					((DashBoard) getContext()).open(ChargeActivity.class);
				} else if (id == R.id.menu_setting) {
					((DashBoard) getContext()).open(PasswdActivity.class);
				} else {
					// Any other view reaching here, the home entry or one made by addMenu, is
					// treated as a tab.
					toggleTab(v);
				}
			}
		}
	};
	
	/**
	 * Maps each tab view to its MenuTab. Only bindHome and addMenu add entries, so the fixed
	 * entries and the exit entry are never keys.
	 */
	private HashMap<View, DashBoard.MenuTab> mTabs = new HashMap<View, DashBoard.MenuTab>();

	public MenuBar(Context context) {
		this(context, null);
	}

	public MenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.menu, this);
		setBackgroundColor(0xff4c5156);
		findViewById(R.id.menu_profile).setOnClickListener(mListener);
		findViewById(R.id.menu_charge).setOnClickListener(mListener);
		findViewById(R.id.menu_setting).setOnClickListener(mListener);
		mMenuGroup = (LinearLayout) findViewById(R.id.container);
		mHomeView = findViewById(R.id.menu_home);
		mAvatarView = (ImageView) findViewById(R.id.menu_avatar);
		mUserName = (TextView) findViewById(R.id.menu_name);
		setProfile();
	}
	
	/**
	 * Reads the user name and id from MicroyPref on each call, so calling it again shows whatever
	 * values are stored at that moment.
	 */
	public void setProfile() {
		mUserName.setText(MicroyPref.getUserName(getContext()));
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(MicroyPref.getUserId(getContext())), mAvatarView);
	}

	/**
	 * Registers the home tab, marks it selected and current, and calls onTabSelected directly
	 * because no tab was current before.
	 */
	public void bindHome(DashBoard.MenuTab tab) {
		mTabs.put(mHomeView, tab);
		mHomeView.setOnClickListener(mListener);
		mHomeView.setSelected(true);
		mCurrentView = mHomeView;
		tab.onTabSelected();
	}
	
	public void bindExit() {
		mExitView = newMenu(R.drawable.back, R.string.exit);
		mExitView.setOnClickListener(mListener);
		mMenuGroup.addView(mExitView);
	}
	
	/**
	 * Goes through toggleTab, so if home is already current, its onTabReSelected fires instead.
	 */
	public void backHome() {
		toggleTab(mHomeView);
	}

	/**
	 * @param res icon 资源id
	 * @param title 标题资源id
	 * @param tab 当点击或切换时触发的接口
	 */
	public void addMenu(int res, int title, DashBoard.MenuTab tab) {
		View view = newMenu(res, title);
		mMenuGroup.addView(view);
		mTabs.put(view, tab);
	}

	/**
	 * Builds a 44dp-high row with a 30dp icon and a 16sp title. The row already carries mListener,
	 * so entries from addMenu need no extra listener.
	 */
	private View newMenu(int res, int title) {
		LinearLayout menu = new LinearLayout(getContext());
		menu.setOrientation(LinearLayout.HORIZONTAL);
		menu.setBackgroundResource(R.drawable.menu_bg);
		menu.setOnClickListener(mListener);
		
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(res);
		LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(Utils.dp2px(30), Utils.dp2px(30));
		ip.leftMargin = Utils.dp2px(8);
		ip.gravity = Gravity.CENTER_VERTICAL;
		menu.addView(icon, ip);
		
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setTextColor(getResources().getColor(R.drawable.menu_title));
		text.setTextSize(16);
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tp.leftMargin = Utils.dp2px(4);
		tp.gravity = Gravity.CENTER_VERTICAL;
		menu.addView(text, tp);
		
		menu.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp2px(44)));
		return menu;
	}
	
	private void toggleTab(View v) {
		// Clicking the current tab only fires onTabReSelected. Switching tabs unselects and
		// notifies the old tab first, so onTabUnSelected always comes before the new tab's
		// onTabSelected.
		if (mCurrentView == v) {
			mTabs.get(mCurrentView).onTabReSelected();
		} else {
			mCurrentView.setSelected(false);
			mTabs.get(mCurrentView).onTabUnSelected();
			mCurrentView = v;
			mCurrentView.setSelected(true);
			mTabs.get(mCurrentView).onTabSelected();
		}
	}
}
