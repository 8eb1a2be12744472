package com.allavel.huoxiu;

import static org.junit.Assert.fail;

import com.allavel.chat.UltraNetConnection;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Another user in a room: a chat connection of its own that records the calls the chat server makes on it. */
public class ChatPeer {
	/** Server calls as [name, args...]. Not public, like the room's own handler. */
	static class Handler {
		final LinkedBlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();

		void add(Object... call) {
			calls.add(Arrays.asList(call));
		}

		public void welcome(String name, String info) { add("welcome", name, info); }
		public void bye(String userid, String usernumber) { add("bye", userid, usernumber); }
		public void getMessage(String from, String to, String msg) { add("getMessage", from, to, msg); }
		public void getPrivateMessage(String from, String msg) { add("getPrivateMessage", from, msg); }
		public void sendGiftResult(String msg) { add("sendGiftResult", msg); }
		public void sendGiftFail(String e) { add("sendGiftFail", e); }
		public void userInfoUpdate(String type, String data) { add("userInfoUpdate", type, data); }
		public void infoAlert(String msg) { add("infoAlert", msg); }
	}

	private final Handler handler = new Handler();
	private final UltraNetConnection conn = new UltraNetConnection();

	public ChatPeer(String room, String userid, String name) {
		conn.client(handler);
		conn.connect("rtmp://chat.example/Chat_51tv/" + room, name, "", userid, userid);
	}

	public void call(String name, Object... args) {
		conn.call(name, null, args);
	}

	/** Waits (5 s at most) for the server's call of that name whose arguments hold the text; gives its arguments. */
	public List<Object> await(String name, String text) {
		List<List<Object>> seen = new java.util.ArrayList<>();
		try {
			for (List<Object> c; (c = handler.calls.poll(5, TimeUnit.SECONDS)) != null;)
				if (c.get(0).equals(name) && c.toString().contains(text)) return c.subList(1, c.size());
				else seen.add(c);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		fail("no " + name + " with " + text + " in " + seen);
		return null;
	}

	public void close() {
		conn.close();
	}
}
