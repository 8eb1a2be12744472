/*
 * Tests room features that go through the site rather than the chat: favouriting, reporting, a
 * user's profile card, song requests, the performer application and charging. Where it can, each
 * test checks state on the server as well as on screen: isfav through get_room_info, the song
 * list, and StandInServer.lastOverTls. Each test enters its own room, and leave closes the runner.
 */
package com.allavel.huoxiu;

import static com.allavel.huoxiu.RoomTest.balance;
import static com.allavel.huoxiu.RoomTest.coins;
import static com.allavel.huoxiu.RoomTest.enter;
import static com.allavel.huoxiu.RoomTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.KsHttpClient;
import com.allavel.microy.view.TabBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** What the room opens or asks of the site: favourite, report, a user's card, song requests, the performer form, charging. */
@RunWith(RobolectricTestRunner.class)
public class RoomPagesTest {
	private final AppRunner app = new AppRunner();

	@After
	public void leave() {
		app.close();
	}

	/**
	 * Reads the isfav field of the room info for token20001; 1 means the room is a favourite.
	 */
	private static int isfav(String room) {
		return ApiHandler.parseInt(ApiHandler.parse(KsHttpClient.getResult(
				"http://live.example/iumobile/apis/?action=get_room_info&token=token20001&roomnumber=" + room)), "isfav");
	}

	private static int icon(Activity room) {
		// Identifies the icon by the drawable resource it was created from.
		return shadowOf(((ImageView) room.findViewById(R.id.live_focus_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void favouriteIsKeptByTheServerAndAUserCanBeReported() {
		Activity room = enter(app, "78671689");
		int was = isfav("78671689");
		// The starting state is read rather than assumed, and two clicks bring it back, so the
		// test works from either state.
		assertEquals(was == 1 ? R.drawable.img_favorite_selected : R.drawable.img_no_live_favorite_normal, icon(room));
		app.click("live_focus_icon");
		assertEquals(1 - was, isfav("78671689"));
		assertEquals(was == 1 ? R.drawable.img_no_live_favorite_normal : R.drawable.img_favorite_selected, icon(room));
		app.click("live_focus_icon");
		assertEquals(was, isfav("78671689"));

		// Reporting through the chat_jb link gives a success toast.
		link(room, "chat_jb", "20002");
		assertEquals("举报提交成功，如经核实该用户将被禁言或禁播", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aUsersCardShowsTheProfileFollowsAndOpensTheirRoom() {
		Activity room = enter(app, "78671692");
		link(room, "chat_profile", "10002");
		Activity card = app.settle(5000);
		assertTrue(AppRunner.texts(card).contains("甜甜"));
		TextView follow = card.findViewById(R.id.user_follow);
		String before = follow.getText().toString();
		app.click("user_follow");
		// Following changes the button text and a second click restores it.
		assertTrue(!before.equals(follow.getText().toString()));
		app.click("user_follow");
		assertEquals(before, follow.getText().toString());
		app.click("user_info");
		// user_info opens the profile's own room, 78671690, with its star name shown.
		assertEquals("78671690", app.current().getIntent().getStringExtra("roomnumber"));
		assertEquals("甜甜", ((TextView) app.current().findViewById(R.id.id_live_star_name)).getText().toString());
	}

	@Test
	public void songRequestPerformerFormAndChargingFromTheBox() {
		Activity room = enter(app, "78671696");
		int before = balance("20001");
		((TabBar) room.findViewById(R.id.ktv_room_tabs)).getChildAt(3).performClick();
		app.click("ktv_room_box_select");
		app.click("vod_new");
		app.type("vod_roomname", "808");
		app.type("vod_words", "祝老王生日快乐");
		app.click("vod_submit");
		assertTrue(AppRunner.texts(app.current()).contains("祝老王生日快乐"));
		// The request is checked in the server's song list, not only on screen.
		assertTrue(KsHttpClient.getResult("http://api.example/iumobile/apis/?action=getvodlist&ktvid=78671696").contains("祝老王生日快乐"));
		app.click("vod_home");

		app.click("ktv_room_box_act");
		app.click("act_btn");
		for (String[] field : new String[][] { { "act_age", "22" }, { "act_name", "王小二" }, { "act_city", "杭州" },
				{ "act_tel", "13912345678" } })
			app.type(field[0], field[1]);
		app.click("act_submit");
		assertEquals("申请成功！", ShadowToast.getTextOfLatestToast());
		// The application is expected to have gone to the server over TLS.
		assertTrue(StandInServer.lastOverTls.get("applyshow"));
		app.click("act_home");

		app.click("ktv_room_charge");
		assertEquals(ChargeActivity.class, app.current().getClass());
		app.click("charge_back_btn");
		// Back from charging, the room's label must show 10 coins less than the balance read at
		// the start of the test.
		assertEquals("余额：" + (before - 10) + "火币", coins(room));

		// Opens the song screen directly as 10008, whose balance is too low, so the same request
		// is refused.
		app.open(new Intent(RuntimeEnvironment.getApplication(), VodActivity.class).putExtra("ktv_id", "78671696")
				.putExtra("user_id", "10008"));
		app.click("vod_new");
		app.type("vod_roomname", "808");
		app.type("vod_words", "来一首");
		app.click("vod_submit");
		assertEquals("您的余额不足，请充值", ShadowToast.getTextOfLatestToast());
	}
}
