package standin;

import java.util.Map;

/** Part of the stand-in server: the newer app's API (Constants' URLs). */
class NewApiPart {
	static Object answer(String path, Map<String, String> p) throws Exception {
		return null;
	}
}
