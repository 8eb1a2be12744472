/*
 * Exercises the watch-history, spending-record, About and feedback screens under Robolectric
 * through an AppRunner. Each test first writes its data straight into storage: history rows go
 * into SQLite through HistoryDao, watch progress through PreferenceSetting, and orders into
 * StandInServer.rewardOrders. The logged-in user is the his_userid entry in the
 * HuoxiuUserServiceHistory preferences, so it must be written before a screen is opened for that
 * screen to filter to the user. The screen is then read back as visible texts, list rows and the
 * intents it starts. Storage is checked again through rows() or the server.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.common.entity.HistoryEntity;
import com.allavel.microy.utils.KsHttpClient;
import com.allavel.sqlite.HistoryDao;
import com.allavel.utils.MyHttpClient;
import com.allavel.utils.PreferenceSetting;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Watch history (SQLite), spending records, About and feedback. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * The Robolectric application, used for preferences, HistoryDao and building intents; JUnit
	 * makes a new test instance per method, so each test gets its own field values.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * One runner per test instance; it holds the activities a test opens until close().
	 */
	private final AppRunner app = new AppRunner();

	/**
	 * commit() writes synchronously, so an activity opened right after this sees the new user id.
	 */
	private void loginAs(int userid) {
		ctx.getSharedPreferences("HuoxiuUserServiceHistory", Context.MODE_PRIVATE).edit().putInt("his_userid", userid).commit();
	}

	/** A row as VideoDetailActivity (assetType 0) or UserVideoDetailActivity (assetType 1) writes it. */
	private void watched(int userid, int assetType, int id, String title, String singer, String des) {
		// Keys name the history table columns that the history screen later reads back.
		ContentValues cv = new ContentValues();
		cv.put("assetType", assetType);
		cv.put("smallPhoto", "http://media.example/newapi/" + id + ".jpg");
		cv.put("userId", userid);
		cv.put("videoId", id);
		cv.put("videoTitle", title);
		cv.put("videoType", 0);
		cv.put("singerName", singer);
		cv.put("desciption", des);
		HistoryDao dao = new HistoryDao(ctx);
		// queryVideo guards the insert, so repeating a call with the same values leaves one row;
		// the swipe test seeds id 3 twice and still expects three list entries.
		if (!dao.queryVideo(cv)) dao.insert(" history", null, cv);
	}

	/** A row as VrPlayerActivity writes it. */
	private void watchedVr(int userid, int vrId, String title, String singer) {
		// VR rows carry vrId, vrTitle and url instead of videoId and videoTitle, and the history
		// screen reopens the player from these.
		ContentValues cv = new ContentValues();
		cv.put("assetType", 0);
		cv.put("smallPhoto", "http://media.example/newapi/" + vrId + ".jpg");
		cv.put("userId", userid);
		cv.put("vrId", vrId);
		cv.put("vrTitle", title);
		cv.put("url", "http://stream.example/vr/" + vrId + ".mp4");
		cv.put("concerId", -1);
		// videoType 1 marks the VR row; the first test expects vr_tag visible only on that row.
		cv.put("videoType", 1);
		cv.put("singerName", "");
		// The performer goes into desciption with singerName left empty; the first test expects it
		// shown as its own line under the title.
		cv.put("desciption", singer);
		HistoryDao dao = new HistoryDao(ctx);
		// queryVR plays the same de-duplicating role for VR rows that queryVideo plays above.
		if (!dao.queryVR(cv)) dao.insert(" history", null, cv);
	}

	/** Opens the VR player as the Choice tab does, plays it for a while and leaves with Back. */
	private void playVr(int vrId, String title, long millis) {
		String url = "http://stream.example/vr/" + vrId + ".mp4";
		// Registers the stream with Robolectric's ShadowMediaPlayer so the player can prepare it:
		// 600000 ms duration, no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
		HistoryEntity vrInfo = new HistoryEntity();
		vrInfo.setVrTitle(title);
		vrInfo.setVrId(vrId);
		vrInfo.setConcertID(-1);
		vrInfo.setSmallPhoto("http://media.example/newapi/" + vrId + ".jpg");
		vrInfo.setSingerName("星空乐队");
		// vrInfo and url are the same extras the history screen is expected to pass when it
		// reopens this row.
		app.open(new Intent(ctx, VrPlayerActivity.class).putExtra("vrInfo", vrInfo).putExtra("url", url));
		app.run(millis);
		// Progress is checked only after leaving with Back; the short run afterwards lets the exit
		// finish before anything reads it.
		app.back();
		app.run(300);
	}

	private Activity history() {
		// Each call opens a fresh HistoryActivity, so rows written since the last call are
		// re-read.
		app.open(new Intent(ctx, HistoryActivity.class));
		return app.settle(5000);
	}

	private List<HistoryEntity> rows(int userid) {
		// Reads storage directly for one user, independent of the screen, so deletes can be
		// checked where they land.
		return new HistoryDao(ctx).queryList("select * from  history where userId='" + userid + "'", null);
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * TextView whose text matches exactly, or null.
	 */
	private static View child(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = child(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void historyListsThisUsersRowsAndOpensEachOnItsScreen() {
		loginAs(10001);
		watched(10001, 0, 3, "无限旅程", "晴天乐团", "2016.07.18");
		watched(10001, 1, 7, "翻唱 晚风", "小美", "清唱一段");
		watched(10002, 0, 5, "心之女王", "琳琳乐队", "2016.08.01");
		watchedVr(10001, 201, "星空下的吉他", "星空乐队");
		// Video progress is keyed by the title alone: 65000 ms is 65 s, shown as 看到01:05.
		PreferenceSetting.setProgress(ctx, 65000, "无限旅程");
		// VR progress is keyed by title plus _vr: 3725000 ms is 3725 s, one hour two minutes five
		// seconds, so an hour field appears as 看到01:02:05.
		PreferenceSetting.setProgress(ctx, 3725000, "星空下的吉他_vr");

		Activity a = history();
		List<String> texts = AppRunner.texts(a);
		// Video rows join title and singer as 《title》singer, VR rows show them on separate lines,
		// and a row with no saved progress shows 看到00:00.
		assertTrue(texts.toString(), texts.containsAll(List.of("《无限旅程》晴天乐团", "2016.07.18", "看到01:05", "《翻唱 晚风》小美",
				"清唱一段", "看到00:00", "星空下的吉他", "星空乐队", "看到01:02:05")));
		// User 10002's row is seeded too, and it must not appear for 10001.
		assertFalse(texts.toString().contains("心之女王"));
		ListView list = a.findViewById(R.id.histroy_lv);
		assertEquals(3, list.getCount());
		// The loop expects the list in insertion order, so the VR row seeded last is the third
		// item.
		for (int i = 0; i < 3; i++)
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.vr_tag).getVisibility());

		Intent[] opened = new Intent[3];
		for (int i = 0; i < 3; i++) {
			// getNextStartedActivity takes each started intent off the shadow's queue, so every
			// click is paired with its own intent.
			list.performItemClick(list.getChildAt(i), i, i);
			opened[i] = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(VideoDetailActivity.class.getName(), opened[0].getComponent().getClassName());
		// The id travels as a String extra, not an int.
		assertEquals("3", opened[0].getStringExtra("id"));
		assertEquals(UserVideoDetailActivity.class.getName(), opened[1].getComponent().getClassName());
		assertEquals("7", opened[1].getStringExtra("id"));
		assertEquals(VrPlayerActivity.class.getName(), opened[2].getComponent().getClassName());
		assertEquals("http://stream.example/vr/201.mp4", opened[2].getStringExtra("url"));
		assertEquals("星空下的吉他", ((HistoryEntity) opened[2].getSerializableExtra("vrInfo")).getVrTitle());
		app.close();
	}

	@Test
	public void vrProgressTheOpenedPlayerSavesIsTheOneHistoryShowsAndPlaysOn() {
		loginAs(10001);
		// Four seconds of playback, so the saved progress stays under a minute.
		playVr(202, "360° 舞台后台", 4000);
		long saved = PreferenceSetting.getProgress(ctx, "360° 舞台后台_vr");
		assertTrue("saved " + saved, saved >= 1000);
		Activity a = history();
		// Builds the expected label from the saved value, which works only below one minute: saved
		// 4000 ms gives 看到00:04.
		String shown = "看到" + String.format("00:%02d", saved / 1000);
		assertTrue(AppRunner.texts(a).toString(), AppRunner.texts(a).contains(shown));
		// opened again from its history row, it resumes where it was left and writes no second row
		ListView list = a.findViewById(R.id.histroy_lv);
		// The only row is the one the player wrote, so it is item 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(app.run(1000) instanceof VrPlayerActivity);
		app.back();
		app.run(300);
		// Still one stored row after the replay.
		assertEquals(1, rows(10001).size());
		// Progress beyond the first save shows playback went on from the saved point and was saved
		// again.
		assertTrue(PreferenceSetting.getProgress(ctx, "360° 舞台后台_vr") > saved);
	}

	@Test
	public void swipeDeletesThatRowAndClearDeletesOnlyThisUsersRows() {
		loginAs(10001);
		watched(10001, 0, 3, "无限旅程", "晴天乐团", "2016.07.18");
		// The duplicate call is skipped by the DAO check, which is why the count below is 3 and
		// not 4.
		watched(10001, 0, 3, "无限旅程", "晴天乐团", "2016.07.18");
		watchedVr(10001, 201, "星空下的吉他", "星空乐队");
		watched(10001, 1, 7, "翻唱 晚风", "小美", "清唱一段");
		watched(10002, 0, 5, "心之女王", "琳琳乐队", "2016.08.01");
		Activity a = history();
		ListView list = a.findViewById(R.id.histroy_lv);
		assertEquals(3, list.getCount());

		for (String gone : new String[] { "星空下的吉他", "《无限旅程》晴天乐团" }) {
			View row = child(list, gone);
			while (row.getParent() != list) row = (View) row.getParent();
			// The swipe reveals the row's 删除 button, which child() then finds inside that row.
			swipeLeft(list, row);
			child(row, "删除").performClick();
			app.settle(2000);
			assertFalse(AppRunner.texts(a).contains(gone));
		}
		// Two of the three stored rows are gone from SQLite, not just from the adapter; had the
		// duplicate id 3 been stored, two rows would remain.
		assertEquals(1, rows(10001).size());
		a = history();
		assertEquals(1, ((ListView) a.findViewById(R.id.histroy_lv)).getCount());
		assertTrue(AppRunner.texts(a).contains("《翻唱 晚风》小美"));

		app.click("clear_history");
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清空观看历史吗？", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// Confirming the dialog clears the list; no other button of the dialog is tested.
		dialog.findViewById(R.id.positiveBtn).performClick();
		app.settle(2000);
		// With nothing left, the empty view replaces the list and the clear button is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.clear_history).getVisibility());
		assertTrue(rows(10001).isEmpty());
		// Clearing is scoped to the logged-in user, so 10002's row survives.
		assertEquals(1, rows(10002).size());
		assertTrue(AppRunner.texts(history()).contains("还没有观看记录"));
		app.close();
	}

	private void swipeLeft(ListView list, View row) {
		// All events share one down time taken from the same uptime clock that MotionEvent uses.
		long t = SystemClock.uptimeMillis();
		// Starts 20 px inside the list's right edge at the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves, 60 px further left every 20 ms, reach 300 px left at 100 ms; the UP at 120
		// ms ends the gesture there.
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
		// Gives the reveal animation time to finish before the button is clicked.
		app.run(300);
	}

	@Test
	public void spendingRecordsListThisUsersPaidOrdersOnTheirTabs() throws Exception {
		// Logs in at the server to get a real token, since the order lookups below are tied to it.
		String token = new JSONObject(KsHttpClient.getResult("http://live.example/iumobile/apis/?action=login&mobileno=13800000001&password=123456"))
				.getString("token");
		long now = System.currentTimeMillis();
		// Two paid orders for 10001, type 0 and type 1, plus one for 10002 that must never show.
		StandInServer.rewardOrders.put(new JSONObject().put("userid", "10001").put("type", 0).put("createtime", now - 60000)
				.put("money", 18).put("tousername", "甜甜").put("imgurl", "http://live.example/avatar/10002.png").put("paid", true));
		StandInServer.rewardOrders.put(new JSONObject().put("userid", "10001").put("type", 1).put("createtime", now)
				.put("money", 30).put("tousername", "阿杰").put("giftid", 9207).put("giftname", "鲜花").put("giftnum", 3).put("paid", true));
		StandInServer.rewardOrders.put(new JSONObject().put("userid", "10002").put("type", 0).put("createtime", now)
				.put("money", 6).put("tousername", "小美").put("paid", true));
		// Creates a 25-coin order for 10001 that is not paid yet; its serial number is used later
		// to mark it paid.
		String serial = new JSONObject(KsHttpClient.getResult("http://api.example/huoxiu/reward_order?money=25&paytype=0&touserid=10004&loginCookie="
				+ token)).getJSONObject("orders").getString("serialnumber");
		// The screen reads both the user id and the token from these preferences.
		ctx.getSharedPreferences("HuoxiuUserServiceHistory", Context.MODE_PRIVATE).edit().putInt("his_userid", 10001)
				.putString("his_userToken", token).commit();

		Activity a = app.open(new Intent(ctx, RewardHistoryActivity.class));
		app.settle(5000);
		ViewPager pager = a.findViewById(R.id.viewpager);
		List<String> page = AppRunner.texts(a);
		// The first tab lists type 0 orders, with money in two decimals: 18 becomes 18.00元.
		assertTrue(page.toString(), page.containsAll(List.of("消费记录", "甜甜", "18.00元")));
		// Neither the other user's order nor the unpaid 25 may appear yet.
		assertFalse(page.contains("小美") || page.contains("25.00元"));
		app.click("choice_text");
		// choice_text switches the pager to page 1, the type 1 gift orders, shown as gift name,
		// count and 个.
		assertEquals(1, pager.getCurrentItem());
		page = AppRunner.texts(a);
		assertTrue(page.toString(), page.containsAll(List.of("阿杰", "鲜花 3 个")));
		pager.beginFakeDrag();
		// Dragging right by 70% of the width goes back to page 0.
		pager.fakeDragBy(pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		app.settle(2000);
		assertEquals(0, pager.getCurrentItem());
		// A TRADE_SUCCESS notice for the serial marks the 25 order paid, so a freshly opened
		// screen lists it.
		MyHttpClient.getStringFromPost("http://api.example/huoxiu/alipay_notify", Map.of("out_trade_no", serial, "trade_status", "TRADE_SUCCESS"));
		app.open(new Intent(ctx, RewardHistoryActivity.class));
		assertTrue(AppRunner.texts(app.settle(5000)).contains("25.00元"));

		// With a token the server does not accept, the screen falls back to its empty text.
		ctx.getSharedPreferences("HuoxiuUserServiceHistory", Context.MODE_PRIVATE).edit().putString("his_userToken", "none").commit();
		a = app.open(new Intent(ctx, RewardHistoryActivity.class));
		app.settle(5000);
		assertTrue(AppRunner.texts(a).contains("暂无记录"));
		app.close();
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() throws Exception {
		Activity a = app.open(new Intent(ctx, AboutActivity.class));
		// The expected version is read from the package manager rather than hard-coded.
		String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		assertTrue(AppRunner.texts(a).containsAll(List.of(ctx.getString(R.string.app_name), "版本 " + version)));
	}

	@Test
	public void feedbackWantsTextThenTheServerKeepsIt() throws Exception {
		app.open(new Intent(ctx, FeedBackActivity.class));
		// Whitespace alone counts as empty and is refused with a toast.
		app.type("feedback_input", "  ");
		app.click("feedback_confirm");
		assertEquals("请输入需要反馈的内容！", ShadowToast.getTextOfLatestToast());
		app.type("feedback_input", "希望多一些现场直播");
		app.click("feedback_confirm");
		assertEquals("您的反馈我们已经收到，非常感谢!", ShadowToast.getTextOfLatestToast());
		// Reads the server's stored feedback to show the text reached it, not just that the toast
		// appeared.
		String kept = KsHttpClient.getResult("http://live.example/iumobile/admin/feedback");
		assertTrue(kept, kept.contains("希望多一些现场直播"));
	}
}
