package com.allavel.huoxiu;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.allavel.microy.utils.KsHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	static Activity enter(AppRunner app, String room) {
		MicroyPref.login(RuntimeEnvironment.getApplication(), "20001", "观众一号", "token20001");
		app.open(new Intent(RuntimeEnvironment.getApplication(), KTVActivity.class).putExtra("roomnumber", room));
		return app.settle(8000);
	}

	@Test
	public void roomOpensAndJoinsTheChatAsThisUser() {
		AppRunner app = new AppRunner();
		Activity room = enter(app, "78671691");
		try {
			String users = KsHttpClient.getResult("http://live.example/ajax/get_room_users.php?roomnumber=78671691");
			assertTrue(users, users.contains("\"20001\""));
		} finally {
			app.close();
		}
	}
}
