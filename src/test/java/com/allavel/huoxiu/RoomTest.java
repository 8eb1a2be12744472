/*
 * Drives the live room screen (KTVActivity) under Robolectric through an AppRunner. Helpers store
 * a login, open a room by number and let it settle, then read what the room pushed into its chat
 * WebView, which popup is latest, and the user's balance from the HTTP API. The first test checks
 * a logged-in entry against server state and then an offline room. The second test clears the
 * login and checks that each room action stops a guest with the login alert. Login lives in
 * MicroyPref, so open shows whoever was stored last, and enter stores user 20001 first.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.KsHttpClient;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	/**
	 * Writes user 20001's login into MicroyPref before the intent is sent, so the room starts as a
	 * logged-in viewer.
	 */
	static Activity enter(AppRunner app, String room) {
		MicroyPref.login(RuntimeEnvironment.getApplication(), "20001", "观众一号", "token20001");
		return open(app, room);
	}

	static Activity open(AppRunner app, String room) {
		// The room number travels as the roomnumber string extra.
		app.open(new Intent(RuntimeEnvironment.getApplication(), KTVActivity.class).putExtra("roomnumber", room));
		return app.settle(8000);
	}

	/** What the room has told its chat page (chat.html), in order. */
	static List<String> js(Activity room) {
		// The content view's shadow is a LocalPageWebView, and its loaded list holds each page
		// load and script call in the order they were made.
		return ((LocalPageWebView) Shadow.extract(room.findViewById(R.id.ktv_room_content))).loaded;
	}

	static String lastJs(Activity room, String prefix) {
		List<String> all = js(room);
		// Scans from the newest entry back, so the latest matching call wins; with no match, the
		// assertion error lists everything that was loaded.
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).startsWith(prefix)) return all.get(i);
		throw new AssertionError("no " + prefix + " in " + all);
	}

	/** The chat page's link to the app (chat.html's go(action, args)). */
	static void link(Activity room, String action, String... args) {
		WebView w = room.findViewById(R.id.ktv_room_content);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://" + action + "/:" + String.join(":", args));
	}

	static PopupWindow popup() {
		// The latest popup of the whole application, not one tied to a given activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static int balance(String userid) {
		JSONObject info = ApiHandler.parseJson(ApiHandler.parse(
				KsHttpClient.getResult("http://live.example/iumobile/apis/?action=getuserinfo&userid=" + userid)), "info");
		// A balance field that is not an integer throws NumberFormatException here.
		return Integer.parseInt(ApiHandler.parseString(info, "balance"));
	}

	static String coins(Activity room) {
		room.findViewById(R.id.ktv_room_gift_btn).performClick();
		PopupWindow gifts = popup();
		String text = ((TextView) gifts.getContentView().findViewById(R.id.my_coins)).getText().toString();
		// Dismissed so the next popup() or click is not met by the gift window.
		gifts.dismiss();
		return text;
	}

	@Test
	public void enterShowsBalanceAnchorAndSofasJoinsTheChatAndPlays() {
		AppRunner app = new AppRunner();
		Activity room = enter(app, "78671691");
		try {
			// Both first calls must have gone over TLS; lastOverTls is keyed by API action, and an
			// action never called would throw on unboxing.
			assertTrue(StandInServer.lastOverTls.get("getuserinfo") && StandInServer.lastOverTls.get("get_room_info"));
			assertEquals("余额：" + balance("20001") + "火币", coins(room));
			String users = KsHttpClient.getResult("http://live.example/ajax/get_room_users.php?roomnumber=78671691");
			// Entering must have added the viewer to the room's user list on the server.
			assertTrue(users, users.contains("\"20001\""));
			assertEquals("阿杰", ((TextView) room.findViewById(R.id.id_live_star_name)).getText().toString());
			assertEquals(R.drawable.img_no_live_favorite_normal,
					shadowOf(((ImageView) room.findViewById(R.id.live_focus_icon)).getDrawable()).getCreatedFromResId());
			View sofa1 = room.findViewById(R.id.sofa1);
			assertEquals("路人甲", ((TextView) sofa1.findViewById(R.id.id_sofa_status_text)).getText().toString());
			// The sofa's grab button carries the seat's level, 3, as its tag.
			assertEquals(3, sofa1.findViewById(R.id.id_grad_sofa).getTag());
			assertEquals(View.GONE, room.findViewById(R.id.video_loading).getVisibility());
			assertEquals(View.GONE, room.findViewById(R.id.offline_tips_image).getVisibility());

			// Room 78671690 is offline, so the offline image shows and a toast says so.
			Activity offline = open(app, "78671690");
			assertEquals(View.VISIBLE, offline.findViewById(R.id.offline_tips_image).getVisibility());
			assertEquals("观看的主播不在线，请选择其他", ShadowToast.getTextOfLatestToast());
		} finally {
			app.close();
		}
	}

	@Test
	public void everyRoomActionAsksGuestsToLogIn() {
		MicroyPref.clear(RuntimeEnvironment.getApplication());
		AppRunner app = new AppRunner();
		Activity room = open(app, "78671692");
		try {
			int[] actions = { R.id.ktv_room_send_btn, R.id.ktv_room_gift_btn, R.id.ktv_room_banner_btn, R.id.live_focus_icon,
					R.id.ktv_room_more_btn };
			// Each button must raise the same login alert, which is dismissed so that the next
			// click's dialog is the latest one.
			for (int id : actions) {
				room.findViewById(id).performClick();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("帐号未登录，请先登录", shadowOf(dialog).getMessage().toString());
				dialog.dismiss();
			}
			// Grabbing a sofa asks too, and accepting the alert must bring up LoginActivity within
			// 500 ms.
			room.findViewById(R.id.sofa2).findViewById(R.id.id_grad_sofa).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(LoginActivity.class, app.run(500).getClass());
		} finally {
			app.close();
		}
	}
}
