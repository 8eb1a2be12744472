package com.allavel.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls for worker threads. Each returns the reply body as UTF-8 text, or null when
 * there is no network, the request fails, or the status is not 200.
 */
public class MyHttpClient {

	public static String getResult(Context context, String url) {
		if (!NetWorkUtil.isNetworkConnected(context)) {
			return null;
		}
		return request(url, null, null);
	}

	/** Posts body as it is (plain text). */
	public static String getHttpEntityFromPost(String url, String body) {
		return request(url, "text/plain; charset=utf-8", body);
	}

	/** Posts the parameters as a form. */
	public static String getStringFromPost(String url, Map<String, Object> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			return null;
		}
		return request(url, "application/x-www-form-urlencoded; charset=utf-8", form.toString());
	}

	/** A GET when body is null, else a POST of body with that content type. */
	public static String request(String url, String contentType, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
