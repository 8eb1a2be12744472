package standin;

import java.util.Map;

/** Part of the stand-in server: the older accounts and charging. */
class AccountPart {
	static Object answer(String path, Map<String, String> p) throws Exception {
		return null;
	}
}
