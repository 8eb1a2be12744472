package standin;

import java.util.Map;

/** Part of the stand-in server: the live room's endpoints beyond opening it (issue: live room). */
class RoomPart {
	static Object answer(String path, Map<String, String> p) throws Exception {
		return null;
	}
}
