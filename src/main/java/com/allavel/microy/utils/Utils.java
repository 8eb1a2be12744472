package com.allavel.microy.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final String[] CONSTELLATIONS = new String[] {
			"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座" };
	/** First day of the second sign of each month. */
	private static final int[] EDGE_DAYS = new int[] { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** The names KTVActivity puts in "[jd...]" face tags, in face-grid order. */
	private static final String[] FACE_NAMES = new String[] { "微笑", "色", "发呆", "得意", "流泪", "害羞",
			"闭嘴", "睡", "大哭", "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "抓狂",
			"吐", "偷笑", "可爱", "白眼", "傲慢", "困", "惊恐", "流汗", "咒骂", "疑问", "嘘", "晕",
			"折磨", "衰", "骷髅", "安慰", "再见", "擦汗" };
	/** The colour bars KTVActivity sends as "@1@".."@10@". */
	private static final String[] BAR_TITLES = new String[] { "非常好听", "你真棒", "冒个泡", "加油",
			"啪啪啪", "太强悍了", "太感动了", "好", "赞", "真好听" };

	private static final Pattern TAG = Pattern.compile("\\[jd([^\\[\\]]+)\\]|@(\\d{1,2})@");

	/**
	 * Zodiac sign of a date; month is 0-based.
	 */
	public static String getConstellation(int month, int day) {
		return day < EDGE_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
	}

	/**
	 * Turns the face tags "[jdNAME]" into the face image (the jd drawables the face grid uses) and
	 * the colour bars "@N@" into a span with the bar's title, for the chat page. Unknown tags stay
	 * as text. The HTML uses single quotes only, as it goes into a double-quoted JS string.
	 */
	public static String replaceFaceAndColorBar(String text) {
		Matcher m = TAG.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String html = m.group();
			if (m.group(1) != null) {
				for (int i = 0; i < FACE_NAMES.length; i++) {
					if (FACE_NAMES[i].equals(m.group(1))) {
						// the grid's 33rd face is jd49; there is no jd33
						int n = i == 32 ? 49 : i + 1;
						html = String.format("<img class='face' src='file:///android_res/drawable/jd%02d.png'/>", n);
					}
				}
			} else {
				int n = Integer.parseInt(m.group(2));
				if (n >= 1 && n <= BAR_TITLES.length) {
					html = "<span class='colorbar'>" + BAR_TITLES[n - 1] + "</span>";
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(html));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The inverse of JS escape(): decodes %uXXXX and %XX.
	 */
	public static String unescape(String s) {
		return StringUtils.decode(s, '%');
	}
}
