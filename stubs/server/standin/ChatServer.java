// Stand-in for the live room's RTMP chat server (chat.example:1935, app Chat_51tv), which can't be had: it keeps who is
// in each room and relays what the room's users send to the others, on UltraNetConnection's wire (one JSON line per call).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatServer {
	private static boolean started;
	private static final Map<String, List<User>> rooms = new HashMap<>();

	static class User {
		Writer out;
		String room, name, usernumber, userid;
		int richlevel;
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			ServerSocket server = new ServerSocket();
			server.bind(new InetSocketAddress(InetAddress.getByName("chat.example"), 1935));
			daemon(() -> {
				try {
					while (true) {
						Socket s = server.accept();
						daemon(() -> serve(s));
					}
				} catch (Exception e) {
				}
			});
		} catch (BindException e) {
			// already served (this class loaded again by another class loader)
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "chat-server");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s) {
		User u = new User();
		try (Socket socket = s) {
			u.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				JSONObject m = new JSONObject(line);
				handle(u, m.getString("call"), m.optString("room"), m.getJSONArray("args"));
			}
		} catch (Exception e) {
		}
		leave(u);
	}

	private static void handle(User u, String call, String room, JSONArray a) throws Exception {
		if (call.equals("connect")) {
			// args: name, token, usernumber, userid
			leave(u);
			u.room = room;
			u.name = a.optString(0);
			u.usernumber = a.optString(2);
			u.userid = a.optString(3);
			synchronized (StandInServer.class) {
				JSONObject me = StandInServer.users.get(u.userid);
				u.richlevel = me == null ? 0 : me.optInt("richlevel");
			}
			JSONObject info = new JSONObject(Map.of("userid", u.userid, "usernumber", u.usernumber, "richlevel", u.richlevel));
			JSONObject car = new JSONObject(Map.of("giftid", "", "giftname", "", "giftimage", "", "state", "show"));
			JSONObject msg = new JSONObject(Map.of("userinfo", info, "car", car));
			synchronized (ChatServer.class) {
				rooms.computeIfAbsent(room, k -> new ArrayList<>()).add(u);
				StandInServer.enter(room, u.userid);
				toRoom(u.room, null, "welcome", u.name, msg.toString());
			}
		} else if (u.room == null) {
			return;
		} else if (call.equals("sendMessage")) {
			// to ("id-name" or "ALL"), content
			toRoom(u.room, null, "getMessage", u.userid + "-" + u.name + "-" + u.richlevel, a.optString(0), a.optString(1));
		} else if (call.equals("sendPrivateMessage")) {
			// toId, content
			toRoom(u.room, a.optString(0), "getPrivateMessage", u.userid + "-" + u.name, a.optString(1));
		} else if (call.equals("sendGift")) {
			// giftid, count, "", toId, roomnumber, showid, toName, fromId, fromName, site
			// -> "SGG,|image,|count,|toId,|toName,|fromId,|fromName,|site,|giftid,|flash,|cate" (the last one must not be empty)
			String gift = a.optString(0);
			Object g = charge(u, gift, a.optInt(1), a.optString(3), a.optInt(9));
			if (g instanceof String) {
				toRoom(u.room, u.userid, g.equals("余额不足") ? "sendGiftFail" : "infoAlert", g);
				return;
			}
			String[] d = {"SGG", ((String[]) g)[0], a.optString(1), a.optString(3), a.optString(6), u.userid, u.name,
					a.optString(9), gift, "", ((String[]) g)[1]};
			toRoom(u.room, null, "sendGiftResult", String.join(",|", d));
		} else if (call.equals("userInfoUpdate")) {
			// data, userid, type (HBF / HBQ) -> userInfoUpdate(type, data)
			toRoom(u.room, null, "userInfoUpdate", a.optString(2), a.optString(0));
		}
	}

	private static synchronized void leave(User u) {
		if (u.room != null && rooms.get(u.room).remove(u)) {
			StandInServer.leave(u.room, u.userid);
			toRoom(u.room, null, "bye", u.userid, u.usernumber);
		}
		u.room = null;
	}

	/** Calls name(args) on every user of the room, or only on those with that userid. */
	private static synchronized void toRoom(String room, String userid, String name, Object... args) {
		String line = new JSONObject(Map.of("call", name, "args", new JSONArray(Arrays.asList(args)))) + "\n";
		for (User u : rooms.get(room)) {
			if (userid == null || userid.equals(u.userid)) {
				try {
					u.out.write(line);
					u.out.flush();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Takes count gifts' price from the sender's balance and adds it to the receiver's points; a sofa gift (site 1..5)
	 * also seats the sender when count beats the sofa's. Gives the gift's image and category ("0" if none), or why not.
	 */
	private static Object charge(User u, String giftid, int count, String toId, int site) throws Exception {
		synchronized (StandInServer.class) {
			JSONObject g = StandInServer.gifts.get(giftid), me = StandInServer.users.get(u.userid);
			JSONObject r = StandInServer.rooms.get(u.room), to = StandInServer.users.get(toId.split("-")[0]);
			if (g == null || me == null || count < 1) {
				return "礼物不存在";
			}
			int cost = count * g.getInt("giftprice");
			if (me.getInt("balance") < cost) {
				return "余额不足";
			}
			if (site > 0) {
				if (r == null || count <= r.optInt("sofa" + site + "num")) {
					return "沙发已被别人抢走";
				}
				r.put("sofa" + site + "num", String.valueOf(count)).put("sofa" + site + "userid", u.userid)
						.put("sofa" + site + "nickname", u.name);
			}
			me.put("balance", me.getInt("balance") - cost);
			if (to != null) {
				to.put("totalpoint", to.optInt("totalpoint") + cost);
			}
			RoomPart.giftlog.put(new JSONObject(Map.of("roomnumber", u.room, "userid", u.userid, "cost", cost)));
			String cate = g.getString("catename");
			return new String[] {g.getString("giftimage"), cate.isEmpty() ? "0" : cate};
		}
	}
}
