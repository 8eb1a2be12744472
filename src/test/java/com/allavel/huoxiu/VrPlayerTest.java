/*
 * Drives the VR player end to end under Robolectric. Each test opens VrPlayerActivity from a
 * Choice tile, a history row, a detail intent or a file URI, then steers it with clicks, bar
 * touches and sensor events. It reads back views, shared preferences, the shadow MediaPlayers and
 * server-side counters. A listener set in media() records every MediaPlayer that is created, so
 * the newest entry belongs to the open player. Time moves only when advance() or the looper idles,
 * which is what lets the 3-second menu timer and the like batching be checked. The head-tracking
 * tests build quaternions by hand and compare the renderer's view matrix with a single plain
 * rotation.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allavel.common.entity.HistoryEntity;
import com.allavel.common.entity.SubItem;
import com.allavel.utils.GetJson;
import com.allavel.utils.OpenActivity;
import com.allavel.utils.PreferenceSetting;
import com.allavel.utils.StringUtil;
import com.beltero.vrplayer.utils.videoprojections.GlobalOptions;
import com.beltero.vrplayer.utils.videoprojections.Projection;
import com.beltero.vrplayer.utils.videoprojections.ProjectionFactory;
import com.beltero.vrplayer.views.VideoGlSurfaceView;
import com.beltero.vrplayer.views.utils.VideoGlSurfaceRenderer;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The VR player (VrPlayerActivity over com.beltero.vrplayer): its openings, controls, likes, reports, exit, head tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land") // the player's screen is landscape
public class VrPlayerTest {
	/**
	 * TITLE is also the key for saved progress, as TITLE + "_vr", and the text the history rows
	 * are searched for.
	 */
	private static final String URL = "http://stream.example/vr/201.mp4", TITLE = "星空下的吉他";
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AppRunner app = new AppRunner();
	/** Android's MediaPlayers made, newest last. */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/**
	 * This runs before each test, so every test starts with an empty players list and the same
	 * media rules.
	 */
	@Before
	public void media() {
		// any stream is a 10-minute video, ready 0.3 s after it is asked for
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(600000, 300));
		// The tests read the last entry as the current player, so after any new open that entry is
		// the new activity's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the like hearts end at once: while an animation runs, each idle plays frames on and the clock runs with them
		ValueAnimator.setDurationScale(0);
	}

	/** Lets the looper clock run that long, then lets the app's requests land. */
	private void advance(long ms) {
		// idleFor moves the main looper's clock and runs every task due in that span, such as the
		// 300 ms prepare delay or a menu hide timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		app.run(300);
	}

	/** Clicks the player's view with that id name (its time labels never stand still, so no settling). */
	private void tap(String idName) {
		app.view(idName).performClick();
		// This short advance lets work posted by the click run, and 200 ms stays well below the
		// 3-second menu timer checked elsewhere.
		advance(200);
	}

	/**
	 * This finishes an open the caller has already started. The 1000 ms covers the 300 ms prepare
	 * delay, so the player is started and the loading layer is gone before anything is read.
	 */
	private VrPlayerActivity opened() {
		app.run(300);
		advance(1000);
		return (VrPlayerActivity) app.current();
	}

	/** The Choice tab's VR tile, as ChoiceFragment hands it to OpenActivity. */
	private VrPlayerActivity openChoiceVr() {
		HistoryEntity item = new HistoryEntity();
		item.setIsliving(0);
		item.setVrTitle(TITLE);
		// 88 is the starting like count: three taps show 91 and a fourth shows 92 in the likes
		// test.
		item.setZanCount(88);
		// -1 means no concert, unlike concertVr()'s 3, whose concert counter the reporting test
		// watches.
		item.setConcertID(-1);
		// 201 is the id searched for in the choice list and in its click counter.
		item.setVrId(201);
		item.setSmallPhoto("http://media.example/newapi/201.jpg");
		item.setSingerName("阿杰");
		// The item is set before open(), because open() receives only the URL with its "vr:"
		// prefix.
		OpenActivity.setSubItem(item);
		OpenActivity.open(ctx, "vr:" + URL);
		return opened();
	}

	/** A VR view as a detail screen starts it (VideoDetailActivity's tile, DailyDetailActivity's startVr). */
	private VrPlayerActivity openVr(HistoryEntity vrInfo, String url) {
		// "vrInfo" carries the entity and "url" the stream, whereas the file test passes a data
		// URI and the seek-step test passes "url" alone.
		app.open(new Intent(ctx, VrPlayerActivity.class).putExtra("vrInfo", vrInfo).putExtra("url", url));
		return opened();
	}

	/**
	 * ConcertID 3 is the concert counter that opening this view bumps, and its title keys both its
	 * saved progress and its history row.
	 */
	private static HistoryEntity concertVr() {
		HistoryEntity e = new HistoryEntity();
		e.setVrTitle("晴天乐团 无限旅程");
		e.setConcertID(3);
		e.setVrId(350);
		e.setZanCount(2210);
		return e;
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * History gets 1000 ms to load its rows; opening it also covers the player, which pauses the
	 * player's activity.
	 */
	private HistoryActivity history() {
		app.open(new Intent(ctx, HistoryActivity.class));
		app.run(1000);
		return (HistoryActivity) app.current();
	}

	@Test
	public void opensFromChoiceHistoryAndFileAndResumesItsProgress() {
		// The progress is stored before the open, so the player should resume from 125 s.
		PreferenceSetting.setProgress(ctx, 125000, TITLE + "_vr");
		VrPlayerActivity a = openChoiceVr();
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar_portrait);
		// The max equals the 600000 ms length from the media info, and 10000 is the step for
		// lengths up to 600000 ms. That same length shows as "10:00".
		assertEquals(600000, bar.getMax());
		assertEquals(10000, bar.getKeyProgressIncrement());
		assertEquals("10:00", text(a, R.id.tv_totalTime_left));
		// The upper bound of 130000 leaves room for the time played while the player was opening.
		assertTrue(bar.getProgress() >= 125000 && bar.getProgress() < 130000);
		assertEquals(View.GONE, visibility(a, R.id.layout_loading));
		assertEquals(View.VISIBLE, visibility(a, R.id.video_likebtn));
		advance(4000); // the first launch keeps the menu and the mode tag up
		assertEquals(View.VISIBLE, visibility(a, R.id.rl_total));
		assertEquals(View.VISIBLE, visibility(a, R.id.vr_mode_tag));

		HistoryActivity h = history();
		ListView list = (ListView) h.findViewById(R.id.histroy_lv);
		// Row 0 is the entry just written for TITLE, and clicking it starts a second player
		// instance.
		list.performItemClick(list.getChildAt(0), 0, 0);
		VrPlayerActivity again = opened();
		// The new instance resumes at or past the 125 s saved earlier, read here from the left
		// bar.
		assertTrue(again != a && ((SeekBar) again.findViewById(R.id.seekbar_left)).getProgress() >= 125000);
		assertEquals(View.VISIBLE, visibility(again, R.id.rl_total));
		advance(3000); // later launches hide the menu after 3 s
		assertEquals(View.GONE, visibility(again, R.id.rl_total));
		assertEquals(View.GONE, visibility(again, R.id.vr_mode_tag));

		// For a file, the player's data source is the URI's path, and a local file gets no like
		// button.
		app.open(new Intent(ctx, VrPlayerActivity.class).setData(Uri.parse("file:///sdcard/Movies/trip360.mp4")));
		VrPlayerActivity file = opened();
		assertEquals("10:00", text(file, R.id.tv_totalTime_right));
		assertEquals(DataSource.toDataSource("/sdcard/Movies/trip360.mp4"), players.get(players.size() - 1).getDataSource());
		assertEquals(View.GONE, visibility(file, R.id.video_likebtn));
	}

	private void assertPlaying(Activity a, boolean playing) {
		assertEquals(playing ? State.STARTED : State.PAUSED, players.get(players.size() - 1).getState());
		// The icon must agree with the player's state: vr_pause while playing, vr_play while
		// paused.
		int icon = shadowOf(((ImageView) a.findViewById(R.id.btn_isplay_portrait)).getDrawable()).getCreatedFromResId();
		assertEquals(playing ? R.drawable.vr_pause : R.drawable.vr_play, icon);
	}

	@Test
	public void playsAndPausesFromEachButtonAndSplitsTheView() {
		VrPlayerActivity a = openChoiceVr();
		assertPlaying(a, true);
		tap("btn_isplay_portrait");
		assertPlaying(a, false);
		tap("btn_isplay_portrait");
		assertPlaying(a, true);
		// Split view shows the glass border and side menu, hides the portrait layout and stores
		// mode 0 under VRP_SCREEN_MODE in "svrplayer". Switching back stores 1.
		tap("btn_split_portrait");
		assertEquals(View.VISIBLE, visibility(a, R.id.vr_glass_border));
		assertEquals(View.VISIBLE, visibility(a, R.id.menu_layout));
		assertEquals(View.GONE, visibility(a, R.id.vr_portrait_rly));
		assertEquals(0, ctx.getSharedPreferences("svrplayer", 0).getInt("VRP_SCREEN_MODE", -1));
		// In split view, the left and right play buttons both toggle the same player.
		tap("btn_isplay_left");
		assertPlaying(a, false);
		tap("btn_isplay_right");
		assertPlaying(a, true);
		tap("btn_split_right");
		assertEquals(View.GONE, visibility(a, R.id.vr_glass_border));
		assertEquals(View.VISIBLE, visibility(a, R.id.vr_portrait_rly));
		assertEquals(1, ctx.getSharedPreferences("svrplayer", 0).getInt("VRP_SCREEN_MODE", -1));
	}

	/** A finger put down and lifted on the bar at that part of its length. */
	private void drag(SeekBar bar, float part) {
		// seekbar_portrait is the vertical bar, touched at mid-width with the part measured upward
		// from its bottom padding. The other bars are touched at mid-height, measured from the
		// left padding across the track. For example, a 400 px track with 20 px left padding at
		// part 0.25 is touched at x = 120.
		boolean vertical = bar.getId() == R.id.seekbar_portrait;
		float x = vertical ? bar.getWidth() / 2f : bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = vertical ? bar.getHeight() - bar.getPaddingBottom() - part * (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) : bar.getHeight() / 2f;
		// This is a press and a release at one point with no move between, at event times 0 and
		// 10.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void seeksWithEachBar() {
		VrPlayerActivity a = openChoiceVr();
		int[] bars = { R.id.seekbar_portrait, R.id.seekbar_left, R.id.seekbar_right };
		float[] parts = { 0.5f, 0.25f, 0.75f };
		for (int i = 0; i < bars.length; i++) {
			// The left and right bars only show in split view, so split view is switched on before
			// the second bar.
			if (i == 1)
				tap("btn_split_portrait");
			drag((SeekBar) a.findViewById(bars[i]), parts[i]);
			// The loading layer stays up while the seek is pending, and idling the looper
			// completes the seek and hides it.
			assertEquals(View.VISIBLE, visibility(a, R.id.layout_loading));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, visibility(a, R.id.layout_loading));
			int at = players.get(players.size() - 1).getCurrentPositionRaw();
			// The tolerance of 6000 ms is 1% of the 600000 ms length, so part 0.75 must land
			// between 444000 and 456000.
			assertTrue("seek " + i + " at " + at, Math.abs(at - parts[i] * 600000) < 6000);
		}
	}

	private long likes(int id) throws Exception {
		// Like counts are read from page 0 of the choice list, and the AssertionError means the id
		// is not on that page.
		for (SubItem s : GetJson.getChoiceItem(ctx, 0))
			if (s.getSubItemid() == id)
				return s.getLike_num();
		throw new AssertionError("no choice item " + id);
	}

	@Test
	public void likesGoOutInOneBatchAfterTwoQuietSeconds() throws Exception {
		// The baseline is read before opening, so only this test's taps are counted.
		long before = likes(201);
		VrPlayerActivity a = openChoiceVr();
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.video_likebtn).performClick();
			// Taps 500 ms apart keep the quiet window from closing, so nothing is sent while the
			// shown count rises from 88 to 91.
			advance(500);
		}
		assertEquals("91", text(a, R.id.video_like_num));
		assertEquals(before, likes(201)); // still taps within 2 s of each other
		// 3000 ms with no tap passes the 2 s window, so all three likes reach the server as one
		// batch.
		advance(3000);
		assertEquals(before + 3, likes(201));
		a.findViewById(R.id.video_likebtn).performClick();
		// A single tap is sent once 2 s pass after it, and 4500 ms covers that.
		advance(4500);
		assertEquals("92", text(a, R.id.video_like_num));
		assertEquals(before + 4, likes(201));
	}

	private static long clicks(String list, int id) throws Exception {
		// By reflection, this reads the static JSONArray field named by list, using get(null)
		// because the field is static. Entries are matched on "id", and optLong gives 0 when
		// "clicks" is absent.
		Field f = Class.forName("standin.NewApiPart").getDeclaredField(list);
		f.setAccessible(true);
		JSONArray all = (JSONArray) f.get(null);
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("id") == id)
				return all.getJSONObject(i).optLong("clicks");
		throw new AssertionError("no " + list + " " + id);
	}

	@Test
	public void viewsAreReportedAndAHistoryRowWrittenOnce() throws Exception {
		openChoiceVr();
		// The baselines are taken after one open, so the checks below count only the later opens.
		long choice = clicks("choice", 201), concert = clicks("concerts", 3), daily = clicks("daily", 301);
		openChoiceVr();
		openVr(concertVr(), "http://stream.example/vr/concert3-1.mp4");
		HistoryEntity room = new HistoryEntity();
		room.setVrTitle("今晚唱到你睡着");
		room.setConcertID(301);
		room.setRoomID(90301);
		// Setting RoomID makes this a room view, whose daily counter 301 must stay unchanged and
		// which gets no history row.
		openVr(room, "http://stream.example/vr/daily301-1.mp4");
		assertEquals(choice + 1, clicks("choice", 201));
		assertEquals(concert + 1, clicks("concerts", 3));
		assertEquals(daily, clicks("daily", 301));
		List<String> rows = AppRunner.texts(history());
		// Opening TITLE twice must still leave only one row.
		assertEquals(1, rows.stream().filter(t -> t.equals(TITLE)).count());
		assertEquals(1, rows.stream().filter(t -> t.equals("晴天乐团 无限旅程")).count());
		assertTrue(rows.stream().noneMatch(t -> t.equals("今晚唱到你睡着")));
	}

	@Test
	public void leavingSavesTheProgressHistoryShowsAndReleasesThePlayer() {
		VrPlayerActivity a = openChoiceVr();
		advance(5000);
		// finish_btn finishes the activity and kills the process, and the player must end in END,
		// meaning it was released.
		tap("finish_btn");
		assertTrue(a.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(State.END, players.get(players.size() - 1).getState());
		long saved = PreferenceSetting.getProgress(ctx, TITLE + "_vr");
		// The 5 s of playing plus the time played while opening must fit under the 7000 bound.
		assertTrue("saved " + saved, saved >= 5000 && saved < 7000);
		// The history row shows "看到" followed by the saved time as formatted by
		// StringUtil.generateTime.
		assertTrue(AppRunner.texts(history()).contains("看到" + StringUtil.generateTime(saved)));

		VrPlayerActivity b = openVr(concertVr(), "http://stream.example/vr/concert3-1.mp4");
		advance(3000);
		// Back must give the same release and saving as finish_btn, though no process kill is
		// checked here.
		app.back();
		assertTrue(b.isFinishing());
		assertEquals(State.END, players.get(players.size() - 1).getState());
		saved = PreferenceSetting.getProgress(ctx, "晴天乐团 无限旅程_vr");
		assertTrue("saved " + saved, saved >= 3000 && saved < 5000);
		assertTrue(AppRunner.texts(history()).contains("看到" + StringUtil.generateTime(saved)));
	}

	// Head tracking: the phone held in landscape, its pose given by the rotation-vector sensor as a quaternion.

	/** A turn by deg about the axis, as a rotation vector (x, y, z, w). */
	private static float[] turn(float deg, float x, float y, float z) {
		// A rotation vector is (axis·sin(θ/2), cos(θ/2)) with w last. For example, turn(90, 1, 0,
		// 0) gives (0.7071, 0, 0, 0.7071).
		double h = Math.toRadians(deg) / 2;
		return new float[] { (float) (x * Math.sin(h)), (float) (y * Math.sin(h)), (float) (z * Math.sin(h)), (float) Math.cos(h) };
	}

	/** The turn b, then a (both in world axes: x east, y north, z up). */
	private static float[] then(float[] a, float[] b) {
		// This is the Hamilton product a·b with w at index 3; applied to a vector, it rotates by b
		// first and then by a.
		return new float[] { a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1], a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
				a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3], a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2] };
	}

	/** Upright facing north, top to the left (sign 1) or to the right (-1), turned right by heading degrees. */
	private static float[] held(int sign, float heading) {
		// The identity pose is the phone flat, screen up, top north. 90° about east stands it up,
		// ∓90° about north rolls it into landscape, and -heading about up turns it right.
		return then(turn(-heading, 0, 0, 1), then(turn(-90 * sign, 0, 1, 0), turn(90, 1, 0, 0)));
	}

	/**
	 * This field needs ctx, which is declared earlier and so is initialized first.
	 */
	private final SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);

	private void feed(int type, float[] values) {
		Sensor s = sensors.getDefaultSensor(type);
		// The event reaches only listeners registered for that type's default sensor, so nothing
		// arrives once the player has unregistered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(values).build(), s);
	}

	/** The renderer's view rotation after it draws a frame (as its GL thread would). */
	private static float[] view(VideoGlSurfaceRenderer r) throws Exception {
		// A frame is drawn with a null GL10 before mViewMatrix is read. The clone keeps this
		// snapshot from being changed by later frames.
		r.onDrawFrame(null);
		Field f = VideoGlSurfaceRenderer.class.getDeclaredField("mViewMatrix");
		f.setAccessible(true);
		return ((float[]) f.get(r)).clone();
	}

	private static void assertView(float deg, float x, float y, float z, float[] view) {
		float[] want = new float[16];
		// The expected matrix is one rotation by deg about (x, y, z), and each of the 16 elements
		// may differ by up to 0.01.
		Matrix.setRotateM(want, 0, deg, x, y, z);
		for (int i = 0; i < 16; i++)
			assertEquals("element " + i, want[i], view[i], 0.01f);
	}

	private VideoGlSurfaceRenderer trackedPlayer(int rotation) {
		// Sensors are added only when missing, so repeated calls within one test add no
		// duplicates.
		for (int type : new int[] { Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER })
			if (sensors.getDefaultSensor(type) == null)
				shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// The display rotation is set before the open: ROTATION_90 for top-left landscape,
		// ROTATION_270 for top-right.
		shadowOf(wm.getDefaultDisplay()).setRotation(rotation);
		VrPlayerActivity a = openChoiceVr();
		// Gravity along the device's x axis matches a phone lying on its side.
		feed(Sensor.TYPE_ACCELEROMETER, new float[] { 9.8f, 0, 0 });
		FrameLayout layout = (FrameLayout) a.findViewById(R.id.layout_vrplayer);
		// The first child of layout_vrplayer is the GL view, and its renderer is the one view()
		// draws.
		return ((VideoGlSurfaceView) layout.getChildAt(0)).getRenderer();
	}

	@Test
	public void theHeadTurnTurnsTheSphereView() throws Exception {
		VideoGlSurfaceRenderer r = trackedPlayer(Surface.ROTATION_90);
		feed(Sensor.TYPE_ROTATION_VECTOR, held(1, 40));
		assertView(0, 1, 0, 0, view(r)); // the first pose read is straight ahead
		feed(Sensor.TYPE_ROTATION_VECTOR, held(1, 70));
		assertView(30, 0, 1, 0, view(r)); // head 30° right: the world turns 30° left
		Field f = VideoGlSurfaceRenderer.class.getDeclaredField("mProjection");
		f.setAccessible(true);
		Projection shown = (Projection) f.get(r);
		// The default projection is a mono sphere.
		assertEquals(GlobalOptions.PROJECTION_SPHERE, shown.getProjectionMode());
		assertEquals(false, shown.isStereoscopic());
		history(); // the player covered: no sensor is listened to
		// Covering the player must stop all of its sensor listening.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		trackedPlayer(Surface.ROTATION_90);
		Activity paused = app.current();
		tap("btn_isplay_portrait"); // paused by its button, it listens on while covered, until the system ends it
		history();
		assertTrue(!shadowOf(sensors).getListeners().isEmpty());
		paused.finish();
		app.run(300);
		// Finishing the activity finally ends the listening.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void lookingUpAndTiltingAreUndoneTheWayTheHeadMoved() throws Exception {
		for (int sign : new int[] { 1, -1 }) {
			// Held top-left on a ROTATION_90 display or top-right on ROTATION_270, both holds must
			// give the same views.
			VideoGlSurfaceRenderer r = trackedPlayer(sign == 1 ? Surface.ROTATION_90 : Surface.ROTATION_270);
			feed(Sensor.TYPE_ROTATION_VECTOR, held(sign, 10));
			assertView(0, 1, 0, 0, view(r));
			// looking up 20° (about the east axis while facing north) and then turning to the same heading
			feed(Sensor.TYPE_ROTATION_VECTOR, then(turn(-10, 0, 0, 1), then(turn(20, 1, 0, 0), held(sign, 0))));
			// Looking up 20° gives -20° about x, and the heading of 10 matches the first pose, so
			// it adds no turn.
			assertView(-20, 1, 0, 0, view(r));
			// the head tilted 15° to the right (about the line of sight, north)
			feed(Sensor.TYPE_ROTATION_VECTOR, then(turn(-10, 0, 0, 1), then(turn(15, 0, 1, 0), held(sign, 0))));
			// A 15° tilt about north gives 15° about the view's z axis.
			assertView(15, 0, 0, 1, view(r));
		}
	}

	@Test
	public void theSeekStepFollowsTheLength() {
		// Each pair sits on one side of a boundary: lengths up to 600000 ms step 10000, up to
		// 1800000 ms step 15000, and longer ones step 20000.
		int[][] lengthAndStep = { { 600000, 10000 }, { 600001, 15000 }, { 1800000, 15000 }, { 1800001, 20000 } };
		for (int[] c : lengthAndStep) {
			String url = "http://stream.example/vr/len" + c[0] + ".mp4";
			// Each URL is registered with no prepare delay, replacing the 10-minute default for
			// that source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(c[0], 0));
			app.open(new Intent(ctx, VrPlayerActivity.class).putExtra("url", url));
			VrPlayerActivity a = opened();
			assertEquals(c[0] + " ms", c[1], ((SeekBar) a.findViewById(R.id.seekbar_right)).getKeyProgressIncrement());
		}
	}

	/** Straight ahead (-z) shows the middle of each eye's picture, every point lies on the surface, none is missing. */
	@Test
	public void eachProjectionPutsThePictureCentreAheadOnAWholeSurface() {
		ProjectionFactory factory = new ProjectionFactory();
		// sphere and half sphere in mono, side by side, over-under: the left eye's picture centre (u, v)
		float[][] cases = { { 1, 0, .5f, .5f }, { 1, 1, .25f, .5f }, { 1, 2, .5f, .75f }, { 2, 0, .5f, .5f }, { 2, 1, .25f, .5f },
				{ 2, 2, .5f, .75f } };
		for (float[] c : cases) {
			// c[0] is the mode and c[1] the stereo layout, where 0 means mono; c[2] and c[3] are
			// the expected UV straight ahead.
			Projection p = factory.setActiveProjection((int) c[0], (int) c[1]);
			assertEquals((int) c[0], p.getProjectionMode());
			assertEquals(c[1] > 0, p.isStereoscopic());
			FloatBuffer xyz = p.getVertexBuffer(), uv = p.getUvBuffer();
			// In stereo, only the first half of the vertices is checked. Those vertices sit 1024
			// along x, and shift removes that offset before the radius and area checks.
			int n = p.isStereoscopic() ? p.getVerticesLength() / 2 : p.getVerticesLength();
			float shift = p.isStereoscopic() ? 1024 : 0, area = 0;
			boolean ahead = false;
			for (int i = 0; i < n; i++) {
				float x = xyz.get(3 * i) - shift, y = xyz.get(3 * i + 1), z = xyz.get(3 * i + 2);
				// Every vertex must lie at radius 5.
				assertEquals(5f, (float) Math.sqrt(x * x + y * y + z * z), 0.01f);
				// At least one vertex must lie on the -z axis, and its UV must be the expected
				// picture centre.
				if (Math.abs(x) < 1e-3 && Math.abs(y) < 1e-3 && z < 0) {
					ahead = true;
					assertEquals(c[2], uv.get(2 * i), 1e-4f);
					assertEquals(c[3], uv.get(2 * i + 1), 1e-4f);
				}
				// The vertices form a plain triangle list of three per triangle, so an area is
				// added at every third index.
				if (i % 3 == 2)
					area += triangleArea(xyz, i - 2, shift);
			}
			assertTrue(ahead);
			// A radius-5 sphere has area 4π·25 ≈ 314.16 and the half sphere 157.08, and the 1%
			// tolerance catches missing or doubled triangles.
			double whole = (c[0] == GlobalOptions.PROJECTION_SPHERE ? 4 : 2) * Math.PI * 25;
			assertEquals((int) c[0] + "/" + (int) c[1] + " area", whole, area, whole * 0.01);
		}
		Projection plane = factory.setActiveProjection(GlobalOptions.PROJECTION_PLANE, GlobalOptions.SBS);
		// The SBS plane has 12 vertices. UV index 2 is the second vertex's u, which must be 0.5,
		// the middle of the picture.
		assertEquals(12, plane.getVerticesLength());
		assertEquals(0.5f, plane.getUvBuffer().get(2), 0f); // the left-eye quad takes the left half
	}

	private static float triangleArea(FloatBuffer b, int first, float shift) {
		float[] p = new float[9];
		for (int i = 0; i < 9; i++)
			p[i] = b.get(3 * first + i) - (i % 3 == 0 ? shift : 0);
		// The area is half the length of the cross product of two edges, taken after the x shift
		// is removed. For example, (0,0,0), (1,0,0), (0,1,0) give cross (0,0,1) and area 0.5.
		float ax = p[3] - p[0], ay = p[4] - p[1], az = p[5] - p[2], bx = p[6] - p[0], by = p[7] - p[1], bz = p[8] - p[2];
		float cx = ay * bz - az * by, cy = az * bx - ax * bz, cz = ax * by - ay * bx;
		return (float) Math.sqrt(cx * cx + cy * cy + cz * cz) / 2;
	}
}
