/*
 * Background GET with no extra headers or parameters. With no network it returns result 2 at once,
 * and a non-200 status gives 3. An IOException is mapped by AsyncHttpRequest.failure.
 */
package com.gartedex.ydshapp.kit;

import com.gartedex.ydshapp.custom.MyApplication;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 异步 GET p[0]，返回服务器的 JSON；失败时返回 {"result":2/3/4}（同 AsyncHttpRequest）
 */
public class AsyncHttpGet extends MyAsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... p) {
		if (!NetWorkUtil.isNetConnected(MyApplication.getInstance())) {
			return AsyncHttpRequest.result(AsyncHttpRequest.RESULT_NO_NETWORK, null);
		}
		try {
			HttpURLConnection conn = HttpUtility.open(HttpMethod.Get, p[0], null, null);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return AsyncHttpRequest.result(AsyncHttpRequest.RESULT_NO_CONNECT, null);
			}
			// Unlike AsyncHttpRequest, a success returns the raw body, not wrapped in a result
			// object.
			return HttpUtility.read(conn);
		} catch (IOException e) {
			return AsyncHttpRequest.failure(e);
		}
	}
}
