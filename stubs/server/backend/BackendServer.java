// Stand-in for the shop's server: the configuration the app loads at start, its account, push,
// location, log and upload interfaces, and its web pages. A small in-memory HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver); accounts come from the class path resource
// /backend/accounts.txt. Every request is kept so tests can see what each endpoint received.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

	/** Config keys that are addresses on this server; the part after "?" is what callers append to. */
	private static final String URLS = "ydshhomepage shop business youbimail usercenter ydshmaill hotel ecarturl?"
			+ " login userregist search cityswitch usersign myspeak mygoodsadd mygoodsedit?id= searchgoods?keyword="
			+ " searchenshop?keyword= searchengoods?keyword= storesearchtransfer?id= storesearchresults?keyword="
			+ " paysuccess payfail userlogin userloginout userinfo memberphotourl memberuploadphoto mygoodsimgupload"
			+ " tgentityshopimg storeimg storeimgdel addpushuser userlocation applogexceptionlog applogclientinfo"
			+ " applogrelegation applogupload";

	/** Page titles by config key; other pages are titled with their key. */
	private static final String NAMES = "ydshhomepage=首页 shop=店铺 business=采购圈 youbimail=友币邮 usercenter=个人中心"
			+ " ydshmaill=商城 hotel=酒店 ecarturl=购物车 login=登录 userregist=注册 search=搜索 cityswitch=切换城市"
			+ " usersign=签到 myspeak=我的发言 mygoodsadd=添加商品 mygoodsedit=编辑商品 searchgoods=商城商品"
			+ " searchenshop=微铺 searchengoods=微铺商品 storesearchtransfer=店内搜索 storesearchresults=店内搜索结果"
			+ " paysuccess=支付成功 payfail=支付失败";

	private static final String EXPIRED = "=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; path=/";

	private final HttpServer server;
	private final String base;
	private final Map<String, String> config = new LinkedHashMap<String, String>();
	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Map<String, String>> pushUsers = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String> cities = new LinkedHashMap<String, String>();
	private final List<String> keywords = new ArrayList<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** One account line of accounts.txt: username:password:userid:mobile:shopname:domain:entityshop:mall:active */
	static class Account {
		String name, password, id, mobile, shopname, domain, entityShop, mall, photo = "", logo = "";
		boolean active;
		String[] shopImgs = { "", "", "", "", "", "" };
	}

	/** A login: the token the app keeps, its session id and mall key. */
	static class Session {
		Account a;
		String id = uuid(), key = uuid();
	}

	private BackendServer(int port) throws IOException {
		base = "http://127.0.0.1:" + port;
		for (String u : URLS.split(" ")) {
			config.put(u.split("\\?")[0], base + "/" + u);
		}
		// Domains: the app sets cookies for "." + these and compares them with cookie hosts.
		config.put("maindomain", "127.0.0.1");
		config.put("malldomain", "127.0.0.1");
		config.put("versioncode", "2");
		config.put("version", "1.1");
		config.put("newversiondes", "1.修复已知问题\\n2.提升稳定性");
		config.put("downloadurl", base + "/files/ydshapp.apk");
		for (String n : NAMES.split(" ")) {
			names.put(n.split("=")[0], n.split("=")[1]);
		}
		// The update package: an empty zip archive.
		files.put("ydshapp.apk", new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		BufferedReader r = new BufferedReader(new InputStreamReader(
				BackendServer.class.getResourceAsStream("/backend/accounts.txt"), StandardCharsets.UTF_8));
		String line;
		while ((line = r.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(":", -1);
			Account a = new Account();
			a.name = f[0];
			a.password = f[1];
			a.id = f[2];
			a.mobile = f[3];
			a.shopname = f[4];
			a.domain = f[5];
			a.entityShop = f[6];
			a.mall = f[7];
			a.active = f[8].equals("1");
			accounts.add(a);
		}
		r.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/***************************** for tests *****************************/

	/** What each request to path carried: its parameters (a file field holds the stored file's
	 * name), "cookie:NAME" for each cookie and "User-Agent". Oldest first. */
	public synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> l = received.get(path);
		return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
	}

	/** Sets a configuration value, e.g. config("versioncode", "3") to offer an update. */
	public synchronized void config(String key, String value) {
		config.put(key, value);
	}

	/** A stored file by name (the last part of its URL), or null. */
	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** Whether a token is issued and not signed out. */
	public synchronized boolean isLive(String token) {
		return sessions.containsKey(token);
	}

	/** The fields last registered for a push registration id, or null. */
	public synchronized Map<String, String> pushUser(String regid) {
		return pushUsers.get(regid);
	}

	/***************************** requests *****************************/

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> in = read(ex);
		if (!received.containsKey(path)) {
			received.put(path, new ArrayList<Map<String, String>>());
		}
		received.get(path).add(in);
		String key = path.substring(1);
		Session s = session(in);
		Object reply;
		if (path.equals("/config")) {
			reply = config;
		} else if (path.startsWith("/files/")) {
			String name = path.substring(7);
			byte[] b = files.get(name);
			send(ex, b == null ? 404 : 200, name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: name.endsWith(".png") ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
			return;
		} else if (path.equals("/search/getkeyword")) {
			reply = suggest(p(in, "keyword").toLowerCase());
		} else if (key.equals("userlogin")) {
			reply = signIn(p(in, "account"), p(in, "password"));
		} else if (key.equals("userinfo")) {
			reply = s == null ? map("result", 10600) : map("result", 1, "userinfo", user(s));
		} else if (key.equals("userloginout")) {
			reply = map("result", s == null ? 0 : 1);
			sessions.values().remove(s);
		} else if (key.equals("memberphotourl")) {
			reply = map("photo", s == null ? "" : s.a.photo);
		} else if (key.equals("memberuploadphoto")) {
			if (s != null) {
				s.a.photo = base + "/files/" + in.get("img");
			}
			reply = s == null ? map("code", 10600, "msg", "登录已经失效") : map("code", 0);
		} else if (key.equals("mygoodsimgupload")) {
			reply = s == null ? Arrays.asList("error") : Arrays.asList("success", in.get("img_" + p(in, "no")));
		} else if (key.equals("storeimg") || key.equals("storeimgdel") || key.equals("tgentityshopimg")) {
			reply = shopImages(key, s, in);
		} else if (key.equals("addpushuser")) {
			if (!p(in, "regid").isEmpty()) {
				pushUsers.put(p(in, "regid"), in);
			}
			reply = p(in, "regid").isEmpty() ? map("result", 0, "des", "regid为空") : map("result", 1);
		} else if (key.equals("userlocation")) {
			String city = p(in, "cityname");
			if (!city.isEmpty() && !cities.containsKey(city)) {
				cities.put(city, String.valueOf(cities.size() + 1));
			}
			reply = city.isEmpty() ? map("result", 0)
					: map("result", 1, "city_id", cities.get(city), "cityname", city);
		} else if (key.equals("applogexceptionlog")) {
			reply = map("result", p(in, "errortext").isEmpty() ? 0 : 1);
		} else if (key.startsWith("applog")) {
			// client info, relegation and uploaded logs (read() stored the file)
			reply = map("result", 1);
		} else {
			String token = p(in, "cookie:BAOCMS_TOKEN");
			if (!token.isEmpty() && s == null) {
				// A signed-out token: the browser is told to drop the login cookies.
				ex.getResponseHeaders().add("Set-Cookie", "BAOCMS_TOKEN" + EXPIRED);
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID" + EXPIRED);
			}
			send(ex, 200, "text/html; charset=utf-8", page(key, s, in).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
	}

	private Object signIn(String account, String password) {
		Account a = null;
		for (Account x : accounts) {
			if (x.name.equals(account) || x.mobile.equals(account)) {
				a = x;
			}
		}
		if (a == null) {
			return map("status", -1, "msg", "用户不存在");
		} else if (!a.password.equals(password)) {
			return map("status", -2, "msg", "密码错误");
		} else if (!a.active) {
			return map("status", 10016, "msg", "会员未激活");
		}
		Session s = new Session();
		s.a = a;
		String token = uuid();
		sessions.put(token, s);
		return map("status", 1, "PHPSESSID", s.id, "token", token, "key_ydmall", s.key,
				"username_ydmall", a.name, "userid_ydmall", a.id);
	}

	/** The user as the app's UserBean reads it (keys as the app stores them). */
	private Map<String, Object> user(Session s) {
		Account a = s.a;
		return map("username", a.name, "domain", a.domain, "IsOpenEntityShop", a.entityShop, "UserId", a.id,
				"IsOpenMall", a.mall, "mobile", a.mobile, "shopname", a.shopname, "shopurl", base + "/shop?id=" + a.id,
				"key", s.key, "username_ydmall", a.name, "userid_ydmall", a.id);
	}

	/** Shop logo (slot 0) and the six shop pictures (slots 1 to 6): list, upload, delete. */
	private Object shopImages(String key, Session s, Map<String, String> in) {
		int code = s == null ? 10600 : !s.a.entityShop.equals("1") ? 10602 : 1;
		if (code != 1) {
			return key.equals("storeimg") ? Arrays.asList("error") : map("result", code);
		}
		if (key.equals("tgentityshopimg")) {
			boolean none = String.join("", s.a.shopImgs).isEmpty();
			return map("result", 1, "entityshoplogo", s.a.logo, "entityshopimg", none ? "" : Arrays.asList(s.a.shopImgs));
		}
		int no = Integer.parseInt(p(in, key.equals("storeimgdel") ? "index" : "no"));
		String url = key.equals("storeimg") ? base + "/files/" + in.get("input_file") : "";
		if (no == 0) {
			s.a.logo = url;
		} else {
			s.a.shopImgs[no - 1] = url;
		}
		return key.equals("storeimg") ? Arrays.asList("success", url) : map("result", 1);
	}

	/** Shop names and earlier searched keywords containing the typed text, ten at most. */
	private List<String> suggest(String typed) {
		List<String> out = new ArrayList<String>();
		List<String> all = new ArrayList<String>(keywords);
		for (Account a : accounts) {
			all.add(a.shopname);
		}
		for (String k : all) {
			if (!typed.isEmpty() && k.toLowerCase().contains(typed) && !out.contains(k) && out.size() < 10) {
				out.add(k);
			}
		}
		return out;
	}

	/** A page showing what the request carried; its title is the page name with the app's flags
	 * (a shop's page, shop?id=N, also shopid=N). */
	private String page(String key, Session s, Map<String, String> in) throws IOException {
		String name = names.containsKey(key) ? names.get(key) : key;
		String keyword = p(in, "keyword");
		if (!keyword.isEmpty() && !keywords.contains(keyword)) {
			keywords.add(keyword);
		}
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(name)).append("?isPullToRefresh=1")
				.append(key.equals("shop") && !p(in, "id").isEmpty() ? "&shopid=" + esc(p(in, "id")) : "").append("</title></head><body><h1>").append(esc(name))
				.append("</h1><p id=\"user\">").append(s == null ? "未登录" : "用户: " + esc(s.a.name)).append("</p>");
		if (!keyword.isEmpty()) {
			h.append("<p id=\"keyword\">关键词: ").append(esc(keyword)).append("</p>");
		}
		h.append("<ul id=\"request\">");
		for (Map.Entry<String, String> e : in.entrySet()) {
			h.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
		}
		h.append("</ul>");
		if (key.equals("cityswitch")) {
			for (Map.Entry<String, String> c : cities.entrySet()) {
				h.append("<a href=\"ydsh://ChangeCity?cityid=").append(c.getValue()).append("&amp;cityname=")
						.append(esc(URLEncoder.encode(c.getKey(), "UTF-8"))).append("\">").append(esc(c.getKey())).append("</a> ");
			}
		}
		if (s == null) {
			h.append("<form onsubmit=\"location.href='ydsh://OpenLogin?username='+encodeURIComponent(this.u.value)")
					.append("+'&pwd='+encodeURIComponent(this.p.value)+'&uri='+encodeURIComponent('/").append(esc(key))
					.append("');return false\"><input name=\"u\"><input name=\"p\" type=\"password\"><button>登录</button></form>");
		} else {
			h.append("<a href=\"ydsh://OpenLogout\">退出登录</a>");
		}
		return h.append("</body></html>").toString();
	}

	/***************************** helpers *****************************/

	/** Query, url-encoded form and multipart fields (uploaded files are stored), cookies, agent. */
	private Map<String, String> read(HttpExchange ex) throws IOException {
		Map<String, String> in = new LinkedHashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), in);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		InputStream is = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(bo.toByteArray(), StandardCharsets.ISO_8859_1);
		if (type != null && type.startsWith("multipart/")) {
			String boundary = type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
			for (String part : body.split("--" + Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) {
					continue;
				}
				String head = part.substring(0, h);
				byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				String field = attr(head, "name"), file = attr(head, "filename");
				if (file == null) {
					in.put(field, new String(data, StandardCharsets.UTF_8));
				} else {
					String name = (files.size() + 1) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : "");
					files.put(name, data);
					in.put(field, name);
				}
			}
		} else if (type == null || type.contains("urlencoded")) {
			form(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), in);
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		for (String c : cookies == null ? new ArrayList<String>() : cookies) {
			for (String kv : c.split(";")) {
				if (kv.contains("=")) {
					in.put("cookie:" + kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
				}
			}
		}
		if (ex.getRequestHeaders().getFirst("User-Agent") != null) {
			in.put("User-Agent", ex.getRequestHeaders().getFirst("User-Agent"));
		}
		return in;
	}

	private static void form(String s, Map<String, String> in) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			in.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

	/** The login a request names: a token parameter, else the token or BAOCMS_TOKEN cookie. */
	private Session session(Map<String, String> in) {
		String t = in.containsKey("token") ? in.get("token")
				: in.containsKey("cookie:token") ? in.get("cookie:token") : p(in, "cookie:BAOCMS_TOKEN");
		return sessions.get(t);
	}

	private static String p(Map<String, String> in, String key) {
		return in.get(key) == null ? "" : in.get(key);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		if (o instanceof Number) {
			return o.toString();
		}
		for (char c : String.valueOf(o).toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return "\"" + sb + "\"";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
