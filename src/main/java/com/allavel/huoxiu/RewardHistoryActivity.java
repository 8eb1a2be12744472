/*
 * Hosts two paged fragments, a reward list and a sent-gift list, in a ViewPager with two tab
 * labels. Tab clicks jump straight to a page, while swipes cross-fade the two tab icons in
 * onPageScrolled and slide an underline image in onPageSelected. currentFragmentIndex and
 * endPosition carry the underline's resting place between the page-change callbacks. The adapter
 * can put a fresh fragment at a position when that position's update flag is set, reusing the
 * pager's tag. Finishing adds a slide-out transition.
 */
package com.allavel.huoxiu;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.common.Log;
import com.allavel.huoxiu.Fragment.BaseFragment;
import com.allavel.huoxiu.Fragment.RewardFragment;
import com.allavel.huoxiu.Fragment.SendGiftFragment;
import com.allavel.view.ChangeColorWithTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 */
public class RewardHistoryActivity extends FragmentActivity implements
		View.OnClickListener, BaseFragment.OnEventListener {
	private String TAG = "MainActivity";
	private List<ChangeColorWithTextView> changeViews = new ArrayList<ChangeColorWithTextView>();
	private RewardFragment rewardFragment = new RewardFragment();
	private SendGiftFragment sendGiftFragemnt = new SendGiftFragment();
	/**
	 * One flag per entry of fragments, indexed by page position; instantiateItem clears a flag
	 * once it has replaced that page's fragment.
	 */
	boolean[] fragmentsUpdateFlag = { false, false };
	private Fragment[] fragments = { rewardFragment, sendGiftFragemnt };
	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;
	private int item_width, currentFragmentIndex, beginPosition, endPosition;
	private HorizontalScrollView mTabView;
	private ImageView mTabLine;
	private Animation animation = null;
	private RelativeLayout portrait_backbtn;
	private TextView activity_title;
	private boolean isEnd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_history_fragment);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		mViewPager.setCurrentItem(0);

		portrait_backbtn = (RelativeLayout) findViewById(R.id.portrait_backbtn);
		portrait_backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_title.setVisibility(View.VISIBLE);
		activity_title.setText("消费记录");

		ChangeColorWithTextView chengedcolorSence = (ChangeColorWithTextView) findViewById(R.id.sence_text);
		ChangeColorWithTextView chengedcolorChoice = (ChangeColorWithTextView) findViewById(R.id.choice_text);
		changeViews.add(chengedcolorSence);
		changeViews.add(chengedcolorChoice);

		chengedcolorSence.setOnClickListener(this);
		chengedcolorChoice.setOnClickListener(this);
		// 预选首页的图标，alpha值为1
		chengedcolorSence.setIconAlpha(1.0f);

		mTabView = (HorizontalScrollView) findViewById(R.id.live_tab);
		mTabLine = (ImageView) findViewById(R.id.tabLine);
		// Width of one tab; the underline moves by whole multiples of it.
		item_width = getResources().getDimensionPixelSize(R.dimen.dimen_100);

	}

	/**
	 * Sets every tab icon to alpha 0; onClick then raises only the clicked one.
	 */
	private void resetOtherTabs() {
		for (int i = 0; i < changeViews.size(); i++) {
			changeViews.get(i).setIconAlpha(0);
		}
	}

	@Override
	public void onClick(View v) {
		resetOtherTabs();
		switch (v.getId()) {
		case R.id.sence_text:
			changeViews.get(0).setIconAlpha(1.0f);
			// false makes the page jump without a smooth scroll, so the offset-driven fade in
			// onPageScrolled does not run and the alpha set here is kept.
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.choice_text:
			changeViews.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
			break;
		}
	}

	@Override
	public void tabScroll(boolean isScrollDown) {

	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;
		private Fragment[] mFragments;

		public MyPagerAdapter(FragmentManager fm, Fragment[] fms) {
			super(fm);
			this.mFragments = fms;
			this.fragmentManager = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// The count equals the array length, so position is always in range and the modulo
			// leaves it unchanged.
			return mFragments[position % fragments.length];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		/*
		 * 需要更新时用新的 Fragment 替换旧的
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			// getTag()的格式为：android:switcher:(传入的id):(当前fragment的位置)
			String fragmentTag = fragment.getTag();
			// When the flag is set, the fragment the pager found is removed and the one now in
			// fragments is added in its place under the same tag. FragmentPagerAdapter looks pages
			// up by that tag, so keeping it lets later calls find the replacement.
			if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {

				android.support.v4.app.FragmentTransaction ft = fragmentManager
						.beginTransaction();

				// 移除旧的fragment
				ft.remove(fragment);

				// 换成新的fragment
				fragment = fragments[position % fragments.length];

				// 添加新fragment时必须用前面获得的tag，这点很重要
				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);

				ft.commit();

				// 复位更新标志
				fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only takes the page's view out of the container; since super is not called, no
			// detach transaction is made and the fragment stays in the manager.
			container.removeView(fragments[position].getView());
		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 * 
	 */
	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

			// This records where the tab line now rests, and the next animation starts from there.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Example: with an item_width of 200 px, settling on page 1 stores 200.
				endPosition = currentFragmentIndex * item_width;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// positionOffset is above 0 only while the pager sits between position and position+1,
			// so position+1 exists. Example: a quarter of the way to page 1 gives offset 0.25,
			// left alpha 0.75 and right alpha 0.25.
			if (positionOffset > 0) {
				ChangeColorWithTextView left = changeViews.get(position);
				ChangeColorWithTextView right = changeViews.get(position + 1);
				left.setIconAlpha(1 - positionOffset);
				right.setIconAlpha(positionOffset);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Slides the underline from its last resting place to the new tab; fillAfter holds it
			// there, because the animation does not move the view itself. Example: going from page
			// 0 to 1 with item_width 200 runs from 0 to 200 in 100 ms.
			Animation animation = new TranslateAnimation(endPosition, item_width
					* (position), 0f, 0f);
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(100);
				mTabLine.startAnimation(animation);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	@Override
	public void finish() {
		// The slide-out transition is set after super.finish(). An ActivityNotFoundException is
		// logged and printed and any other exception printed, so finish never throws.
		try {
			try {
				super.finish();
				overridePendingTransition(R.anim.activity_in_from_left,
						R.anim.activity_out_to_right);
			} catch (ActivityNotFoundException ae) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("ssss", "finish error");
					}
				});
				ae.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
