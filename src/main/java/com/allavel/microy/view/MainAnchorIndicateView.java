/*
 * Row of four clickable title tabs, each a quarter of the screen width. Tapping a tab asks
 * IndexActivity to switch page, and setPage recolors and resizes the tabs to mark the chosen one.
 * The context must be an IndexActivity because the constructor casts it.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavel.huoxiu.IndexActivity;

import im.apollox.utils.Utils;

import java.util.ArrayList;

public class MainAnchorIndicateView extends LinearLayout {
	/**
	 * Has five slots, but only the first four are filled, one per title, and setPage touches only
	 * indexes 0 to 3.
	 */
	private TextView[] viewTitles = new TextView[5];
	private ArrayList<String> strTitles;
	private IndexActivity mIndexActivity;

	public MainAnchorIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIndexActivity = (IndexActivity) context;
		
		//获取屏幕宽度
    	WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    	int width = wm.getDefaultDisplay().getWidth();
    	
		strTitles = new ArrayList<String>();
		strTitles.add("美女");
		strTitles.add("音乐");
		strTitles.add("聊吧");
		strTitles.add("搜秀");
		
		for (int i = 0; i < strTitles.size(); i++) {
			viewTitles[i] = new TextView(context);
			viewTitles[i].setTextSize(15);
			viewTitles[i].setText(strTitles.get(i));
			viewTitles[i].setClickable(true);
			viewTitles[i].setOnClickListener(mTabClick);
			if (i == 0) {
				viewTitles[i].setTextColor(0xffeb2f8d);
				viewTitles[i].setTextSize(19);
			} else {
				viewTitles[i].setTextColor(0xff838383);
			}
			viewTitles[i].setGravity(Gravity.CENTER);
			// Each tab gets an equal share of the display width at a fixed 40dp height; for
			// example, 1080 px split four ways gives 270 px per tab.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width/strTitles.size(), Utils.dp2px(40));
			params.setMargins(0, Utils.dp2px(0), Utils.dp2px(0),
					Utils.dp2px(0));
			params.gravity = Gravity.RIGHT|Gravity.TOP;
			addView(viewTitles[i], params);

		}

	}

	private OnClickListener mTabClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position comes from finding the tab's text in strTitles, and that position is
			// the page index passed to IndexActivity.setPage.
			int positoin = strTitles.indexOf(((TextView) v)
					.getText());
			mIndexActivity.setPage(positoin);
		}
	};

	/**
	 * Resets every tab to 15sp grey normal type, then gives index the pink color at 18sp; an index
	 * outside 0 to 3 leaves all tabs grey.
	 */
	public void setPage(int index) {
		for (int i = 0; i < 4; i++) {
			viewTitles[i].setTextSize(15);
			viewTitles[i].setTypeface(null, Typeface.NORMAL);
			if (i == index) {
				viewTitles[i].setTextColor(0xffeb2f8d);
				viewTitles[i].setTextSize(18);
			} else {
				viewTitles[i].setTextColor(0xff838383);
			}
		}
	}

}
