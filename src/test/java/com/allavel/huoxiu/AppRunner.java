package com.allavel.huoxiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/**
 * Plays the host's part under Robolectric: starts activities as Android would (the one covered is paused and stopped, a
 * finished one destroyed, the one it uncovers resumed) and runs the main looper.
 */
public class AppRunner {
	public final List<Activity> shown = new ArrayList<>();
	/** How long the texts must stay the same to count as settled (the newer lists hold a refresh 2 s). */
	public long quiet = 1000;
	/** The activities opened and not destroyed, bottom to top; all but `resumed` are stopped. */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private ActivityController<? extends Activity> resumed;
	/** Each activity opened from a start, and the activity that started it (which gets its result). */
	private final Map<Activity, Activity> callers = new HashMap<>();

	public AppRunner() {
		StandInServer.start();
	}

	/** Opens the activity the intent names, as the launcher or `am start -n` would, over the one resumed. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> covered = resumed == null || ended(resumed.get()) ? null : resumed.pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			controllers.add(c);
			shown.add(c.get());
			resumed = c;
			if (covered != null) covered.stop();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Whether the activity finished with the process killed (VrPlayerActivity kills it on leaving): no callback reaches it then. */
	private static boolean ended(Activity a) {
		return a.isFinishing() && ShadowProcess.wasKilled(Process.myPid());
	}

	/** Destroys the finished activities; the one on top is paused first and the one it uncovers gets its result and is resumed. */
	private void finished() {
		for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
			if (!c.get().isFinishing()) continue;
			controllers.remove(c);
			boolean top = c == resumed, gone = ended(c.get());
			if (top && !gone) c.pause();
			ActivityController<? extends Activity> below = null;
			for (ActivityController<? extends Activity> b : controllers)
				if (!b.get().isFinishing()) below = b;
			if (top && below != null) below.restart();
			deliverResults();
			if (top) resumed = below == null ? null : below.resume();
			if (top && !gone) c.stop();
			if (!gone) c.destroy();
		}
	}

	/** Runs the main looper for the given time, letting network answers land, and opens what gets started. */
	public Activity run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Activity caller = current();
				callers.put(open(next), caller);
			} else sleep(50);
			finished();
		} while (System.currentTimeMillis() < end);
		return current();
	}

	/** A finished activity's result goes back to its caller when that started it for a result. */
	private void deliverResults() {
		for (Iterator<Map.Entry<Activity, Activity>> it = callers.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Activity, Activity> e = it.next();
			if (!e.getKey().isFinishing()) continue;
			it.remove();
			try {
				shadowOf(e.getValue()).receiveResult(e.getKey().getIntent(), shadowOf(e.getKey()).getResultCode(),
						shadowOf(e.getKey()).getResultIntent());
			} catch (RuntimeException notStartedForResult) {
			}
		}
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

	/** Clicks the current screen's (or its open dialog's) view with that id name ("back" presses Back), then lets the app settle. */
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
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View v = a.findViewById(id);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (v == null && d != null && d.isShowing()) v = d.findViewById(id); // an open dialog's view
		if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
		return v;
	}

	/** Destroys every activity opened, as leaving the app would (closing their connections). */
	public void close() {
		if (resumed != null && !ended(resumed.get())) resumed.pause().stop();
		for (ActivityController<? extends Activity> c : controllers)
			if (!ended(c.get())) c.destroy();
		controllers.clear();
		resumed = null;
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
