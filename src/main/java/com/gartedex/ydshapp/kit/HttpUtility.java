/*
 * Makes blocking HTTP calls on the caller's thread. open encodes the parameters and sends the
 * request, connect applies the timeouts, and read collects the body as UTF-8. executeNormalTask
 * chains these and turns every failure into a MyException with a user-facing message. Tool and
 * UploadUtil call connect and read directly.
 */
package com.gartedex.ydshapp.kit;

import com.gartedex.ydshapp.custom.MyException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求（UTF-8）：Get 把参数拼在地址后，Post 以表单提交
 */
public class HttpUtility {

	/**
	 * Connecting may take up to 10 s and each read up to 20 s before SocketTimeoutException is
	 * thrown.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	private static HttpUtility httpUtility = new HttpUtility();

	private HttpUtility() {
	}

	public static HttpUtility getInstance() {
		return httpUtility;
	}

	/**
	 * 返回服务器应答内容；连不上、超时或应答码不是 200 时抛出 MyException
	 */
	public String executeNormalTask(HttpMethod httpMethod, String url, Map<String, String> params) throws MyException {
		try {
			HttpURLConnection conn = open(httpMethod, url, params, null);
			// For GET the request is actually exchanged here, so network failures can surface at
			// this call rather than inside open.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new MyException("服务器出错(" + code + ")，请稍后再试");
			}
			return read(conn);
		} catch (SocketTimeoutException e) {
			throw new MyException("接收数据超时，请检查你的网络或稍后再试");
		} catch (IOException e) {
			throw new MyException("无法连接到服务器，请检查你的网络或稍后再试");
		}
	}

	/** 打开连接并设置超时 */
	static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/** 发出请求（headers 可为 null），返回已发送的连接 */
	static HttpURLConnection open(HttpMethod httpMethod, String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Entries with null values are left out entirely rather than sent as empty.
				if (param.getValue() == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				// Both key and value are form-encoded. Example: key q with value "a b" becomes
				// q=a+b.
				query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		if (httpMethod == HttpMethod.Get && query.length() > 0) {
			// Uses & when the URL already has a query. Example: "x?a=1" plus b=2 gives
			// "x?a=1&b=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = connect(url);
		// Headers and the output flag must be set before any call that sends the request.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (httpMethod == HttpMethod.Post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Opening the output stream sends the request; the body is the same encoded query and
			// may be empty.
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		return conn;
	}

	/** 读出应答内容 */
	static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Decodes only after all bytes are collected, so multi-byte characters that span two
		// buffer reads stay intact.
		return out.toString("UTF-8");
	}
}
