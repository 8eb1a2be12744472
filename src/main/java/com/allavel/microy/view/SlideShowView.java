/*
 * Fills the frame with a ViewPager and puts a dot row over its bottom centre. initSlide fills both
 * from a URL array, and the page-change listener lights the dot of the selected page. A
 * self-reposting Runnable advances the pager every INTERVAL milliseconds; initSlide and detachment
 * remove it, so at most one loop runs.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allavel.model.KTVGirlViewPagerAdapter;

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's ad banner: one image per URL in a pager, a row of dots for the current one,
 * and a move to the next image every 4 seconds while there is more than one.
 */
public class SlideShowView extends FrameLayout {

	private static final int INTERVAL = 4000;

	private ViewPager mPager;
	private LinearLayout mDots;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			int count = mPager.getAdapter().getCount();
			// The modulo wraps after the last page: with 3 images, page 2 moves to (2 + 1) % 3 =
			// 0.
			mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
			// Reposting itself keeps the loop going until removeCallbacks stops it.
			postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(6);
		addView(mDots, lp);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/** Replaces the slides with the images at these URLs. */
	public void initSlide(String[] imageUrls) {
		// Dropping the pending advance first keeps a second initSlide from starting a second loop
		// that would step pages twice per interval.
		removeCallbacks(mNext);
		mDots.removeAllViews();
		List<View> views = new ArrayList<View>();
		for (String url : imageUrls) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			PhotoLoader.getIntance().bind(url, image);
			views.add(image);

			LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dp(6), dp(6));
			dlp.setMargins(dp(3), 0, dp(3), 0);
			mDots.addView(new View(getContext()), dlp);
		}
		mPager.setAdapter(new KTVGirlViewPagerAdapter(views));
		showDot(0);
		// With one image there is nothing to advance to, and with none the modulo in mNext would
		// divide by zero.
		if (views.size() > 1) {
			postDelayed(mNext, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}

	private void showDot(int index) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			// Opaque white marks the current dot; half-transparent white marks the rest.
			mDots.getChildAt(i).setBackgroundColor(i == index ? 0xffffffff : 0x80ffffff);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}
}
