/*
 * Thin wrapper that sends asynchronous GET requests through one static loopj client, so every
 * caller shares the same client configuration.
 */
package com.gartedex.ydshapp.kit;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步 GET（loopj），回调回到发起请求的线程
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}
