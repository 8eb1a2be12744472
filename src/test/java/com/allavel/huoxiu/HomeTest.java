/*
 * Drives the app from its launcher intent to the home screen and checks it against the server's
 * index. Anchors land on the pager page numbered by their category, live rooms sort before ended
 * ones, a pull reloads viewer counts, search filters the pages, and the bottom tabs switch between
 * the anchor list and three web pages. Each test starts from the screen launch() leaves in front.
 * The helpers read the pager's grids by reflection, so every assertion sees the adapters' current
 * lists.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.allavel.chat.UltraNetConnection;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.KsHttpClient;
import com.allavel.microy.view.PullToRefreshStickyScrollView;
import com.allavel.model.KTVGirlGridAdapter;
import com.allavel.model.KTVGirlViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private AppRunner app;
	private Activity home;

	@Before
	public void launch() {
		// A fresh runner for each test, so no test sees activities that another one opened.
		app = new AppRunner();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.allavel.huoxiu");
		app.open(launcher);
		// The launcher shows the splash screen first, so the activity that settle hands back after
		// its wait is what the tests treat as home.
		home = app.settle(8000);
	}

	/**
	 * Reads the pager adapter's private mViews list, whose entry at index is that page's GridView;
	 * page numbers match the anchors' showercateid, as the first test relies on. A reflection
	 * failure becomes an AssertionError, so the test fails without callers declaring checked
	 * exceptions.
	 */
	@SuppressWarnings("unchecked")
	private GridView grid(int index) {
		try {
			Field views = KTVGirlViewPagerAdapter.class.getDeclaredField("mViews");
			views.setAccessible(true);
			return (GridView) ((List<View>) views.get(((ViewPager) home.findViewById(R.id.main_anchor_pager)).getAdapter()))
					.get(index);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Re-reads the adapter's list on each call, so after a search or refresh it reflects what the
	 * grid holds now.
	 */
	private List<KTVGirlGridAdapter.Girl> page(int index) {
		return ((KTVGirlGridAdapter) grid(index).getAdapter()).get();
	}

	private List<String> names(int index) {
		List<String> out = new ArrayList<>();
		for (KTVGirlGridAdapter.Girl g : page(index)) out.add(g.nickname);
		return out;
	}

	@Test
	public void launcherOpensHomeWithTheServersAnchors() {
		assertTrue(app.shown.get(0) instanceof SplashActivity);
		assertTrue(home instanceof IndexActivity);
		// Fetches the same index the app loaded and requires every anchor in its show list to
		// appear on the page numbered by its showercateid.
		JSONObject index = ApiHandler.parse(KsHttpClient.getResult("http://live.example/iumobile/index_new.php"));
		for (JSONObject anchor : ApiHandler.parseList(index, "show")) {
			int cate = ApiHandler.parseInt(anchor, "showercateid");
			assertTrue(names(cate).contains(ApiHandler.parseString(anchor, "nickname")));
		}
		assertTrue(AppRunner.texts(home).contains("小美"));
	}

	@Test
	public void pagesFollowTheCategoryAndPullReloads() throws Exception {
		JSONObject index = ApiHandler.parse(KsHttpClient.getResult("http://live.example/iumobile/index_new.php"));
		int live = 0;
		for (int j = 0; j < 4; j++) {
			boolean ended = false; // live rooms (no playendtime) come first and show the live marker
			for (int i = 0; i < page(j).size(); i++) {
				assertEquals(String.valueOf(j), page(j).get(i).showercateid);
				// getView with a null row builds a fresh view, so the marker reflects this entry
				// alone.
				View marker = grid(j).getAdapter().getView(i, null, grid(j)).findViewById(R.id.main_follow_live_image);
				// Once an ended room is seen, ended stays true. For [live, live, ended] the
				// markers must be visible, visible, gone; an ended room followed by a live one
				// fails, because the live row would still show its marker.
				ended |= page(j).get(i).playendtime != null;
				assertEquals(ended, marker.getVisibility() == View.GONE);
				if (!ended) live++;
			}
		}
		// Across the four pages, exactly five rooms have no end time.
		assertEquals(5, live);
		// The slideshow holds a ViewPager as its first child, with one slide per entry in the
		// index's ads list.
		ViewPager slides = (ViewPager) ((ViewGroup) home.findViewById(R.id.slideshowView)).getChildAt(0);
		assertEquals(ApiHandler.parseList(index, "ads").size(), slides.getAdapter().getCount());
		String before = page(0).get(0).viewernum;
		// A second viewer joins a room's chat, so the next pull should report one more viewer for
		// page 0's first anchor; closing it in finally keeps it out of later tests.
		UltraNetConnection viewer = new UltraNetConnection();
		viewer.client(new Object());
		viewer.connect("rtmp://chat.example/Chat_51tv/78671689", "路人甲", "", "20002", "20002");
		try {
			// Gives the connection time to register before the pull starts.
			app.run(500);
			((PullToRefreshStickyScrollView) home.findViewById(R.id.main_scroll_view_bobo)).setRefreshing(true);
			app.settle(5000);
			assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(page(0).get(0).viewernum));
		} finally {
			viewer.close();
		}
	}

	@Test
	public void aFailedPullKeepsThePagesShown() throws Exception {
		// Removing the key in finally keeps the failing index from reaching other tests.
		Map<String, JSONObject> rooms = DashBoardTest.state("rooms");
		rooms.put("0", new JSONObject().put("live", true)); // a room the index can't list: the server answers 500
		try {
			((PullToRefreshStickyScrollView) home.findViewById(R.id.main_scroll_view_bobo)).setRefreshing(true);
			app.settle(5000);
		} finally {
			rooms.remove("0");
		}
		// After the failed reload, page 0 still lists what launch loaded.
		assertTrue(names(0).contains("小美"));
	}

	@Test
	public void searchFiltersByNicknameOrRoomAndEmptyShowsAll() {
		// One character narrows pages 0 and 3 to their matching nicknames, a room number narrows
		// by room so unmatched pages empty, and an empty query restores page 0's two anchors.
		app.type("search_edit", "小");
		app.click("index_search_icon");
		assertEquals(List.of("小美"), names(0));
		assertEquals(List.of("小雨"), names(3));
		app.type("search_edit", "78671692");
		app.click("index_search_icon");
		assertEquals(List.of("琳琳"), names(1));
		assertTrue(names(0).isEmpty());
		app.type("search_edit", "");
		app.click("index_search_icon");
		assertEquals(2, names(0).size());
	}

	@Test
	public void bottomTabsShowTheirPagesAndOpenTheRoom() {
		// The four arrays run in step: tab i shows wrapper i, hides the anchor scroll view and has
		// web view i load page i; startsWith lets the URL carry a query after the page.
		int[] tabs = { R.id.main_tab2, R.id.main_tab3, R.id.main_tab4 };
		int[] wrappers = { R.id.index_webview_wrapper, R.id.index_webview_wrapper_one, R.id.index_webview_wrapper_two };
		int[] webs = { R.id.index_webview, R.id.index_webview_one, R.id.index_webview_two };
		String[] pages = { "top.php", "find.php", "ucenter.php" };
		for (int i = 0; i < 3; i++) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(View.VISIBLE, home.findViewById(wrappers[i]).getVisibility());
			assertEquals(View.GONE, home.findViewById(R.id.main_scroll_view_bobo).getVisibility());
			assertTrue(((WebView) home.findViewById(webs[i])).getUrl().startsWith("https://live.example/iumobile/" + pages[i]));
		}
		home.findViewById(R.id.main_tab1).performClick();
		// getNextStartedActivity takes queued intents one by one, so tab 1's room intent is read
		// here and the recharge intent after it.
		Intent room = shadowOf(home).getNextStartedActivity();
		assertEquals(KTVActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("78671689", room.getStringExtra("roomnumber"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_scroll_view_bobo).getVisibility());

		home.findViewById(R.id.recharge_button).performClick();
		assertEquals(ChargeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		((ViewGroup) home.findViewById(R.id.main_anchor_tab_layout)).getChildAt(2).performClick();
		// Lets the pager finish moving to the tapped category tab.
		app.run(200);
		assertEquals(2, ((ViewPager) home.findViewById(R.id.main_anchor_pager)).getCurrentItem());

		// Back shows the exit confirmation; only its positive button finishes home, once run lets
		// the click's work happen.
		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.run(100);
		assertTrue(home.isFinishing());
	}

	@Test
	public void anchorOpensItsRoom() {
		// Tapping position 0 of page 1 must start the room of that page's first anchor.
		grid(1).performItemClick(null, 0, 0);
		Intent room = shadowOf(home).getNextStartedActivity();
		assertEquals(KTVActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(page(1).get(0).roomnumber, room.getStringExtra("roomnumber"));
	}
}
