/*
 * Opens DashBoard before each test, logged in as user 20001, and finds its MenuBar in the view
 * tree; the tests then drive the side menu, the room wall, the ranking and follow lists, Back and
 * activity results. Server data lives in StandInServer's private rooms and users maps, which
 * state() reaches by reflection and the tests edit in place, restoring the values in finally so
 * later tests see the same data. Lists are read through their adapters from position 1, past the
 * pull header, and a pull is a faked touch sequence followed by a settle. Started screens are
 * mostly read from the started queue rather than opened.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.allavel.microy.frag.FollowFragment;
import com.allavel.microy.frag.KTVListFragment;
import com.allavel.microy.frag.RankingFragment;
import com.allavel.microy.utils.KsHttpClient;
import com.allavel.microy.view.MenuBar;
import com.allavel.microy.view.PTRListView;
import com.allavel.model.PhotoWallAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The side-menu dashboard (DashBoard + MenuBar) and its three tabs: room wall, rankings, follows. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {
	private AppRunner app;
	private DashBoard dash;
	private MenuBar menu;

	@Before
	public void open() {
		app = new AppRunner();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as under a finger: no row selected
		MicroyPref.login(RuntimeEnvironment.getApplication(), "20001", "观众一号", "token20001");
		dash = (DashBoard) app.open(new Intent(RuntimeEnvironment.getApplication(), DashBoard.class));
		app.settle(5000);
		// find returns the first MenuBar met depth first from the decor view, or null.
		menu = find(dash.getWindow().getDecorView(), MenuBar.class);
	}

	@After
	public void close() {
		app.close();
	}

	@Test
	public void sideMenuSlidesOverTheContentAndSwitchesTabs() {
		assertEquals("观众一号", text(menu, R.id.menu_name));
		View frame = (View) menu.getParent();
		// The menu's parent frame stays hidden until the menu button shows it at translation 0,
		// within half a pixel.
		assertEquals(View.INVISIBLE, frame.getVisibility());
		app.click("list_ktv_menu");
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(0f, frame.getTranslationX(), 0.5f);
		assertTrue(frame.getLeft() > 0); // the right-hand menu leaves the content's left part uncovered
		tab("排行榜");
		assertTrue(shown() instanceof RankingFragment);
		// Choosing a tab also hides the menu again.
		assertEquals(View.INVISIBLE, frame.getVisibility());
		tab("关注");
		assertTrue(shown() instanceof FollowFragment);
		menu.findViewById(R.id.menu_home).performClick();
		app.settle(3000);
		assertTrue(shown() instanceof KTVListFragment);

		int[] ids = { R.id.menu_profile, R.id.menu_charge, R.id.menu_setting };
		Class<?>[] screens = { ProfileActivity.class, ChargeActivity.class, PasswdActivity.class };
		for (int i = 0; i < ids.length; i++) {
			menu.findViewById(ids[i]).performClick();
			// Each intent is taken from the started queue, so the later run does not open these
			// screens.
			assertEquals(screens[i].getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
		}
		entry("退出").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the exit logs out and finishes the dashboard; the short run lets AppRunner
		// see it finishing.
		app.run(100);
		assertFalse(MicroyPref.isLogin(dash));
		assertTrue(dash.isFinishing());
	}

	@Test
	public void roomWallShowsTheRoomsReloadsOnPullAndOpensARoom() throws Exception {
		ListView wall = (ListView) dash.findViewById(R.id.list_ktv_content);
		assertEquals(3, wall.getAdapter().getCount() - 1); // 8 rooms: rows of 3, 3 and 2 (+ the pull header)
		List<String> texts = AppRunner.texts(dash);
		assertTrue(texts.contains("小美") && texts.contains("老王") && texts.contains("1280"));
		View first = dash.findViewById(R.id.roomitem3_1);
		assertEquals(View.VISIBLE, first.findViewById(R.id.room_lv_icon).getVisibility());

		Map<String, JSONObject> rooms = rooms();
		// The map is the server's live room data keyed by room number, so the pull must show the
		// new viewer count; 1280 is put back afterwards.
		rooms.get("78671689").put("viewernum", 4321);
		pull(wall);
		assertTrue(AppRunner.texts(dash).contains("4321"));
		rooms.get("78671689").put("viewernum", 1280);

		// The first item's thumbnail starts KTVActivity with its room number.
		dash.findViewById(R.id.roomitem3_1).findViewById(R.id.room_thumb).performClick();
		Intent room = shadowOf(dash).getNextStartedActivity();
		assertEquals(KTVActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("78671689", room.getStringExtra("roomnumber"));

		// A copy is kept so that the emptied map can be refilled in finally even if the assertion
		// fails, which leaves eight rooms for other tests.
		Map<String, JSONObject> saved = new LinkedHashMap<>(rooms);
		rooms.clear();
		try {
			pull(wall);
			assertEquals("没有主播", ShadowToast.getTextOfLatestToast());
		} finally {
			rooms.putAll(saved);
		}
	}

	@Test
	public void rankingTabsLoadTheServersRankingsAndOpenAUsersCard() throws Exception {
		tab("排行榜");
		ListView list = (ListView) dash.findViewById(R.id.rank_list);
		assertEquals(List.of("小美", "甜甜", "阿杰", "琳琳", "大白", "糖糖", "小雨", "老王"), names(list));
		assertTrue(AppRunner.texts(dash).contains("魅力 52800"));
		app.click("ranking_rich");
		assertEquals(List.of("观众一号", "小美", "甜甜", "阿杰", "路人甲"), names(list));
		app.click("ranking_gift"); // what 观众一号 gave: 20 么么哒 to 小美, 2 香槟 to 阿杰, 3 棒棒糖 to 甜甜
		assertEquals(List.of("小美", "阿杰", "甜甜"), names(list));
		assertTrue(AppRunner.texts(dash).contains("魅力 100"));

		JSONObject me = users().get("20001");
		// Lowering the user's richlevel to 1 moves them from first to fourth, but only once a pull
		// fetches again; switching tabs reuses the loaded list.
		me.put("richlevel", 1);
		try {
			app.click("ranking_rich");
			assertEquals("观众一号", names(list).get(0)); // already loaded: shown again as it was
			pull(list);
			assertEquals(List.of("小美", "甜甜", "阿杰", "观众一号", "路人甲"), names(list));
		} finally {
			me.put("richlevel", 5);
		}
		list.performItemClick(list.getChildAt(1), 1, 0); // the first row, below the pull header
		// The first row, 小美 after the pull, opens a card for user 10001.
		assertEquals("10001", shadowOf(dash).getNextStartedActivity().getStringExtra("user_id"));
	}

	@Test
	public void followTabsListWhomTheUserFollowsAndWhoFollowsThem() throws Exception {
		// 甜甜 follows 观众一号 through the card's follow button (switchfav)
		KsHttpClient.getResult("http://api.example/iumobile/apis/?action=switchfav&userid=20001&selfuid=10002");
		try {
			tab("关注");
			ListView list = (ListView) dash.findViewById(R.id.follow_list);
			assertEquals(List.of("小美"), names(list, R.id.follow_item_name));
			app.click("followed");
			assertEquals(List.of("甜甜"), names(list, R.id.follow_item_name));
			// Child 1 is the first row below the pull header; its avatar opens UserActivity for
			// 10002.
			list.getChildAt(1).findViewById(R.id.follow_item_avatar).performClick();
			Intent card = shadowOf(dash).getNextStartedActivity();
			assertEquals(UserActivity.class.getName(), card.getComponent().getClassName());
			assertEquals("10002", card.getStringExtra("user_id"));
			app.click("following");
			((FollowFragment) shown()).onRefresh(); // still in flight when the user switches tabs
			// The tab switches to followed before that refresh returns, and the list must still
			// show the followed list, not the late following answer.
			dash.findViewById(R.id.followed).performClick();
			app.settle(5000);
			assertEquals(List.of("甜甜"), names(list, R.id.follow_item_name));
		} finally {
			KsHttpClient.getResult("http://api.example/iumobile/apis/?action=switchfav&userid=20001&selfuid=10002");
		}
	}

	@Test
	public void backGoesHomeFromATabAndAsksBeforeLeavingFromHome() {
		tab("排行榜");
		app.click("back");
		assertTrue(shown() instanceof KTVListFragment);
		app.click("back");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
		// The negative button keeps the user logged in and the dashboard open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.run(100);
		assertTrue(MicroyPref.isLogin(dash));
		assertFalse(dash.isFinishing());
	}

	@Test
	public void tabsKeepTheirFragmentAndRowsAndTheMenuReadsScreensResults() throws Exception {
		tab("排行榜");
		Fragment ranking = shown();
		View frame = (View) menu.getParent();
		app.click("ranking_menu");
		tab("排行榜"); // the current tab again only closes the menu
		assertEquals(View.INVISIBLE, frame.getVisibility());
		assertSame(ranking, shown());
		// Setting 10001's totalpoint to 1 would drop 小美 from the top on a new fetch, so seeing 小美
		// still first shows that the tab reused its rows.
		users().get("10001").put("totalpoint", 1);
		try {
			menu.findViewById(R.id.menu_home).performClick();
			tab("排行榜");
			assertSame(ranking, shown());
			assertEquals("小美", names((ListView) dash.findViewById(R.id.rank_list)).get(0)); // no new fetch
		} finally {
			users().get("10001").put("totalpoint", 52800);
		}

		MicroyPref.setUserName(dash, "新名字");
		// A cancelled result refreshes the menu's name from the stored login without finishing; an
		// OK result finishes the dashboard and starts LoginActivity.
		dash.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals("新名字", text(menu, R.id.menu_name));
		assertFalse(dash.isFinishing());
		dash.onActivityResult(0, Activity.RESULT_OK, null);
		assertTrue(dash.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wallRowsFollowThePlayFlagAndLevel() {
		ListView wall = (ListView) dash.findViewById(R.id.list_ktv_content);
		// One string holding two comma-separated entries of pipe-separated fields gives a single
		// row with two room items; the last argument is null.
		PhotoWallAdapter adapter = new PhotoWallAdapter(dash, 0,
				new String[] { "http://media.example/a.png|1|5|A|0|0,http://media.example/b.png|2|7|B|1|30" }, (PTRListView) wall, null);
		View row = adapter.getView(0, null, wall);
		View off = row.findViewById(R.id.roomitem2_1), on = row.findViewById(R.id.roomitem2_2);
		// The first entry's item hides its play icon, count and level icon, while the second shows
		// its count and the lv25 drawable.
		assertEquals(View.GONE, off.findViewById(R.id.room_play_icon).getVisibility());
		assertEquals(View.GONE, off.findViewById(R.id.room_mem_count).getVisibility());
		assertEquals(View.GONE, off.findViewById(R.id.room_lv_icon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_beauty).getVisibility());
		assertEquals(View.VISIBLE, on.findViewById(R.id.room_mem_count).getVisibility());
		assertEquals(R.drawable.lv25, shadowOf(((android.widget.ImageView) on.findViewById(R.id.room_lv_icon)).getDrawable())
				.getCreatedFromResId());
		assertEquals(View.GONE, row.findViewById(R.id.new_beauty2).getVisibility());
	}

	private Fragment shown() {
		return dash.getFragmentManager().findFragmentById(R.id.dash_board_root);
	}

	/** Clicks the menu entry with that title. */
	private void tab(String title) {
		entry(title).performClick();
		app.settle(5000);
	}

	private View entry(String title) {
		ViewGroup container = (ViewGroup) menu.findViewById(R.id.container);
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			// Entries are ViewGroups whose second child is the title TextView; any other child is
			// skipped.
			if (v instanceof ViewGroup && title.equals(((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString()))
				return v;
		}
		throw new AssertionError("no menu entry " + title);
	}

	/** Pulls the list down from its top, as a finger does. */
	private void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10 and moves every 40 px to y 400, with event times spaced by
		// the same number of ms, then lifts 500 ms after the down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		app.settle(5000);
	}

	/** The names the list's rows show (below its pull header). */
	private static List<String> names(ListView list, int nameId) {
		List<String> out = new ArrayList<>();
		// Starts at 1 to skip the header and builds each row with getView, so rows off screen are
		// read too.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list), nameId));
		return out;
	}

	private static List<String> names(ListView list) {
		return names(list, R.id.rank_item_name);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	static Map<String, JSONObject> state(String name) throws Exception {
		// Reads a static field of StandInServer, hence get(null); the map returned is the one the
		// server answers from, so edits to it change the server's replies.
		Field f = StandInServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Map<String, JSONObject>) f.get(null);
	}

	private static Map<String, JSONObject> rooms() throws Exception {
		return state("rooms");
	}

	private static Map<String, JSONObject> users() throws Exception {
		return state("users");
	}
}
