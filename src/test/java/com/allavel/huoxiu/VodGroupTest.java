/*
 * Robolectric tests drive VodGroupActivity and the screens it starts through an AppRunner, which
 * opens activities, runs the main looper for a given number of milliseconds and settles until
 * loading ends. Expected values come from GetJson and MyHttpClient, which read the same server
 * pages the screens load, so each assertion compares the UI with live data rather than fixed
 * numbers. Helpers find fragments through nested fragment managers, scroll list rows into view,
 * replay finger drags and check that an action string starts the same component and id that
 * OpenActivity.intentFor builds. Tests that change server data (ads, the choice list) put it back
 * in finally blocks, so later tests see the data unchanged.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.common.DateUtil;
import com.allavel.common.entity.DailyInfo;
import com.allavel.common.entity.DailyItem;
import com.allavel.common.entity.HistoryEntity;
import com.allavel.common.entity.SubItem;
import com.allavel.huoxiu.Fragment.ChoiceFragment;
import com.allavel.huoxiu.Fragment.DailyFragment;
import com.allavel.huoxiu.Fragment.HomeFragment;
import com.allavel.huoxiu.Fragment.LiveFragment;
import com.allavel.huoxiu.Fragment.PersonalFragment;
import com.allavel.huoxiu.authorization.UserLoginActivity;
import com.allavel.utils.GetJson;
import com.allavel.utils.MyHttpClient;
import com.allavel.utils.OpenActivity;
import com.allavel.utils.ShareDialog;
import com.allavel.view.MulListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The newer app's three-tab main screen (VodGroupActivity) and what its tabs open. */
@RunWith(RobolectricTestRunner.class)
public class VodGroupTest {
	/**
	 * Application context from Robolectric, used to build intents and to reach the alarm and
	 * notification services.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit 4 creates a new instance for each test method, so each test gets its own runner.
	 */
	private final AppRunner app = new AppRunner();

	/**
	 * The fragment extra picks the page: -1 shows the three-tab screen, while 1 or 2 shows one
	 * page alone with the tab bar gone, as the first test checks. quiet is set before opening, and
	 * whatever settle(10000) returns is cast to the activity.
	 */
	private FragmentActivity open(int fragment) {
		app.quiet = 2500;
		app.open(new Intent(ctx, VodGroupActivity.class).putExtra("fragment", fragment));
		return (FragmentActivity) app.settle(10000);
	}

	/**
	 * Depth-first search that returns the first fragment of the class, looking into a fragment's
	 * children only when it has a host. Unattached fragments are skipped, and null entries in the
	 * list never match isInstance.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(List<Fragment> in, Class<T> cls) {
		for (Fragment f : in)
			if (cls.isInstance(f)) return (T) f;
			else if (f != null && f.getHost() != null) {
				// A match found deeper ends the search at once; otherwise the loop goes on with
				// the next sibling.
				T inner = fragment(f.getChildFragmentManager().getFragments(), cls);
				if (inner != null) return inner;
			}
		// Null means no fragment of that class was ever added, which the first test uses to show a
		// page was never built.
		return null;
	}

	/**
	 * Starts at the activity's top-level manager, so fragments inside HomeFragment, such as
	 * LiveFragment, are found too.
	 */
	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		return fragment(a.getSupportFragmentManager().getFragments(), cls);
	}

	/** The list row at this position (counting the list's header rows), scrolled into view. */
	private View row(ListView list, int position) {
		// ListView only keeps child views for visible rows, so the row is selected and the looper
		// runs 200 ms for layout. The child index is then the position minus the first visible
		// position; for example, position 5 with first visible 3 gives child 2.
		list.setSelection(position);
		app.run(200);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Assumes the view under that id is a TextView; anything else fails with a ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls the list row by row to its end, as a finger would, and lets the pages it asks for land. */
	private void scrollThrough(ListView list) {
		// Starting at -1 forces the first pass. Each pass visits every row 50 ms apart, then
		// settles so a requested page can land, and the loop stops once a pass leaves the count
		// unchanged. For example, 11 rows grow to 21, a second pass runs, and the count stays at
		// 21, so the loop exits.
		for (int rows = -1; rows != list.getCount();) {
			rows = list.getCount();
			for (int p = 0; p < rows; p++) {
				list.setSelection(p);
				app.run(50);
			}
			app.settle(3000);
		}
	}

	/** The list's own adapter (inside the header and footer rows). */
	private static ListAdapter rows(ListView list) {
		// The cast holds only for lists that have header or footer rows, which wraps their adapter
		// in a HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Counts data rows only; for example, a count of 13 with one header and one footer gives 11.
	 */
	private static int items(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so each call checks
	 * exactly one start. Only the component and the id extra are compared.
	 */
	private void assertOpens(Activity from, String action) {
		Intent want = OpenActivity.intentFor(ctx, action), got = shadowOf(from).getNextStartedActivity();
		assertEquals(want.getComponent(), got.getComponent());
		assertEquals(want.getStringExtra("id"), got.getStringExtra("id"));
	}

	/** A finger drag over the view from y to y (view coordinates), as the device delivers it. */
	private void drag(Activity a, View v, int fromY, int toY) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + fromY, 0));
		for (int i = 1; i <= 10; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, at[1] + fromY + (toY - fromY) * i / 10f, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, at[1] + toY, 0));
		app.run(500);
	}

	@Test
	public void tabsSwitchTheBarSlidesWithTheListAndBackTwiceExits() {
		FragmentActivity a = open(-1);
		int[] tabs = { R.id.live_tab, R.id.daily_tab, R.id.personal_tab };
		int[][] looks = { { R.drawable.living_selected, R.drawable.living_normal },
				{ R.drawable.daily_selected, R.drawable.daily_normal }, { R.drawable.personal_selected, R.drawable.personal_normal } };
		List<Class<? extends Fragment>> pages = List.of(HomeFragment.class, DailyFragment.class, PersonalFragment.class);
		View bar = a.findViewById(R.id.tab_view);
		for (int tab : new int[] { 1, 2, 0 }) {
			bar.findViewById(tabs[tab]).performClick();
			app.run(300);
			for (int i = 0; i < 3; i++) {
				assertEquals(looks[i][i == tab ? 0 : 1], shadowOf(bar.findViewById(tabs[i]).getBackground()).getCreatedFromResId());
				Fragment f = fragment(a, pages.get(i));
				assertEquals(i == tab, f != null && f.isVisible());
			}
		}
		// LiveFragment is reached inside the home page by the recursive search.
		ListView list = fragment(a, LiveFragment.class).mPullRefreshListView.getRefreshableView();
		// Dragging the list up must slide the bar away with an animation that keeps its end state
		// and make the tabs unclickable; dragging back down makes them clickable again.
		drag(a, list, 300, 20);
		assertTrue(bar.getAnimation() != null && bar.getAnimation().getFillAfter());
		assertFalse(bar.findViewById(R.id.live_tab).isClickable());
		drag(a, list, 20, 300);
		assertTrue(bar.findViewById(R.id.daily_tab).isClickable());

		// The first back press only shows the toast and keeps the activity; the second finishes
		// it.
		app.back();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		app.back();
		assertTrue(a.isFinishing());

		// recreated (rotation): the restored fragments are the tabs', one shown
		FragmentActivity again = Robolectric.buildActivity(VodGroupActivity.class, new Intent(ctx, VodGroupActivity.class)).setup().recreate().get();
		int shown = 0;
		for (Fragment f : again.getSupportFragmentManager().getFragments()) shown += f == null || f.isHidden() ? 0 : 1;
		assertEquals(1, shown);

		// Opened alone on the personal page, the bar is gone and the home page is never created.
		FragmentActivity alone = open(2);
		assertEquals(View.GONE, alone.findViewById(R.id.tab_view).getVisibility());
		assertTrue(fragment(alone, PersonalFragment.class).isVisible());
		assertNull(fragment(alone, HomeFragment.class));
	}

	@Test
	public void livePageShowsEachStateReservesSharesAndOpensItems() throws Exception {
		FragmentActivity a = open(-1);
		ListView list = fragment(a, LiveFragment.class).mPullRefreshListView.getRefreshableView();
		List<SubItem> server = GetJson.getScrapItem(ctx, 0);
		List<Integer> states = new ArrayList<>();
		for (SubItem s : server) states.add(s.getIsliving());
		int live = states.indexOf(1), upcoming = states.indexOf(2), past = states.indexOf(0);
		View row = row(list, live + 1);
		assertEquals("正在直播", text(row, R.id.advance_tv));
		assertEquals(server.get(live).getLive_num() + "人在看", text(row, R.id.advanced_num));
		// The share button must show a ShareDialog; it is dismissed so the next clicks reach the
		// row.
		row.findViewById(R.id.live_sharebtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		row.findViewById(R.id.live_playbtn).performClick();
		assertOpens(a, server.get(live).getAction());
		// Past rows hide the time/reservation area, and a click on the row opens its action.
		assertEquals(View.GONE, row(list, past + 1).findViewById(R.id.time_service_view).getVisibility());
		list.performItemClick(row(list, past + 1), past + 1, 0);
		assertOpens(a, server.get(past).getAction());

		SubItem show = server.get(upcoming);
		row = row(list, upcoming + 1);
		// An upcoming row shows its start time formatted by DateUtil instead of the live text.
		assertEquals(DateUtil.transferLongToDate(show.getTime()), text(row, R.id.advance_tv));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// The first click reserves: the count goes up by one and an alarm is set 60000 ms before
		// the start time. The second click cancels with a toast and removes the alarm, and the
		// third reserves again.
		row.findViewById(R.id.advance_view).performClick();
		assertEquals(show.getAdvance_num() + 1 + "人已预约", text(row, R.id.advanced_num));
		assertEquals(show.getTime() - 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
		row.findViewById(R.id.advance_view).performClick();
		assertEquals("取消预约", ShadowToast.getTextOfLatestToast());
		assertNull(alarms.peekNextScheduledAlarm());
		row.findViewById(R.id.advance_view).performClick();
		// Firing the alarm must post a notification naming the show. The server's count then ends
		// two above the original, once for each reservation.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		app.run(500);
		List<Notification> told = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertTrue(shadowOf(told.get(0)).getContentText().toString().contains(show.getTitle()));
		assertEquals(show.getAdvance_num() + 2, GetJson.getScrapItem(ctx, 0).get(upcoming).getAdvance_num());
	}

	@Test
	public void likeCountsOncePerTitleAndStaysAfterRefresh() {
		FragmentActivity a = open(-1);
		LiveFragment live = fragment(a, LiveFragment.class);
		ListView list = live.mPullRefreshListView.getRefreshableView();
		List<SubItem> before = GetJson.getScrapItem(ctx, 0);
		View row = row(list, 1);
		row.findViewById(R.id.favorite_view).performClick();
		row.findViewById(R.id.favorite_view).performClick();
		assertEquals(before.get(0).getLike_num() + 1 + "", text(row, R.id.like_num));
		row(list, 2).findViewById(R.id.favorite_view).performClick();
		// The list is put back at the top before refreshing, as a pull happens there.
		list.setSelection(0);
		live.mPullRefreshListView.setRefreshing(true);
		app.settle(8000);
		row = row(list, 1);
		// After the refresh, the liked state comes back on row 1: another click still shows the
		// liked drawable, each server count is exactly one above its start, and the row shows the
		// server's count.
		row.findViewById(R.id.favorite_view).performClick();
		app.run(500);
		assertEquals(R.drawable.advance_liked_new, shadowOf(row.findViewById(R.id.favorite_btn).getBackground()).getCreatedFromResId());
		List<SubItem> after = GetJson.getScrapItem(ctx, 0);
		assertEquals(before.get(0).getLike_num() + 1, after.get(0).getLike_num());
		assertEquals(before.get(1).getLike_num() + 1, after.get(1).getLike_num());
		assertEquals(after.get(0).getLike_num() + "", text(row, R.id.like_num));
	}

	@Test
	public void listsPageToAnEmptyPageAndPullReloadsTheFirst() {
		FragmentActivity a = open(-1);
		LiveFragment live = fragment(a, LiveFragment.class);
		ListView list = live.mPullRefreshListView.getRefreshableView();
		List<String> all = new ArrayList<>();
		for (List<SubItem> page; !(page = GetJson.getScrapItem(ctx, all.size())).isEmpty();)
			for (SubItem s : page) all.add(s.getTitle());
		int first = items(list);
		assertTrue(first < all.size());
		for (int i = 0; i < 3; i++) rows(list).getView(first - 1, null, list); // the last row bound again before its page lands
		app.settle(3000);
		scrollThrough(list);
		// If the repeated binds had each appended a page, titles would be duplicated and this list
		// would differ from the full one. getItemAtPosition skips the header through the +1.
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < items(list); i++) shown.add(((SubItem) list.getItemAtPosition(i + 1)).getTitle());
		assertEquals(all, shown);
		// The no-more-data footer shows once the list reaches the empty page.
		assertEquals(View.VISIBLE, list.findViewById(R.id.nomoredata).getVisibility());
		list.setSelection(0);
		// A pull from the top must drop the extra pages and keep only the first page's rows.
		live.mPullRefreshListView.setRefreshing(true);
		app.settle(8000);
		assertEquals(first, items(list));

		// The daily list is paged the same way, counting cards until getDailyList returns no daily
		// infos.
		a.findViewById(R.id.tab_view).findViewById(R.id.daily_tab).performClick();
		app.settle(8000);
		ListView daily = fragment(a, DailyFragment.class).mPullRefreshListView.getRefreshableView();
		int cards = 0;
		for (DailyItem page; !(page = GetJson.getDailyList(ctx, cards)).getDailyInfos().isEmpty();)
			cards += page.getDailyInfos().size();
		// Binds the wrapped adapter's row at getCount() - 2 three times before its page lands,
		// then scrolls through; the row count must equal the total number of cards, with no
		// repeats.
		for (int i = 0; i < 3; i++) rows(daily).getView(rows(daily).getCount() - 2, null, daily);
		app.settle(3000);
		scrollThrough(daily);
		assertEquals(cards, items(daily));
	}

	@Test
	public void choiceGridLoadsPagesTagsVrAndOpensItems() throws Exception {
		FragmentActivity a = open(-1);
		a.findViewById(R.id.choice_text).performClick();
		app.settle(8000);
		MulListView grid = fragment(a, ChoiceFragment.class).mPullRefreshListView;
		List<SubItem> page = GetJson.getChoiceItem(ctx, 0);
		assertEquals(page.size(), grid.getAdapter().getCount());
		assertTrue(grid.getChildAt(1).getLeft() != grid.getChildAt(2).getLeft());
		for (int i = 0; i < page.size(); i++)
			assertEquals(page.get(i).getIsvr() == 1 ? View.VISIBLE : View.GONE,
					grid.getChildAt(i + 1).findViewById(R.id.choice_tag).getVisibility());
		// The expected total is the first two pages; the grid must then show the no-more text, so
		// no items follow them.
		int all = page.size() + GetJson.getChoiceItem(ctx, page.size()).size();
		// The static choice field is read by reflection, replaced with an empty JSONArray for one
		// pull, and put back in finally even if the drag fails.
		Field choice = Class.forName("standin.NewApiPart").getDeclaredField("choice");
		choice.setAccessible(true);
		Object items = choice.get(null);
		choice.set(null, new JSONArray()); // a pull that gets nothing ends its header and keeps paging
		try {
			drag(a, grid, 20, 400);
			app.settle(4000);
		} finally {
			choice.set(null, items);
		}
		assertFalse(AppRunner.texts(a).contains("正在刷新..."));
		// Selecting the last child and settling three times lets the grid request the following
		// pages.
		for (int i = 0; i < 3; i++) {
			grid.setSelection(grid.getChildCount() - 1);
			app.settle(4000);
		}
		assertEquals(all, grid.getAdapter().getCount());
		assertTrue(AppRunner.texts(a).contains("没有更多了"));

		int vr = 0;
		while (page.get(vr).getIsvr() != 1) vr++;
		grid.performItemClick(grid.getChildAt(vr + 1), vr + 1, 0);
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(VrPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(page.get(vr).getAction(), "vr:" + player.getStringExtra("url"));
		assertEquals(page.get(vr).getTitle(), ((HistoryEntity) player.getSerializableExtra("vrInfo")).getVrTitle());
		grid.performItemClick(grid.getChildAt(vr + 2), vr + 2, 0);
		assertOpens(a, page.get(vr + 1).getAction());
	}

	/**
	 * Replaces the ad list the server returns through a POST with the given array.
	 */
	private static void setAds(JSONArray ads) throws Exception {
		MyHttpClient.getStringFromPost("http://api.example/huoxiu/admin/ads", Collections.singletonMap("ads", ads));
	}

	@Test
	public void dailyBannerAdvancesAndOpensAdsCardsShowStateAndOpenRooms() throws Exception {
		FragmentActivity a = open(1);
		DailyFragment page = fragment(a, DailyFragment.class);
		ListView list = page.mPullRefreshListView.getRefreshableView();
		DailyItem server = GetJson.getDailyList(ctx, 0);
		ViewPager banner = (ViewPager) page.getView().findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.adview).getVisibility());
		assertEquals(server.getAds().size(), ((ViewGroup) page.getView().findViewById(R.id.dotslayout)).getChildCount());
		int at = banner.getCurrentItem();
		app.run(3200);
		assertEquals(at + 1, banner.getCurrentItem());
		// Clicks the page whose left edge matches the current item times the width, which is the
		// one on screen. The ad index wraps with the modulo; for example, with 3 ads and at = 2
		// the click opens ad 0.
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getLeft() == banner.getCurrentItem() * banner.getWidth()) banner.getChildAt(i).performClick();
		assertOpens(a, server.getAds().get((at + 1) % server.getAds().size()).getAction());

		// Cards start at list position 2. The state label is hidden for status 2, and shows the
		// start time for status 0 and the live text for status 1.
		for (int i = 0; i < server.getDailyInfos().size(); i++) {
			DailyInfo card = server.getDailyInfos().get(i);
			TextView state = (TextView) row(list, i + 2).findViewById(R.id.daily_state);
			assertEquals(card.getLivesstatus() == 2 ? View.GONE : View.VISIBLE, state.getVisibility());
			if (card.getLivesstatus() < 2)
				assertEquals(card.getLivesstatus() == 0 ? card.getLivestarttime() : "正在直播", state.getText().toString());
		}
		list.performItemClick(row(list, 2), 2, 0);
		assertOpens(a, server.getDailyInfos().get(0).getAction());

		// The current ads are read from the raw list_ad array so they can be restored in the
		// finally block.
		JSONArray ads = new JSONObject(MyHttpClient.getResult(ctx, "http://api.example/huoxiu/daily_list?start=0")).getJSONArray("list_ad");
		// With no ads, a refresh plus more than one tick must hide the ad area while cards still
		// load. With one ad, a new daily screen's pager must still hold a single child after a
		// tick.
		setAds(new JSONArray());
		try {
			list.setSelection(0);
			page.mPullRefreshListView.setRefreshing(true);
			app.settle(8000);
			app.run(3500);
			assertEquals(View.GONE, page.getView().findViewById(R.id.adview).getVisibility());
			assertFalse(items(list) == 0);
			setAds(new JSONArray().put(ads.get(0)));
			ViewPager one = (ViewPager) fragment(open(1), DailyFragment.class).getView().findViewById(R.id.viewpager);
			app.run(3500);
			assertEquals(1, one.getChildCount());
		} finally {
			setAds(ads);
		}
		// The private mHandler is read by reflection; once the screen is closed, no message 0 may
		// be pending.
		Field auto = DailyFragment.class.getDeclaredField("mHandler");
		auto.setAccessible(true);
		app.close(); // the banner's ticks end with the screen
		assertFalse(((android.os.Handler) auto.get(page)).hasMessages(0));
	}

	@Test
	public void personalTabAsksForLoginThenShowsTheUserAndOpensItsCells() {
		FragmentActivity a = open(2);
		assertTrue(AppRunner.texts(a).contains("点击登录"));
		a.findViewById(R.id.user_img).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		for (int cell = 0; cell < 2; cell++) {
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// Logs in through the login screen's fields; the screen returned by the login click must
		// show the new user's nickname.
		app.click("user_img");
		app.type("user_phone", "13900000001");
		app.type("phone_pwd", "123456");
		assertTrue(AppRunner.texts(app.click("login_btn")).contains("观众一号")); // the tab, resumed, shows who logged in

		// A stored user in HuoxiuUserServiceHistory makes a reopened page show that user's
		// nickname and sign, with the avatar no longer clickable.
		ctx.getSharedPreferences("HuoxiuUserServiceHistory", Context.MODE_PRIVATE).edit().putInt("his_userid", 10001)
				.putString("his_nickname", "小美").putString("his_userphoto", "http://live.example/avatar/10001.png")
				.putString("his_usersign", "唱给你听").putString("his_userToken", "t1").commit();
		a = open(2);
		assertTrue(AppRunner.texts(a).containsAll(List.of("小美", "唱给你听")));
		assertFalse(a.findViewById(R.id.user_img).isClickable());
		grid = (GridView) a.findViewById(R.id.gridview);
		Class<?>[] cells = { RewardHistoryActivity.class, ModifyActivity.class, HistoryActivity.class, PasswdActivity.class,
				AboutActivity.class };
		// The five cells open these activities in order, each checked from the next started
		// intent.
		for (int cell = 0; cell < cells.length; cell++) {
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
			assertEquals(cells[cell].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void openActivityRoutesEachActionKindAndOpensNothingElse() {
		Activity a = app.open(new Intent(ctx, AboutActivity.class));
		String[][] routes = { { "video:12", VideoDetailActivity.class.getName() },
				{ "uservideo:7", UserVideoDetailActivity.class.getName() }, { "daily:3", DailyDetailActivity.class.getName() } };
		for (String[] r : routes) {
			OpenActivity.open(a, r[0]);
			Intent got = shadowOf(a).getNextStartedActivity();
			assertEquals(r[1], got.getComponent().getClassName());
			assertEquals(r[0].substring(r[0].indexOf(':') + 1), got.getStringExtra("id"));
		}
		// The item set through setSubItem travels with the next vr: open only; a second open
		// carries no vrInfo.
		HistoryEntity item = new HistoryEntity();
		item.setVrTitle("星空");
		OpenActivity.setSubItem(item);
		OpenActivity.open(a, "vr:http://stream.example/vr/9.mp4");
		Intent vr = shadowOf(a).getNextStartedActivity();
		assertEquals("http://stream.example/vr/9.mp4", vr.getStringExtra("url"));
		assertEquals("星空", ((HistoryEntity) vr.getSerializableExtra("vrInfo")).getVrTitle());
		OpenActivity.open(a, "vr:http://stream.example/vr/9.mp4");
		assertFalse(shadowOf(a).getNextStartedActivity().hasExtra("vrInfo"));
		// A plain web address opens an ACTION_VIEW intent with that address as its data.
		OpenActivity.open(a, "http://www.example/page");
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example/page", web.getDataString());
		// Null, empty, missing-id, missing-kind, unknown-kind and bare-number actions must start
		// nothing; each action is passed as the failure message.
		for (String nothing : new String[] { null, "", "video:", ":12", "concert:12", "12" }) {
			OpenActivity.open(a, nothing);
			assertNull(nothing, shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void eachNewerScreenOpensWithItsContent() {
		Class<?>[] screens = { VodGroupActivity.class, HistoryActivity.class, ModifyActivity.class, FeedBackActivity.class,
				RewardHistoryActivity.class, AboutActivity.class, VideoDetailActivity.class, UserVideoDetailActivity.class,
				DailyDetailActivity.class, VrPlayerActivity.class, UserLoginActivity.class,
				com.allavel.huoxiu.authorization.RegisterActivity.class, com.allavel.huoxiu.authorization.OtherLoginActivity.class };
		for (Class<?> screen : screens) {
			Activity a = app.open(new Intent(ctx, screen).putExtra("id", "1").putExtra("url", "http://stream.example/vr/201.mp4"));
			app.run(500);
			assertFalse(screen.getSimpleName(), AppRunner.texts(a).isEmpty());
		}
		app.close();
	}
}
