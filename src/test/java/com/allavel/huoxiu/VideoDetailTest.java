/*
 * Tests the concert detail screen (VideoDetailActivity) and the user video detail screen
 * (UserVideoDetailActivity) against the newer HTTP API and a room WebSocket chat. Expected values
 * come from GetJson's parsed Detail objects, or from raw replies fetched with MyHttpClient.
 * Screens open through a shared AppRunner, which is closed after each test. Time moves through the
 * main looper with idle, and heart animations are set to end at once. Login is written straight
 * into the HuoxiuUserServiceHistory preferences. A Viewer joins a room's chat to see what a screen
 * sends and to send messages of its own.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allavel.common.DateUtil;
import com.allavel.common.entity.DailyInfo;
import com.allavel.common.entity.Detail;
import com.allavel.common.entity.HistoryEntity;
import com.allavel.common.entity.ShareInfo;
import com.allavel.huoxiu.authorization.UserLoginActivity;
import com.allavel.sqlite.HistoryDao;
import com.allavel.utils.GetJson;
import com.allavel.utils.MyHttpClient;
import com.allavel.utils.OpenActivity;
import com.allavel.utils.ShareDialog;
import com.allavel.utils.StringUtil;
import com.allavel.utils.video.VitamioVideoView;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The concert detail (VideoDetailActivity) and the user video detail (UserVideoDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
	/**
	 * Base URL of the newer API, to which each action name (concert, user_video, daily, zan) is
	 * appended.
	 */
	static final String API = "http://api.example/huoxiu/";
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AppRunner app = new AppRunner();

	@After
	public void leave() {
		app.close();
	}

	/**
	 * Both detail screens take the item id as the string extra id.
	 */
	static Activity open(AppRunner app, Class<?> screen, String id) {
		app.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id));
		return app.settle(8000);
	}

	/** Logged in as the newer accounts leave it: user 20001 with its session token. */
	static void login() {
		// commit writes at once, so a click straight after this sees the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("HuoxiuUserServiceHistory", Context.MODE_PRIVATE).edit()
				.putInt("his_userid", 20001).putString("his_nickname", "观众一号").putString("his_userToken", "token20001").commit();
	}

	/** Another user's session token (the older API's login). */
	static String token(String phone, String password) throws Exception {
		// The older API's login reply carries the token, which is used as a chat loginCookie.
		return new JSONObject(MyHttpClient.getResult(RuntimeEnvironment.getApplication(),
				"http://live.example/iumobile/apis/?action=login&mobileno=" + phone + "&password=" + password)).getString("token");
	}

	/** Runs the main looper's clock ahead at once. */
	static void idle(long ms) {
		// Runs every main-looper task due within ms and moves the clock that far; for example,
		// idle(10500) passes the 10 s danmaku wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Hearts end at once (the device's animator scale off), so the clock moves only as the test says. */
	static void heartsAtOnce() throws Exception {
		// The method is hidden, so it is called by reflection; scale 0 holds for every
		// ValueAnimator in the process.
		ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
	}

	/** The danmaku with that text once the screen shows it (5 s at most), else null. */
	static BaseDanmaku shows(AppRunner app, Activity a, String text) {
		DanmakuView view = a.findViewById(R.id.sv_danmaku);
		// Checks up to 50 times and runs the app 100 ms after each miss, about 5 s in all.
		for (int i = 0; i < 50; i++, app.run(100))
			for (BaseDanmaku d : view.getCurrentVisibleDanmakus().getCollection())
				if (String.valueOf(d.text).equals(text)) return d;
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String started(Activity a) {
		// Takes the next started intent off the shadow's queue; with none it throws
		// NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static int children(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	static boolean playing(Activity a) {
		return ((VitamioVideoView) a.findViewById(R.id.video_view)).isPlaying();
	}

	/** Another viewer on a room's WebSocket chat, keeping what the server sends it. */
	static class Viewer extends org.java_websocket.client.WebSocketClient {
		/**
		 * Filled by the socket's thread and drained by await on the test thread.
		 */
		final LinkedBlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();

		Viewer(String chat, Object room, String cookie) throws Exception {
			super(URI.create(chat));
			// Waits up to 5 s to connect, then sends join whatever the result was.
			connectBlocking(5, TimeUnit.SECONDS);
			send(new JSONObject().put("method", "join").put("loginCookie", cookie).put("roomID", room).toString());
		}

		void say(String text) throws Exception {
			// The text is URL-encoded, as the screen's own messages are.
			send(new JSONObject().put("method", "sendMessage").put("msg", URLEncoder.encode(text, "UTF-8")).toString());
		}

		/** The server's next message of that method whose decoded text holds `has` (5 s at most). */
		JSONObject await(String method, String has) throws Exception {
			// Each wait is up to 5 s per message, not in total; messages that don't match are
			// taken off and dropped, and an empty has matches any message of that method.
			for (JSONObject m; (m = got.poll(5, TimeUnit.SECONDS)) != null;)
				if (m.getString("method").equals(method) && URLDecoder.decode(m.toString(), "UTF-8").contains(has)) return m;
			fail("no " + method + " with " + has);
			return null;
		}

		@Override
		public void onMessage(String message) {
			try {
				// A message that is not JSON is ignored.
				got.add(new JSONObject(message));
			} catch (Exception e) {
			}
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	@Test
	public void onDemandConcertPlaysShowsItsTilesAndDanmakuSharesAndIsRemembered() throws Exception {
		Detail d = GetJson.getConcertDetail(ctx, "3").get(0);
		Activity a = open(app, VideoDetailActivity.class, "3");
		assertTrue(playing(a));
		// The play count goes through StringUtil.formatDigit, followed by 播放.
		assertTrue(AppRunner.texts(a).containsAll(List.of(StringUtil.formatDigit(d.getTotalclick()) + "播放", d.getTitle())));
		// One tile per VR, replay and singer entry.
		assertEquals(d.getVrDetails().size(), children(a, R.id.vr_rly));
		assertEquals(d.getReplayDetails().size(), children(a, R.id.replay_rly));
		assertEquals(d.getUserDetails().size(), children(a, R.id.user_detail_group));
		assertTrue(shows(app, a, "晴天乐团！") != null);
		// Watching must have stored a history row for this concert, with type 0 and user 0 because
		// no one is logged in.
		ContentValues row = new ContentValues();
		row.put("videoId", d.getConcertID());
		row.put("videoType", 0);
		row.put("userId", 0);
		assertTrue(new HistoryDao(ctx).queryVideo(row));

		((ViewGroup) a.findViewById(R.id.vr_rly)).getChildAt(0).performClick();
		// A VR tile starts VrPlayerActivity with the tile's play URL and a HistoryEntity holding
		// the concert title and the tile's video id.
		Intent vr = shadowOf(a).getNextStartedActivity();
		assertEquals(VrPlayerActivity.class.getName(), vr.getComponent().getClassName());
		assertEquals(d.getVrDetails().get(0).getPlayurl(), vr.getStringExtra("url"));
		HistoryEntity info = (HistoryEntity) vr.getSerializableExtra("vrInfo");
		assertEquals(d.getTitle(), info.getVrTitle());
		assertEquals(d.getVrDetails().get(0).getVideoId(), info.getVrId());

		a.findViewById(R.id.detail_share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog && share.isShowing());
		share.findViewById(R.id.wx_share).performClick();
		app.run(300);
		// The share attempt fails, and its toast must carry error code 40002.
		assertEquals("分享失败：错误码40002", toast());
	}

	@Test
	public void aDanmakuNeedsTextLoginAndTenSecondsAndIsStoredAtThePlayingPosition() throws Exception {
		Activity a = open(app, VideoDetailActivity.class, "5");
		View send = a.findViewById(R.id.send_danmu_btn);
		send.performClick();
		// An empty box is refused first.
		assertEquals("请先输入内容", toast());
		String text = "a<b & \"c\" [微笑]";
		app.type("danmaku_edit", text);
		send.performClick();
		// With text but no login, the login screen is started.
		assertEquals(UserLoginActivity.class.getName(), started(a));
		login();
		send.performClick();
		// Once logged in, a send within 10 s is still refused; idle(10500) then clears the wait.
		assertEquals("发得太快啦，歇一会儿再发哦", toast());
		idle(10500);
		// The position is read just before sending; the danmaku is stored relative to it.
		long at = ((VitamioVideoView) a.findViewById(R.id.video_view)).getCurrentPosition();
		send.performClick();
		BaseDanmaku mine = shows(app, a, text);
		// Placed 1000 to 1100 ms after the read position, so a read of 12000 gives a time from
		// 12000 to 12100.
		assertTrue(mine.time >= at + 1000 && mine.time <= at + 1100);
		// The user's own danmaku is red.
		assertEquals(a.getResources().getColor(R.color.red), mine.textColor);

		// the next load of the video has it, at that time
		app.close();
		// Clears the setting preferences so nothing saved there carries into the reopened screen.
		ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
		a = open(app, VideoDetailActivity.class, "5");
		// Moves the clock to the stored time so the saved danmaku comes on screen.
		idle(at);
		assertTrue(shows(app, a, text) != null);
	}

	@Test
	public void liveConcertChatsThroughItsRoomAndPlaysTheRoomsHearts() throws Exception {
		login();
		Detail d = GetJson.getConcertDetail(ctx, "1").get(0);
		// A second account joins the same room's chat with its own token.
		Viewer other = new Viewer(d.getChaturl(), d.getRoomId(), token("13900000002", "654321"));
		try {
			Activity a = open(app, VideoDetailActivity.class, "1");
			assertTrue(playing(a));
			assertEquals(View.VISIBLE, a.findViewById(R.id.live_tag).getVisibility());
			// When the screen joins, the server's welcome names the logged-in user.
			other.await("welcome", "观众一号");
			app.type("danmaku_edit", "大家好");
			a.findViewById(R.id.send_danmu_btn).performClick();
			// The server relays the screen's message with the sender's userid, 20001.
			assertEquals("20001", other.await("getMessage", "大家好").getString("userid"));
			assertTrue(shows(app, a, "大家好") != null);
			other.say("欢迎欢迎");
			// Other viewers' messages are white.
			assertEquals(a.getResources().getColor(R.color.white), shows(app, a, "欢迎欢迎").textColor);

			// Adds 3 likes to the room through the API; the screen's count must rise above the
			// reply's zancount within 1500 ms.
			MyHttpClient.getResult(ctx, API + "zan?concertid=1&videoid=101&count=3&roomID=" + d.getRoomId());
			app.run(1500);
			assertTrue(Long.parseLong(((TextView) a.findViewById(R.id.video_like_num)).getText().toString()) > d.getZancount());
		} finally {
			other.close();
		}
	}

	@Test
	public void reservationShowsItsCountInSixBoxesAndTogglesTheReminder() throws Exception {
		Detail d = GetJson.getConcertDetail(ctx, "2").get(0);
		Activity a = open(app, VideoDetailActivity.class, "2");
		// An upcoming concert shows the reservation panel.
		assertEquals(View.VISIBLE, a.findViewById(R.id.living_ready).getVisibility());
		assertTrue(AppRunner.texts(a).contains("直播开始时间：" + DateUtil.formatLongDate(d.getTime())));
		// The reservation count is padded to six digits, one per box, so 42 reads 000042.
		assertEquals(String.format("%06d", d.getAdvance_ccount()), digits(a));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

		app.click("live_advance_btn");
		assertEquals("您已预约", ((TextView) a.findViewById(R.id.live_advance_btn)).getText().toString());
		assertEquals(String.format("%06d", d.getAdvance_ccount() + 1), digits(a));
		// Reserving sets an alarm 60000 ms before the start time.
		assertEquals(d.getTime() - 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
		// The server's count rises with the reservation.
		assertEquals(d.getAdvance_ccount() + 1, GetJson.getConcertDetail(ctx, "2").get(0).getAdvance_ccount());
		app.click("live_advance_btn");
		assertEquals("取消预约", toast());
		// Cancelling removes the alarm and restores the count.
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(String.format("%06d", d.getAdvance_ccount()), digits(a));

		// reserved, another upcoming show is not
		app.click("live_advance_btn");
		// With concert 2 reserved, upcoming concert 4 still offers to reserve.
		Activity other = open(app, VideoDetailActivity.class, "4");
		assertEquals("马上预约", ((TextView) other.findViewById(R.id.live_advance_btn)).getText().toString());
	}

	private static String digits(Activity a) {
		StringBuilder b = new StringBuilder();
		ViewGroup boxes = a.findViewById(R.id.advance_ly);
		// Joins the texts of the boxes in order.
		for (int i = 0; i < boxes.getChildCount(); i++) b.append(((TextView) boxes.getChildAt(i)).getText());
		return b.toString();
	}

	@Test
	public void likeTapsEachWithinTwoSecondsOfTheLastGoAsOneBatch() throws Exception {
		Detail d = GetJson.getConcertDetail(ctx, "1").get(0);
		// An empty cookie is enough to listen to the room.
		Viewer other = new Viewer(d.getChaturl(), d.getRoomId(), "");
		try {
			Activity a = open(app, VideoDetailActivity.class, "1");
			heartsAtOnce();
			View like = a.findViewById(R.id.video_likebtn);
			// Three taps 1500 ms apart, each within 2 s of the last, then a 3000 ms pause, must
			// reach the room as one addZan of 3.
			for (int tap = 0; tap < 3; tap++) {
				like.performClick();
				idle(1500);
			}
			idle(3000);
			assertEquals(3, other.await("addZan", "").getInt("addcount"));
			// The batch is also added to the concert's count on the server.
			assertEquals(d.getZancount() + 3, GetJson.getConcertDetail(ctx, "1").get(0).getZancount());
			like.performClick();
			idle(2500);
			// A single tap followed by 2500 ms goes out alone, as 1.
			assertEquals(1, other.await("addZan", "").getInt("addcount"));
		} finally {
			other.close();
		}
	}

	@Test
	public void rewardChoosesAnAmountThenMakesAnOrderAlipayLeavesUnpaid() throws Exception {
		Activity a = open(app, VideoDetailActivity.class, "3");
		Detail.UserDetail singer = GetJson.getConcertDetail(ctx, "3").get(0).getUserDetails().get(0);
		View card = ((ViewGroup) a.findViewById(R.id.user_detail_group)).getChildAt(0);
		card.findViewById(R.id.rewardBtn).performClick();
		app.run(300);
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The pay control is the rewardBtn's grandparent, and clicks go to it.
		View pay = (View) chooser.findViewById(R.id.rewardBtn).getParent().getParent();
		pay.performClick();
		// With no login, paying toasts and starts the login screen.
		assertEquals("请先登录", toast());
		assertEquals(UserLoginActivity.class.getName(), started(a));

		// a user id without a token: asked to log in again, no order made
		ctx.getSharedPreferences("HuoxiuUserServiceHistory", Context.MODE_PRIVATE).edit().putInt("his_userid", 20001).commit();
		((RecyclerView) chooser.findViewById(R.id.recycler_view)).getChildAt(2).performClick();
		// A stored user id with no token brings the expired-account dialog instead of an order.
		pay.performClick();
		app.run(500);
		assertEquals("你的账号已过期，请重新登录！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());

		login();
		card.findViewById(R.id.rewardBtn).performClick();
		app.run(300);
		chooser = ShadowDialog.getLatestDialog();
		EditText sum = chooser.findViewById(R.id.editSum);
		pay = (View) chooser.findViewById(R.id.rewardBtn).getParent().getParent();
		// The amount box holds at most six characters, so the appended 7 is dropped.
		sum.setText("123456");
		sum.setSelection(6);
		sum.append("7");
		assertEquals("123456", sum.getText().toString());
		// 1 is below the minimum of 2.
		sum.setText("1");
		app.run(100);
		pay.performClick();
		assertEquals("最低金额2元", toast());
		sum.setText("");
		app.run(100);
		pay.performClick();
		// An empty amount asks for one to be chosen.
		assertEquals("请选择金额", toast());
		RecyclerView presets = chooser.findViewById(R.id.recycler_view);
		// The third preset sets the amount to 18, shown on the button.
		presets.getChildAt(2).performClick();
		app.run(100);
		assertEquals("打赏 18 元", ((TextView) chooser.findViewById(R.id.rewardBtn)).getText().toString());
		pay.performClick();
		app.settle(5000);
		// The payment screen is the last activity the runner has shown.
		Activity billing = app.shown.get(app.shown.size() - 1);
		Intent alipay = billing.getIntent();
		assertEquals(AliPayActivity.class, billing.getClass());
		assertEquals("18", alipay.getStringExtra("price"));
		assertEquals(singer.getNickname(), alipay.getStringExtra("nickname"));
		assertTrue(alipay.getStringExtra("orderid").length() > 0);
		// Hands the payment screen's result back to the detail screen, which must not report
		// success for the unpaid order.
		shadowOf(a).receiveResult(alipay, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		assertFalse(toast().contains("成功"));
	}

	@Test
	public void leavingSavesThePositionAndComingBackResumesThere() {
		Activity a = open(app, VideoDetailActivity.class, "5");
		idle(30000);
		long at = ((VitamioVideoView) a.findViewById(R.id.video_view)).getCurrentPosition();
		// After 30 s of idling, the position is at least 30000 ms.
		assertTrue("" + at, at >= 30000);
		app.close();
		a = open(app, VideoDetailActivity.class, "5");
		// Reopening resumes at or after the saved position.
		assertTrue(((VitamioVideoView) a.findViewById(R.id.video_view)).getCurrentPosition() >= at);

		// the user video, paused and resumed in place
		ActivityController<UserVideoDetailActivity> c = Robolectric
				.buildActivity(UserVideoDetailActivity.class, new Intent(ctx, UserVideoDetailActivity.class).putExtra("id", "7"))
				.setup();
		// Built outside the runner, so it is added to shown for settle to include it.
		app.shown.add(c.get());
		app.settle(8000);
		idle(20000);
		VitamioVideoView video = c.get().findViewById(R.id.video_view);
		at = video.getCurrentPosition();
		// A pause and resume must not rewind the video.
		c.pause().resume();
		app.run(300);
		assertTrue(video.getCurrentPosition() >= at);
		// Taken down by hand, since the runner did not start it.
		c.pause().stop().destroy();
	}

	@Test
	public void userVideoPlaysListsItsTilesSwitchesInPlaceAndOpensSingerVrAndAvatar() throws Exception {
		Detail d = GetJson.getUserVideoDetail(ctx, "7").get(0);
		Activity a = open(app, UserVideoDetailActivity.class, "7");
		assertTrue(playing(a));
		assertTrue(shows(app, a, "好听") != null);
		// The replay row lists the user's other videos.
		assertEquals(d.getAntherVideos().size(), children(a, R.id.replay_rly));
		assertEquals(d.getVrDetails().size(), children(a, R.id.vr_rly));
		assertEquals(d.getSingerMessages().size(), children(a, R.id.user_detail_group));

		((ViewGroup) a.findViewById(R.id.vr_rly)).getChildAt(0).performClick();
		Intent vr = shadowOf(a).getNextStartedActivity();
		assertEquals(d.getVrDetails().get(0).getPlayurl(), vr.getStringExtra("url"));
		assertEquals(d.getTitle(), ((HistoryEntity) vr.getSerializableExtra("vrInfo")).getVrTitle());
		heartsAtOnce();
		a.findViewById(R.id.video_likebtn).performClick();
		a.findViewById(R.id.video_likebtn).performClick();
		idle(2500);
		app.run(500);
		// Two taps, 2500 ms later, add 2 to the video's count on the server.
		assertEquals(d.getZancount() + 2, GetJson.getUserVideoDetail(ctx, "7").get(0).getZancount());

		// Expected details of the second other video, which the tile below switches to.
		Detail other = GetJson.getUserVideoDetail(ctx, d.getAntherVideos().get(1).getVideoId() + "").get(0);
		a.findViewById(R.id.detail_share_btn).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		((ViewGroup) a.findViewById(R.id.replay_rly)).getChildAt(1).performClick();
		// Switching happens in this same activity, which then loads the new video.
		app.settle(8000);
		a.findViewById(R.id.detail_share_btn).performClick(); // shares the video now shown
		// The share dialog's info is read from its private mShareInfo field.
		assertEquals(other.getShar_title(), sharing(ShadowDialog.getLatestDialog()).getShar_title());
		assertTrue(AppRunner.texts(a).contains(other.getTitle()));
		assertTrue(AppRunner.texts(a).contains("姓        名：" + other.getSingerMessages().get(0).getRealname()));
		// The chosen tile shows the playing mark.
		assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.replay_rly)).getChildAt(1).findViewById(R.id.vod_play).getVisibility());
		assertTrue(playing(a));

		((ViewGroup) a.findViewById(R.id.user_detail_group)).getChildAt(0).performClick();
		Intent singer = shadowOf(a).getNextStartedActivity();
		// A singer card starts whatever component OpenActivity maps its action to.
		assertEquals(OpenActivity.intentFor(ctx, other.getSingerMessages().get(0).getAction()).getComponent(), singer.getComponent());
		a.findViewById(R.id.user_img).performClick();
		// The avatar needs a login; once logged in, it opens VodGroupActivity on fragment 2.
		assertEquals(UserLoginActivity.class.getName(), started(a));
		login();
		a.findViewById(R.id.user_img).performClick();
		Intent personal = shadowOf(a).getNextStartedActivity();
		assertEquals(VodGroupActivity.class.getName(), personal.getComponent().getClassName());
		assertEquals(2, personal.getIntExtra("fragment", -1));
	}

	@Test
	public void theControllersVrButtonOpensThePlayerAsTheTileDoes() {
		// Each row holds a screen, an id, the index of the VR tile to compare and the text of the
		// controller button that must match it.
		for (Object[] c : new Object[][] { { VideoDetailActivity.class, "1", 1, "VR2" }, { UserVideoDetailActivity.class, "7", 0, "VR" } }) {
			Activity a = open(app, (Class<?>) c[0], (String) c[1]);
			((ViewGroup) a.findViewById(R.id.vr_rly)).getChildAt((int) c[2]).performClick();
			Intent tile = shadowOf(a).getNextStartedActivity();
			withText(a.findViewById(R.id.ll_layout), (String) c[3]).performClick();
			Intent button = shadowOf(a).getNextStartedActivity();
			assertEquals(VrPlayerActivity.class.getName(), button.getComponent().getClassName());
			assertEquals(tile.getStringExtra("url"), button.getStringExtra("url"));
			HistoryEntity t = (HistoryEntity) tile.getSerializableExtra("vrInfo"), b = (HistoryEntity) button.getSerializableExtra("vrInfo");
			// The title, like count and id of both HistoryEntity extras are joined and compared in
			// a single check.
			assertEquals(t.getVrTitle() + t.getZanCount() + t.getVrId(), b.getVrTitle() + b.getZanCount() + b.getVrId());
		}
	}

	static ShareInfo sharing(Dialog share) throws Exception {
		Field f = ShareDialog.class.getDeclaredField("mShareInfo");
		f.setAccessible(true);
		return (ShareInfo) f.get(share);
	}

	/** The first view under v showing that text. */
	static View withText(View v, String text) {
		// Depth-first search that checks v itself before its children; returns null if no view
		// matches.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void detailRepliesParseIntoTheirFieldsAndAnUnknownOneShowsTheRefreshPanel() throws Exception {
		JSONObject raw = new JSONObject(MyHttpClient.getResult(ctx, API + "concert?id=1"));
		Detail c = GetJson.getConcertDetail(ctx, "1").get(0);
		assertEquals(raw.getString("roomID"), c.getRoomId());
		assertEquals(raw.getString("chat"), c.getChaturl());
		assertEquals(raw.getLong("time"), c.getTime());
		JSONArray users = raw.getJSONArray("userList");
		assertEquals(users.length(), c.getUserDetails().size());
		// The reply's numeric userid becomes a string in Detail.
		assertEquals(users.getJSONObject(0).getInt("userid") + "", c.getUserDetails().get(0).getUserid());
		assertEquals(users.getJSONObject(0).getString("imgsrc"), c.getUserDetails().get(0).getUserImg());
		assertEquals(raw.getJSONArray("playurlList").getJSONObject(0).getInt("id"), c.getPlayerDetails().get(0).getVideoId());
		assertEquals(raw.getJSONArray("vrplayurlList").getJSONObject(1).getString("playurl"), c.getVrDetails().get(1).getPlayurl());

		raw = new JSONObject(MyHttpClient.getResult(ctx, API + "user_video?id=7"));
		Detail v = GetJson.getUserVideoDetail(ctx, "7").get(0);
		// The field is spelled desciption in both the reply and the entity.
		assertEquals(raw.getString("desciption"), v.getDesciption());
		assertEquals(raw.getJSONArray("antherVideoList").getJSONObject(1).getInt("id"), v.getAntherVideos().get(1).getVideoId());
		assertEquals(raw.getJSONArray("singermessage").getJSONObject(0).getString("imgurl"), v.getSingerMessages().get(0).getUserImg());

		raw = new JSONObject(MyHttpClient.getResult(ctx, API + "daily?id=301"));
		DailyInfo r = GetJson.getDailyInfo(ctx, "301").get(0);
		// The daily reply's title maps to the singer name, and Remark maps to the subtitle.
		assertEquals(raw.getString("title"), r.getSingerName());
		assertEquals(raw.getString("Remark"), r.getSubtitle());
		assertEquals(raw.getInt("userid") + "", r.getSingerId());
		assertEquals(raw.getString("totalmoney"), r.getTotalmoney());
		assertEquals(raw.getLong("livestarttime_long"), r.getLivestarttime_long());
		assertEquals(raw.getJSONArray("playurl").getJSONObject(0).getString("url"), r.getPlayurl().get(0));
		assertEquals(raw.getJSONArray("vrplayurl").getJSONObject(0).getString("vr_url"), r.getVrplayurl().get(0));

		// An id with no concert parses to an empty list, and the screen then shows its refresh
		// panel.
		assertTrue(GetJson.getConcertDetail(ctx, "99").isEmpty());
		Activity a = open(app, VideoDetailActivity.class, "99");
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutrefresh).getVisibility());
	}
}
