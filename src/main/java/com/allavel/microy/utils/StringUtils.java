package com.allavel.microy.utils;

public class StringUtils {

	/**
	 * Literal (not regex) replacement of every occurrence, as GetJson.replace does (null as "null").
	 */
	public static String replace(String src, String target, String repl) {
		return src.replace(target, String.valueOf(repl));
	}

	/**
	 * Decodes \\uXXXX and \\XX (hex) escapes, the form a JS escape()d text takes once its '%' are
	 * turned into '\\'. Anything else is kept as it is.
	 */
	public static String decodeUnicode(String s) {
		return decode(s, '\\');
	}

	/**
	 * Decodes esc + uXXXX and esc + XX (hex) escapes.
	 */
	static String decode(String s, char esc) {
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == esc) {
				if (i + 6 <= s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, 4)) {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				if (i + 3 <= s.length() && isHex(s, i + 1, 2)) {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	static boolean isHex(String s, int from, int n) {
		for (int i = from; i < from + n; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
