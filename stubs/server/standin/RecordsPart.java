package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server: the newer app's spending records (reward_history: the user's paid orders of one type from
 * StandInServer.rewardOrders, newest first, 20 from {start}) and the feedback (action=feedback, kept in memory;
 * GET /iumobile/admin/feedback is the operator's view of it).
 */
class RecordsPart {
	static final JSONArray feedback = new JSONArray();

	static Object answer(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/huoxiu/reward_history": {
			JSONObject me = StandInServer.byToken(p.get("loginCookie"));
			if (me == null)
				return StandInServer.fail("请先登录");
			JSONArray orders = new JSONArray();
			int skip = Integer.parseInt(p.getOrDefault("start", "0"));
			for (int i = StandInServer.rewardOrders.length() - 1; i >= 0 && orders.length() < 20; i--) {
				JSONObject o = StandInServer.rewardOrders.getJSONObject(i);
				if (o.optBoolean("paid") && o.getString("userid").equals(me.getString("userid"))
						&& String.valueOf(o.getInt("type")).equals(p.get("type")) && skip-- <= 0)
					orders.put(new JSONObject(o.toString()).put("timeStr",
							new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLong("createtime")))));
			}
			return StandInServer.ok().put("orders", orders);
		}
		case "/iumobile/apis/":
			if (!"feedback".equals(p.get("action")))
				return null;
			if (p.getOrDefault("line1", "").trim().isEmpty())
				return StandInServer.fail("请输入需要反馈的内容");
			feedback.put(new JSONObject().put("line1", p.get("line1")).put("time", System.currentTimeMillis()));
			return StandInServer.ok();
		case "/iumobile/admin/feedback":
			return new JSONObject().put("feedback", feedback);
		}
		return null;
	}
}
