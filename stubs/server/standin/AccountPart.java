package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Part of the stand-in server: the older accounts and charging (login, register, findpassword, subnewpassword,
 * changepassword, getuserinfo and alipay are in StandInServer.api). Here: the profile save (action=full, multipart),
 * the phone's SMS inbox (/sms.php?mobileno=, the codes findpassword sends), the QQ sign-in page (a plain sign-in
 * stand-in that hands the app token|userid|nickname) and the Yeepay page (a billing stand-in that never pays).
 */
class AccountPart {
	/** Uploaded avatars (PNG) by their path, /avatar/<userid>.png, which StandInServer serves. */
	static final Map<String, byte[]> avatars = new HashMap<String, byte[]>();

	static Object answer(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/iumobile/apis/":
			return "full".equals(p.get("action")) ? full(p) : null;
		case "/sms.php": {
			JSONObject u = StandInServer.byMobile(p.get("mobileno"));
			return new JSONObject().put("mobileno", p.get("mobileno")).put("vcode", u == null ? "" : u.optString("vcode"));
		}
		case "/opensns/qq/index.php":
			return qq("");
		case "/opensns/qq/login.php": {
			JSONObject u = StandInServer.byMobile(p.get("mobileno"));
			if (u == null || !u.getString("password").equals(p.get("password")))
				return qq("帐号或密码错误");
			String to = "http://app.example/ios/func/" + URLEncoder.encode(
					StandInServer.token(u) + "|" + u.getString("userid") + "|" + u.getString("nickname"), "UTF-8");
			return StandInServer.page("QQ登录", "<p>登录成功</p><a id='back' href='" + to + "'>返回应用</a><script>location.replace('"
					+ to + "')</script>");
		}
		case "/iumobile/yee/pay.php": {
			JSONObject u = StandInServer.users.get(p.get("userid"));
			String money = StandInServer.esc(String.valueOf(p.get("money")));
			return StandInServer.page("易宝支付", u == null ? "<p>请先登录</p>"
					: "<p>为 " + StandInServer.esc(u.getString("nickname")) + " 充值 " + money + " 元</p><p>余额 "
							+ u.getInt("balance") + "</p><p>易宝支付在此不可用：未付款。</p>");
		}
		}
		return null;
	}

	/** Saves the profile: nickname, birthday (kept when not sent), avatar (a picture file, stored as PNG). */
	static JSONObject full(Map<String, String> p) throws Exception {
		JSONObject u = StandInServer.users.get(p.get("userid"));
		if (u == null || u != StandInServer.byToken(p.get("token")))
			return StandInServer.fail("请先登录");
		String nickname = p.containsKey("nickname") ? p.get("nickname").trim() : "";
		if (nickname.length() == 0)
			return StandInServer.fail("请输入昵称");
		BufferedImage img = null;
		if (p.containsKey("avatar")) {
			img = ImageIO.read(new ByteArrayInputStream(p.get("avatar").getBytes(StandardCharsets.ISO_8859_1)));
			if (img == null)
				return StandInServer.fail("头像不是图片");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			avatars.put("/avatar/" + u.getString("userid") + ".png", out.toByteArray());
		}
		u.put("nickname", nickname);
		if (p.containsKey("birthday") && p.get("birthday").length() > 0)
			u.put("birthday", p.get("birthday"));
		return StandInServer.ok();
	}

	static String qq(String error) {
		return StandInServer.page("QQ登录", "<h3>QQ登录</h3><p>" + error + "</p><form method='post' action='/opensns/qq/login.php'>"
				+ "<p>帐号 <input name='mobileno'></p><p>密码 <input name='password' type='password'></p>"
				+ "<input type='submit' value='登录'></form>");
	}

	/** A multipart/form-data body's fields; a file's bytes are kept one char per byte (ISO-8859-1). */
	static Map<String, String> multipart(byte[] body, String type) {
		Map<String, String> m = new HashMap<String, String>();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : all.split("--" + Pattern.quote(type.substring(type.indexOf("boundary=") + 9)))) {
			int at = part.indexOf("\r\n\r\n");
			Matcher n = name.matcher(at < 0 ? "" : part.substring(0, at));
			if (!n.find())
				continue;
			String value = part.substring(at + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			m.put(n.group(1), part.substring(0, at).contains("filename=") ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return m;
	}
}
