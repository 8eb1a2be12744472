/*
 * Checks that two chat connections in one room have each server call reach the handler method of
 * the same name: joining, a public message, a private one and leaving. Each handler queues its
 * calls in arrival order.
 */
package com.allavel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UltraNetConnectionTest {
	/** A handler like the room's: not public, methods named after the server's calls. */
	static class Handler {
		final LinkedBlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();

		public void welcome(String name, String info) {
			calls.add(List.of("welcome", name));
		}

		public void getMessage(String from, String to, String content) {
			calls.add(List.of("getMessage", from, to, content));
		}

		public void getPrivateMessage(String from, String content) {
			calls.add(List.of("getPrivateMessage", from, content));
		}

		public void bye(String userid, String usernumber) {
			calls.add(List.of("bye", userid));
		}
	}

	/**
	 * Waits up to 5 seconds for the handler's oldest unread call, and fails the test if none
	 * comes.
	 */
	private static List<Object> next(Handler h) throws InterruptedException {
		List<Object> call = h.calls.poll(5, TimeUnit.SECONDS);
		assertTrue("no call arrived", call != null);
		return call;
	}

	@Test
	public void serverCallsReachTheHandlerMethodOfThatName() throws Exception {
		StandInServer.start();
		Handler a = new Handler(), b = new Handler();
		UltraNetConnection ca = new UltraNetConnection(), cb = new UltraNetConnection();
		ca.client(a);
		cb.client(b);
		ca.connect("rtmp://chat.example/Chat_51tv/900001", "甲", "t", "31", "31");
		assertEquals(List.of("welcome", "甲"), next(a));
		// This URL carries port 1935 and the first one has none, yet a still hears this welcome,
		// so both connections joined room 900001.
		cb.connect("rtmp://chat.example:1935/Chat_51tv/900001", "乙", "t", "32", "32");
		assertEquals(List.of("welcome", "乙"), next(a));
		assertEquals(List.of("welcome", "乙"), next(b));

		ca.call("sendMessage", null, "ALL", "你好");
		assertEquals(List.of("getMessage", "31-甲-0", "ALL", "你好"), next(b));
		ca.call("sendPrivateMessage", null, "32", "悄悄话");
		// a's queue still holds the public message. The private one reaches only b, and its sender
		// reads 31-甲, without the -0.
		assertEquals(List.of("getMessage", "31-甲-0", "ALL", "你好"), next(a));
		assertEquals(List.of("getPrivateMessage", "31-甲", "悄悄话"), next(b));

		ca.close();
		assertEquals(List.of("bye", "31"), next(b));
		cb.close();
	}
}
