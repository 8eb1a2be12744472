/*
 * Checks PTRListView, a list that may hold header views. Item clicks and getPositionByView must
 * report adapter indexes with the headers left out. Only a long downward drag calls the refresh
 * listener.
 */
package com.allavel.microy.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PTRListViewTest {
	/**
	 * The list is measured and laid out at 480×800 so that its three rows exist as children for
	 * getChildAt.
	 */
	private PTRListView list() {
		PTRListView list = new PTRListView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void clickPositionsAndRowPositionsAreAdapterIndexes() {
		PTRListView list = list();
		final List<Integer> clicked = new ArrayList<>();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked.add(position);
			}
		});
		int header = list.getHeaderViewsCount();
		// The child one past the headers is adapter item "b", so the listener must receive 1, not
		// header + 1.
		list.performItemClick(list.getChildAt(header + 1), header + 1, 0);
		assertEquals(List.of(1), clicked);
		assertEquals(2, list.getPositionByView(list.getChildAt(header + 2)));
	}

	@Test
	public void pullingDownFromTheTopRefreshes() {
		PTRListView list = list();
		final int[] refreshed = { 0 };
		list.setOnRefreshListener(new PTRListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshed[0]++;
			}
		});
		long t = SystemClock.uptimeMillis();
		// The events go straight to onTouchEvent. A 10 px drag from y 10 to y 20 must not refresh,
		// while a 390 px drag to y 400 refreshes once.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 20, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 20, 0));
		assertEquals(0, refreshed[0]);
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals(1, refreshed[0]);
	}
}
