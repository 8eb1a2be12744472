package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

/**
 * Part of the stand-in server: the newer app's accounts (Constants' service.example/huoxiu/user/…), on the same
 * accounts as the older API (StandInServer.users, one account per phone). login, register, update and password take
 * a DES body (ECB, PKCS5, hex; key "huoxiuv2", password "huoxiuv1"); sms "sends" a 6-digit code (no SMS gateway
 * can be had: printed, and shown at /huoxiu/user/inbox?phone=, the last one without phone); checksum checks it, which
 * lets that phone register or set its password once. Replies: status "success", else errorCode.
 */
class UserPart {
	/** Codes sent, by phone: {code, time}; they last 10 minutes. */
	static final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	/** Phones whose code was checked and not yet used. */
	static final Set<String> checked = new HashSet<String>();
	static String last = "";

	static Object answer(String path, Map<String, String> p) throws Exception {
		if (!path.startsWith("/huoxiu/user/"))
			return null;
		switch (path.substring(13)) {
		case "sms": {
			String phone = new JSONObject(body(p)).optString("phone");
			if (!phone.matches("1\\d{10}"))
				return new JSONObject().put("ret", 1).put("msg", "%E6%89%8B%E6%9C%BA%E5%8F%B7%E6%9C%89%E8%AF%AF"); // 手机号有误
			String code = String.valueOf(100000 + StandInServer.random.nextInt(900000));
			codes.put(last = phone, new Object[] { code, System.currentTimeMillis() });
			System.out.println("SMS to " + phone + ": 验证码 " + code);
			return new JSONObject().put("ret", 0).put("msg", "%E5%B7%B2%E5%8F%91%E9%80%81"); // 已发送
		}
		case "inbox": { // the phone's code; without a phone, the last one sent
			String phone = p.containsKey("phone") ? p.get("phone") : last;
			Object[] c = codes.get(phone);
			return new JSONObject().put("phone", phone).put("code", c == null ? "" : c[0]);
		}
		case "checksum": {
			String phone = p.get("phone");
			Object[] c = codes.get(phone);
			if (c == null || !c[0].equals(p.get("captcha")) || System.currentTimeMillis() - (Long) c[1] > 600000)
				return error("验证码错误或已失效");
			codes.remove(phone);
			checked.add(phone);
			return ok().put("type", StandInServer.byMobile(phone) == null ? "telnet" : "registered");
		}
		case "login": {
			JSONObject b = decode(p, "huoxiuv2");
			JSONObject u = b == null ? null : StandInServer.byMobile(b.optString("username"));
			if (u == null || !u.getString("password").equals(b.optString("password")))
				return error(b != null && !"5".equals(b.optString("login_course")) ? "暂不支持该登录方式" : "手机号或密码错误");
			JSONObject user = new JSONObject().put("userid", u.getInt("userid")).put("usernumber", u.getInt("usernumber"))
					.put("nickname", u.getString("nickname")).put("userimage", StandInServer.avatar(u))
					.put("sex", u.optString("sex", "0".equals(u.optString("gender")) ? "男" : "女"))
					.put("constellation", u.optString("constellation")).put("remark", u.optString("remark"));
			return ok().put("token", StandInServer.token(u)).put("user", user);
		}
		case "register": {
			JSONObject b = decode(p, "huoxiuv2");
			String phone = b == null ? "" : b.optString("phone"), password = b == null ? "" : b.optString("password");
			if (StandInServer.byMobile(phone) != null)
				return new JSONObject().put("status", "error").put("errorCode", "该手机号已被注册");
			if (!checked.remove(phone) || password.length() < 6 || password.length() > 16)
				return new JSONObject().put("status", "fail").put("errorCode", "注册失败");
			int id = 0;
			for (String k : StandInServer.users.keySet())
				id = Math.max(id, Integer.parseInt(k));
			String uid = String.valueOf(id + 1);
			StandInServer.users.put(uid, new JSONObject().put("userid", uid).put("usernumber", uid)
					.put("nickname", "用户" + phone.substring(7)).put("mobileno", phone).put("password", password)
					.put("gender", "1").put("birthday", "").put("balance", 0).put("richlevel", 0));
			return ok();
		}
		case "update": {
			JSONObject b = decode(p, "huoxiuv2");
			JSONObject u = b == null ? null : StandInServer.users.get(b.optString("userid"));
			if (u == null)
				return error("用户不存在");
			if (b.optString("nickname").trim().length() == 0)
				return error("昵称不能为空");
			u.put("nickname", b.getString("nickname")).put("sex", b.optString("sex")).put("gender", "男".equals(b.optString("sex")) ? "0" : "1")
					.put("constellation", b.optString("constellation")).put("remark", b.optString("remark"));
			return ok().put("nickname", u.getString("nickname")).put("sex", u.getString("sex"))
					.put("constellation", u.getString("constellation")).put("remark", u.getString("remark"));
		}
		case "password": {
			JSONObject b = decode(p, "huoxiuv1");
			String phone = b == null ? "" : b.optString("userphone");
			JSONObject u = StandInServer.byMobile(phone);
			if (u == null || b.optString("password").length() < 6 || !checked.remove(phone))
				return error("用户不存在");
			u.put("password", b.getString("password"));
			return ok();
		}
		}
		return null;
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "success");
	}

	static JSONObject error(String message) throws Exception {
		return new JSONObject().put("status", "error").put("errorCode", message);
	}

	/** The raw text body, which the server's form parsing left as a key with no value. */
	static String body(Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet())
			if (e.getValue().isEmpty() && (e.getKey().startsWith("{") || e.getKey().matches("[0-9a-f]+")))
				return e.getKey();
		return "{}";
	}

	/** The body decrypted with the key (DES/ECB/PKCS5 over UTF-8, hex), or null if it is not such a body. */
	static JSONObject decode(Map<String, String> p, String key) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return new JSONObject(new String(c.doFinal(HexFormat.of().parseHex(body(p))), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}
}
