package com.allavel.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.allavel.huoxiu.R;

/**
 * The live room's four tabs: 0 public chat, 1 private chat (with an unread badge), 2 audience
 * (with its head count), 3 box. The public tab starts selected.
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

	public interface OnTabClickListener {
		void onBoxSelected(int index);
	}

	public TabButton mPublicBtn;
	public TabButton mPrivateBtn;
	private TabButton mPeopleBtn;
	private TabButton mBoxBtn;
	private TabButton[] mTabs;
	private int mIndex;
	private int mPeopleNum;
	private OnTabClickListener mListener;

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mPublicBtn = new TabButton(context, R.string.tabbar_public);
		mPrivateBtn = new TabButton(context, R.string.tabbar_private);
		mPeopleBtn = new TabButton(context, R.string.tabbar_people);
		mBoxBtn = new TabButton(context, R.string.tabbar_box);
		mTabs = new TabButton[] { mPublicBtn, mPrivateBtn, mPeopleBtn, mBoxBtn };
		for (TabButton tab : mTabs) {
			tab.setOnClickListener(this);
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setTotalPeopleNum(0);
		setSelected(0);
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		mListener = listener;
	}

	/** Selects the tapped tab and tells the listener. */
	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				setSelected(i);
				if (mListener != null) {
					mListener.onBoxSelected(i);
				}
			}
		}
	}

	/** Marks the tab as selected without telling the listener. */
	public void setSelected(int index) {
		mIndex = index;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
		}
	}

	/** Goes back to the public chat when the audience or box tab is showing. */
	public void toPublic() {
		if (mIndex > 1) {
			onClick(mPublicBtn);
		}
	}

	public void setUnreadnum(int num) {
		mPrivateBtn.setUnreadnum(num);
	}

	/** Adds delta (+1 someone came in, -1 someone left) to the audience count. */
	public void setPeopleNum(int delta) {
		setTotalPeopleNum(mPeopleNum + delta);
	}

	public void setTotalPeopleNum(int num) {
		mPeopleNum = num;
		mPeopleBtn.setTitle(getContext().getString(R.string.tabbar_people, num));
	}
}
