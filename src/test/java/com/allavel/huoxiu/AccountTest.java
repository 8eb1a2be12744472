package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.KsHttpClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The older accounts: login, password recovery, sign-up, QQ web login, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static final String API = "http://app.example/iumobile/apis/?";
	private final AppRunner app = new AppRunner();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		app.close();
	}

	static String newPhone() {
		// An 11-digit number: 137 plus eight zero-padded random digits. For example, nextInt
		// giving 42 yields 13700000042, so each run registers a number that is unlikely to be
		// taken.
		return "137" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** A new account on the server: {userid, phone, token}. */
	static String[] account(String password) {
		String phone = newPhone();
		// The nickname is sent percent-encoded, and the info field of the answer is read as the
		// new userid.
		JSONObject r = ApiHandler.parse(KsHttpClient.getResult(API + "action=register&mobileno=" + phone + "&password="
				+ password + "&nickname=%E6%96%B0%E4%BA%BA"));
		return new String[] { ApiHandler.parseString(r, "info"), phone, ApiHandler.parseString(r, "token") };
	}

	static boolean logsIn(String phone, String password) {
		// True only when the server's answer reports success; used to see which password an
		// account takes afterwards.
		return ApiHandler.isSuccess(ApiHandler.parse(KsHttpClient.getResult(API + "action=login&mobileno=" + phone + "&password=" + password)));
	}

	static JSONObject info(String userid) {
		return ApiHandler.parseJson(ApiHandler.parse(KsHttpClient.getResult(API + "action=getuserinfo&userid=" + userid)), "info");
	}

	private Activity login(String phone, String password) {
		app.open(new Intent(ctx, LoginActivity.class));
		// The first button only brings up the form. The inner login button sends it, and the
		// screen that is current once the app settles is returned.
		app.click("login_login_btn");
		app.type("login_phone_number", phone);
		app.type("login_passwd", password);
		return app.click("login_inner_login");
	}

	@Test
	public void loginStoresTheUserAndReturns() {
		login("13900000001", "123456");
		assertTrue(StandInServer.lastOverTls.get("login"));
		// The login screen, the first one opened, must have been finished and destroyed by the
		// runner, not just covered.
		assertTrue(app.shown.get(0).isDestroyed());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "正在登录…" closed with the screen
		assertEquals("20001", MicroyPref.getUserId(ctx));
		assertEquals("观众一号", MicroyPref.getUserName(ctx));
		assertEquals("token20001", MicroyPref.getToken(ctx));
		assertEquals("1992-4-20", MicroyPref.getBirthday(ctx));
	}

	@Test
	public void loginRefusesAWrongOrEmptyPassword() {
		Activity screen = login("13900000001", "1234567");
		assertEquals(ctx.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		// A password of spaces only is refused on the device with passwd_format, before any
		// request.
		app.type("login_passwd", "  ");
		app.click("login_inner_login");
		assertEquals(ctx.getString(R.string.passwd_format), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertFalse(MicroyPref.isLogin(ctx));
	}

	@Test
	public void loginWithoutAConnectionSaysSoAndClosesTheProgress() {
		app.open(new Intent(ctx, LoginActivity.class));
		((AbsActivity) app.current()).mClient.setProxy("127.0.0.1", 1); // nothing listens there: no connection
		((AbsActivity) app.current()).mClient.setMaxRetriesAndTimeout(0, 100);
		// With no retries and a 100 ms timeout, the failure arrives within the click's settling,
		// so the toast and the dismissed progress dialog can be checked.
		app.click("login_login_btn");
		app.type("login_phone_number", "13900000001");
		app.type("login_passwd", "123456");
		app.click("login_inner_login");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络连接失败，请稍后尝试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recoverySetsThePasswordWithTheTextedCode() {
		// A fresh account, since this test changes its password.
		String[] me = account("111111");
		app.open(new Intent(ctx, LoginActivity.class));
		app.click("login_login_btn");
		app.type("login_phone_number", me[1]);
		Activity login = app.current(), recovery = app.click("login_inner_passwd");
		assertTrue(recovery instanceof RecoveryActivity);
		assertTrue(AppRunner.texts(recovery).contains(ctx.getString(R.string.recovery_format, me[1])));
		String sms = KsHttpClient.getResult("http://live.example/sms.php?mobileno=" + me[1]);
		app.type("recovery_verify", ApiHandler.parseString(ApiHandler.parse(sms), "vcode"));
		app.type("recovery_passwd", "222222");
		app.type("recovery_passwd_verify", "222222");
		app.click("recovery_submit");
		assertTrue(StandInServer.lastOverTls.get("subnewpassword"));
		assertTrue(recovery.isFinishing());
		// Hands the recovery screen's result code to the login screen by hand, which then toasts
		// passwd_change_succeed.
		shadowOf(login).receiveResult(recovery.getIntent(), shadowOf(recovery).getResultCode(), null);
		assertEquals(ctx.getString(R.string.passwd_change_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(logsIn(me[1], "222222"));
		assertFalse(logsIn(me[1], "111111"));
	}

	@Test
	public void recoveryChecksThePhoneThenTheForm() {
		app.open(new Intent(ctx, LoginActivity.class));
		// Ten digits fail the local phone check. The eleven-digit 13600000000 passes it but has no
		// account.
		app.type("login_phone_number", "1390000000");
		app.click("login_inner_passwd");
		assertEquals(ctx.getString(R.string.recovery_tel_tip), ShadowToast.getTextOfLatestToast());
		app.type("login_phone_number", "13600000000");
		app.click("login_inner_passwd");
		assertEquals(ctx.getString(R.string.phone_number_no_exist), ShadowToast.getTextOfLatestToast());
		// Opened directly, with the phone as an extra. The checks below run one per submit, in
		// this order: code, new password, its repeat, then whether they match.
		Activity recovery = app.open(new Intent(ctx, RecoveryActivity.class).putExtra(RecoveryActivity.MOBILE_NUMBER, "13900000002"));
		app.click("recovery_submit");
		assertEquals(ctx.getString(R.string.verify_empty_error), ShadowToast.getTextOfLatestToast());
		app.type("recovery_verify", "123456");
		app.click("recovery_submit");
		assertEquals(ctx.getString(R.string.recovery_new_passwd_hint), ShadowToast.getTextOfLatestToast());
		app.type("recovery_passwd", "abc");
		app.click("recovery_submit");
		assertEquals(ctx.getString(R.string.recovery_passwd_verify_hint), ShadowToast.getTextOfLatestToast());
		app.type("recovery_passwd_verify", "abd");
		app.click("recovery_submit");
		assertEquals(ctx.getString(R.string.verify_passwd_not_equal), ShadowToast.getTextOfLatestToast());
		app.type("recovery_passwd_verify", "abc");
		app.click("recovery_submit"); // no code was sent: the server refuses, the form stays
		assertEquals(ctx.getString(R.string.passwd_change_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(recovery.isFinishing());
		// The refused change left this fixed account's password as it was.
		assertTrue(logsIn("13900000002", "654321"));
	}

	@Test
	public void signupCreatesTheAccountAndLogsIn() {
		String phone = newPhone();
		Activity screen = app.open(new Intent(ctx, SignupActivity.class));
		app.type("signup_phone_number", phone);
		app.type("signup_passwd", "abc123");
		app.type("signup_nickname", "小新");
		// Female is sent as gender 1, as the profile read back below shows.
		app.click("signup_female");
		app.click("signup_next_btn");
		assertTrue(StandInServer.lastOverTls.get("register"));
		assertTrue(screen.isFinishing());
		// The userid that signup stored in the preferences is used to read the new profile from
		// the server.
		JSONObject info = info(MicroyPref.getUserId(ctx));
		assertEquals("小新", ApiHandler.parseString(info, "nickname"));
		assertEquals("1", ApiHandler.parseString(info, "gender"));
		assertEquals("小新", MicroyPref.getUserName(ctx));
		assertTrue(logsIn(phone, "abc123"));
	}

	@Test
	public void signupChecksEachFieldThenTheServer() {
		Activity screen = app.open(new Intent(ctx, SignupActivity.class));
		// Each field is checked in turn, phone first, and each missing one stops the submit with
		// its own toast.
		app.click("signup_next_btn");
		assertEquals(ctx.getString(R.string.phone_number_format), ShadowToast.getTextOfLatestToast());
		app.type("signup_phone_number", "13900000001");
		app.click("signup_next_btn");
		assertEquals(ctx.getString(R.string.passwd_format), ShadowToast.getTextOfLatestToast());
		app.type("signup_passwd", "abc123");
		app.click("signup_next_btn");
		assertEquals(ctx.getString(R.string.nickname_empty), ShadowToast.getTextOfLatestToast());
		app.type("signup_nickname", "重名");
		app.click("signup_next_btn");
		// All local checks pass now. 13900000001 is taken, and the server's message is shown as it
		// came.
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertFalse(MicroyPref.isLogin(ctx));
	}

	@Test
	public void qqSignInPageLogsTheAppIn() throws Exception {
		app.open(new Intent(ctx, LoginActivity.class));
		Activity qq = app.click("login_qq_btn");
		// Robolectric's WebView shows no page, so the test fetches the loaded sign-in URL itself
		// and checks that it is a password form.
		WebView web = (WebView) app.view("charge_webview");
		String form = KsHttpClient.getResult(shadowOf(web).getLastLoadedUrl());
		assertTrue(form, form.contains("name='password'"));
		// the WebView's part: submit the page's form, then follow the page's redirect
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/opensns/qq/login.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("mobileno=13900000002&password=654321".getBytes(StandardCharsets.UTF_8));
		}
		// The answer redirects by script, and the target URL is the argument of location.replace.
		Matcher to = Pattern.compile("location.replace\\('([^']+)'").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(to.find());
		// The WebView client must take that URL itself, returning true, then finish the screen and
		// store the account it names: 20002, 路人甲.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to.group(1)));
		assertTrue(qq.isFinishing());
		assertEquals("20002", MicroyPref.getUserId(ctx));
		assertEquals("路人甲", MicroyPref.getUserName(ctx));
		assertTrue(MicroyPref.getToken(ctx).length() > 0);
	}

	@Test
	public void changePasswordMakesTheNewOneLogIn() {
		String[] me = account("old111");
		// Marks the fresh account as logged in, so the change screen acts for it with its token.
		MicroyPref.login(ctx, me[0], "新人", me[2]);
		app.open(new Intent(ctx, PasswdActivity.class));
		app.type("passwd_old", "old111");
		app.type("passwd_new", "new222");
		app.type("passwd_new_verify", "new222");
		app.click("passwd_submit");
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.lastOverTls.get("changepassword"));
		assertTrue(logsIn(me[1], "new222"));
	}

	@Test
	public void changePasswordNeedsMatchingNewOnesAndTheRightOldOne() {
		String[] me = account("old111");
		MicroyPref.login(ctx, me[0], "新人", me[2]);
		app.open(new Intent(ctx, PasswdActivity.class));
		// Both the old password and the repeat are wrong. The mismatch toast shows the repeat is
		// checked on the device before the server sees the old one.
		app.type("passwd_old", "old112");
		app.type("passwd_new", "new222");
		app.type("passwd_new_verify", "new223");
		app.click("passwd_submit");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		app.type("passwd_new_verify", "new222");
		app.click("passwd_submit");
		// With the repeat fixed, the server refuses the wrong old password, and the old one still
		// works.
		assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(logsIn(me[1], "old111"));
	}
}
