/*
 * Tests the venue page (KTVDetailActivity) and the anchor search (SearchActivity), each on its own
 * AppRunner field, closed after each test. The venue test builds a KTVModel from JSON and follows
 * its details, map toggle, call dialog and room check-in. The search tests read the result list
 * through its adapter, counting rows without footers, where each row holds two anchors. Paging is
 * driven by calling the list's own scroll listener, taken by reflection. Rooms added to the server
 * for paging are removed again in a finally block.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.KsHttpClient;
import com.allavel.model.KTVModel;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A KTV venue's page with its room check-in, and the anchor search. */
@RunWith(RobolectricTestRunner.class)
public class VenueSearchTest {
	private final AppRunner app = new AppRunner();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void leave() {
		app.close();
	}

	@Test
	public void venueShowsDetailMapAndPhoneAndChecksIntoItsRoom() throws Exception {
		MicroyPref.login(ctx, "20001", "观众一号", "token20001");
		// distance is a number, 1.2, and the page must show it as 1.2公里.
		KTVModel ktv = new KTVModel(new JSONObject().put("id", "78671691").put("name", "欢乐颂KTV").put("address", "文三路88号")
				.put("cover", "http://media.example/ktv/1.jpg").put("tel", "0571-88886666").put("activity", "周一半价")
				.put("description", "二十个包房").put("lat", "30.27").put("lon", "120.15").put("distance", 1.2));
		Activity venue = app.open(new Intent(ctx, KTVDetailActivity.class).putExtra("ktv", ktv));
		assertTrue(AppRunner.texts(venue).containsAll(java.util.List.of("欢乐颂KTV", "1.2公里")));
		app.click("ktv_content_detail");
		assertTrue(AppRunner.texts(venue).containsAll(java.util.List.of("文三路88号", "0571-88886666", "周一半价", "二十个包房")));
		// Each click on the address flips the map between shown and gone.
		app.click("ktv_detail_address");
		assertEquals(View.VISIBLE, venue.findViewById(R.id.ktv_detail_map).getVisibility());
		app.click("ktv_detail_address");
		assertEquals(View.GONE, venue.findViewById(R.id.ktv_detail_map).getVisibility());

		venue.findViewById(R.id.ktv_detail_tel).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打0571-88886666", shadowOf(call).getTitle().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted by the dialog's button, so that the call intent has been started
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(venue).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The dialled URI keeps only the digits, so 0571-88886666 becomes tel:057188886666.
		assertEquals("tel:057188886666", dial.getDataString());

		app.click("ktv_detail_back_btn");
		app.click("ktv_inroom_btn");
		// An empty room number is refused with a toast.
		assertEquals("请输入包房号码", ShadowToast.getTextOfLatestToast());
		app.type("ktv_room_num", "808");
		Activity room = app.click("ktv_inroom_btn");
		// Typing room 808 opens the room whose number is the venue's id, 78671691.
		assertEquals("78671691", room.getIntent().getStringExtra("roomnumber"));
		assertEquals("阿杰", ((TextView) room.findViewById(R.id.id_live_star_name)).getText().toString());
	}

	private Activity search(Intent intent) {
		app.open(intent.setClass(ctx, SearchActivity.class));
		return app.settle(5000);
	}

	private static View row(Activity search, int i) {
		ListView list = search.findViewById(R.id.index_lv);
		// Builds a fresh view for row i, with no recycled view.
		return list.getAdapter().getView(i, null, list);
	}

	private static String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(Activity search) {
		ListView list = search.findViewById(R.id.index_lv);
		// Leaves out footer views such as the loading footer, so only result rows count.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void searchListsAnchorsTwoARowAndARowOpensThatRoom() {
		Activity search = search(new Intent().putExtra("keyWord", "小"));
		assertEquals("搜索", ((TextView) search.findViewById(R.id.webview_title)).getText().toString());
		// Keyword 小 matches two anchors, which fill the one row.
		assertEquals(1, rows(search));
		View row = row(search, 0);
		assertEquals("小美", name(row, R.id.nickname));
		assertEquals("小雨", name(row, R.id.nickname2));
		row.findViewById(R.id.item_rly2).performClick();
		// The second slot of the row opens that anchor's room within 500 ms.
		assertEquals("78671695", app.run(500).getIntent().getStringExtra("roomnumber"));
	}

	@Test
	public void resultsPageOnScrollAnEmptyKeywordListsEveryAnchorAndOneWithoutARoomIsNoMatch() throws Exception {
		// The server's live rooms map, so any room put in it is searchable at once.
		Map<String, JSONObject> rooms = DashBoardTest.state("rooms");
		try {
			// Registers 18 users whose nicknames are 翻页0 to 翻页17, each given a live room.
			for (int i = 0; i < 18; i++) { // 18 more anchors: new users, each given a room
				String id = ApiHandler.parseString(ApiHandler.parse(KsHttpClient.getResult("http://live.example/iumobile/apis/?action=register&password=123456&nickname=%E7%BF%BB%E9%A1%B5"
						+ i + "&mobileno=1370000" + (1000 + i))), "info");
				rooms.put(id, new JSONObject().put("roomnumber", id).put("userid", id).put("live", true).put("showcover", "x.jpg"));
			}
			Activity search = search(new Intent().putExtra("keyWord", "翻页"));
			// A first page of 8 rows, which is 16 anchors.
			assertEquals(8, rows(search));
			ListView list = search.findViewById(R.id.index_lv);
			Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
			f.setAccessible(true);
			AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
			// Reports the 9th of 9 items as visible and then an idle scroll, which asks for the
			// next page.
			scroll.onScroll(list, 0, 9, 9);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Thread.sleep(400); // the next page is fetched; its worker hands it over 600 ms later
			// A second idle before the first page lands asks for the page after it, which is
			// empty; the count must still end at 9 rows.
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // again before it lands: the empty page after it
			app.settle(5000);
			assertEquals(9, rows(search));
			// Row 8 starts with 翻页16, so the second page added the last two anchors: 18 anchors in
			// 9 rows.
			assertEquals("翻页16", name(row(search, 8), R.id.nickname));
		} finally {
			// Keeps only rooms whose ids start with 7867, dropping the added ones even when an
			// assertion failed.
			rooms.keySet().removeIf(k -> !k.startsWith("7867"));
		}

		// With no keyword every anchor with a room is listed: 8 anchors in 4 rows.
		Activity all = search(new Intent());
		assertEquals("小美", name(row(all, 0), R.id.nickname));
		assertEquals("甜甜", name(row(all, 0), R.id.nickname2));
		assertEquals(4, rows(all));

		Activity none = search(new Intent().putExtra("keyWord", "路人"));
		// 路人 matches only a user with no room, so there are no rows and the no-match text shows.
		assertEquals(0, rows(none));
		assertTrue(AppRunner.texts(none).contains("没有找到相关主播"));
	}
}
