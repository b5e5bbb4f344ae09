/*
 * Performs one HTTP request with a 10-second connect and read time-out. It appends the Bundle's
 * entries as a URL-encoded query and returns the body decoded with the given charset. A status
 * other than 200 returns null, and so does any exception, which is logged with the final URL.
 */
package com.evvitix.yuexin.util;

import android.os.Bundle;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 简单的 HTTP 请求
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * 请求 url, params 编码成 key=value&... 接在地址后面 (调用者都用 GET).
	 * @return 返回的文字 (按 encoding 解码), 出错时为 null
	 */
	public static String openUrl(String url, String method, Bundle params, String encoding) {
		try {
			StringBuilder query = new StringBuilder();
			for (String key : params.keySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(key, encoding)).append('=')
						.append(URLEncoder.encode(params.getString(key), encoding));
			}
			// An empty Bundle leaves the URL unchanged, with no trailing '?'.
			if (query.length() > 0) {
				url = url + "?" + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return new String(FileUtil.readStream(conn.getInputStream()), encoding);
		} catch (Exception e) {
			Log.e(TAG, "openUrl " + url, e);
		}
		return null;
	}
}
