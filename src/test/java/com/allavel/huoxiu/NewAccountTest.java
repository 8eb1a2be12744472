/*
 * Runs the account screens against the test server: phone login, registration and password reset
 * with a code read back from the server's inbox, the third-party sign-in buttons, profile editing
 * and the expired-session log out. Tests drive screens through AppRunner and wait by running the
 * main looper. They judge outcomes by toasts, finishing screens and the his_* keys of the login
 * history prefs. The server's own state is checked through AccountTest helpers, and UserService is
 * also called directly to check its request bodies and reply codes.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allavel.huoxiu.authorization.BindSmsService;
import com.allavel.huoxiu.authorization.OtherLoginActivity;
import com.allavel.huoxiu.authorization.RegisterActivity;
import com.allavel.huoxiu.authorization.UserLoginActivity;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.KsHttpClient;
import com.allavel.utils.Constants;
import com.allavel.utils.MyHttpClient;
import com.allavel.utils.user.UserResult;
import com.allavel.utils.user.UserService;
import com.allavel.view.WheelView;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The newer accounts: phone login, register and password reset with an SMS code, third-party buttons, profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {
	/**
	 * One runner per test instance, closed after each test.
	 */
	private final AppRunner app = new AppRunner();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The prefs file the app keeps the logged-in user in; every assertion on his_* keys reads it,
	 * and an id of 0 means nobody is stored.
	 */
	private final SharedPreferences prefs = ctx.getSharedPreferences(UserService.PROKEY_HISTORY, Context.MODE_PRIVATE);

	@After
	public void close() {
		app.close();
	}

	/** The code the stand-in "texted" to the phone, once the request has gone out. */
	private String code(String phone) {
		// An empty code means none has been sent yet, so the loop runs the looper 100 ms and asks
		// again. At the 51st query (i == 50) it returns whatever it has, possibly still empty,
		// after about five seconds of waiting.
		for (int i = 0;; i++) {
			String code = ApiHandler.parseString(ApiHandler.parse(KsHttpClient.getResult("http://service.example/huoxiu/user/inbox?phone=" + phone)), "code");
			if (code.length() > 0 || i == 50) return code;
			app.run(100);
		}
	}

	private Activity login(String phone, String password) {
		// Returns the login screen so callers can check isFinishing, which marks a successful
		// login.
		Activity screen = app.open(new Intent(ctx, UserLoginActivity.class));
		app.type("user_phone", phone);
		app.type("phone_pwd", password);
		app.click("login_btn");
		return screen;
	}

	/** From the login screen to RegisterActivity ("register" or "forget_password"), the phone typed and a code asked for. */
	private Activity codeSent(String button, String phone) {
		app.open(new Intent(ctx, UserLoginActivity.class));
		app.view(button).performClick();
		// The activity that run returns after 300 ms is the register screen the button opened; the
		// 500 ms afterwards gives the code request time to reach the server.
		Activity screen = app.run(300);
		app.type("user_phone", phone);
		app.view("identify_btn").performClick();
		app.run(500);
		return screen;
	}

	/** Taps RegisterActivity's button and waits for the toast it ends in. */
	private String submit() {
		// Resetting first keeps a toast from an earlier step from being taken as this answer. The
		// loop waits up to 50 × 100 ms for any toast, then 300 ms more for the work after it, such
		// as closing screens.
		ShadowToast.reset();
		app.view("register_btn").performClick();
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) app.run(100);
		app.run(300);
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(String idName) {
		return ((TextView) app.view(idName)).getText().toString();
	}

	@Test
	public void phoneLoginNeedsBothFieldsAndTheRightPasswordThenKeepsTheUser() {
		// An empty password fails locally with the string resource, and a wrong one gets the
		// server's message and leaves the screen open. Only the right one finishes the screen and
		// stores id, token, nickname, sex and photo.
		Activity screen = login("13900000001", "");
		assertEquals(ctx.getString(R.string.str_login_failed_msg), ShadowToast.getTextOfLatestToast());
		app.type("phone_pwd", "654321");
		app.click("login_btn");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		app.type("phone_pwd", "123456");
		app.click("login_btn");
		assertTrue(screen.isFinishing());
		assertEquals(20001, prefs.getInt("his_userid", 0));
		assertEquals("token20001", prefs.getString("his_userToken", ""));
		assertEquals("观众一号", prefs.getString("his_nickname", ""));
		assertEquals("男", prefs.getString("his_usersex", ""));
		assertEquals("http://live.example/avatar/20001.png", prefs.getString("his_userphoto", ""));
		// Fragment 2 of VodGroupActivity shows the stored nickname, so the prefs are read back
		// there.
		app.open(new Intent(ctx, VodGroupActivity.class).putExtra("fragment", 2));
		assertTrue(AppRunner.texts(app.settle(5000)).contains("观众一号"));
	}

	@Test
	public void registerWithTheTextedCodeMakesTheAccountLogsInAndClosesBothScreens() {
		// the device id is refused (Android 10 on refuses it to apps)
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		String phone = AccountTest.newPhone();
		Activity screen = codeSent("register_btn", phone);
		assertEquals("注册", text("register_btn"));
		// The countdown has begun: the regex accepts a two-digit count from 50 to 69 seconds, and
		// the button can't be tapped while it counts.
		assertTrue(text("identify_btn"), text("identify_btn").matches("[56]\\d秒"));
		assertFalse(app.view("identify_btn").isClickable());
		app.type("user_pwd", "abc123");
		app.type("identify_text", code(phone));
		assertEquals("注册成功 ", submit());
		assertTrue(screen.isFinishing());
		// The first screen shown, login, closes together with the register screen.
		assertTrue(app.shown.get(0).isFinishing());
		// A new account gets a default nickname built from the phone's characters from index 7 on.
		assertEquals("用户" + phone.substring(7), prefs.getString("his_nickname", ""));
		assertTrue(prefs.getString("his_userToken", "").length() > 0);
		assertTrue(AccountTest.logsIn(phone, "abc123"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(ctx.getString(R.string.get_idtentify), ((TextView) screen.findViewById(R.id.identify_btn)).getText().toString());
	}

	@Test
	public void registerChecksThePhonePasswordAndCodeThenTheServerRefusesWrongCodesAndTakenPhones() {
		app.open(new Intent(ctx, RegisterActivity.class).putExtra("action", "register"));
		// Each bad phone is rejected by both the code button and submit: empty, ten digits, and
		// eleven digits starting with 12.
		String[][] phones = { { "", "请先输入手机号码！" }, { "1390000000", "请输入正确的手机号！" }, { "12900000000", "请输入正确的手机号！" } };
		for (String[] p : phones) {
			app.type("user_phone", p[0]);
			app.view("identify_btn").performClick();
			assertEquals(p[1], ShadowToast.getTextOfLatestToast());
			assertEquals(p[1], submit());
		}
		// Still clickable because no code request went out.
		assertTrue(app.view("identify_btn").isClickable());
		app.type("user_phone", AccountTest.newPhone());
		// Checks run in the order password, code, server. Passwords of 5 and 17 characters fail,
		// while 16 and 6 pass on to the code check, which wants six digits; a well-formed 000000
		// reaches the server and is refused.
		String[][] forms = { { "abc12", "123456", "请输入正确的密码" }, { "abcdefghij1234567", "123456", "请输入正确的密码" },
				{ "abcdefghij123456", "12345", "请输入正确的验证码" }, { "abc123", "12345a", "请输入正确的验证码" },
				{ "abc123", "000000", "验证码错误或已失效" } };
		for (String[] f : forms) {
			app.type("user_pwd", f[0]);
			app.type("identify_text", f[1]);
			assertEquals(f[2], submit());
		}
		// 13900000002 already has an account, so even a valid code ends in the taken-phone
		// message, with the screen open and no user stored.
		app.type("user_phone", "13900000002");
		app.view("identify_btn").performClick();
		app.run(500);
		app.type("identify_text", code("13900000002"));
		assertEquals("该手机号已被注册", submit());
		assertFalse(app.current().isFinishing());
		assertEquals(0, prefs.getInt("his_userid", 0));
	}

	@Test
	public void resetPasswordWithTheCodeMakesTheNewOneLogIn() {
		// account gives the new user's id in [0] and phone in [1].
		String[] me = AccountTest.account("old111");
		Activity screen = codeSent("forget_password", me[1]);
		assertEquals("完成", text("register_btn"));
		// A password with non-ASCII characters must survive the reset and then log in.
		app.type("user_pwd", "新密码new222");
		app.type("identify_text", code(me[1]));
		assertEquals("修改成功，请重新登录", submit());
		assertTrue(screen.isFinishing());
		assertTrue(login(me[1], "新密码new222").isFinishing());
		assertEquals(Integer.parseInt(me[0]), prefs.getInt("his_userid", 0));

		// A phone without an account still gets a code, but the reset is refused and nothing can
		// log in with it.
		String nobody = AccountTest.newPhone();
		codeSent("forget_password", nobody);
		app.type("user_pwd", "new222");
		app.type("identify_text", code(nobody));
		assertEquals("修改失败,用户不存在", submit());
		assertFalse(AccountTest.logsIn(nobody, "new222"));
	}

	/** The toast a tap on the button ends in. */
	private String toastOf(String idName) {
		app.view(idName).performClick();
		app.run(300);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void thirdPartyButtonsEndInTheirOwnFailurePaths() {
		// A bare PackageInfo under WeChat's package name is enough to pass the installed check.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Both screens must give the same result for each button. WeChat reports not installed
		// until the package is added, then fails authorisation; the package is removed again so
		// the next screen starts without it.
		for (Class<?> screen : new Class<?>[] { UserLoginActivity.class, OtherLoginActivity.class }) {
			app.open(new Intent(ctx, screen));
			assertEquals("授权失败", toastOf("qq_login"));
			assertEquals("授权失败", toastOf("sina_login"));
			assertEquals("您尚未安装微信客户端", toastOf("wx_login"));
			shadowOf(ctx.getPackageManager()).installPackage(wechat);
			assertEquals("授权失败", toastOf("wx_login"));
			shadowOf(ctx.getPackageManager()).removePackage("com.tencent.mm");
			assertFalse(app.current().isFinishing());
			// Sina's app answers the sign-in it was started for: its handler gets the answer
			int[] got = { 0 };
			// Swaps in a Sina handler that records the request code. A result sent to the current
			// screen for that handler's own request code must reach it, so the screen passes
			// activity results on to the configured handler.
			SocializeConfig.getSocializeConfig().setSsoHandler(new SinaSsoHandler() {
				@Override
				public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
					got[0] = requestCode;
				}
			});
			Intent sso = new Intent("com.sina.weibo.sso");
			app.current().startActivityForResult(sso, new SinaSsoHandler().getRequestCode());
			shadowOf(app.current()).receiveResult(sso, Activity.RESULT_OK, new Intent());
			assertEquals(new SinaSsoHandler().getRequestCode(), got[0]);
		}
		// An empty map turns into an empty JSON object.
		assertEquals("{}", UserLoginActivity.hashMapToJson(new java.util.HashMap<String, Object>()));
		assertEquals(0, prefs.getInt("his_userid", 0));
		// WXEntryActivity finishes as soon as it opens.
		assertTrue(app.open(new Intent(ctx, com.allavel.huoxiu.wxapi.WXEntryActivity.class)).isFinishing());
	}

	/** Taps the open wheel dialog's item that many rows below the selected one, then its OK button. */
	private void pick(int rowsDown) {
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView wheel = d.findViewById(R.id.wheelView);
		// The wheel's centre is the selected row and each row is a third of its height, so
		// rowsDown rows lower sits at half plus rowsDown thirds: on a 300-pixel wheel, pick(1)
		// taps y = 150 + 100 = 250.
		float y = wheel.getHeight() / 2f + rowsDown * wheel.getHeight() / 3f;
		// A down and an up at the same point 10 ms apart make a tap.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
		d.findViewById(R.id.okBtn).performClick();
	}

	@Test
	public void profileEditSavesThroughTheServerAndThePrefs() {
		String[] me = AccountTest.account("abc123");
		login(me[1], "abc123");
		Activity screen = app.open(new Intent(ctx, ModifyActivity.class));
		// A fresh account shows its defaults, and the nickname can't be edited until clear_history
		// switches to edit mode and is relabelled 完成; a second tap saves.
		assertTrue(AppRunner.texts(screen).containsAll(List.of("新人", "男", "未知", ctx.getString(R.string.default_sign))));
		assertFalse(app.view("nickname").isEnabled());
		app.click("clear_history");
		assertEquals("完成", text("clear_history"));
		app.view("sexView").performClick();
		app.run(300);
		// One row below the default picks 女 for sex and 白羊座 for constellation, the values checked
		// below.
		pick(1);
		app.view("constellationView").performClick();
		app.run(300);
		pick(1);
		app.type("nickname", "小新");
		app.type("sign", "今天唱歌");
		app.click("clear_history");
		assertEquals("修改成功 ", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		String[] want = { "小新", "女", "白羊座", "今天唱歌" };
		String[] keys = { "his_nickname", "his_usersex", "his_constellation", "his_usersign" };
		for (int i = 0; i < 4; i++)
			assertEquals(want[i], prefs.getString(keys[i], ""));
		// Clearing the prefs and logging in again through UserService refills them from the
		// server, which shows the edits were saved there; the server stores the chosen sex as
		// gender 1.
		prefs.edit().clear().commit();
		assertEquals(1, new UserService().verification("{\"username\":\"" + me[1] + "\",\"password\":\"abc123\"}", 5, 1, ctx).getResultcode());
		for (int i = 0; i < 4; i++)
			assertEquals(want[i], prefs.getString(keys[i], ""));
		assertEquals("1", ApiHandler.parseString(AccountTest.info(me[0]), "gender"));
	}

	/** Types like a keyboard: one character at a time at the cursor. */
	private void keyIn(String idName, String text) {
		// Inserting at the cursor one character at a time lets the field's length limits act on
		// each edit, as typing would, instead of setting the whole text at once.
		EditText e = (EditText) app.view(idName);
		e.setSelection(e.length());
		for (char c : text.toCharArray())
			e.getText().insert(e.getSelectionStart(), String.valueOf(c));
	}

	@Test
	public void profileFormCutsLongTextsAndNeedsANickname() {
		login("13900000002", "654321");
		Activity screen = app.open(new Intent(ctx, ModifyActivity.class));
		app.click("clear_history");
		keyIn("nickname", "一二三四五六七八");
		// The account's nickname 路人甲 already has three characters, so only seven of the eight
		// typed fit under the ten-character cap, and a toast explains it.
		assertEquals("路人甲一二三四五六七", text("nickname"));
		assertEquals("昵称最多10个字哦", ShadowToast.getTextOfLatestToast());
		app.type("sign", "");
		keyIn("sign", "一二三四五六七八九十一二三四五六七八九十还有");
		// The sign is cleared first, so of the 22 characters typed, 20 remain.
		assertEquals(20, text("sign").length());
		assertEquals("签名最多20个字哦", ShadowToast.getTextOfLatestToast());
		// Two spaces count as empty, so the save is refused and the stored nickname stays.
		app.type("nickname", "  ");
		app.click("clear_history");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("路人甲", prefs.getString("his_nickname", ""));
	}

	@Test
	public void logOutFromTheExpiredSessionDialogClearsThePrefs() throws Exception {
		login("13900000001", "123456");
		// Saved credentials are added so the check below shows that the log out clears them too.
		prefs.edit().putString("his_username", "13900000001").putString("his_password", "saved").commit();
		prefs.edit().remove("his_userToken").commit(); // the session is gone, the user id stays
		Activity detail = app.open(new Intent(ctx, VideoDetailActivity.class).putExtra("id", "1"));
		app.run(500);
		// Calls the screen's pay listener by reflection to reach a request that needs the session;
		// with the token removed, this raises the session prompt.
		java.lang.reflect.Field f = VideoDetailActivity.class.getDeclaredField("payListener");
		f.setAccessible(true);
		((com.allavel.huoxiu.adapter.RewardAdapter.PayListener) f.get(detail)).pay("10", "歌手", "1");
		View login = null;
		// Takes the showing dialog that has a positiveBtn, which is the prompt's login button.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.positiveBtn) != null) login = d.findViewById(R.id.positiveBtn);
		login.performClick();
		// Every key goes, not only the token, and the login screen is started.
		assertTrue(prefs.getAll().toString(), prefs.getAll().isEmpty());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		app.open(new Intent(ctx, VodGroupActivity.class).putExtra("fragment", 2));
		assertTrue(AppRunner.texts(app.settle(5000)).contains("点击登录"));
	}

	@Test
	public void userServiceBodiesRoundTripThroughBothKeysAndRepliesBecomeResults() {
		String phone = AccountTest.account("abc123")[1];
		// Requests an SMS code directly so that checksum can verify the code the inbox then holds.
		MyHttpClient.getHttpEntityFromPost(Constants.USER_SMS, "{\"phone\":\"" + phone + "\"}");
		assertTrue(BindSmsService.getInstance().checksum(phone, code(phone)).contains("success"));
		UserService us = new UserService();
		// The new password holds quotes and a backslash; building the verification body with
		// JSONObject escapes them, so a match shows check_pwd sent the password intact.
		String password = "新的\"密码\\甲乙";
		assertTrue(us.check_pwd(phone, password, ctx));
		UserResult r = us.verification(new org.json.JSONObject(java.util.Map.of("username", phone, "password", password)).toString(), 5, 1, ctx);
		assertEquals(1, r.getResultcode());
		// The old password now fails with result code 2 and the server's message.
		r = us.verification("{\"username\":\"" + phone + "\",\"password\":\"abc123\"}", 5, 1, ctx);
		assertEquals(2, r.getResultcode());
		assertEquals("手机号或密码错误", r.getMsg());
		assertEquals("修改失败，昵称不能为空", us.updateUserInfo("", ctx).getMsg());
		assertEquals("注册失败，帐号已存在", us.register("{\"phone\":\"" + phone + "\",\"username\":\"" + phone + "\",\"password\":\"abc123\"}", 5, 1, ctx).getMsg());
	}
}
