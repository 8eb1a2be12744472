package standin;

import java.util.Map;

/** Part of the stand-in server: the side-menu dashboard's lists, rankings, follows and private chat. */
class DashPart {
	static Object answer(String path, Map<String, String> p) throws Exception {
		return null;
	}
}
