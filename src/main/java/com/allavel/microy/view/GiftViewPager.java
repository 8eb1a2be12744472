/*
 * Pager with one NestedGiftPage per gift category. setAdapterData builds the pages from
 * Resources.ALLGIFT, and setPage moves to a category. Every page selection, whether from a swipe
 * or from setCurrentItem, is forwarded to the hosting KTVActivity's onGiftChange, so the view's
 * context must be a KTVActivity.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.allavel.huoxiu.KTVActivity;
import com.allavel.model.GiftViewPagerAdapter;
import com.allavel.model.Resources;

import java.util.ArrayList;
import java.util.List;

public class GiftViewPager extends ViewPager {

	public List<View> listNestedGift = new ArrayList<View>();

	public GiftViewPager(Context context) {
		super(context);
	}

	public GiftViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 翻页时通知KTVActivity切换礼物分类
		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				KTVActivity ktvActivity = (KTVActivity) getContext();
				ktvActivity.onGiftChange(position);

			}

		});

	}

	/**
	 * 设置GridView的nest类、Adapter和数据
	 */
	public void setAdapterData() {
		// Starts a fresh list on each call. Page i shows category i because its index is passed to
		// NestedGiftPage.
		listNestedGift = new ArrayList<View>();
		for (int i = 0; i < Resources.ALLGIFT.size(); i++) {
			NestedGiftPage view = new NestedGiftPage(getContext(), i);
			listNestedGift.add(view);
		}

		GiftViewPagerAdapter pagerAdapter = new GiftViewPagerAdapter(
				listNestedGift);
		this.setAdapter(pagerAdapter);// 添加适配器
	}

	/**
	 * 设置GridView当前资源页
	 * 
	 * @param index
	 *            资源分类的索引
	 */
	public void setPage(int index) {
		// setCurrentItem fires onPageSelected when the page actually changes, so this also reports
		// the index to KTVActivity.
		this.setCurrentItem(index);

	}

}
