package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the stand-in server: the live room's endpoints beyond opening it, search, KTV check-in. */
class RoomPart {
	/** Red packets by id: room, sender, coins and shares left, who grabbed. */
	static final Map<String, JSONObject> packets = new LinkedHashMap<String, JSONObject>();
	static final Map<String, Set<String>> grabbed = new LinkedHashMap<String, Set<String>>();
	/** Gifts sent in each room (ChatServer adds them): {roomnumber, userid, nickname, cost}. */
	static final JSONArray giftlog = new JSONArray(), signs = new JSONArray();

	static Object answer(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/iumobile/apis/":
			return "sign".equals(p.get("action")) ? sign(p) : null;
		case "/iumobile/search_new.php":
			return search(p.get("keyword"), num(p.get("page")), num(p.get("size")));
		case "/iumobile/hongbao_page.php":
			return packetForm(StandInServer.byToken(p.get("token")), p.get("roomnumber"), "");
		case "/ajax/hongbao.php":
			return "fa".equals(p.get("action")) ? send(p) : grab(p);
		case "/iumobile/room_top.php":
			return roomTop(p.get("roomnumber"));
		}
		return null;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Checks in at a KTV venue's box: the venue is a room the server knows. */
	static Object sign(Map<String, String> p) throws Exception {
		if (!StandInServer.users.containsKey(p.get("userid")))
			return StandInServer.fail("请先登录");
		if (!StandInServer.rooms.containsKey(p.get("ktvid")) || p.get("roomnumber") == null)
			return StandInServer.fail("包房不存在");
		signs.put(new JSONObject(p));
		return StandInServer.ok();
	}

	/** Anchors (users with a room) whose nickname holds the keyword or whose room number is it; pages count from 1 (0 is 1). */
	static JSONArray search(String keyword, int page, int size) throws Exception {
		String k = keyword == null ? "" : keyword.trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject u : StandInServer.users.values())
			if (StandInServer.rooms.containsKey(u.getString("usernumber"))
					&& (u.getString("nickname").contains(k) || u.getString("usernumber").equals(k)))
				found.add(u);
		size = size > 0 ? size : 16;
		JSONArray a = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < found.size() && a.length() < size; i++) {
			JSONObject u = found.get(i), r = StandInServer.rooms.get(u.getString("usernumber"));
			int zlevel = u.optInt("totalpoint") / 10000;
			a.put(new JSONObject().put("userid", u.getString("userid")).put("nickname", u.getString("nickname"))
					.put("roomnumber", u.getString("usernumber")).put("birthday", u.getString("birthday"))
					.put("totalpoint", String.valueOf(u.optInt("totalpoint"))).put("zlevel", zlevel)
					.put("zlevellogo", "http://live.example/img/zlevel/" + zlevel + ".png")
					.put("userphoto", StandInServer.avatar(u)).put("starttime", "")
					.put("endtime", r.getBoolean("live") ? "" : r.getString("playendtime"))
					.put("showcover", "http://media.example/static_data/showcover/" + r.getString("showcover")));
		}
		return a;
	}

	static String packetForm(JSONObject me, String room, String error) throws Exception {
		if (me == null || !StandInServer.rooms.containsKey(room))
			return StandInServer.page("发红包", "<p>请先登录</p>");
		return StandInServer.page("发红包", "<p style='color:red'>" + StandInServer.esc(error) + "</p><p>余额 "
				+ me.getInt("balance") + "</p><form action='http://live.example/ajax/hongbao.php'>"
				+ "<input type='hidden' name='action' value='fa'><input type='hidden' name='token' value='"
				+ me.getString("token") + "'><input type='hidden' name='roomnumber' value='" + room + "'>"
				+ "总金额 <input name='money' value='100'> 个数 <input name='num' value='5'>"
				+ "<input type='submit' value='发红包'></form>");
	}

	/** Sends a red packet: takes the coins, then the page hands its id to the app (ios/func/HBF<id>). */
	static String send(Map<String, String> p) throws Exception {
		JSONObject me = StandInServer.byToken(p.get("token"));
		String room = p.get("roomnumber");
		int money = num(p.get("money")), n = num(p.get("num"));
		if (me == null || n < 1 || money < n)
			return packetForm(me, room, "金额不能少于个数");
		if (me.getInt("balance") < money)
			return packetForm(me, room, "余额不足");
		me.put("balance", me.getInt("balance") - money);
		String id = String.valueOf(packets.size() + 1);
		packets.put(id, new JSONObject().put("roomnumber", room).put("userid", me.getString("userid"))
				.put("money", money).put("num", n));
		grabbed.put(id, new HashSet<String>());
		return StandInServer.page("发红包", "<script>location.href='http://live.example/ios/func/HBF" + id + "'</script>");
	}

	/** Grabs a share of a red packet in that room; "balance" is the share. */
	static JSONObject grab(Map<String, String> p) throws Exception {
		JSONObject me = StandInServer.byToken(p.get("token")), hb = packets.get(p.get("sid"));
		if (me == null)
			return new JSONObject().put("code", 401).put("txt", "请先登录");
		if (hb == null || !hb.getString("roomnumber").equals(p.get("roomnumber")))
			return new JSONObject().put("code", 404).put("txt", "红包不存在");
		if (grabbed.get(p.get("sid")).contains(me.getString("userid")))
			return new JSONObject().put("code", 201).put("txt", "你已经抢过这个红包了");
		int money = hb.getInt("money"), n = hb.getInt("num");
		if (n == 0)
			return new JSONObject().put("code", 202).put("txt", "红包已被抢完");
		int share = n == 1 ? money : 1 + StandInServer.random.nextInt(Math.min(money - n + 1, 2 * money / n));
		hb.put("money", money - share).put("num", n - 1);
		grabbed.get(p.get("sid")).add(me.getString("userid"));
		me.put("balance", me.getInt("balance") + share);
		return new JSONObject().put("code", 200).put("txt", "恭喜你抢到" + share + "个火币").put("balance", String.valueOf(share));
	}

	/** The room's senders by coins spent on gifts there. */
	static String roomTop(String room) throws Exception {
		Map<String, Integer> spent = new LinkedHashMap<String, Integer>();
		for (JSONObject g : StandInServer.list(giftlog))
			if (g.getString("roomnumber").equals(room))
				spent.merge(g.getString("userid"), g.getInt("cost"), Integer::sum);
		List<Map.Entry<String, Integer>> top = new ArrayList<Map.Entry<String, Integer>>(spent.entrySet());
		top.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder b = new StringBuilder("<ol>");
		for (Map.Entry<String, Integer> e : top)
			b.append("<li>").append(StandInServer.esc(StandInServer.users.get(e.getKey()).getString("nickname")))
					.append(" ").append(e.getValue()).append("</li>");
		return StandInServer.page("房间排行榜", top.isEmpty() ? "<p>还没有人送礼</p>" : b.append("</ol>").toString());
	}
}
