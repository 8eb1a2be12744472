// Stand-in for the app's web servers (the hosts in stubs/hosts: live, service, api, app, media, gifts ... .example):
// one HTTP server on 127.0.0.1:80, and the same over HTTPS on 443 (the certificate the build makes,
// target/standin.p12, which the tests' JVM trusts), that keeps its state in memory, seeded from stubs/data/seed.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

	// State; ChatServer (same package) may use it too, holding the StandInServer.class lock.
	static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	static final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>();
	static final Map<String, JSONObject> gifts = new LinkedHashMap<String, JSONObject>();
	static final Map<String, Set<String>> present = new HashMap<String, Set<String>>();
	static final JSONArray vods = new JSONArray(), orders = new JSONArray(), reports = new JSONArray(),
			applications = new JSONArray();
	/** Reward and gift orders, oldest first: {userid (payer), type 0 reward|1 gift, createtime ms, money, tousername, imgurl, giftid, giftname, giftnum}. */
	public static final JSONArray rewardOrders = new JSONArray();
	static JSONArray ads;
	/** The newer app's reward orders (NewApiPart makes them), for the spending records too. */
	static int vodPrice;
	/** Whether the last request of each action (else path) came over HTTPS. */
	public static final Map<String, Boolean> lastOverTls = new HashMap<String, Boolean>();
	static final Random random = new Random();
	private static boolean started;

	public static synchronized void start() {
		if (started)
			return;
		started = true;
		System.setProperty("java.awt.headless", "true");
		HttpServer server;
		try {
			// the address stubs/hosts gives the code's host names (127.0.0.1)
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("live.example"), 80), 0);
		} catch (BindException e) {
			return; // already served (this class loaded again by another class loader, or a manual run)
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		try {
			load(System.getProperty("standin.seed", "stubs/data/seed.json"));
		} catch (Exception e) {
			server.stop(0);
			throw new RuntimeException(e);
		}
		server.createContext("/", new StandInServer());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("live.example"), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", new StandInServer());
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			// a JVM's first handshake takes a second or more: made here, not in a screen's first request
			try (SSLSocket first = (SSLSocket) SSLSocketFactory.getDefault().createSocket("live.example", 443)) {
				first.startHandshake();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ChatServer.start();
		LiveChatServer.serve();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	static void load(String file) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		for (JSONObject u : list(seed.getJSONArray("users")))
			users.put(u.getString("userid"), u);
		for (JSONObject r : list(seed.getJSONArray("rooms")))
			rooms.put(r.getString("roomnumber"), r);
		for (JSONObject g : list(seed.getJSONArray("gifts")))
			gifts.put(g.getString("giftid"), g);
		ads = seed.getJSONArray("ads");
		vodPrice = seed.getInt("vodprice");
	}

	/** ChatServer tells who is in a room's chat. */
	public static synchronized void enter(String room, String userid) {
		present(room).add(userid);
	}

	public static synchronized void leave(String room, String userid) {
		present(room).remove(userid);
	}

	static Set<String> present(String room) {
		Set<String> s = present.get(room);
		if (s == null)
			present.put(room, s = new LinkedHashSet<String>());
		return s;
	}

	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		Map<String, String> p = params(uri.getRawQuery());
		boolean post = "POST".equals(ex.getRequestMethod());
		String form = ex.getRequestHeaders().getFirst("Content-Type");
		if (post && form != null && form.startsWith("multipart/form-data"))
			p.putAll(AccountPart.multipart(ex.getRequestBody().readAllBytes(), form));
		else if (post)
			p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		boolean tls = ex instanceof HttpsExchange;
		System.out.println(ex.getRequestMethod() + (tls ? " https " : " ") + ex.getRequestHeaders().getFirst("Host") + " " + uri
				+ (post ? " action=" + p.get("action") : ""));
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Object r;
			synchronized (StandInServer.class) {
				lastOverTls.put(p.containsKey("action") ? p.get("action") : path, tls);
				r = answer(path, p);
			}
			if (r == null) {
				code = 404;
				type = "text/plain; charset=utf-8";
				body = "not found".getBytes();
			} else if (r instanceof byte[]) {
				type = path.endsWith(".gif") ? "image/gif" : "image/png";
				body = (byte[]) r;
			} else {
				if (r instanceof String)
					type = ((String) r).startsWith("<?xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8";
				body = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=utf-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (type.startsWith("text/xml") && String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream(); // as a web server compresses XML when asked
			try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
				z.write(body);
			}
			body = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static Map<String, String> params(String q) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null)
			for (String kv : q.split("&"))
				if (kv.length() > 0) {
					int i = kv.indexOf('=');
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
		return m;
	}

	/** The parts of the server beside this file's, each answering its own paths and actions (else null). */
	interface Part {
		Object answer(String path, Map<String, String> p) throws Exception;
	}

	static final Part[] PARTS = { RoomPart::answer, AccountPart::answer, DashPart::answer, VrPart::answer, NewApiPart::answer,
			RecordsPart::answer, UserPart::answer };

	static Object answer(String path, Map<String, String> p) throws Exception {
		Object r = own(path, p);
		for (int i = 0; r == null && i < PARTS.length; i++)
			r = PARTS[i].answer(path, p);
		if (r == null && path.endsWith("/apis/"))
			return fail("unknown action " + p.get("action"));
		return r;
	}

	static Object own(String path, Map<String, String> p) throws Exception {
		// Any image path that AccountPart.avatars lacks gets a generated 64x64 picture of one
		// colour, taken from the path's hash. A .jpg path also gets PNG bytes, which handle labels
		// image/png. The real media hosts serve stored image files instead.
		if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif"))
			return AccountPart.avatars.containsKey(path) ? AccountPart.avatars.get(path) : image(path);
		switch (path) {
		case "/iumobile/apis/":
		case "/mobile/apis/":
			return api(p.get("action"), p);
		case "/iumobile/index_new.php":
			return index();
		case "/iumobile/searchroomnumber.php": {
			JSONObject u = users.get(p.get("userid"));
			return u == null ? new JSONObject() : new JSONObject().put("usernumber", u.getString("usernumber"));
		}
		case "/ajax/addfav.php": {
			JSONObject me = byToken(p.get("token")), r = rooms.get(p.get("roomnumber"));
			if (me == null || r == null)
				return fail("请先登录");
			return ok().put("isfav", follow(me, r.getString("userid")) ? 1 : 0);
		}
		case "/ajax/get_room_users.php": {
			JSONArray list = new JSONArray();
			int admins = 0;
			for (String id : present(p.get("roomnumber"))) {
				JSONObject u = users.get(id);
				if (u != null && u.optBoolean("admin"))
					admins++;
				list.put(new JSONObject().put("usernumber", u == null ? "" : u.getString("usernumber")).put("userid", id)
						.put("nickname", u == null ? "游客" : u.getString("nickname"))
						.put("richlevel", u == null ? 0 : u.optInt("richlevel")));
			}
			return new JSONObject().put("adminnum", admins).put("usernum", list.length()).put("user", list);
		}
		case "/iumobile/top.php":
			return top();
		case "/iumobile/find.php":
			return find(p.get("keyword"));
		case "/iumobile/ucenter.php":
			return ucenter(byToken(p.get("token")));
		}
		return null;
	}

	static Object api(String action, Map<String, String> p) throws Exception {
		if (action == null)
			return fail("no action");
		JSONObject u = users.get(p.get("userid"));
		switch (action) {
		case "getuserinfo": {
			if (u == null)
				return fail("用户不存在");
			JSONObject info = new JSONObject().put("userid", u.getString("userid"))
					.put("usernumber", u.getString("usernumber")).put("nickname", u.getString("nickname"))
					.put("gender", u.getString("gender")).put("birthday", u.getString("birthday"))
					.put("balance", String.valueOf(u.getInt("balance"))).put("richlevel", u.optInt("richlevel"))
					.put("avatar", avatar(u));
			if (u.optString("token").length() > 0 && u.optString("token").equals(p.get("token")))
				info.put("token", u.getString("token"));
			return ok().put("info", info);
		}
		case "get_room_info": {
			JSONObject r = rooms.get(p.get("roomnumber"));
			if (r == null)
				return fail("房间不存在");
			JSONObject a = users.get(r.getString("userid")), me = byToken(p.get("token"));
			JSONObject o = ok().put("roomnumber", r.getString("roomnumber"))
					.put("endtime", r.getBoolean("live") ? "" : r.getString("playendtime"))
					.put("nickname", a.getString("nickname")).put("userid", a.getString("userid"))
					.put("showid", r.getInt("showid")).put("isfav", me != null && follows(me, a.getString("userid")) ? 1 : 0);
			for (int i = 1; i <= 5; i++)
				o.put("sofa" + i + "num", r.optString("sofa" + i + "num", "0"))
						.put("sofa" + i + "userid", r.optString("sofa" + i + "userid"))
						.put("sofa" + i + "nickname", r.optString("sofa" + i + "nickname"));
			return o;
		}
		case "login": {
			u = byMobile(p.get("mobileno"));
			if (u == null || !u.getString("password").equals(p.get("password")))
				return fail("手机号或密码错误");
			return ok().put("token", token(u)).put("info", new JSONObject().put("userid", u.getString("userid"))
					.put("nickname", u.getString("nickname")).put("birthday", u.getString("birthday")));
		}
		case "register": {
			String mobile = p.get("mobileno"), nickname = p.get("nickname");
			if (mobile == null || mobile.length() == 0 || p.get("password") == null || nickname == null)
				return fail("请填写完整");
			if (byMobile(mobile) != null)
				return fail("该手机号已注册");
			int id = 0;
			for (String k : users.keySet())
				id = Math.max(id, Integer.parseInt(k));
			String uid = String.valueOf(id + 1);
			u = new JSONObject().put("userid", uid).put("usernumber", uid).put("nickname", nickname).put("mobileno", mobile)
					.put("password", p.get("password")).put("gender", p.containsKey("gender") ? p.get("gender") : "0")
					.put("birthday", "").put("balance", 0).put("richlevel", 0);
			users.put(uid, u);
			return ok().put("info", id + 1).put("nickname", nickname).put("token", token(u));
		}
		case "findpassword": {
			u = byMobile(p.get("mobileno"));
			if (u == null)
				return fail("手机号不存在");
			u.put("vcode", String.valueOf(100000 + random.nextInt(900000)));
			// The verification code is only printed to this process's console, where a test can
			// read it. No SMS is sent, whereas the real service texts the code to the phone.
			System.out.println("SMS to " + u.getString("mobileno") + ": 验证码 " + u.getString("vcode"));
			return ok();
		}
		case "subnewpassword": {
			u = byMobile(p.get("mobileno"));
			if (u == null || u.optString("vcode").length() == 0 || !u.optString("vcode").equals(p.get("vcode")))
				return fail("验证码错误");
			u.remove("vcode");
			u.put("password", p.get("password"));
			return ok();
		}
		case "changepassword":
			if (u == null || !u.getString("password").equals(p.get("oldpassword")) || p.getOrDefault("newpassword", "").isEmpty())
				return fail("原密码错误");
			u.put("password", p.get("newpassword"));
			return ok();
		case "all_gifts": {
			Map<String, JSONArray> cates = new LinkedHashMap<String, JSONArray>();
			for (JSONObject g : gifts.values())
				if (g.getString("catename").length() > 0) {
					if (!cates.containsKey(g.getString("catename")))
						cates.put(g.getString("catename"), new JSONArray());
					cates.get(g.getString("catename")).put(new JSONObject().put("giftid", g.getString("giftid"))
							.put("giftname", g.getString("giftname")).put("giftimage", g.getString("giftimage"))
							.put("giftprice", g.getString("giftprice")));
				}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, JSONArray> e : cates.entrySet())
				a.put(new JSONObject().put("catename", e.getKey()).put("gifts", e.getValue()));
			return a;
		}
		case "profile": {
			if (u == null)
				return fail("用户不存在");
			JSONObject me = users.get(p.get("selfuid"));
			return ok().put("info", new JSONObject().put("nickname", u.getString("nickname"))
					.put("gender", u.getString("gender")).put("birthday", u.getString("birthday"))
					.put("focus", me != null && follows(me, u.getString("userid")) ? 1 : 0).put("avatar", avatar(u)));
		}
		case "switchfav": {
			JSONObject me = users.get(p.get("selfuid"));
			if (u == null || me == null)
				return fail("请先登录");
			return ok().put("focus", follow(me, u.getString("userid")) ? 1 : 0);
		}
		case "jb":
			reports.put(new JSONObject(p));
			return ok();
		case "applyshow":
			applications.put(new JSONObject(p));
			return ok();
		case "getvodlist": {
			String ktv = p.containsKey("ktvid") ? p.get("ktvid") : "";
			JSONArray list = new JSONArray();
			for (JSONObject v : list(vods))
				if (v.getString("ktvid").equals(ktv))
					list.put(v);
			return ok().put("action", action).put("response", list);
		}
		case "vod": {
			if (u == null || u.getInt("balance") < vodPrice)
				return fail("余额不足").put("action", action);
			u.put("balance", u.getInt("balance") - vodPrice);
			vods.put(new JSONObject().put("userid", u.getString("userid")).put("nickname", u.getString("nickname"))
					.put("ktvid", p.containsKey("ktvid") ? p.get("ktvid") : "").put("roomno", p.get("roomno"))
					.put("words", p.get("words")).put("time", System.currentTimeMillis() / 1000));
			return ok().put("action", action);
		}
		case "alipay": {
			JSONObject me = byToken(p.get("token"));
			if (me == null || p.get("p3_Amt") == null)
				return fail("请先登录");
			// This only records an order with paid set to false and returns its id. No payment is
			// started with Alipay.
			String id = "A" + System.currentTimeMillis() + orders.length();
			orders.put(new JSONObject().put("orderid", id).put("userid", me.getString("userid"))
					.put("amount", Integer.parseInt(p.get("p3_Amt"))).put("paid", false));
			return ok().put("orderid", id);
		}
		}
		return null;
	}

	static JSONObject index() throws Exception {
		JSONArray show = new JSONArray(), slides = new JSONArray();
		for (boolean live : new boolean[] { true, false })
			for (JSONObject r : rooms.values())
				if (r.getBoolean("live") == live) {
					JSONObject s = new JSONObject().put("roomnumber", r.getString("roomnumber"))
							.put("nickname", users.get(r.getString("userid")).getString("nickname"))
							.put("showcover", r.getString("showcover")).put("viewernum", String.valueOf(viewers(r)))
							.put("showercateid", r.getString("showercateid"));
					if (!live)
						s.put("playendtime", r.getString("playendtime"));
					show.put(s);
				}
		for (int i = 0; i < ads.length(); i++)
			slides.put(new JSONObject().put("img", ads.getString(i)));
		return new JSONObject().put("show", show).put("ads", slides);
	}

	static int viewers(JSONObject r) throws Exception {
		return r.getBoolean("live") ? r.optInt("viewernum") + present(r.getString("roomnumber")).size() : 0;
	}

	static String top() throws Exception {
		List<JSONObject> anchors = new ArrayList<JSONObject>(), all = new ArrayList<JSONObject>(users.values());
		for (JSONObject r : rooms.values())
			anchors.add(users.get(r.getString("userid")));
		anchors.sort((a, b) -> b.optInt("totalpoint") - a.optInt("totalpoint"));
		all.sort((a, b) -> b.optInt("richlevel") - a.optInt("richlevel"));
		StringBuilder b = new StringBuilder("<h3>主播榜</h3><ol>");
		for (JSONObject a : anchors)
			b.append("<li><img src='").append(avatar(a)).append("' width=32> ").append(esc(a.getString("nickname")))
					.append(" 魅力 ").append(a.optInt("totalpoint")).append("</li>");
		b.append("</ol><h3>富豪榜</h3><ol>");
		for (JSONObject a : all)
			b.append("<li><img src='").append(avatar(a)).append("' width=32> ").append(esc(a.getString("nickname")))
					.append(" 等级 ").append(a.optInt("richlevel")).append("</li>");
		return page("排行榜", b.append("</ol>").toString());
	}

	static String find(String keyword) throws Exception {
		StringBuilder b = new StringBuilder("<form action='find.php'><input name='keyword' value='")
				.append(esc(keyword == null ? "" : keyword)).append("'><input type='submit' value='搜索'></form><ul>");
		for (JSONObject r : rooms.values()) {
			String name = users.get(r.getString("userid")).getString("nickname");
			if (r.getBoolean("live") && (keyword == null || name.contains(keyword) || keyword.equals(r.getString("roomnumber"))))
				b.append("<li><img src='http://media.example/static_data/showcover/").append(r.getString("showcover"))
						.append("' width=120> ").append(esc(name)).append(" 房间 ").append(r.getString("roomnumber"))
						.append(" ").append(viewers(r)).append("人在看</li>");
		}
		return page("发现", b.append("</ul>").toString());
	}

	static String ucenter(JSONObject me) throws Exception {
		if (me == null)
			return page("个人中心", "<p>未登录</p>");
		StringBuilder b = new StringBuilder("<img src='").append(avatar(me)).append("' width=64><p>")
				.append(esc(me.getString("nickname"))).append("</p><p>号码 ").append(me.getString("usernumber"))
				.append("</p><p>余额 ").append(me.getInt("balance")).append("</p><p>等级 ").append(me.optInt("richlevel"))
				.append("</p><h3>我的关注</h3><ul>");
		JSONArray f = me.optJSONArray("follows");
		for (int i = 0; f != null && i < f.length(); i++)
			if (users.containsKey(f.getString(i)))
				b.append("<li>").append(esc(users.get(f.getString(i)).getString("nickname"))).append("</li>");
		return page("个人中心", b.append("</ul><a href='http://live.example/ios/func/exit'>退出登录</a>").toString());
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
				+ title + "</title></head><body>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	/** A small solid-colour picture, its colour taken from the path. */
	static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".gif") ? "gif" : "png", out);
		return out.toByteArray();
	}

	static String avatar(JSONObject u) throws Exception {
		return "http://live.example/avatar/" + u.getString("userid") + ".png";
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("isok", 1);
	}

	static JSONObject fail(String info) throws Exception {
		return new JSONObject().put("isok", 0).put("info", info);
	}

	static JSONObject byToken(String token) {
		for (JSONObject u : users.values())
			if (token != null && token.length() > 0 && token.equals(u.optString("token")))
				return u;
		return null;
	}

	static JSONObject byMobile(String mobile) {
		for (JSONObject u : users.values())
			if (u.optString("mobileno").equals(mobile))
				return u;
		return null;
	}

	/** The user's session token, made at the first login. */
	static String token(JSONObject u) throws Exception {
		if (u.optString("token").length() == 0)
			u.put("token", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
		return u.getString("token");
	}

	static boolean follows(JSONObject u, String id) throws Exception {
		JSONArray f = u.optJSONArray("follows");
		for (int i = 0; f != null && i < f.length(); i++)
			if (f.getString(i).equals(id))
				return true;
		return false;
	}

	/** Toggles following; true when now followed. */
	static boolean follow(JSONObject u, String id) throws Exception {
		JSONArray f = u.optJSONArray("follows");
		if (f == null)
			u.put("follows", f = new JSONArray());
		for (int i = 0; i < f.length(); i++)
			if (f.getString(i).equals(id)) {
				f.remove(i);
				return false;
			}
		f.put(id);
		return true;
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}
}
