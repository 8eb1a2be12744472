package com.allavel.huoxiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens the app as Android's launcher does (or, with -Dscreen=Activity and -Dextras=key=value,...,
 * that activity, as `am start -n` would; key:int=value puts an int), runs it, and for each screen shown prints its class and visible texts
 * and writes target/screens/<activity>.png. -Dlogin=phone:password first logs in through LoginActivity
 * (-Dnewlogin=, the newer app's UserLoginActivity); then
 * -Dtype=view_id=text,... and -Dclick=view_id,... (or back; view_id=text types; view_id={sms}, the code last texted) act on
 * the screen, in that order. -Dquiet=ms: how long the texts must stay the same to count as settled (2500). -Ddata=uri
 * gives the intent data; -Dmedia=ms makes Android's MediaPlayer play any stream as that long.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppRunner app = new AppRunner();
		app.quiet = Long.getLong("quiet", 2500);
		Context ctx = RuntimeEnvironment.getApplication();
		String screen = System.getProperty("screen", "");
		Intent intent;
		if (screen.isEmpty()) {
			intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		} else {
			intent = new Intent().setClassName(ctx, screen.contains(".") ? screen : "com.allavel.huoxiu." + screen);
			for (String pair : System.getProperty("extras", "").split(",")) {
				int eq = pair.indexOf('=');
				if (eq <= 0) continue;
				String key = pair.substring(0, eq), value = pair.substring(eq + 1);
				if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
				else intent.putExtra(key, value);
			}
			if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
		}
		int media = Integer.getInteger("media", 0);
		if (media > 0) ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(media, 500));
		String login = System.getProperty("login", "");
		if (!login.isEmpty()) {
			app.open(new Intent(ctx, LoginActivity.class));
			app.type("login_phone_number", login.substring(0, login.indexOf(':')));
			app.type("login_passwd", login.substring(login.indexOf(':') + 1));
			app.click("login_login_btn");
			app.click("login_inner_login");
		}
		login = System.getProperty("newlogin", "");
		if (!login.isEmpty()) {
			app.open(new Intent(ctx, com.allavel.huoxiu.authorization.UserLoginActivity.class));
			app.type("user_phone", login.substring(0, login.indexOf(':')));
			app.type("phone_pwd", login.substring(login.indexOf(':') + 1));
			app.click("login_btn");
		}
		app.open(intent);
		app.settle(Long.getLong("settle", 8000));
		for (String pair : System.getProperty("type", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) app.type(pair.substring(0, eq), pair.substring(eq + 1));
		}
		for (String id : System.getProperty("click", "").split(",")) {
			if (id.contains("=")) app.type(id.substring(0, id.indexOf('=')), id.contains("{sms}") ? sms() : id.substring(id.indexOf('=') + 1));
			else if (!id.isEmpty()) app.click(id);
		}
		for (Activity a : app.shown) {
			System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
			for (String t : AppRunner.texts(a)) System.out.println("   " + t.replace('\n', ' '));
			System.out.println("   screenshot: " + AppRunner.screenshot(a));
		}
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
	}

	/** The newer accounts' last SMS code (the stand-in's inbox). */
	static String sms() {
		String r = com.allavel.microy.utils.KsHttpClient.getResult("http://service.example/huoxiu/user/inbox");
		return r == null ? "" : com.allavel.microy.utils.ApiHandler.parseString(com.allavel.microy.utils.ApiHandler.parse(r), "code");
	}
}
