package com.allavel.microy.utils;

import com.allavel.utils.MyHttpClient;

/**
 * Blocking HTTP GET for worker threads.
 */
public class KsHttpClient {

	/**
	 * The body as UTF-8 text, or "" on any failure or a status other than 200.
	 */
	public static String getResult(String url) {
		String body = MyHttpClient.request(url, null, null);
		return body == null ? "" : body;
	}
}
