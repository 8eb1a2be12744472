/*
 * Checks the profile screen against the server. On commit it sends a nickname, a birthday picked
 * on a date picker that also fills age and constellation, and an avatar chosen from a gallery
 * provider; invalid forms are refused with a toast. Gallery answers the pick result's content URI
 * with a file the test writes, and AccountTest.info reads back what the server stored.
 */
package com.allavel.huoxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The profile (ProfileActivity): nickname, birthday and avatar saved to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	private final AppRunner app = new AppRunner();
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The gallery: one picture, its file path in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Robolectric builds the provider itself, so the file path is passed in through this
		 * static field.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with one row holding path, whatever the URI.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void close() {
		app.close();
	}

	private Activity open(String[] me) {
		// Logs in as the account's id with the nickname 新人 before opening, so the screen loads
		// that user.
		MicroyPref.login(ctx, me[0], "新人", me[2]);
		app.open(new Intent(ctx, ProfileActivity.class));
		return app.settle(3000);
	}

	@Test
	public void profileSavesNicknameBirthdayAndAvatar() throws Exception {
		String[] me = AccountTest.account("123456");
		Activity profile = open(me);
		app.type("profile_nickname", "新名字");
		app.click("profile_birthday");
		((DatePicker) app.view("birthday_date_picker")).updateDate(1995, 5, 15);
		Calendar now = Calendar.getInstance();
		// Calendar months count from 0, so 5 is June: age is the years since 1995, less one when
		// today is still before June 15.
		int m = now.get(Calendar.MONTH), age = now.get(Calendar.YEAR) - 1995 - (m < 5 || m == 5 && now.get(Calendar.DAY_OF_MONTH) < 15 ? 1 : 0);
		assertEquals(String.valueOf(age), ((TextView) app.view("profile_age")).getText().toString());
		assertEquals("双子座", ((TextView) app.view("profile_constellation")).getText().toString());
		app.click("birthday_back_btn");
		// The picker's month 5 shows as 6 in the field.
		assertEquals("1995-6-15", ((TextView) app.view("profile_birthday")).getText().toString());

		File picture = new File(ctx.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 1000 × 500 picture; the uploaded avatar comes back 480 × 240, scaled to 480 wide
			// at the same 2:1 ratio.
			Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picture.getPath();
		// Registers Gallery under the media authority, so the MediaStore image URI in the result
		// reaches it.
		Robolectric.setupContentProvider(Gallery.class, "media");
		app.click("profile_avatar");
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		app.view("profile_commit").performClick();
		app.click("profile_commit"); // tapped again before the upload is done

		// Despite the two taps, the screen closes and the server holds the new values.
		assertTrue(profile.isFinishing());
		assertEquals("新名字", MicroyPref.getUserName(ctx));
		JSONObject info = AccountTest.info(me[0]);
		assertEquals("新名字", ApiHandler.parseString(info, "nickname"));
		assertEquals("1995-6-15", ApiHandler.parseString(info, "birthday"));
		try (InputStream in = new URL(ApiHandler.getAvatar(me[0])).openStream()) {
			Bitmap avatar = BitmapFactory.decodeStream(in);
			assertEquals(480, avatar.getWidth());
			assertEquals(240, avatar.getHeight());
		}
	}

	@Test
	public void profileNeedsANicknameOfTwoHanziAndABirthday() {
		String[] me = AccountTest.account("123456");
		Activity profile = open(me);
		// Checks run in order: an empty nickname, a single hanzi, then two hanzi with no birthday
		// picked yet.
		String[][] cases = { { "", ctx.getString(R.string.nickname_empty) }, { "小", "昵称至少两个汉字以上" },
				{ "小新", ctx.getString(R.string.birthday_hint) } };
		for (String[] c : cases) {
			app.type("profile_nickname", c[0]);
			app.click("profile_commit");
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(profile.isFinishing());
		// No refused commit reaches the server.
		assertEquals("新人", ApiHandler.parseString(AccountTest.info(me[0]), "nickname"));
	}
}
