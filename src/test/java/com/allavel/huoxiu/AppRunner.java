package com.allavel.huoxiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Plays the host's part under Robolectric: starts activities as Android would and runs the main looper. */
public class AppRunner {
	public final List<Activity> shown = new ArrayList<>();
	/** How long the texts must stay the same to count as settled (the newer lists hold a refresh 2 s). */
	public long quiet = 1000;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	public AppRunner() {
		StandInServer.start();
	}

	/** Opens the activity the intent names, as the launcher or `am start -n` would. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			controllers.add(c);
			shown.add(c.get());
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Runs the main looper for the given time, letting network answers land, and opens what gets started. */
	public Activity run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) open(next);
			else sleep(50);
		} while (System.currentTimeMillis() < end);
		return current();
	}

	/** Runs until the screen's texts stay the same for `quiet` ms (at most the given time). */
	public Activity settle(long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		String last = null;
		int same = 0;
		while (System.currentTimeMillis() < end && same < quiet / 100) {
			run(100);
			String now = shown.size() + String.join("|", texts(current()));
			same = now.equals(last) ? same + 1 : 0;
			last = now;
		}
		return current();
	}

	/** Types text into the current screen's view with that id name. */
	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
	}

	/** Clicks the current screen's view with that id name ("back" presses Back), then lets the app settle. */
	public Activity click(String idName) {
		if (idName.equals("back")) back();
		else view(idName).performClick();
		return settle(5000);
	}

	/** Presses and releases the Back key, as the device does. */
	public void back() {
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public View view(String idName) {
		Activity a = current();
		View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
		return v;
	}

	/** Destroys every activity opened, as leaving the app would (closing their connections). */
	public void close() {
		for (ActivityController<? extends Activity> c : controllers) c.pause().stop().destroy();
		controllers.clear();
		run(200);
	}

	public Activity current() {
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (!shown.get(i).isFinishing()) return shown.get(i);
		}
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		if (a != null) collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Writes target/screens/<activity>.png (needs native graphics mode). */
	public static File screenshot(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File f = new File("target/screens/" + a.getClass().getSimpleName() + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
