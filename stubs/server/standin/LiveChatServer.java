// Stand-in for the newer app's WebSocket chat (the `chat` address of the concert and daily details, ws://chat.example:8887/):
// keeps who is in each room and relays what the room's users send to all of them; likes and paid rewards reach the room too.
package standin;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class LiveChatServer extends WebSocketServer {
	static final String URL = "ws://chat.example:8887/";
	private static final Map<String, Set<WebSocket>> rooms = new HashMap<>();

	/** Who a socket is: its room and its user (null for a guest). */
	static class Member {
		String room;
		JSONObject user;
	}

	LiveChatServer(InetSocketAddress at) {
		super(at);
	}

	static void serve() {
		try {
			LiveChatServer server = new LiveChatServer(new InetSocketAddress(InetAddress.getByName("chat.example"), 8887));
			server.setReuseAddr(true);
			server.setDaemon(true);
			server.start();
		} catch (java.net.UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		conn.setAttachment(new Member());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		leave(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		try {
			JSONObject m = new JSONObject(message);
			Member me = conn.getAttachment();
			switch (m.optString("method")) {
			case "join":
				leave(conn);
				synchronized (StandInServer.class) {
					me.user = StandInServer.byToken(m.optString("loginCookie"));
				}
				me.room = String.valueOf(m.opt("roomID"));
				synchronized (rooms) {
					rooms.computeIfAbsent(me.room, k -> new HashSet<>()).add(conn);
				}
				conn.send(new JSONObject().put("method", me.user != null ? "loginOk" : "loginError").toString());
				send(me.room, new JSONObject().put("method", "welcome")
						.put("nickname", enc(me.user != null ? me.user.getString("nickname") : "游客")));
				break;
			case "sendMessage":
				if (me.room == null || me.user == null) {
					conn.send(new JSONObject().put("method", "loginError").toString());
					break;
				}
				send(me.room, new JSONObject().put("method", "getMessage").put("msg", m.optString("msg"))
						.put("userid", me.user.getString("userid")).put("nickname", enc(me.user.getString("nickname")))
						.put("userlevel", String.valueOf(me.user.optInt("richlevel"))));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void leave(WebSocket conn) {
		Member me = conn.getAttachment();
		if (me != null && me.room != null)
			synchronized (rooms) {
				rooms.get(me.room).remove(conn);
			}
	}

	/** Sends the message to every socket in the room. */
	static void send(String room, JSONObject message) {
		synchronized (rooms) {
			for (WebSocket s : rooms.getOrDefault(room, new HashSet<>()))
				if (s.isOpen())
					s.send(message.toString());
		}
	}

	static String enc(String text) throws Exception {
		return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
	}
}
