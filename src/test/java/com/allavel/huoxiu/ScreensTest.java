/*
 * Opens each listed activity in turn through one AppRunner, always with the same four extras, so
 * any screen that reads user_id, url, ktv_id or mobile_number finds a value. After 300 ms of
 * running, the screen must show some visible text; otherwise the failure names it by its simple
 * class name.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the older core opens on its own, as the start's -Dscreen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void eachScreenOpensWithItsContent() {
		AppRunner app = new AppRunner();
		Class<?>[] screens = { LoginActivity.class, SignupActivity.class, RecoveryActivity.class, QQLoginWebview.class,
				RoomWebview.class, UserActivity.class, VodActivity.class, ActActivity.class, ChargeActivity.class,
				ChargeWebView.class, PasswdActivity.class, ChargeActivity2.class };
		for (Class<?> screen : screens) {
			Activity a = app.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("user_id", "10001")
					.putExtra("url", "http://live.example/iumobile/top.php").putExtra("ktv_id", "78671689")
					.putExtra("mobile_number", "13900000001"));
			app.run(300);
			assertFalse(screen.getSimpleName(), AppRunner.texts(a).isEmpty());
		}
	}
}
