/*
 * Answers the dashboard's actions, posted to a path ending in /apis/, from StandInServer's shared
 * users, rooms and gifts. On first use it also loads a gift log and messages from dash.json, which
 * sits beside the seed file. getlastmessage waits on StandInServer.class for the notifyAll that
 * sendmessage issues. Java lets wait and notifyAll run only while the caller holds that monitor,
 * so answer must be called with StandInServer.class locked.
 */
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.follows;
import static standin.StandInServer.gifts;
import static standin.StandInServer.list;
import static standin.StandInServer.ok;
import static standin.StandInServer.rooms;
import static standin.StandInServer.users;
import static standin.StandInServer.viewers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the stand-in server: the side-menu dashboard's lists, rankings, follows and private chat. */
class DashPart {
	/** Gifts sent (from, to, giftid, count), private messages (from, to, msg, time, read), room bookings. */
	static JSONArray giftlog, messages;
	static final JSONArray bookings = new JSONArray();
	/** How long getlastmessage waits for a message before answering with none (the app polls again at once). */
	static long pollMillis = 25000;

	static Object answer(String path, Map<String, String> p) throws Exception {
		if (!path.endsWith("/apis/") || p.get("action") == null)
			return null;
		if (giftlog == null) {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.seed",
					"stubs/data/seed.json")).resolveSibling("dash.json")), StandardCharsets.UTF_8));
			giftlog = seed.getJSONArray("giftlog");
			messages = seed.getJSONArray("messages");
		}
		String action = p.get("action");
		JSONObject u = users.get(p.get("userid"));
		switch (action) {
		case "roomlist":
			return roomlist();
		case "showerlist": {
			List<JSONObject> anchors = new ArrayList<JSONObject>();
			for (JSONObject r : rooms.values())
				anchors.add(users.get(r.getString("userid")));
			anchors.sort((a, b) -> b.optInt("totalpoint") - a.optInt("totalpoint"));
			JSONArray a = new JSONArray();
			for (JSONObject s : anchors)
				a.put(row(s).put("totalpoint", s.optInt("totalpoint")));
			return ok().put("action", action).put("response", a);
		}
		case "richerlist": {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject s : users.values())
				if (s.optInt("richlevel") > 0)
					all.add(s);
			all.sort((a, b) -> b.optInt("richlevel") - a.optInt("richlevel"));
			JSONArray a = new JSONArray();
			for (JSONObject s : all)
				a.put(row(s).put("richlevel", s.optInt("richlevel")));
			return ok().put("action", action).put("response", a);
		}
		case "giftlist": {
			// the anchors this user gave gifts to, by the value given
			if (u == null)
				return fail("请先登录").put("action", action);
			Map<String, Integer> given = new LinkedHashMap<String, Integer>();
			for (JSONObject g : list(giftlog))
				if (g.getString("from").equals(u.getString("userid")) && users.containsKey(g.getString("to")))
					given.merge(g.getString("to"), g.getInt("count") * gifts.get(g.getString("giftid")).getInt("giftprice"),
							Integer::sum);
			List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(given.entrySet());
			sorted.sort((a, b) -> b.getValue() - a.getValue());
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Integer> e : sorted)
				a.put(row(users.get(e.getKey())).put("totalpoint", e.getValue()));
			return ok().put("action", action).put("response", a);
		}
		case "focuslist": {
			// type 1: whom the user follows; type 2: who follows the user
			if (u == null)
				return fail("请先登录");
			JSONArray a = new JSONArray();
			for (JSONObject o : users.values())
				if ("2".equals(p.get("type")) ? follows(o, u.getString("userid")) : follows(u, o.getString("userid")))
					a.put(row(o).put("unreaded", unread(o.getString("userid"), u.getString("userid"), false).size()));
			return ok().put("response", a);
		}
		case "sendmessage": {
			JSONObject from = users.get(p.get("fromid")), to = users.get(p.get("toid"));
			String msg = p.get("msg");
			if (from == null || to == null || msg == null || msg.trim().length() == 0)
				return fail("发送失败");
			JSONObject m = new JSONObject().put("from", from.getString("userid")).put("to", to.getString("userid"))
					.put("msg", msg).put("time", System.currentTimeMillis() / 1000);
			messages.put(m);
			StandInServer.class.notifyAll();
			return ok().put("info", new JSONObject().put("msg", msg).put("fromid", m.getString("from"))
					.put("toid", m.getString("to")).put("time", m.getLong("time")));
		}
		case "getlastmessage": {
			// long poll: answers with the unread messages from -> to as soon as there are any
			long end = System.currentTimeMillis() + pollMillis;
			List<JSONObject> l;
			while ((l = unread(p.get("fromid"), p.get("toid"), true)).isEmpty() && System.currentTimeMillis() < end)
				StandInServer.class.wait(Math.max(1, end - System.currentTimeMillis()));
			return ok().put("info", new JSONArray(l));
		}
		case "applyroom": {
			String[] keys = { "ktvid", "line1", "line2", "line3", "line4" };
			JSONObject b = new JSONObject();
			for (String k : keys)
				if (p.get(k) == null || p.get(k).length() == 0)
					return fail("请填写完整");
				else
					b.put(k, p.get(k));
			bookings.put(b.put("line5", p.containsKey("line5") ? p.get("line5") : ""));
			return ok();
		}
		}
		return null;
	}

	/** The wall's rows: "thumb|roomnumber|viewers|name|live|level" entries joined by ",". */
	static JSONObject roomlist() throws Exception {
		List<String> cells = new ArrayList<String>();
		for (JSONObject r : rooms.values()) {
			JSONObject a = users.get(r.getString("userid"));
			cells.add("http://media.example/static_data/showcover/" + r.getString("showcover") + "|"
					+ r.getString("roomnumber") + "|" + viewers(r) + "|" + a.getString("nickname") + "|"
					+ (r.getBoolean("live") ? 1 : 0) + "|" + Math.min(25, a.optInt("totalpoint") / 5000));
		}
		if (cells.isEmpty())
			return fail("没有主播");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < cells.size();) { // the wall shows rows of 2 or 3: no row of one unless there is one room
			int left = cells.size() - i, n = left == 2 || left == 4 ? 2 : Math.min(3, left);
			rows.put(String.join(",", cells.subList(i, i + n)));
			i += n;
		}
		return ok().put("response", rows);
	}

	static JSONObject row(JSONObject u) throws Exception {
		return new JSONObject().put("userid", u.getString("userid")).put("nickname", u.getString("nickname"));
	}

	/** The messages from -> to not yet fetched; take marks them fetched. */
	static List<JSONObject> unread(String from, String to, boolean take) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : list(messages))
			if (m.getString("from").equals(from) && m.getString("to").equals(to) && !m.optBoolean("read")) {
				l.add(new JSONObject().put("msg", m.getString("msg")).put("time", m.getLong("time")));
				if (take)
					m.put("read", true);
			}
		return l;
	}
}
