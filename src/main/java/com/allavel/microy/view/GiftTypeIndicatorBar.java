/*
 * Horizontally scrolling row of gift-category tabs. The two-argument constructor builds a
 * HorizontalScrollView that holds an inner LinearLayout. createCateView fills that layout with one
 * 70dp tab per entry of Resources.ALLCATE, and setPage highlights one tab and scrolls the row to
 * it. A tab click goes to the hosting KTVActivity's onGiftChange. createCateView must run before
 * setPage, and the context must be a KTVActivity because the click handler casts it.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavel.huoxiu.KTVActivity;
import com.allavel.model.Resources;

import im.apollox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GiftTypeIndicatorBar extends LinearLayout {

	private Context mContext;
	private HorizontalScrollView mScrollView;
	private LinearLayout mScrollContent;

	// 各个分类的标题view
	private List<TextView> mAllTextView = new ArrayList<TextView>();
	/**
	 * Tab currently drawn in amber. createCateView sets it to the first tab, and it is null before
	 * that, so setPage depends on createCateView having run.
	 */
	private TextView mSelectedView;

	public GiftTypeIndicatorBar(Context context) {
		super(context);
	}

	public GiftTypeIndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mScrollView = new HorizontalScrollView(context);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);
		addView(mScrollView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mScrollContent = new LinearLayout(context);
		mScrollContent.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScrollView.addView(mScrollContent);
	}

	/**
	 * 为每个礼物分类创建标题
	 */
	public void createCateView() {
		for (int i = 0; i < Resources.ALLCATE.size(); i++) {
			TextView textView = new TextView(getContext());
			textView.setTextSize(16);
			textView.setText(Resources.ALLCATE.get(i));
			textView.setClickable(true);
			textView.setOnClickListener(mTabClick);
			// The first tab starts highlighted and becomes mSelectedView, so the first setPage
			// call has a previous tab to turn grey.
			if (i == 0) {
				textView.setTextColor(0xffffc107);
				mSelectedView = textView;
			} else {
				textView.setTextColor(0xff8a8a8a);
			}
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Utils.dp2px(70), Utils.dp2px(36));
			params.setMargins(0, Utils.dp2px(2), Utils.dp2px(0), 0);

			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			mScrollContent.addView(textView, params);
			mAllTextView.add(textView);
		}
	}

	/**
	 * 点击分类标题的回调函数
	 * 
	 */
	private OnClickListener mTabClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps the tapped tab back to its category index by looking its text up in ALLCATE; if
			// two categories share a name, the first match wins.
			int positoin = Resources.ALLCATE.indexOf(((TextView) v).getText());
			
			// 调用KTVActivity的onGiftChange，转到相应的礼物分类
			KTVActivity ktvActivity = (KTVActivity) mContext;
			ktvActivity.onGiftChange(positoin);
		}
	};

	public void setPage(int index) {
		mSelectedView.setTextColor(0xff8a8a8a);
		mSelectedView = mAllTextView.get(index);
		mSelectedView.setTextColor(0xffffc107);

		// Scroll offset in pixels, one 70dp tab width per step. Indexes 0 to 2 stay at 0. With 10
		// categories, index 5 scrolls (5-2) = 3 tab widths, and index 7, 8 or 9 scrolls (10-2) = 8
		// tab widths.
		int scroLength;
		if (index <= 2) {
			scroLength = 0;
		} else if (index > 2 && index < (Resources.ALLCATE.size() - 3)) {
			scroLength = (index - 2) * Utils.dp2px(70);
		} else {
			scroLength = (Resources.ALLCATE.size() - 2) * Utils.dp2px(70);
		}
		mScrollView.scrollTo(scroLength, 0);

	}

}
