package com.allavel.huoxiu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as Android's launcher does (or, with -Dscreen=Activity and -Dextras=key=value,...,
 * that activity, as `am start -n` would), runs it, and for each screen shown prints its class and visible texts
 * and writes target/screens/<activity>.png. Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppRunner app = new AppRunner();
		Context ctx = RuntimeEnvironment.getApplication();
		String screen = System.getProperty("screen", "");
		Intent intent;
		if (screen.isEmpty()) {
			intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		} else {
			intent = new Intent().setClassName(ctx, screen.contains(".") ? screen : "com.allavel.huoxiu." + screen);
			for (String pair : System.getProperty("extras", "").split(",")) {
				int eq = pair.indexOf('=');
				if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		app.open(intent);
		app.settle(Long.getLong("settle", 8000));
		for (Activity a : app.shown) {
			System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
			for (String t : AppRunner.texts(a)) System.out.println("   " + t.replace('\n', ' '));
			System.out.println("   screenshot: " + AppRunner.screenshot(a));
		}
	}
}
