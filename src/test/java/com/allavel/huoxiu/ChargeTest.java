/*
 * Drives ChargeActivity with a newly created account logged in: it picks or types an amount,
 * presses recharge and picks the payment item, then checks the extras AliPayActivity receives and
 * that the server still reports a zero balance. open() logs the account in before starting the
 * screen and then settles it, and the @After method closes every activity AppRunner opened. The
 * last test opens ChargeWebView directly and fetches the page that its loaded URL serves.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.KsHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.StandInServer;

/** Charging coins: ChargeActivity (Alipay) and ChargeWebView (Yeepay); both billing stand-ins leave it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
	private final AppRunner app = new AppRunner();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set by open() or by the ChargeWebView test; index 0 is the user id and index 2 is passed to
	 * login.
	 */
	private String[] me;

	@After
	public void close() {
		app.close();
	}

	private Activity open() {
		me = AccountTest.account("123456");
		MicroyPref.login(ctx, me[0], "新人", me[2]);
		app.open(new Intent(ctx, ChargeActivity.class));
		return app.settle(3000);
	}

	/** Picks the dialog's only payment way, Alipay; returns the billing screen it opened. */
	private Activity alipay() {
		// Reads the newest entry of shown rather than current(), because current() skips
		// activities that are already finishing.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		app.settle(3000);
		return app.shown.get(app.shown.size() - 1);
	}

	@Test
	public void chargeOrdersThroughAlipayWhichLeavesItUnpaid() {
		Activity charge = open();
		assertTrue(AppRunner.texts(charge).contains("新人" + ctx.getString(R.string.money_name) + " ：0"));
		app.click("select_money2");
		app.click("recharge");
		Activity pay = alipay();
		assertTrue(pay instanceof AliPayActivity);
		assertEquals(30, pay.getIntent().getIntExtra("price", 0));
		assertTrue(pay.getIntent().getStringExtra("orderid").length() > 0);
		assertTrue(StandInServer.lastOverTls.get("alipay"));
		// The server's balance is still 0 after the order, so ordering alone credits nothing.
		assertEquals("0", ApiHandler.parseString(AccountTest.info(me[0]), "balance"));
		app.click("charge_back_btn");
		assertEquals(9000, shadowOf(charge).getResultCode());
		assertEquals("0", shadowOf(charge).getResultIntent().getStringExtra("charge"));
	}

	@Test
	public void chargeAsksForAnAmountOrTakesATypedOne() {
		open();
		app.click("recharge");
		assertEquals("请选择或输入要充值的金额", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		app.click("other_money");
		app.type("input_money", "12");
		app.click("recharge");
		assertEquals(12, alipay().getIntent().getIntExtra("price", 0));
	}

	@Test
	public void chargeRefusesATooLargeAmountAndRereadsAChangedOne() {
		open();
		app.click("other_money");
		// 99999999999 is past the int maximum of 2147483647, and the screen answers it with the
		// same prompt it gives for no amount.
		app.type("input_money", "99999999999");
		app.click("recharge");
		assertEquals("请选择或输入要充值的金额", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		app.type("input_money", "12");
		app.click("recharge");
		// The choice is left unpicked and 15 is typed next, which checks that the following
		// recharge reads the field again instead of reusing 12.
		ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the payment choice, left
		app.type("input_money", "15");
		app.click("recharge");
		assertEquals(15, alipay().getIntent().getIntExtra("price", 0));
	}

	@Test
	public void yeepayPageShowsTheAmountAndNeverPays() {
		me = AccountTest.account("123456");
		MicroyPref.login(ctx, me[0], "新人", me[2]);
		Activity web = app.open(new Intent(ctx, ChargeWebView.class).putExtra("price", 98));
		String url = shadowOf((WebView) app.view("charge_webview")).getLastLoadedUrl();
		// The page URL carries the logged-in user id and the price extra, 98.
		assertEquals("http://api.example/iumobile/yee/pay.php?userid=" + me[0] + "&money=98", url);
		String page = KsHttpClient.getResult(url);
		assertTrue(page, page.contains("充值 98 元") && page.contains("未付款") && !page.contains("successpay"));
		assertFalse(web.isFinishing());
	}
}
