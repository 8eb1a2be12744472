/*
 * Tests three screens that are opened directly by intent: the private chat, the room booking form
 * and feedback. Before each test a fresh AppRunner is made and user 20001's login is stored; after
 * it, the runner is closed. Most steps go through the runner's click and type by view id name.
 * Other users' messages arrive through the sendmessage API. Server state is read, or swapped and
 * later restored, by reflection on static fields of DashPart.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allavel.microy.utils.KsHttpClient;
import com.allavel.microy.view.TabBar;
import com.allavel.model.ChatAdapter;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older screens nothing in the app starts (reached by the start's -Dscreen): private chat, feedback; and room booking, from the room's box. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {
	/**
	 * Created anew before each test and closed after it.
	 */
	private AppRunner app;

	@Before
	public void login() {
		app = new AppRunner();
		MicroyPref.login(RuntimeEnvironment.getApplication(), "20001", "观众一号", "token20001");
	}

	@After
	public void close() {
		app.close();
	}

	/**
	 * extras must come in key, value pairs; an odd count makes extras[i + 1] run past the end of
	 * the array.
	 */
	private Activity open(Class<?> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app.open(intent);
		return app.settle(5000);
	}

	@Test
	public void chatSendsShowsTheOtherUsersMessagesAndFaces() throws Exception {
		Activity chat = open(ChatActivity.class, "user_id", "10003", "nickname", "阿杰");
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		app.click("chat_face");
		GridView faces = (GridView) chat.findViewById(R.id.chat_brow);
		// Picking face 2 from the grid puts its code into the message box, and the typed text goes
		// in front of it, giving 你好[face2].
		faces.performItemClick(faces.getChildAt(2), 2, 2);
		app.type("chat_message", "你好" + ((TextView) chat.findViewById(R.id.chat_message)).getText());
		app.click("chat_send");
		assertEquals(List.of("你好[face2]"), rows(list, ChatAdapter.MSG_SELF));
		// The face code in the first 8 characters must render as exactly one ImageSpan.
		assertEquals(1, ((Spanned) message(list, 0)).getSpans(0, 8, ImageSpan.class).length);
		// Sending clears the input.
		assertEquals("", ((TextView) chat.findViewById(R.id.chat_message)).getText().toString());

		// 阿杰 answers, and 甜甜 writes to 观众一号 too: only 阿杰's message belongs here
		send("10002", "20001", "别处的消息");
		// The message from 10002 must not appear here, and [face99] names no face, so it stays
		// plain text.
		send("10003", "20001", "收到了[face0]");
		send("10003", "20001", "[face99]");
		// Lets the chat's poll pick up the three new messages.
		app.settle(5000);
		assertEquals(List.of("收到了[face0]", "[face99]"), rows(list, ChatAdapter.MSG_TO));
		assertEquals(0, ((Spanned) message(list, 2)).getSpans(0, 8, ImageSpan.class).length); // no such face: text
		app.click("chat_send"); // nothing typed: nothing sent
		// One sent row and two received rows make 3; the empty send added nothing.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void aFailingChatPollWaitsBeforeTheNext() throws Exception {
		// Makes the server load its messages array first, so the value saved and restored below is
		// the loaded one.
		KsHttpClient.getResult("http://api.example/iumobile/apis/?action=roomlist"); // the messages are loaded
		Field f = Class.forName("standin.DashPart").getDeclaredField("messages");
		f.setAccessible(true);
		Object kept = f.get(null);
		AtomicInteger polls = new AtomicInteger();
		// The swapped-in array counts each length() call and throws, so every poll fails.
		f.set(null, new JSONArray() { // the server errs on each poll
			public int length() {
				polls.incrementAndGet();
				throw new IllegalStateException("down");
			}
		});
		try {
			open(ChatActivity.class, "user_id", "10003", "nickname", "阿杰");
			app.run(3000);
			// Over 3000 ms at most two polls may reach the server, so the chat must wait after a
			// failed poll rather than ask again at once.
			assertTrue(polls.get() <= 2);
		} finally {
			// Restores the real array so later tests see the server's messages.
			f.set(null, kept);
		}
	}

	@Test
	public void bookingFromTheRoomsBoxChecksEachFieldInOrderThenBooksThatRoom() throws Exception {
		((TabBar) RoomTest.open(app, "78671696").findViewById(R.id.ktv_room_tabs)).getChildAt(3).performClick();
		// Clicking the fourth tab (index 3) shows the box's booking button; the click returns the
		// booking activity that opens.
		Activity record = app.click("ktv_room_box_record");
		// Parallel arrays: submit must show toasts[i] until field i is filled; index 0 is the
		// arrival time, which is set through the dialog and not typed.
		String[] fields = { null, "record_count", "record_name", "record_tel" };
		String[] values = { null, "3", "王先生", "13900000001" };
		String[] toasts = { "请选择到达时间！", "请输入录制首数！", "请输入联系人名字！", "请输入联系电话！" };
		app.click("record_submit");
		assertEquals(toasts[0], ShadowToast.getTextOfLatestToast());
		app.click("record_time");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_time_picker_date)).updateDate(2026, 0, 2);
		((TimePicker) dialog.findViewById(R.id.date_time_picker_time)).setHour(20);
		((TimePicker) dialog.findViewById(R.id.date_time_picker_time)).setMinute(5);
		dialog.findViewById(R.id.SetDateTime).performClick();
		// The picked values show without zero padding, and month index 0 shows as 1, so minute 5
		// reads as 5.
		assertEquals("2026-1-2 20:5", ((TextView) record.findViewById(R.id.record_time)).getText().toString());
		// Each pass submits with field i still empty, expects that field's toast, then fills it,
		// so the check order is time, count, name, phone.
		for (int i = 1; i < fields.length; i++) {
			app.click("record_submit");
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			app.type(fields[i], values[i]);
		}
		app.click("record_submit");
		assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
		Field f = Class.forName("standin.DashPart").getDeclaredField("bookings");
		f.setAccessible(true);
		JSONArray bookings = (JSONArray) f.get(null);
		// The newest booking must name the room the form was opened from as its ktvid.
		assertEquals("78671696", bookings.getJSONObject(bookings.length() - 1).getString("ktvid"));
	}

	@Test
	public void bookingTheServerRefusesSaysSo() {
		// Opened with no room, the form still submits, and the server refuses the booking.
		open(RecordActivity.class); // no room given: the server refuses the booking
		app.click("record_time");
		// Accepts the pickers' default date and time.
		ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
		app.type("record_count", "3");
		app.type("record_name", "王先生");
		app.type("record_tel", "13900000001");
		app.click("record_submit");
		assertEquals("预约失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsBothFields() {
		// The submit button has the view id clear_history; both the name and the content must be
		// filled before it reports success.
		open(ReportActivity.class);
		app.click("clear_history");
		assertEquals("请填写反馈信息", ShadowToast.getTextOfLatestToast());
		app.type("report_name", "小王");
		app.click("clear_history");
		assertEquals("请填写反馈信息", ShadowToast.getTextOfLatestToast());
		app.type("report_content", "希望多些主播");
		app.click("clear_history");
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	private static void send(String from, String to, String msg) throws Exception {
		// Only the message text is URL-encoded; the ids go into the query as they are.
		KsHttpClient.getResult("http://api.example/iumobile/apis/?action=sendmessage&fromid=" + from + "&toid=" + to
				+ "&msg=" + URLEncoder.encode(msg, "UTF-8"));
	}

	private static CharSequence message(ListView list, int position) {
		// Builds a fresh row view and reads the received or the sent text view, chosen by the
		// row's view type.
		TextView t = (TextView) list.getAdapter().getView(position, null, list)
				.findViewById(list.getAdapter().getItemViewType(position) == ChatAdapter.MSG_TO ? R.id.chat_to_message : R.id.chat_from_message);
		return t.getText();
	}

	/** The texts of the rows of one kind (received or sent). */
	private static List<String> rows(ListView list, int type) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemViewType(i) == type)
				out.add(message(list, i).toString());
		return out;
	}
}
