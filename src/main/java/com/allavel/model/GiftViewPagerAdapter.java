package com.allavel.model;

import android.view.View;

import java.util.List;

/**
 * Pager of the gift categories' pages; the same view pager as the home screen's.
 */
public class GiftViewPagerAdapter extends KTVGirlViewPagerAdapter {

	public GiftViewPagerAdapter(List<View> views) {
		super(views);
	}
}
