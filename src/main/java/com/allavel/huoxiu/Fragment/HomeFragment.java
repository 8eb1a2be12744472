/*
 * Shows a two-page home screen: a ViewPager holding a live fragment and a choice fragment, two tab
 * labels whose icon alpha follows the swipe, and a line image that slides under the selected tab.
 * onCreateView inflates the layout once and caches it, then initView wires up the pager adapter,
 * the tab click listeners and the page-change listener. Tab clicks clear both labels, light up one
 * and jump to its page. Page callbacks crossfade the labels during a drag and animate the line
 * from endPosition to the new tab offset.
 */
package com.allavel.huoxiu.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.allavel.huoxiu.R;
import com.allavel.view.ChangeColorWithTextView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener,
		BaseFragment.OnEventListener {

	private String TAG = "MainActivity";

	private HorizontalScrollView mTabView; // 选项卡的滚动视图

	private ImageView mTabLine; // 选项卡下的滚动条

	private ViewPager mViewPager;

	private MyPagerAdapter mAdapter;

	private List<ChangeColorWithTextView> changeViews = new ArrayList<ChangeColorWithTextView>();

	private LiveFragment liveFragment = new LiveFragment();
	private ChoiceFragment choiceFragment = new ChoiceFragment();

	// true 表示对应页面需要重新添加
	boolean[] fragmentsUpdateFlag = { false, false };

	/**
	 * Built from the field initializers above, so both fragments must be declared first; index 0
	 * is live and index 1 is choice, matching the order of changeViews.
	 */
	private Fragment[] fragments = { liveFragment, choiceFragment };
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private View rootview = null;

	private Animation animation = null;

	// lazy initialize views
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView runs only on the first inflate; running it again would append two more labels
		// to changeViews, leaving indexes 0 and 1 pointing at the old views.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.home_fragment, container,
					false);
			isPrepared = true;
			preLoad();
			initView();
		}
		return rootview;
	}

	private int item_width;

	private void initView() {

		mViewPager = (ViewPager) rootview.findViewById(R.id.viewpager);
		mAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		// With two pages a limit of 1 keeps both fragments alive, so neither page is torn down
		// while swiping.
		mViewPager.setOffscreenPageLimit(fragments.length - 1);
		mViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		mViewPager.setCurrentItem(0);

		ChangeColorWithTextView sence_text = (ChangeColorWithTextView) rootview
				.findViewById(R.id.sence_text);
		ChangeColorWithTextView choice_text = (ChangeColorWithTextView) rootview
				.findViewById(R.id.choice_text);

		changeViews.add(sence_text);
		changeViews.add(choice_text);
		sence_text.setOnClickListener(this);
		choice_text.setOnClickListener(this);
		// The first label starts fully lit to match setCurrentItem(0).
		sence_text.setIconAlpha(1.0f);

		mTabView = (HorizontalScrollView) rootview.findViewById(R.id.live_tab);
		mTabLine = (ImageView) rootview.findViewById(R.id.tabLine);
		// Pixel shift per tab for the line, so page index times item_width gives its x offset; for
		// example, page 1 sits item_width pixels right.
		item_width = this.getResources().getDimensionPixelSize(
				R.dimen.title_line);
	}

	private void resetOtherTabs() {
		for (int i = 0; i < changeViews.size(); i++) {
			changeViews.get(i).setIconAlpha(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Both labels drop to alpha 0 first, so exactly one label stays lit after a matching
		// click.
		resetOtherTabs();
		switch (v.getId()) {
		case R.id.sence_text:
			changeViews.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.choice_text:
			changeViews.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
			break;
		}
	}

	private int beginPosition, endPosition;

	private int currentFragmentIndex; // 当前Fragment的下标

	private boolean isPrepared;

	private boolean isEnd;

	class MyPagerAdapter extends FragmentPagerAdapter {

		private Fragment[] mFragments;
		private FragmentManager fragmentManager = null;

		public MyPagerAdapter(FragmentManager fm, Fragment[] fms) {
			super(fm);
			mFragments = fms;
			fragmentManager = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo maps the position into the array; for positions 0 and 1 it leaves them
			// unchanged.
			return mFragments[position % fragments.length];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			// The old tag is reused so the replacement can still be found under the name the pager
			// adapter gave it.
			String fragmentTag = fragment.getTag();

			// When a page's flag is set, the cached fragment is removed and the array's instance
			// is added in one transaction, and then the flag is cleared so the swap happens once
			// per request.
			if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.remove(fragment);
				fragment = fragments[position % fragments.length];
				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);
				ft.commit();

				fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the fragment's view is removed from the container; the fragment itself is not
			// detached.
			container.removeView(fragments[position].getView());
		}
	}

	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Records where the line rests once scrolling settles, so the next onPageSelected
				// animation starts from there.
				endPosition = currentFragmentIndex * item_width;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixel) {
			// The offset is above 0 only between pages position and position+1; an offset of 0.3
			// gives the left label 0.7 and the right label 0.3.
			if (positionOffset > 0) {
				ChangeColorWithTextView left = changeViews.get(position);
				ChangeColorWithTextView right = changeViews.get(position + 1);

				left.setIconAlpha(1 - positionOffset);
				right.setIconAlpha(positionOffset);

			}
		}

		@Override
		public void onPageSelected(int position) {
			// With item_width 100, moving from page 0 to page 1 animates x from 0 to 100.
			// setFillAfter keeps the line there, because a TranslateAnimation does not move the
			// view itself.
			Animation animation = new TranslateAnimation(endPosition, item_width
					* position, 0, 0);
			// onPageScrollStateChanged reads this index when the scroll goes idle.
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(100);
				mTabLine.startAnimation(animation);
			}
		}
	}

	@Override
	protected void preLoad() {

	}

	@Override
	public void tabScroll(boolean up) {

	}

}
