/*
 * A tab header built entirely in code from three layers: a centred title, a bar along the bottom
 * that marks the selected tab, and a small unread-count badge in the top-right corner. setSelected
 * switches the title colour and the bar together. setUnreadnum shows the badge only for a non-zero
 * count.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.huoxiu.R;

import im.apollox.utils.Utils;

public class TabButton extends FrameLayout
{
	private View     mIndicator;
	private TextView mTitleView;
	private TextView mUnreadView;
	
	public TabButton(Context context)
	{
		// Builds no child views, so the setters below require a button made with the two-argument
		// constructor.
		super(context);
	}
	
	/**
	 * title is a string resource id, passed to TextView.setText(int).
	 */
	public TabButton(Context context, int title)
	{
		super(context);
		mTitleView = new TextView(context);
		mTitleView.setTextSize(14);
		mTitleView.setText(title);
		mTitleView.setTextColor(0xff000000);
		FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tp.gravity = Gravity.CENTER;
		addView(mTitleView, tp);
		
		mIndicator = new ImageView(context);
		mIndicator.setBackgroundColor(0xfffd62b0);
		// INVISIBLE rather than GONE keeps the bar measured while it is hidden.
		mIndicator.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(Utils.dp2px(40), Utils.dp2px(6));
		ip.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		addView(mIndicator, ip);
		
		mUnreadView = new TextView(context);
		mUnreadView.setTextSize(10);
		mUnreadView.setText("0");
		mUnreadView.setTextColor(0xff000000);
		mUnreadView.setGravity(Gravity.CENTER);
		mUnreadView.setBackgroundResource(R.drawable.number_bg);
		FrameLayout.LayoutParams up = new FrameLayout.LayoutParams(Utils.dp2px(20), 
				Utils.dp2px(20));
		up.setMargins(0, Utils.dp2px(2), Utils.dp2px(15), 0);
		up.gravity = Gravity.RIGHT | Gravity.TOP;
		// The badge starts hidden; setUnreadnum reveals it for a non-zero count.
		mUnreadView.setVisibility(View.GONE);
		addView(mUnreadView, up);
	}
	
	public void setUnreadnum(int num)
	{
		// Zero hides the badge; any other value, including a negative one, is shown as its decimal
		// text.
		if (num == 0)
		{
			mUnreadView.setText("0");
			mUnreadView.setVisibility(View.GONE);
		} else {
			mUnreadView.setText(String.valueOf(num));
			mUnreadView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTitle(String t)
	{
		mTitleView.setText(t);
	}
	
	@Override
	public void setSelected(boolean select)
	{
		if (select)
		{
			mTitleView.setTextColor(0xfffd62b0);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setTextColor(0xff000000);
			mIndicator.setVisibility(View.INVISIBLE);
		}
	}
}
