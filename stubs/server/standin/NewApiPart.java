package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server: the newer app's API (Constants' URLs on api.example/huoxiu/): the Live, Choice and
 * Daily lists, paged by {start}, and the like and reservation counters; /huoxiu/admin/ads (POST ads=[...]) sets the ads. State from stubs/data/newapi.json; a
 * show's state (upcoming, live, over) follows its start and length, counted from the server's start.
 */
class NewApiPart {
	static JSONArray concerts, choice, daily;
	static JSONArray ads;
	static int pageSize;
	static long started;

	static Object answer(String path, Map<String, String> p) throws Exception {
		if (!path.startsWith("/huoxiu/"))
			return null;
		if (concerts == null)
			load();
		switch (path.substring(8)) {
		case "live_list": {
			JSONArray list = new JSONArray();
			for (JSONObject c : page(concerts, p))
				list.put(item(c, "video:" + c.getInt("id")).put("isliving", state(c) == 0 ? 2 : state(c) == 1 ? 1 : 0)
						.put("count2", c.getInt("reserved")).put("count3", state(c) == 1 ? c.getInt("viewers") : 0)
						.put("time", at(c)).put("nowtime", System.currentTimeMillis()));
			return new JSONObject().put("subItemList", list);
		}
		case "choice_list": {
			JSONArray list = new JSONArray();
			for (JSONObject c : page(choice, p))
				list.put(item(c, c.getString("action")).put("isvr", c.getBoolean("vr") ? 1 : 0)
						.put("img_width", c.getInt("width")).put("img_height", c.getInt("height")));
			return new JSONObject().put("subItemList", list);
		}
		case "daily_list": {
			JSONArray list = new JSONArray();
			for (JSONObject d : page(daily, p))
				list.put(new JSONObject().put("id", d.getInt("id")).put("title", d.getString("singer"))
						.put("subtitle", d.getString("subtitle")).put("action", "daily:" + d.getInt("id"))
						.put("imageurl", "http://media.example/newapi/daily" + d.getInt("id") + ".jpg")
						.put("userimage", "http://live.example/avatar/" + d.getString("userid") + ".png")
						.put("livesstatus", state(d)).put("totalclick", d.getLong("clicks")).put("zancount", d.getLong("likes"))
						.put("livestarttime", new SimpleDateFormat("MM-dd HH:mm").format(new Date(at(d))))
						.put("roomID", d.getLong("roomID")));
			return new JSONObject().put("list_ad", ads).put("list", list);
		}
		case "zan": {
			JSONObject c = find(concerts, p.get("concertid"));
			if (c == null || p.get("videoid") != null)
				return StandInServer.fail("no such concert");
			c.put("likes", c.getInt("likes") + Integer.parseInt(p.get("count")));
			return StandInServer.ok().put("count", c.getInt("likes"));
		}
		case "admin/ads": // the operator's console: replaces the banner ads
			ads = new JSONArray(p.get("ads"));
			return StandInServer.ok();
		case "advance": {
			JSONObject c = find(concerts, p.get("concertid"));
			if (c == null || state(c) != 0)
				return StandInServer.fail("预约已结束");
			c.put("reserved", c.getInt("reserved") + 1);
			return StandInServer.ok().put("count", c.getInt("reserved"));
		}
		}
		return null;
	}

	static void load() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/newapi.json")),
				StandardCharsets.UTF_8));
		concerts = seed.getJSONArray("concerts");
		choice = seed.getJSONArray("choice");
		daily = seed.getJSONArray("daily");
		ads = seed.getJSONArray("ads");
		pageSize = seed.getInt("pagesize");
		started = System.currentTimeMillis();
	}

	/** The fields the Live and Choice rows share. */
	static JSONObject item(JSONObject c, String action) throws Exception {
		String img = "http://media.example/newapi/" + c.getInt("id") + ".jpg";
		return new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
				.put("subtitle", c.getString("subtitle")).put("count1", c.getInt("likes")).put("action", action)
				.put("img_url", img).put("shar_title", c.getString("title")).put("shar_dec", c.getString("subtitle"))
				.put("shar_img", img).put("shar_url", "http://api.example/huoxiu/share?action=" + action);
	}

	/** The items from {start}, a page at most; none past the end. */
	static java.util.List<JSONObject> page(JSONArray all, Map<String, String> p) throws Exception {
		int start = Math.max(0, Integer.parseInt(p.getOrDefault("start", "0")));
		return StandInServer.list(all).subList(Math.min(start, all.length()), Math.min(start + pageSize, all.length()));
	}

	static long at(JSONObject show) throws Exception {
		return started + show.getLong("start_min") * 60000;
	}

	/** 0 upcoming, 1 live, 2 over. */
	static int state(JSONObject show) throws Exception {
		long now = System.currentTimeMillis();
		return now < at(show) ? 0 : now < at(show) + show.getLong("length_min") * 60000 ? 1 : 2;
	}

	static JSONObject find(JSONArray all, String id) throws Exception {
		for (JSONObject c : StandInServer.list(all))
			if (String.valueOf(c.getInt("id")).equals(id))
				return c;
		return null;
	}
}
