package com.allavel.microy.utils;

import android.view.View;

/**
 * Switches between the two faces of a screen: each flip shows the hidden one and hides (GONE) the
 * other. The callers set the starting visibility.
 */
public class PageFlipper {

	private View mFront;
	private View mBack;

	public PageFlipper(View front, View back) {
		mFront = front;
		mBack = back;
	}

	public void flipit() {
		boolean showBack = mFront.getVisibility() == View.VISIBLE;
		mFront.setVisibility(showBack ? View.GONE : View.VISIBLE);
		mBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
	}
}
