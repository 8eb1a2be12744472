/*
 * Tests the room's chat against a ChatPeer connected to room 78671693 as 20002 路人甲, while the app
 * is in as 20001 观众一号. Setup enters the room and then waits until the peer sees a welcome naming
 * the app's user, so every test starts with both present. Teardown closes the peer before the
 * runner. What the app sends is checked by peer.await on the chat event. What it receives is
 * checked by the last matching javascript: call its WebView got (lastJs), or by widgets and
 * toasts.
 */
package com.allavel.huoxiu;

import static com.allavel.huoxiu.RoomTest.enter;
import static com.allavel.huoxiu.RoomTest.js;
import static com.allavel.huoxiu.RoomTest.lastJs;
import static com.allavel.huoxiu.RoomTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.allavel.microy.view.TabBar;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The room's chat: public and private messages, tabs, the user list, faces and banners, against another user. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
	private AppRunner app;
	private Activity room;
	private ChatPeer peer;

	@Before
	public void enterWithAnotherUser() {
		app = new AppRunner();
		peer = new ChatPeer("78671693", "20002", "路人甲");
		room = enter(app, "78671693");
		// Blocks until the app's own entry reaches the peer, so no test sends before both sides
		// are in.
		peer.await("welcome", "观众一号");
	}

	@After
	public void leave() {
		peer.close();
		app.close();
	}

	/**
	 * Types into the input and presses send, the same path a user takes.
	 */
	private void send(String text) {
		app.type("ktv_room_input", text);
		app.click("ktv_room_send_btn");
	}

	@Test
	public void publicMessagesGoBothWaysAndEmptyOrPrivateToAllAreRefused() {
		send("大家好");
		// The peer sees the sender as id-name plus a suffix, then the target ALL, then the text.
		assertEquals(List.of("20001-观众一号-5", "ALL", "大家好"), peer.await("getMessage", "大家好"));
		peer.call("sendMessage", "ALL", "欢迎欢迎");
		app.settle(3000);
		// An incoming public message becomes an appendItem call carrying the sender's userid and
		// name.
		assertTrue(lastJs(room, "javascript:appendItem").matches(".*userid='20002'.*路人甲.*欢迎欢迎.*\",4\\)"));

		// Whitespace alone is refused before anything is sent.
		send("  ");
		assertEquals("消息内容不能为空！", ShadowToast.getTextOfLatestToast());
		((CheckBox) room.findViewById(R.id.ktv_room_checkbox)).setChecked(true);
		send("悄悄");
		assertEquals("不能向所有人发送悄悄话！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privateMessagesCountUnreadUntilThePrivateTabAndTabsSwitchPages() {
		TabBar tabs = room.findViewById(R.id.ktv_room_tabs);
		// The unread badge is the third child of the private tab button.
		TextView unread = (TextView) tabs.mPrivateBtn.getChildAt(2);
		peer.call("sendPrivateMessage", "20001", "只对你说");
		app.settle(3000);
		assertTrue(lastJs(room, "javascript:appendItem").contains("对你说：只对你说\",1)"));
		// One private message gives a count of 1 while the public tab is showing.
		assertEquals("1", unread.getText().toString());
		tabs.mPrivateBtn.performClick();
		// Opening the private tab hides the badge and switches the page to the private chat.
		assertEquals(View.GONE, unread.getVisibility());
		assertEquals("javascript:showchat('pri')", lastJs(room, "javascript:show"));

		// The chat_chatto link picks 20002 as the private target, with the name escaped as the
		// page sends it.
		link(room, "chat_chatto", "20002", "%u8DEF%u4EBA%u7532");
		((CheckBox) room.findViewById(R.id.ktv_room_checkbox)).setChecked(true);
		send("回你一句");
		// A private message reaches the peer as sender id-name and text, with no target field.
		assertEquals(List.of("20001-观众一号", "回你一句"), peer.await("getPrivateMessage", "回你一句"));
		assertTrue(lastJs(room, "javascript:appendItem").contains("你对<span class='person' user='20002'>路人甲</span>回你一句"));

		((View) tabs.getChildAt(2)).performClick();
		assertEquals("javascript:showuser()", lastJs(room, "javascript:show"));
		((View) tabs.getChildAt(3)).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.ktv_room_box_frame).getVisibility());
		tabs.mPublicBtn.performClick();
		assertEquals(View.GONE, room.findViewById(R.id.ktv_room_box_frame).getVisibility());
		assertFalse(((CheckBox) room.findViewById(R.id.ktv_room_checkbox)).isChecked());
	}

	@Test
	public void usersComingAndGoingUpdateTheListAndCount() {
		String count = AppRunner.texts(room).stream().filter(t -> t.startsWith("观众(")).findFirst().get();
		// Two viewers: the app's user and the peer.
		assertEquals("观众(2)", count);
		assertTrue(String.join("\n", js(room)).contains("addPeople('20002','20002','路人甲'"));
		// A third connection raises the count and appends a welcome; closing it lowers the count
		// and removes that user from the page's list.
		ChatPeer third = new ChatPeer("78671693", "10008", "老王");
		app.settle(3000);
		assertTrue(AppRunner.texts(room).contains("观众(3)"));
		assertTrue(lastJs(room, "javascript:appendItem").contains("欢迎 <span class='person' userid='10008'>老王</span>进入房间"));
		third.close();
		app.settle(3000);
		assertTrue(AppRunner.texts(room).contains("观众(2)"));
		assertEquals("javascript:delPeople('10008')", lastJs(room, "javascript:delPeople"));
	}

	@Test
	public void facesAndBannersGoOutAsTagsAndShowAsPicturesAndTitles() {
		app.click("ktv_room_brow_btn");
		GridView faces = room.findViewById(R.id.ktv_room_brow_grid);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Picking face 1 puts its tag into the input, so the text sent below is the tag followed
		// by 好看.
		faces.performItemClick(null, 1, 1);
		send(((TextView) room.findViewById(R.id.ktv_room_input)).getText() + "好看");
		peer.await("getMessage", "[jd色]好看");
		// The outgoing tag [jd色] comes back as the picture jd02.png from the app's drawables.
		assertTrue(lastJs(room, "javascript:appendItem").contains("<img class='face' src='file:///android_res/drawable/jd02.png'/>好看"));

		app.click("ktv_room_banner_btn");
		AlertDialog banners = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择彩条", shadowOf(banners).getTitle().toString());
		// Banner item 1 goes out as the tag @2@ and is shown as a colorbar span with its title.
		shadowOf(banners).clickOnItem(1);
		peer.await("getMessage", "@2@");
		app.settle(3000);
		assertTrue(lastJs(room, "javascript:appendItem").contains("<span class='colorbar'>你真棒</span>"));
	}

	@Test
	public void messageTextIsEscapedAndGuestsAndLevelsShowAsTheRulesSay() {
		peer.call("sendMessage", "ALL", "<b>\"嗨\"</b> 100%");
		app.settle(3000);
		// Markup and percent signs are escaped before reaching the page: < becomes &lt;, quotes
		// &quot; and % &#37;.
		assertTrue(lastJs(room, "javascript:appendItem").contains("&lt;b&gt;&quot;嗨&quot;&lt;/b&gt; 100&#37;"));

		// A guest has an empty id; its name is shown as 游客 plus the last five characters, so
		// Guest_ab12345678901 shows as 游客78901.
		ChatPeer guest = new ChatPeer("78671693", "", "Guest_ab12345678901");
		app.settle(3000);
		guest.close();
		assertTrue(lastJs(room, "javascript:appendItem").contains(">游客78901</span>进入房间"));

		// Addressed to the app's user, the message shows the sender with a level picture before
		// the name.
		peer.call("sendMessage", "20001-观众一号", "送你");
		app.settle(3000);
		assertTrue(lastJs(room, "javascript:appendItem").contains(
				"<div userid='20002' class='person'><div class='lv'><img src='http://live.example/img/lvv2/user2/1.gif'/></div>路人甲</div><div class='msg'>送你"));
	}
}
