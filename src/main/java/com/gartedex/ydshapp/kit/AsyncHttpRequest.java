/*
 * One-shot background request that builds headers, sends GET or POST through HttpUtility, records
 * cookies from the response and wraps the body in a result JSON. The cookies sent are the shared
 * preCookieMap overlaid with this request's own cookieMap, and they are sent only when the URL
 * matches cookieDomain and cookiePath. Set-Cookie headers update the static map for all later
 * requests. The expired names and the final host stay on this instance for the caller to read
 * after completion.
 */
package com.gartedex.ydshapp.kit;

import com.gartedex.ydshapp.custom.MyApplication;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 带 cookie 与 user-agent 的异步请求（p[0] 为地址）。结果为 JSON：
 * {"result":1,"responseMsg":应答内容}，或 result 2 网络不可用 / 3 无法连接服务器 / 4 接收超时
 */
public class AsyncHttpRequest extends MyAsyncTask<String, Void, String> {

	static final int RESULT_SUCCESS = 1;
	static final int RESULT_NO_NETWORK = 2;
	static final int RESULT_NO_CONNECT = 3;
	static final int RESULT_TIMEOUT = 4;

	/**
	 * 页面留下的 cookie（购物车等），随每次请求发出；服务器设置的 cookie 记入，删除的 cookie 移除
	 */
	public static Map<String, String> preCookieMap = new ConcurrentHashMap<String, String>();

	private HashMap<String, String> params;
	/**
	 * Per-request cookies; each value is written with its string form, and on a name clash it
	 * overrides the shared map.
	 */
	private HashMap<String, Object> cookieMap = new HashMap<String, Object>();
	private String cookieDomain;
	private String cookiePath;
	private String userAgent;
	private String httpRequestMethod = "get";
	private ArrayList<String> expiresCookie = new ArrayList<String>();
	private String currentHost;

	public AsyncHttpRequest() {
		this(new HashMap<String, String>());
	}

	/** @param params post（或 get）的请求参数 */
	public AsyncHttpRequest(HashMap<String, String> params) {
		this.params = params;
	}

	public void setCookie(HashMap<String, ?> cookies) {
		cookieMap.putAll(cookies);
	}

	public void setCookie(String name, String value) {
		cookieMap.put(name, value);
	}

	/** cookie 只发往这个域名（前面的 "." 表示含子域名；也可以是 http://主机 形式） */
	public void setCookieDomain(String cookieDomain) {
		this.cookieDomain = cookieDomain;
	}

	/** cookie 只发往这个路径之下 */
	public void setCookiePath(String cookiePath) {
		this.cookiePath = cookiePath;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** "get" 或 "post" */
	public void setHttpRequestMethod(String httpRequestMethod) {
		this.httpRequestMethod = httpRequestMethod;
	}

	/** 服务器在这次应答中删除（已过期）的 cookie 名 */
	public ArrayList<String> getExpiresCookie() {
		return expiresCookie;
	}

	/** 最终应答的地址（跟随重定向后）的 协议://主机[:端口]/ */
	public String getCurrentHost() {
		return currentHost;
	}

	@Override
	protected String doInBackground(String... p) {
		if (!NetWorkUtil.isNetConnected(MyApplication.getInstance())) {
			return result(RESULT_NO_NETWORK, null);
		}
		try {
			Map<String, String> headers = new HashMap<String, String>();
			if (userAgent != null) {
				headers.put("User-Agent", userAgent);
			}
			if (cookieMatches(new URL(p[0]))) {
				// Copying preCookieMap first takes a snapshot, so other requests changing the
				// shared map during the loop do not alter this header.
				Map<String, Object> cookies = new HashMap<String, Object>(preCookieMap);
				cookies.putAll(cookieMap);
				StringBuilder cookie = new StringBuilder();
				for (Map.Entry<String, Object> c : cookies.entrySet()) {
					// Pairs are joined with "; ", so {a=1, b=2} becomes "a=1; b=2" in map
					// iteration order.
					if (cookie.length() > 0) {
						cookie.append("; ");
					}
					cookie.append(c.getKey()).append('=').append(c.getValue());
				}
				headers.put("Cookie", cookie.toString());
			}
			HttpMethod method = "post".equalsIgnoreCase(httpRequestMethod) ? HttpMethod.Post : HttpMethod.Get;
			HttpURLConnection conn = HttpUtility.open(method, p[0], params, headers);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return result(RESULT_NO_CONNECT, null);
			}
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				// Header names are compared ignoring case; the status line has a null key, which
				// equalsIgnoreCase rejects.
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String value : header.getValue()) {
						for (HttpCookie c : HttpCookie.parse(value)) {
							// A cookie the server expires, for example with Max-Age=0, is removed
							// from the shared map and reported through getExpiresCookie.
							if (c.hasExpired()) {
								preCookieMap.remove(c.getName());
								expiresCookie.add(c.getName());
							} else {
								preCookieMap.put(c.getName(), c.getValue());
							}
						}
					}
				}
			}
			URL url = conn.getURL();
			currentHost = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/").toString();
			return result(RESULT_SUCCESS, HttpUtility.read(conn));
		} catch (IOException e) {
			return failure(e);
		}
	}

	private boolean cookieMatches(URL url) throws IOException {
		if (cookieDomain != null) {
			String domain = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
			if (domain.contains("://")) {
				domain = new URL(domain).getHost();
			}
			if (!("." + url.getHost()).endsWith("." + domain)) {
				return false;
			}
		}
		// An empty path counts as "/", so a URL with no path still matches cookiePath "/".
		String path = url.getPath().length() == 0 ? "/" : url.getPath();
		return cookiePath == null || path.startsWith(cookiePath);
	}

	/** 结果 JSON；msg 为 null 时不带 responseMsg */
	static String result(int result, String msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", result);
		if (msg != null) {
			map.put("responseMsg", msg);
		}
		// Result 3 with no message becomes {"result":3}.
		return new JSONObject(map).toString();
	}

	/** 超时为 4，其余为 3 */
	static String failure(IOException e) {
		e.printStackTrace();
		return result(e instanceof SocketTimeoutException ? RESULT_TIMEOUT : RESULT_NO_CONNECT, null);
	}
}
