package com.allavel.common;

public class ConvertUtil {

	/** The value, or def when it is null or blank. */
	public static String NVL(String value, String def) {
		return value == null || value.trim().length() == 0 ? def : value;
	}
}
