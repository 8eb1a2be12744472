package im.apollox.utils;

// Stand-in for the apollox utility class: screen size and dp conversion from the app's display
// metrics, and a text length in which CJK characters count double.

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

	private static DisplayMetrics sMetrics;

	public static void initialize(Context context) {
		sMetrics = context.getResources().getDisplayMetrics();
	}

	public static int dp2px(float dp) {
		return (int) (dp * sMetrics.density + 0.5f);
	}

	public static int getWidth() {
		return sMetrics.widthPixels;
	}

	public static int getHeight() {
		return sMetrics.heightPixels;
	}

	/** Display length: a CJK (East Asian wide) character counts 2, any other character 1. */
	public static int length(String s) {
		if (s == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean wide = (c >= 0x2E80 && c < 0xA4D0) || (c >= 0xAC00 && c < 0xD7B0)
					|| (c >= 0xF900 && c < 0xFB00) || (c >= 0xFE30 && c < 0xFE50)
					|| (c >= 0xFF00 && c < 0xFF61) || (c >= 0xFFE0 && c < 0xFFE7);
			len += wide ? 2 : 1;
		}
		return len;
	}
}
