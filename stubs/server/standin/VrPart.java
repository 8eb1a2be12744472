package standin;

import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the stand-in server: what the VR player reports on api.example/huoxiu/: a view (click?type=concert counts on
 * the concert, type=video on the Choice VR item) and the likes of a Choice VR item, which has no concert
 * (user_video_zan; a user video's are NewApiPart's). State: NewApiPart's shows.
 */
class VrPart {

	static Object answer(String path, Map<String, String> p) throws Exception {
		if (!path.startsWith("/huoxiu/"))
			return null;
		if (NewApiPart.concerts == null)
			NewApiPart.load();
		switch (path.substring(8)) {
		case "click": {
			JSONObject show = "concert".equals(p.get("type")) ? NewApiPart.find(NewApiPart.concerts, p.get("concertid"))
					: vr(p.get("videoid"));
			if (show == null)
				return StandInServer.fail("no such video");
			show.put("clicks", show.optLong("clicks") + 1);
			return StandInServer.ok().put("count", show.getLong("clicks"));
		}
		case "user_video_zan": {
			JSONObject v = vr(p.get("videoid"));
			if (v == null)
				return null;
			v.put("likes", v.getInt("likes") + Integer.parseInt(p.get("count")));
			return StandInServer.ok().put("count", v.getInt("likes"));
		}
		}
		return null;
	}

	/** The Choice VR item with that id, else null. */
	static JSONObject vr(String id) throws Exception {
		JSONObject c = NewApiPart.find(NewApiPart.choice, id);
		return c != null && c.getBoolean("vr") ? c : null;
	}
}
