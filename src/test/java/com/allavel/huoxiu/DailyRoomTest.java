/*
 * Checks DailyDetailActivity on rooms read from the server through GetJson: a live room (301)
 * against a second chat viewer, upcoming rooms (303, 302) scheduled seconds ahead through the
 * server's admin/schedule call, and a replay (304). Logging in, opening, idling, toasts and tokens
 * come from VideoDetailTest's helpers, while AppRunner owns the activities and closes them after
 * every test. The extra viewer is closed in finally because AppRunner does not own it.
 */
package com.allavel.huoxiu;

import static com.allavel.huoxiu.VideoDetailTest.API;
import static com.allavel.huoxiu.VideoDetailTest.heartsAtOnce;
import static com.allavel.huoxiu.VideoDetailTest.idle;
import static com.allavel.huoxiu.VideoDetailTest.login;
import static com.allavel.huoxiu.VideoDetailTest.open;
import static com.allavel.huoxiu.VideoDetailTest.playing;
import static com.allavel.huoxiu.VideoDetailTest.started;
import static com.allavel.huoxiu.VideoDetailTest.toast;
import static com.allavel.huoxiu.VideoDetailTest.token;
import static com.allavel.huoxiu.VideoDetailTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.allavel.common.entity.DailyInfo;
import com.allavel.common.entity.HistoryEntity;
import com.allavel.huoxiu.VideoDetailTest.Viewer;
import com.allavel.huoxiu.authorization.UserLoginActivity;
import com.allavel.utils.GetJson;
import com.allavel.utils.MyHttpClient;
import com.allavel.utils.PreferenceSetting;
import com.allavel.utils.StringUtil;
import com.allavel.utils.video.VitamioVideoView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The daily singer's room (DailyDetailActivity): its stream, chat log, countdown, likes and rewards. */
@RunWith(RobolectricTestRunner.class)
public class DailyRoomTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AppRunner app = new AppRunner();

	@After
	public void leave() {
		app.close();
	}

	/** Whether the chat log (chat.html) got a call holding all the parts, waiting 5 s at most. */
	private boolean logged(Activity a, String... parts) {
		// The chat view's shadow, a LocalPageWebView, keeps the calls made on the page in loaded,
		// so the check reads those strings rather than rendered text.
		List<String> calls = ((LocalPageWebView) Shadow.extract(a.findViewById(R.id.showMessagesView))).loaded;
		// The list is checked before each 100 ms run because run sits in the update clause; 50
		// rounds give the 5 s bound, and the whole list is scanned again each round as calls keep
		// arriving.
		for (int i = 0; i < 50; i++, app.run(100))
			for (String call : calls)
				if (List.of(parts).stream().allMatch(call::contains)) return true;
		return false;
	}

	@Test
	public void liveRoomPlaysItsChatLogShowsTheRoomAndMessagesLikesAndVrGoOut() throws Exception {
		login();
		DailyInfo d = GetJson.getDailyInfo(ctx, "301").get(0);
		// Joins the room's chat as another account, so messages can be sent in and awaited from
		// outside the activity.
		Viewer other = new Viewer(d.getChatUrl(), d.getRoomID(), token("13900000002", "654321"));
		try {
			Activity a = open(app, DailyDetailActivity.class, "301");
			assertTrue(playing(a));
			assertTrue(logged(a, "sysMsg", "欢迎来到 " + d.getSingerName() + " 的直播间"));
			assertTrue(logged(a, "sysMsg", "弹幕连接成功"));
			assertTrue(logged(a, "'welcome'", "观众一号"));
			other.say("你好呀");
			// The other viewer's name arrives URL-encoded in UTF-8 inside the chat call, so the
			// expected part is encoded the same way.
			assertTrue(logged(a, "'chat'", URLEncoder.encode("路人甲", "UTF-8"), "你好呀"));

			a.findViewById(R.id.chatBtn).performClick();
			Dialog input = ShadowDialog.getLatestDialog();
			EditText edit = input.findViewById(R.id.danmaku_edit);
			edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
			assertEquals("请先输入内容", toast());
			// Ten characters repeated three times make 30, the limit; appending one more at
			// position 30 would make 31, which raises the limit toast.
			String text = "一二三四五六七八九十".repeat(3);
			edit.setText(text);
			edit.setSelection(30);
			edit.append("多");
			assertEquals("最多发30个字哦", toast());
			input.findViewById(R.id.sendMessage).performClick();
			other.await("getMessage", text);

			heartsAtOnce();
			a.findViewById(R.id.video_likebtn).performClick();
			a.findViewById(R.id.video_likebtn).performClick();
			// After two clicks and 2.5 s of idling, the other viewer expects a single addZan with
			// addcount 2, and the room's stored zancount must be 2 above the value read before
			// opening.
			idle(2500);
			assertEquals(2, other.await("addZan", "").getInt("addcount"));
			assertEquals(d.getZancount() + 2, GetJson.getDailyInfo(ctx, "301").get(0).getZancount());

			withText(a.findViewById(R.id.ll_layout), "VR").performClick();
			// Taking the intent from the started queue here means later app.run calls do not open
			// VrPlayerActivity.
			Intent vr = shadowOf(a).getNextStartedActivity();
			assertEquals(VrPlayerActivity.class.getName(), vr.getComponent().getClassName());
			assertEquals(d.getVrplayurl().get(0), vr.getStringExtra("url"));
			assertEquals(d.getRoomID(), ((HistoryEntity) vr.getSerializableExtra("vrInfo")).getRoomID());

			// a playback error retries the stream until the user leaves
			((VitamioVideoView) a.findViewById(R.id.video_view)).pause();
			((DailyDetailActivity) a).onError(null, 0, 0);
			// After Back and 300 ms of looping, no message with what 2 may remain on the
			// activity's private mhandler, which is read by reflection.
			app.back();
			app.run(300);
			Field retry = DailyDetailActivity.class.getDeclaredField("mhandler");
			retry.setAccessible(true);
			assertFalse(((Handler) retry.get(a)).hasMessages(2));
		} finally {
			other.close();
		}
	}

	@Test
	public void upcomingRoomCountsDownThenPlaysAGuestIsAskedToLogInAndAReplayResumes() throws Exception {
		// Schedules room 303 to start 8 s from now.
		MyHttpClient.getStringFromPost(API + "admin/schedule", Map.of("id", "303", "at", System.currentTimeMillis() + 8000));
		Activity a = app.open(new Intent(ctx, DailyDetailActivity.class).putExtra("id", "303"));
		app.run(1000); // not settle: the clock ticks
		assertEquals(View.VISIBLE, a.findViewById(R.id.digitalClockView).getVisibility());
		TextView clock = a.findViewById(R.id.digitalClock);
		String shown = clock.getText().toString();
		// With the start 8 s ahead and about 1 s run, hours and minutes read zero and seconds a
		// single digit, each digit spaced.
		assertTrue(shown, shown.matches("0 0 时 0 0 分 0 \\d 秒"));
		// Both wall time and looper time move on by a second before the text is compared again.
		Thread.sleep(1000);
		idle(1000);
		assertFalse(shown.equals(clock.getText().toString()));
		assertTrue(logged(a, "sysMsg", "弹幕连接失败"));
		a.findViewById(R.id.chatBtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The guest pressing chat gets a dialog whose positive button starts UserLoginActivity.
		dialog.getWindow().findViewById(R.id.positiveBtn).performClick();
		assertEquals(UserLoginActivity.class.getName(), started(a));
		// Up to 120 runs of 100 ms, 12 s in all, cover the 8 s countdown before playback must have
		// begun.
		for (int i = 0; i < 120 && !playing(a); i++) app.run(100);
		assertEquals(View.GONE, a.findViewById(R.id.digitalClockView).getVisibility());
		assertEquals("00:00:00", clock.getText().toString());
		idle(3000);
		assertTrue(((VitamioVideoView) a.findViewById(R.id.video_view)).getCurrentPosition() >= 2000); // started once

		DailyInfo replay = GetJson.getDailyInfo(ctx, "304").get(0);
		assertEquals(2, replay.getLivesstatus());
		// A stored progress of 120000 ms under the singer's name makes the replay start at or past
		// that position.
		PreferenceSetting.setProgress(ctx, 120000, replay.getSingerName());
		a = open(app, DailyDetailActivity.class, "304");
		assertTrue(((VitamioVideoView) a.findViewById(R.id.video_view)).getCurrentPosition() >= 120000);

		// the countdown passes the five-minute mark (the room sets no listener for it)
		MyHttpClient.getStringFromPost(API + "admin/schedule", Map.of("id", "302", "at", System.currentTimeMillis() + 303000));
		a = app.open(new Intent(ctx, DailyDetailActivity.class).putExtra("id", "302"));
		for (int i = 0; i < 5; i++, idle(1000)) Thread.sleep(1000);
		assertTrue(((TextView) a.findViewById(R.id.digitalClock)).getText().toString().startsWith("0 0 时 0 4 分"));
	}

	@Test
	public void aRewardGoesToAlipayWhichLeavesItUnpaidWhileAPaidGiftHeatsTheRoom() throws Exception {
		login();
		DailyInfo d = GetJson.getDailyInfo(ctx, "301").get(0);
		Activity a = open(app, DailyDetailActivity.class, "301");
		a.findViewById(R.id.rewardView).performClick();
		app.run(300);
		Dialog chooser = ShadowDialog.getLatestDialog();
		((RecyclerView) chooser.findViewById(R.id.recycler_view)).getChildAt(3).performClick();
		app.run(100);
		((View) chooser.findViewById(R.id.rewardBtn).getParent().getParent()).performClick();
		app.settle(5000);
		// Reads the newest entry of shown directly, so a billing screen that is already finishing
		// still counts.
		Activity billing = app.shown.get(app.shown.size() - 1);
		assertEquals(AliPayActivity.class, billing.getClass());
		assertEquals("30", billing.getIntent().getStringExtra("price"));
		assertEquals(d.getSingerName(), billing.getIntent().getStringExtra("nickname"));
		// The billing result is handed to the room directly; the room's latest toast must then not
		// contain 成功.
		shadowOf(a).receiveResult(billing.getIntent(), shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		assertFalse(toast().contains("成功"));

		// another viewer's reward, which Alipay's server reports paid, reaches the room
		String serial = new JSONObject(MyHttpClient.getResult(ctx, API + "reward_order?money=20&paytype=0&touserid="
				+ d.getSingerId() + "&loginCookie=" + token("13900000002", "654321"))).getJSONObject("orders").getString("serialnumber");
		MyHttpClient.getStringFromPost(API + "alipay_notify", Map.of("out_trade_no", serial, "trade_status", "TRADE_SUCCESS"));
		assertTrue(logged(a, "'gift'", "路人甲", d.getSingerName()));
		// The expected heat is the room's totalmoney before the reward plus 20; it is shown
		// through StringUtil.formatDigit with ℃ appended and stored unformatted on the server.
		long heat = Long.parseLong(d.getTotalmoney()) + 20;
		assertEquals(StringUtil.formatDigit(heat) + "℃", ((TextView) a.findViewById(R.id.singer_heat)).getText().toString());
		assertEquals(heat + "", GetJson.getDailyInfo(ctx, "301").get(0).getTotalmoney());
	}
}
