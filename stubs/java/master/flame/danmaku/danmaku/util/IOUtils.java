package master.flame.danmaku.danmaku.util;

// Stand-in for DanmakuFlameMaster's IO helper.

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
