/*
 * Routes each /huoxiu/ path to a handler that builds a JSON reply, or XML for danmu, from arrays
 * loaded once from newapi.json. Likes, reservations, danmaku, rewards and admin calls change those
 * arrays in place. at() gives a show's start: an admin-set `at`, else start_min minutes after
 * load() ran. state() compares the current time with that start and length_min. Likes sent with a
 * roomID, and paid rewards to a daily room's singer, are also pushed to the room through
 * LiveChatServer.send.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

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
	static JSONObject singers, danmu;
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
		case "zan": { // a concert's, or one of its videos' (ids 100 * concert + n); a live room sees the hearts
			JSONObject c = find(concerts, p.get("concertid"));
			if (c == null || p.get("videoid") != null && Integer.parseInt(p.get("videoid")) / 100 != c.getInt("id"))
				return StandInServer.fail("no such concert");
			return like(c, p);
		}
		case "user_video_zan": {
			JSONObject v = find(choice, p.get("videoid"));
			return v == null || !v.has("userid") ? StandInServer.fail("no such video") : like(v, p);
		}
		case "daily_zan": {
			JSONObject d = find(daily, p.get("id"));
			return d == null ? StandInServer.fail("no such room") : like(d, p);
		}
		case "concert": {
			JSONObject c = find(concerts, p.get("id"));
			return c == null ? StandInServer.fail("no such concert") : concert(c);
		}
		case "user_video": {
			JSONObject v = find(choice, p.get("id"));
			return v == null || !v.has("userid") ? StandInServer.fail("no such video") : userVideo(v);
		}
		case "daily": {
			JSONObject d = find(daily, p.get("id"));
			return d == null ? StandInServer.fail("no such room") : dailyRoom(d);
		}
		case "danmu": { // Bilibili's danmaku XML: <d p="seconds,type,size,colour,...">text</d>
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><i>");
			JSONArray list = danmu.optJSONArray(p.getOrDefault("videoid", ""));
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONArray d = list.getJSONArray(i);
				// The send time, pool and sender hash are always 0 here, and the row id is the
				// list index. Bilibili's files instead carry the real send time, a sender hash and
				// a unique danmaku id.
				b.append("<d p=\"").append(d.getDouble(0)).append(',').append(d.optInt(2, 1)).append(',')
						.append(d.optDouble(3, 25)).append(',').append(d.optLong(4, 0xffffff)).append(",0,0,0,").append(i)
						.append("\">").append(StandInServer.esc(d.getString(1))).append("</d>");
			}
			return b.append("</i>").toString();
		}
		case "add_danmu": { // content and effect come URL-encoded twice, the user id DES-encrypted
			String user = des(p.get("userid")), videoid = p.getOrDefault("videoid", "");
			JSONObject effect = new JSONObject(URLDecoder.decode(p.get("effect"), "UTF-8"));
			if (!StandInServer.users.containsKey(user) || videoid.isEmpty())
				return StandInServer.fail("请先登录");
			if (!danmu.has(videoid))
				danmu.put(videoid, new JSONArray());
			danmu.getJSONArray(videoid).put(new JSONArray().put(Long.parseLong(p.get("relativetime")) / 1000.0)
					.put(URLDecoder.decode(p.get("content"), "UTF-8")).put(effect.optInt("danmutype", 1))
					.put(effect.optDouble("fontsize", 25)).put(Long.parseLong(effect.optString("fontcolor", "ffffff"), 16)).put(user));
			return StandInServer.ok();
		}
		case "reward_order": { // paytype 1: to a concert's hot user (itemid the concert); 0: to a daily room's singer
			JSONObject payer = StandInServer.byToken(p.get("loginCookie")), to = StandInServer.users.get(p.get("touserid"));
			long money = p.getOrDefault("money", "").matches("\\d{1,7}") ? Long.parseLong(p.get("money")) : 0;
			if (payer == null)
				return StandInServer.fail("请先登录");
			if (to == null || money < 2)
				return StandInServer.fail("最低金额2元");
			String serial = "R" + System.currentTimeMillis() + StandInServer.rewardOrders.length();
			StandInServer.rewardOrders.put(new JSONObject().put("serialnumber", serial).put("userid", payer.getString("userid"))
					.put("username", payer.getString("nickname")).put("touserid", to.getString("userid"))
					.put("tousername", to.getString("nickname")).put("imgurl", StandInServer.avatar(to)).put("money", money)
					.put("paytype", p.get("paytype")).put("itemid", p.getOrDefault("itemid", ""))
					.put("createtime", System.currentTimeMillis()).put("type", 0).put("paid", false));
			return new JSONObject().put("orders", new JSONObject().put("serialnumber", serial));
		}
		case "alipay_notify": { // Alipay's server tells that an order was paid; a daily room hears of it
			JSONObject o = null;
			for (JSONObject r : StandInServer.list(StandInServer.rewardOrders))
				if (r.optString("serialnumber").equals(p.get("out_trade_no")))
					o = r;
			if (o == null || o.getBoolean("paid") || !"TRADE_SUCCESS".equals(p.get("trade_status")))
				return "fail";
			o.put("paid", true);
			for (JSONObject d : StandInServer.list(daily))
				if (o.getString("paytype").equals("0") && d.getString("userid").equals(o.getString("touserid")))
					LiveChatServer.send(d.getString("roomID"), new JSONObject().put("method", "pay")
							.put("username", LiveChatServer.enc(o.getString("username")))
							.put("tousername", LiveChatServer.enc(o.getString("tousername"))).put("money", o.getLong("money"))
							.put("addpoint", o.getLong("money")));
			return "success";
		}
		case "admin/schedule": { // the operator's console: a show (daily room, else concert) starts at `at` (ms)
			JSONObject show = find(daily, p.get("id"));
			(show != null ? show : find(concerts, p.get("id"))).put("at", Long.parseLong(p.get("at")));
			return StandInServer.ok();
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
		singers = seed.getJSONObject("singers");
		danmu = seed.getJSONObject("danmu");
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
		return show.has("at") ? show.getLong("at") : started + show.getLong("start_min") * 60000;
	}

	/** 0 upcoming, 1 live, 2 over. */
	static int state(JSONObject show) throws Exception {
		long now = System.currentTimeMillis();
		return now < at(show) ? 0 : now < at(show) + show.getLong("length_min") * 60000 ? 1 : 2;
	}

	/** Counts the likes; a room given hears them as hearts. */
	static JSONObject like(JSONObject show, Map<String, String> p) throws Exception {
		int n = Integer.parseInt(p.get("count"));
		show.put("likes", show.getInt("likes") + n);
		if (p.get("roomID") != null)
			LiveChatServer.send(p.get("roomID"), new JSONObject().put("method", "addZan").put("addcount", n));
		return StandInServer.ok().put("count", show.getInt("likes"));
	}

	/** A concert's detail: its play source (live, on demand, none before it starts), VR views, replays, hot users. */
	static JSONObject concert(JSONObject c) throws Exception {
		int id = c.getInt("id"), state = state(c);
		String img = "http://media.example/newapi/" + id + ".jpg";
		JSONArray play = new JSONArray(), replays = new JSONArray(), users = new JSONArray();
		if (state > 0)
			play.put(new JSONObject().put("id", 100 * id + 1).put("imgsrc", img).put("sourcename", state == 1 ? "直播" : "高清")
					.put("playurl", state == 1 ? "rtmp://stream.example/live/concert" + id : "http://stream.example/vod/concert" + id + ".mp4"));
		java.util.List<JSONObject> over = new java.util.ArrayList<>(), hot = new java.util.ArrayList<>();
		for (JSONObject r : StandInServer.list(concerts))
			if (state(r) == 2)
				over.add(r == c ? 0 : over.size(), r);
		for (JSONObject r : over)
			replays.put(new JSONObject().put("id", r.getInt("id")).put("title", r.getString("title")).put("type", "concert")
					.put("action", "video:" + r.getInt("id")).put("imgsrc", "http://media.example/newapi/" + r.getInt("id") + ".jpg"));
		JSONArray ids = c.has("users") ? c.getJSONArray("users") : new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			String uid = ids.getString(i);
			hot.add(person(uid).put("totalmoney", rewarded(uid, "" + id)));
		}
		hot.sort((a, b) -> Long.compare(b.optLong("totalmoney"), a.optLong("totalmoney")));
		for (JSONObject u : hot)
			users.put(u.put("orders", users.length() + 1));
		return item(c, "video:" + id).put("type", "concert").put("zancount", c.getInt("likes")).put("totalclick", c.optLong("clicks"))
				.put("time", at(c)).put("isliving", state == 0 ? 2 : state == 1 ? 1 : 0).put("yuyuecount", c.getInt("reserved"))
				.put("chat", state == 1 ? LiveChatServer.URL : "").put("roomID", state == 1 ? "" + (80000 + id) : "")
				.put("roomnumber", 80000 + id).put("playurlList", play).put("vrplayurlList", vr(c, "concert" + id, 100 * id + 50))
				.put("concertList", replays).put("userList", users);
	}

	/** A user video's detail: its stream, VR views, the user videos (this one first) and its singer. */
	static JSONObject userVideo(JSONObject v) throws Exception {
		int id = v.getInt("id");
		java.util.List<JSONObject> others = new java.util.ArrayList<>();
		for (JSONObject u : StandInServer.list(choice))
			if (u.has("userid"))
				others.add(u == v ? 0 : others.size(), new JSONObject().put("id", u.getInt("id")).put("title", u.getString("title"))
						.put("action", u.getString("action")).put("imgsrc", "http://media.example/newapi/" + u.getInt("id") + ".jpg"));
		return item(v, v.getString("action")).put("type", "uservideo").put("zancount", v.getInt("likes"))
				.put("totalclick", v.getLong("clicks")).put("desciption", v.getString("desc"))
				.put("playurlList", new JSONArray().put(new JSONObject().put("sourcename", "高清")
						.put("imgsrc", "http://media.example/newapi/" + id + ".jpg").put("playurl", "http://stream.example/uservideo/" + id + ".mp4")))
				.put("vrplayurlList", vr(v, "uservideo" + id, 1000 * id + 1)).put("antherVideoList", new JSONArray(others))
				.put("singermessage", new JSONArray().put(person(v.getString("userid"))));
	}

	/** A daily room's detail; its heat grows with the rewards paid to the singer. */
	static JSONObject dailyRoom(JSONObject d) throws Exception {
		int id = d.getInt("id"), state = state(d);
		JSONObject singer = StandInServer.users.get(d.getString("userid"));
		return new JSONObject().put("id", id).put("title", d.getString("singer")).put("userid", singer.getInt("userid"))
				.put("action", "daily:" + id).put("Remark", d.getString("subtitle"))
				.put("imageurl", "http://media.example/newapi/daily" + id + ".jpg").put("userimage", StandInServer.avatar(singer))
				.put("totalmoney", "" + (d.optLong("heat") + rewarded(d.getString("userid"), ""))).put("livesstatus", state)
				.put("totalclick", d.getLong("clicks")).put("zancount", d.getLong("likes"))
				.put("livestarttime", new SimpleDateFormat("MM-dd HH:mm").format(new Date(at(d)))).put("livestarttime_long", at(d))
				.put("roomID", d.getLong("roomID")).put("roomnumber", singer.getLong("usernumber")).put("chat", LiveChatServer.URL)
				.put("shar_title", d.getString("singer") + "的直播间").put("shar_desc", d.getString("subtitle"))
				.put("shar_url", "http://api.example/huoxiu/share?action=daily:" + id)
				.put("playurl", new JSONArray().put(new JSONObject().put("url", state == 2 ? "http://stream.example/daily/" + id + ".mp4"
						: "rtmp://stream.example/daily/" + id)))
				.put("vrplayurl", vr(d, "daily" + id, 100 * id + 1));
	}

	static JSONArray vr(JSONObject show, String name, int firstId) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 1; i <= show.optInt("vrviews"); i++) {
			String url = "http://stream.example/vr/" + name + "-" + i + ".mp4";
			a.put(new JSONObject().put("id", firstId + i - 1).put("orders", i).put("playurl", url).put("vr_url", url)
					.put("imgsrc", "http://media.example/newapi/" + name + "vr" + i + ".jpg"));
		}
		return a;
	}

	/** A singer or hot user as the details show one; the action opens the user's daily room if any. */
	static JSONObject person(String uid) throws Exception {
		JSONObject u = StandInServer.users.get(uid), more = singers.optJSONObject(uid);
		String action = "";
		for (JSONObject d : StandInServer.list(daily))
			if (d.getString("userid").equals(uid))
				action = "daily:" + d.getInt("id");
		return new JSONObject().put("userid", u.getInt("userid")).put("nickname", u.getString("nickname"))
				.put("realname", u.getString("nickname")).put("imgurl", StandInServer.avatar(u)).put("imgsrc", StandInServer.avatar(u))
				.put("action", action).put("hobby", more == null ? "" : more.getString("hobby"))
				.put("remark", more == null ? "" : more.getString("remark"))
				.put("constellation", more == null ? "" : more.getString("constellation"));
	}

	/** The paid rewards to the user for the item ("" for the daily room). */
	static long rewarded(String uid, String itemid) throws Exception {
		long sum = 0;
		for (JSONObject o : StandInServer.list(StandInServer.rewardOrders))
			if (o.optBoolean("paid") && o.optString("touserid").equals(uid) && o.optString("itemid").equals(itemid))
				sum += o.getLong("money");
		return sum;
	}

	/** The danmaku user id: DES (key "huoxiudm"), lower-case hex. */
	static String des(String hex) throws Exception {
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++)
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("huoxiudm".getBytes())));
		return new String(c.doFinal(in), StandardCharsets.UTF_8);
	}

	static JSONObject find(JSONArray all, String id) throws Exception {
		for (JSONObject c : StandInServer.list(all))
			if (String.valueOf(c.getInt("id")).equals(id))
				return c;
		return null;
	}
}
