/*
 * Tests spending coins in a room: gifts from the quick grid and from the gift popup, sofa seats
 * and red packets. A ChatPeer as 20002 sits in the room to receive what the chat server sends out.
 * Balances are read from the site through balance() before and after each action, and the room's
 * own label through coins(). This checks both that the server charged and that the screen shows
 * the new amount. The gift tests use room 78671695, the sofa tests 78671694 and the red packet
 * test 78671689.
 */
package com.allavel.huoxiu;

import static com.allavel.huoxiu.RoomTest.balance;
import static com.allavel.huoxiu.RoomTest.coins;
import static com.allavel.huoxiu.RoomTest.enter;
import static com.allavel.huoxiu.RoomTest.lastJs;
import static com.allavel.huoxiu.RoomTest.link;
import static com.allavel.huoxiu.RoomTest.open;
import static com.allavel.huoxiu.RoomTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.microy.utils.KsHttpClient;
import com.allavel.microy.view.GiftViewPager;
import com.allavel.microy.view.NestedGiftPage;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts, sofas and red packets: coins change hands through the chat server and the site. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftTest {
	private final AppRunner app = new AppRunner();
	private Activity room;
	private ChatPeer peer;

	/**
	 * The peer connects before the app enters, so it is already present for everything the app
	 * sends.
	 */
	private void enterWithPeer(String number) {
		peer = new ChatPeer(number, "20002", "路人甲");
		room = enter(app, number);
	}

	@After
	public void leave() {
		// Tests that fail before enterWithPeer leave peer null.
		if (peer != null) peer.close();
		app.close();
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly, checking a view before
	 * its children; null when none does.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Opens the gift popup and picks a category, a gift of its page and a count from the count list. */
	private View chooseGift(String category, int gift, int countItem) {
		// Steps follow the popup's order: open it, choose the category by its label, pick a gift
		// on that category's current page, then open the count list and choose an entry.
		room.findViewById(R.id.ktv_room_gift_btn).performClick();
		View gifts = popup().getContentView();
		withText(gifts.findViewById(R.id.gift_type_indicator_bar), category).performClick();
		GiftViewPager pager = gifts.findViewById(R.id.id_gift_content_pager);
		((NestedGiftPage) pager.listNestedGift.get(pager.getCurrentItem())).gridView.performItemClick(null, gift, gift);
		gifts.findViewById(R.id.count_edit_layout).performClick();
		((ListView) popup().getContentView().findViewById(R.id.id_send_gift_pop_listview)).performItemClick(null, countItem, countItem);
		return gifts;
	}

	@Test
	public void giftFromThePopupReachesEveryoneAndTheBalanceIsReRead() {
		enterWithPeer("78671695");
		int before = balance("20001");
		link(room, "chat_giftto", "20002", "%u8DEF%u4EBA%u7532");
		assertEquals(View.VISIBLE, room.findViewById(R.id.ktv_room_gift_frame).getVisibility());
		((GridView) room.findViewById(R.id.ktv_room_grid)).performItemClick(null, 0, 0);
		app.click("ktv_room_gift_send");
		// The quick-grid gift reaches the peer as image, count 1, receiver 20002 and name, then
		// sender 20001.
		peer.await("sendGiftResult", "SGG,|rose.png,|1,|20002,|路人甲,|20001,|");
		View gifts = chooseGift("趣味", 1, 0);
		// 趣味 is page 2 of the gift pager.
		assertEquals(2, ((ViewPager) gifts.findViewById(R.id.id_gift_content_pager)).getCurrentItem());
		gifts.findViewById(R.id.target_text).performClick();
		((ListView) popup().getContentView().findViewById(R.id.id_send_gift_pop_listview)).performItemClick(null, 0, 0);
		// Target entry 0 is 小雨 and count entry 0 is 50; the broadcast below confirms the receiver
		// id 10007.
		assertEquals("小雨", ((TextView) gifts.findViewById(R.id.target_text)).getText().toString());
		assertEquals("50", ((TextView) gifts.findViewById(R.id.count_edit)).getText().toString());
		gifts.findViewById(R.id.sendgift_button).performClick();

		peer.await("sendGiftResult", "SGG,|brick.png,|50,|10007,|小雨,|20001,|观众一号,|0,|9,|,|趣味");
		app.settle(3000);
		assertTrue(lastJs(room, "javascript:appendItem").contains(
				"观众一号</span>&nbsp;送给&nbsp;<span class='person' userid='10007'>小雨</span>&nbsp;：50个<img src='http://live.example/static_data/gift/brick.png' class='gift'>\",0)"));
		// The rose and the 50 bricks together take 101 coins, and both the site and the room's
		// label show the new amount.
		assertEquals(before - 101, balance("20001"));
		assertEquals("余额：" + (before - 101) + "火币", coins(room));
	}

	@Test
	public void aGiftDearerThanTheBalanceByItsOwnPriceOpensCharging() {
		enterWithPeer("78671695");
		int before = balance("20001");
		// The chosen 豪华 gift costs more than the balance, so sending opens the charge prompt
		// instead of a gift.
		View gifts = chooseGift("豪华", 1, 0);
		gifts.findViewById(R.id.sendgift_button).performClick();
		AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的余额不足，请先充值", shadowOf(charge).getMessage().toString());
		charge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(ChargeActivity.class, app.run(500).getClass());
		// Nothing is charged when the send is turned into a charge prompt.
		assertEquals(before, balance("20001"));
	}

	@Test
	public void aClearedCountIsAskedForAndSendsNothing() {
		enterWithPeer("78671695");
		int before = balance("20001");
		View gifts = chooseGift("趣味", 1, 0);
		((TextView) gifts.findViewById(R.id.count_edit)).setText("");
		gifts.findViewById(R.id.sendgift_button).performClick();
		assertEquals("请输入礼物数量", ShadowToast.getTextOfLatestToast());
		app.settle(2000);
		assertEquals(before, balance("20001"));
	}

	@Test
	public void grabbingASofaSeatsTheUserForEveryone() {
		enterWithPeer("78671694");
		int before = balance("20001");
		View grab = room.findViewById(R.id.sofa4).findViewById(R.id.id_grad_sofa);
		// The grab button's tag holds the seat's current sofa count.
		int num = (Integer) grab.getTag();
		grab.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// A seat costs one more sofa than it holds: with num 2 the prompt asks for 3.
		assertEquals("您需要个" + (num + 1) + "沙发才能抢座，确定要抢吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle(3000);
		peer.await("sendGiftResult", ",|20001,|观众一号,|4,|4,|");
		assertEquals("观众一号", ((TextView) room.findViewById(R.id.sofa4).findViewById(R.id.id_sofa_status_text)).getText().toString());
		// The tag rises to the winning count, so the next bid must exceed it.
		assertEquals(num + 1, grab.getTag());
		// Each sofa costs 100 coins: with num 2, 300 leave the balance.
		assertEquals(before - (num + 1) * 100, balance("20001"));
	}

	@Test
	public void aSofaTakenMeanwhileOrBeyondTheBalanceIsRefusedByTheChatServer() {
		enterWithPeer("78671694");
		View grab = room.findViewById(R.id.sofa3).findViewById(R.id.id_grad_sofa);
		int num = (Integer) grab.getTag();
		grab.performClick();
		// A second connection as the same user sends num + 2 while the app's dialog still offers
		// num + 1, so the app's bid arrives after a higher one.
		ChatPeer otherDevice = new ChatPeer("78671694", "20001", "观众一号");
		otherDevice.call("sendGift", 4, num + 2, "", "10006", "78671694", 506, "糖糖", "20001", "观众一号", 3);
		// The peer seeing num + 2 shows the higher bid went through before the app confirms.
		peer.await("sendGiftResult", ",|" + (num + 2) + ",|");
		otherDevice.close();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle(3000);
		assertEquals("沙发已被别人抢走", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		app.close();
		// Re-entering as 20002 tests the balance refusal with a user the test expects to be short
		// of coins.
		MicroyPref.login(RuntimeEnvironment.getApplication(), "20002", "路人甲", "");
		room = open(app, "78671694");
		room.findViewById(R.id.sofa2).findViewById(R.id.id_grad_sofa).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle(3000);
		assertEquals("您的余额不足，请先充值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void redPacketGoesOutFromItsPageAndIsGrabbedOnceAndMoreOpensTheRoomPages() {
		enterWithPeer("78671689");
		int before = balance("20001");
		app.click("ktv_room_more_btn");
		ListView more = popup().getContentView().findViewById(R.id.id_more_pop_listview);
		// Entry 0 of the more menu opens the red packet page with the user's token and room
		// number.
		more.performItemClick(null, 0, 0);
		Activity page = app.run(500);
		WebView web = page.findViewById(R.id.charge_webview);
		assertEquals("https://live.example/iumobile/hongbao_page.php?isiphone=1&token=token20001&roomnumber=78671689",
				shadowOf(web).getLastLoadedUrl());
		// the page's form, as the user sends it: 100 coins in 2 shares
		String sent = KsHttpClient.getResult("http://live.example/ajax/hongbao.php?action=fa&token=token20001&roomnumber=78671689&money=100&num=2");
		// The site's answer sets location.href; the regex keeps that URL.
		String hbf = sent.replaceAll("(?s).*location.href='([^']*)'.*", "$1");
		// The packet id is whatever follows HBF in that URL.
		String id = hbf.substring(hbf.indexOf("HBF") + 3);
		// Hands the URL to the page's WebViewClient as the page would navigate to it, which makes
		// the app announce the packet.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, hbf);
		app.settle(3000);
		assertEquals(List.of("HBF", "观众一号,|" + id), peer.await("userInfoUpdate", "HBF"));
		assertEquals("javascript:fhb(\"观众一号\",\"" + id + "\")", lastJs(room, "javascript:fhb"));
		// Sending the packet takes its full 100 coins at once.
		assertEquals("余额：" + (before - 100) + "火币", coins(room));

		link(room, "qhb", id);
		app.settle(3000);
		// The toast names the grabbed share; removing every non-digit leaves its amount.
		int share = Integer.parseInt(ShadowToast.getTextOfLatestToast().replaceAll("\\D", ""));
		assertEquals(List.of("HBQ", "观众一号,|" + share), peer.await("userInfoUpdate", "HBQ"));
		assertEquals(before - 100 + share, balance("20001"));
		// A second grab by the same user is refused.
		link(room, "qhb", id);
		app.settle(2000);
		assertEquals("你已经抢过这个红包了", ShadowToast.getTextOfLatestToast());

		String[] pages = { "http://live.example/iumobile/ucenter.php?roomnumber=78671689#buy_guard",
				"http://live.example/iumobile/room_top.php?roomnumber=78671689" };
		for (int i = 1; i <= 2; i++) {
			more.performItemClick(null, i, i);
			page = app.run(500);
			assertEquals(pages[i - 1], shadowOf((WebView) page.findViewById(R.id.charge_webview)).getLastLoadedUrl());
			// Each page is finished so the next run() returns the page opened by the next menu
			// entry.
			page.finish();
		}
	}
}
