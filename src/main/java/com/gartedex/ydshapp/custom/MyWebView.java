package com.gartedex.ydshapp.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.activity.TabMainActivity;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.AsyncHttpRequest;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpUtil;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.StringUtils;
import com.gartedex.ydshapp.kit.Tool;
import com.gartedex.ydshapp.kit.UiJump;
import com.gartedex.ydshapp.kit.UpdateManager;
import com.gartedex.ydshapp.unit.HandlerWebView;
import com.gartedex.ydshapp.unit.LifeInterfaceWebView;
import com.gartedex.ydshapp.unit.MyProgressDialog;
import com.gartedex.ydshapp.unit.PullToRefreshWebView;
import com.gartedex.ydshapp.unit.SelectDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;

/**
 * One instance is bound to one activity and one WebView, and construction already starts the first
 * page load.
 */
public class MyWebView {

	/**
	 * The single WebViewClient installed by the constructor; it receives every navigation the page
	 * attempts.
	 */
	MyClient wc = new MyClient();
	/**
	 * Notified from onReceivedTitle each time the page reports a title; may be null.
	 */
	Delegate delegate = null;
	/**
	 * Not reassigned anywhere in this class, so every TabMainGo call below receives tab index 0.
	 */
	private int footerIndex = 0;

	// ~~~下边变量用于WebviewUrl优化请求~~~~~~
	private String localUrl = null;
	/**
	 * Set when a navigation starts while no error overlay exists; while true, further navigations
	 * are dropped. Cleared by the early-return branches, by the normal load path and by a timer
	 * 500 ms after each handled navigation.
	 */
	private Boolean busy = false;
	/**
	 * Accumulates semicolon-joined cookie text on every CookieManagerWebView call; it is only
	 * appended to, never reset.
	 */
	private String cookieInfo = "";
	/**
	 * Cookie name to value map handed to HandlerWebView; each rebuild overwrites entries by key,
	 * and nothing here removes keys.
	 */
	private HashMap cookieMap = new HashMap();
	/**
	 * Used both as the CookieManager URL key and, with a leading dot, as the domain attribute of
	 * every cookie written here.
	 */
	private String cookieDomain = null;
	private String baseUrl = null;

	/**
	 * Default WebView user agent plus " Ydsh/<version>"; it is also passed to HandlerWebView, so
	 * the fetch thread sends the same agent.
	 */
	private String userAgentMessage = null;
	public static  boolean isSpeak = false;
	/**
	 * Both refresh flags are raised after a successful login that returns to the "mine" tab.
	 */
	public static boolean ISFERESHED_CART = false;
	public static boolean ISFERESHED_EXCHANGE = false;
	public static boolean signname=false;
	/**
	 * Assigned in the constructor according to which configured page the activity opened; as
	 * statics they outlive this instance.
	 */
	public static MainActivity homeActivity;
	public static MainActivity shopActivity;
	private static MainActivity myOneGoldActivity;
	public static MainActivity circleActivity;
	private static MainActivity mylifeActivity;
	private static MainActivity myOpenShopActivity;
	/**
	 * USER_INFO preferences: the stored accountnumber is read from here, and the username taken
	 * from the cookie is written back.
	 */
	SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(
			AppConstants.USER_INFO, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sp.edit();
	/**
	 * Its handleMessage body is empty, so any message posted to this handler has no effect.
	 */
	public Handler hdRequestUrl = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Passed to HandlerWebView and returned by RequestUrlData, but never assigned in this class,
	 * so it stays null.
	 */
	String htmlContents = null;

	private WebView wv;

	/**
	 * Inflated on the first load error and laid over the content; after that it is only shown or
	 * hidden. While it is non-null, WebViewUrlDone skips the busy check.
	 */
	LinearLayout noNetWorkView;

	/**
	 * Null means no dialog is showing: onProgressChanged dismisses it at 100% and sets it to null,
	 * so showProgressDialog can create a new one later.
	 */
	private MyProgressDialog progressDialog;
	final Activity activitywebview;
	final PullToRefreshWebView pullToRefreshView;
	private CookieManager cookieManager;
	/**
	 * True only from construction until the first 100% progress event; network images stay blocked
	 * until then, so text renders first.
	 */
	private boolean isBlock;

	public interface Delegate {
		public void onLoad();
	}

	/**
	 * Order matters here: cookieDomain must be set before CookieManagerWebView builds its cookie
	 * strings, and the cookies must be written and synced before RequestUrlData starts the fetch.
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public MyWebView(final Activity activity, PullToRefreshWebView prwv,
			String url, Delegate delegate, String domians) {

		pullToRefreshView = prwv;
		wv = pullToRefreshView.getRefreshableView();
		this.delegate = delegate;
		activitywebview = activity;

		// 浏览器域名
		baseUrl = ConfigProvider.getConfigUrl("ydshhomepage");

		// 修改user-agent
		UpdateManager versionManager = new UpdateManager(activitywebview);
		// For example, if currentVersion returns "2.1", the agent becomes "<default agent>
		// Ydsh/2.1".
		final String currentV = " Ydsh/" + versionManager.currentVersion();
		userAgentMessage = wv.getSettings().getUserAgentString() + currentV;
		wv.getSettings().setUserAgentString(userAgentMessage);

		// A null or empty domain argument falls back to the configured malldomain.
		if (TextUtils.isEmpty(domians)) {
			cookieDomain = ConfigProvider
					.getConfigUrl("malldomain");
		} else {
			cookieDomain = domians;
		}

		// Shown before any loading starts; the first 100% progress event dismisses it.
		showProgressDialog(activity);

		cookieManager = CookieManagerWebView(activity);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setVerticalScrollBarEnabled(true);
		wv.setVerticalScrollbarOverlay(true);
		wv.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

		// 优化页面的加载

		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.getSettings().setBlockNetworkImage(true);
		isBlock = true;

		// enable JS
		wv.getSettings().setJavaScriptEnabled(true);

		wv.getSettings().setBuiltInZoomControls(true);

		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		wv.getSettings().setDomStorageEnabled(true);

		wv.getSettings().setDatabaseEnabled(true);
		// The Web SQL database and the AppCache share one directory under the app's private files
		// dir.
		String cacheDirPath = activitywebview.getFilesDir().getAbsolutePath()
				+ "/webviewUrl";
		wv.getSettings().setDatabasePath(cacheDirPath);
		// 设置webDB缓存数据
		wv.getSettings().setAppCachePath(cacheDirPath);
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.setWebViewClient(wc);

		// Page scripts reach LifeInterfaceWebView through the global name Ydsh.
		wv.addJavascriptInterface(new LifeInterfaceWebView(activity), "Ydsh");
		wv.setWebChromeClient(new MyWebChromeClient());

		// Returning true consumes the long press, so the WebView's own long-press handling never
		// runs.
		wv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});

		// Adds the app version to the user-center URL, for example ".../center" becomes
		// ".../center?version=2.1", and "&newversion=1" is added when an update exists. The later
		// equality checks then compare the changed URL.
		if (url.equals(ConfigProvider.getConfigUrl("usercenter"))) {
			AppConstants.getInstance().setLoginHtml(false);
			mylifeActivity = (MainActivity) activity;
			if (activity != null) {
				UpdateManager updateManager = new UpdateManager(activity);
				if (url.indexOf("?") != -1)
					url += "&version=" + updateManager.currentVersion();
				else
					url += "?version=" + updateManager.currentVersion();
				if (updateManager.hasNewVersion())
					url += "&newversion=1";
			}
		}

		// Opening shop or user center clears the login-return flag, while business sets it. A
		// login started from the business page therefore goes back to the circle tab.
		if (url.equals(ConfigProvider.getConfigUrl("shop"))) {
			AppConstants.getInstance().setLoginHtml(false);
			shopActivity = (MainActivity) activity;
		}

		if (url.equals(ConfigProvider.getConfigUrl("business"))) {
			AppConstants.getInstance().setLoginHtml(true);
			circleActivity = (MainActivity) activity;
		}

		if (url.equals(ConfigProvider.getConfigUrl("ydshhomepage"))) {
			homeActivity = (MainActivity) activity;
			// Only the home page gets a hardware layer.
			wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		// localUrl must hold the start URL before any navigation, because the usual load path and
		// the user-center branch read and extend it.
		localUrl = url;
		setCookies(cookieManager);
		// Flushes the cookies to storage so the fetch thread, which reads cookieManager, sees
		// them.
		CookieSyncManager.getInstance().sync();

		RequestUrlData(url);
	}

	// 把预存的cookie写入webview
	private void setCookies(CookieManager cookieManager) {
		 if (AsyncHttpRequest.preCookieMap.size() > 0) {
		Iterator<Map.Entry<String, String>> iter = 
		AsyncHttpRequest.preCookieMap.entrySet().iterator();
			if (iter == null)
				return;
			while (iter.hasNext()) {
				Map.Entry entry = iter.next();
				if (entry == null)
					return;
	
				String key = "";
				if (entry.getKey() != null) {
					key = entry.getKey().toString();
				}
				String val = "";
				if (entry.getValue() != null) {
					val = entry.getValue().toString();
				}
	
				String cookieValue = key + "=" + val + ";domain=." + cookieDomain;
				cookieManager.setCookie(cookieDomain, cookieValue);
			}
		 }
	}

	/** 显示加载进度框 */
	public void showProgressDialog(Activity activity) {

		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(activity);
			progressDialog.setMessage("");
			progressDialog.show();
		}
	}

	/**
	 * The string goes straight to loadUrl, so callers must pass a "javascript:" URL to run script.
	 */
	public void runJs(String js) {
		wv.loadUrl(js);
	}

	public String getTitle() {
		return wv.getTitle();
	}

	public String getUrls() {

		return wv.getUrl();
	}

	public WebView getWebview() {

		return this.wv;
	}

	class MyClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		/*
		 * WebviewClient 在此方法执行加载新的url
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 登录url带有密码，不写入日志
			if (url.indexOf("ydsh://OpenLogin") == -1) {
				Log.e("ydsh", url);
			}
			WebViewUrlDone(view, url);

			return true;
		}

		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {

			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * The failing URL goes to networkErrorDone, so the reload button can request it again.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.loadUrl("" + Html.fromHtml("<html><head><meta charset='utf-8' /></head><body></body></html>"));
			networkErrorDone(failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	class MyWebChromeClient extends WebChromeClient {
		/**
		 * Runs for every title the page reports, which can be more than once per load. Exceptions
		 * from the delegate are caught here so they do not propagate into the WebView.
		 */
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			try {
				if (delegate != null) {
					delegate.onLoad();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Only the 100% event matters: it ends the pull-to-refresh spinner, lifts the image
			// block once and closes the loading dialog.
			if (newProgress == 100) {
				pullToRefreshView.onRefreshComplete();
				if (isBlock) {
					wv.getSettings().setBlockNetworkImage(false);
					isBlock = false;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

		}

		/**
		 * The page's alert() call returns as soon as the native dialog opens; script does not wait
		 * for the user to tap OK.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle("提示").setMessage(message)
					.setPositiveButton("确定", null);

			// 禁止响应按back键的事件
			builder.setCancelable(false);

			AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm();// 因为没有绑定事件，需要直接confirm
			return true;
		}

		/**
		 * These callbacks store the upload callback in MainActivity.mUploadMessage and start a
		 * chooser with request code 1. The host activity's onActivityResult must hand the picked
		 * file to that callback.
		 */
		public void openFileChooser(ValueCallback uploadMsg) {
			MainActivity.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			activitywebview.startActivityForResult(
					Intent.createChooser(i, "选择图片"), 1);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			MainActivity.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			activitywebview.startActivityForResult(
					Intent.createChooser(i, "File Browser"), 1);
		}

		/**
		 * The three-argument variant stores the callback but opens the camera/album select dialog
		 * instead of a chooser.
		 */
		public void openFileChooser(ValueCallback uploadMsg,
				String acceptType, String capture) {
			MainActivity.mUploadMessage = uploadMsg;
			selectImage();
		}
	}

	// 优化网络应用 cookie设置
	private CookieManager CookieManagerWebView(final Activity activity) {
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String cookieStr = cookieManager.getCookie("." + cookieDomain);

		if (cookieStr != null) {
			String[] cookieAtt = cookieStr.split("[;]");
			for (int i = 0; i < cookieAtt.length; i++) {
				String[] cookieKeyValue = cookieAtt[i].split("[=]");
				String cKey = cookieKeyValue[0].trim();
				String cValue = "";
				if (cookieKeyValue.length > 1) {
					cValue = cookieKeyValue[1].trim();
				}
				if (cKey.equals("goods")) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}
				if (cKey.equals("goods_cart")) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}
				if (cKey.equals("ele")) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}
				if (cKey.equals("ecart")) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}
				// Right after a fresh login (isLoginUser true), the URL-encoded account number
				// from preferences replaces the cookie value. The flag is then cleared, so only
				// the first rebuild after login uses preferences.
				if (cKey.equals("accountnumber")) {
					AppConstants.isHaveAc = true;
					if (AppConstants.isLoginUser) {
						// 判断是网络登录用户，还是自动登录
						AsyncHttpRequest.preCookieMap.put(cKey,
								 URLEncoder.encode(sp.getString("accountnumber",
						 "")));
						AppConstants.isLoginUser = false;
					} else {
						AsyncHttpRequest.preCookieMap.put(cKey, cValue);
					}
					editor.putString("cookeisUsername", Tool.decodeString(cValue))
					.commit();
				}
			}
		}

		// The iswifi cookie is "1" on Wi-Fi and "0" otherwise.
		String cookieIsWifi;
		String wifiState;
		// 是否wifi
		if (Tool.isWiFi()) {
			wifiState = "1";
		} else {
			wifiState = "0";
		}
		cookieIsWifi = "iswifi=" + wifiState + ";domain=." + cookieDomain;
		cookieInfo = cookieInfo + "iswifi=" + wifiState;
		cookieMap.put("iswifi", wifiState);

		String cookieLng;
		String cookieLat;
		String cookieCityName;
		String cookieCityId;

		// Location comes from the stored coordinates; the coordinates cookie joins the bean's
		// toString with the URL-encoded district and street.
		CoordinatesBean coordinatesBean = CoordinatesSPTask.getCoordinatesBean();

		// 设置位置坐标
		String cookieCoordinates;
		// 设置地址
		String cookieAddress;
		double lng = coordinatesBean.getGeoLng();
		double lat = coordinatesBean.getGeoLat();
		String cityName = coordinatesBean.getDistrict();
		String cityId = coordinatesBean.getDistrictId();
		cookieLng = "lng=" + lng + ";domain=." + cookieDomain;
		cookieLat = "lat=" + lat + ";domain=." + cookieDomain;
		cookieCityName = "cityname=" + cityName + ";domain=." + cookieDomain;
		cookieCityId = "city_id=" + cityId + ";domain=." + cookieDomain;
		cookieMap.put("lng", lng);
		cookieMap.put("lat", lat);
		cookieMap.put("cityname", URLEncoder.encode(cityName));
		cookieMap.put("city_id", cityId);
		cookieCoordinates = "coordinates="
				+ coordinatesBean.toString()
				+ ","
				+ URLEncoder.encode(coordinatesBean.getDistrict())
				+ ","
				+ URLEncoder.encode(coordinatesBean.getStreet())
				+ ";domain=." + cookieDomain;
		// The address cookie stores province|city|district unencoded, while cookieMap stores each
		// part URL-encoded.
		cookieAddress = "address=" + coordinatesBean.getProvince() + "|"
				+ coordinatesBean.getCity() + "|" + coordinatesBean.getDistrict()
				+ ";domain=." + cookieDomain;
		AccountBean accountBean = AccountDBTask.getAccountBean();

		cookieInfo += ";coordinates=" + coordinatesBean.toString() + ","
				+ URLEncoder.encode(coordinatesBean.getDistrict()) + ","
				+ URLEncoder.encode(coordinatesBean.getStreet());
		cookieMap.put("coordinates", coordinatesBean.toString() + ","
				+ URLEncoder.encode(coordinatesBean.getDistrict()) + ","
				+ URLEncoder.encode(coordinatesBean.getStreet()));
		// This put replaces the cityname entry above, so cookieMap's cityname ends up as the
		// encoded province, while the CookieManager cityname cookie carries the district.
		cookieMap.put("cityname", URLEncoder.encode(coordinatesBean.getProvince()));

		cookieMap.put("address", URLEncoder.encode(coordinatesBean.getProvince())
				+ "|" + URLEncoder.encode(coordinatesBean.getCity()) + "|"
				+ URLEncoder.encode(coordinatesBean.getDistrict()));

		cookieMap.put("accountnumber",
				 URLEncoder.encode(sp.getString("accountnumber", "")));

		// These defaults have empty values. With no stored account, the session cookies are
		// written empty and replace any earlier values.
		String cookieUserInfo = "BAOCMS_TOKEN=;domain=." + cookieDomain;
		String cookieUserSessionId = "PHPSESSID=;domain=." + cookieDomain;
		// youdianmail 用到的key,username
		String youdianmailUserInfoKey = "key=;domain=." + cookieDomain;
		String youdianmailUserInfoName = "username=;domain=." + cookieDomain;
		String usernameYdmallUserInfoName = "username_ydmall=;domain=."
				+ cookieDomain;
		String useridYDmallUserInfoName = "userid_ydmall=;domain=." + cookieDomain;
		// With an account present, each default is rebuilt with the account's token, session id,
		// key and names, and the same values go into cookieInfo and cookieMap.
		if (accountBean != null) {

			String accessToken = accountBean.getAccessToken();
			String sesionId = accountBean.getSessionId();
			String username = accountBean.getUser().getUserName();
			// youdianmail 用到的key,username
			String key = accountBean.getUser().getKey();

			String usernameYdmall = accountBean.getUser().getUsername_ydmall();
			String useridYdmall = accountBean.getUser().getUserid_ydmall();

			usernameYdmallUserInfoName = "username_ydmall=" + usernameYdmall
					+ ";domain=." + cookieDomain;
			useridYDmallUserInfoName = "userid_ydmall=" + useridYdmall
					+ ";domain=." + cookieDomain;
			youdianmailUserInfoKey = "key=" + key + ";domain=." + cookieDomain;
			youdianmailUserInfoName = "username=" + username + ";domain="
					+ "." + cookieDomain;

			cookieUserInfo = "BAOCMS_TOKEN=" + accessToken + ";domain=."
					+ cookieDomain;
			cookieUserSessionId = "PHPSESSID=" + sesionId + ";domain=."
					+ cookieDomain;
			cookieInfo += ";key=" + key;
			cookieInfo += ";username=" + username;
			cookieInfo += ";PHPSESSID=" + sesionId;
			cookieInfo += ";BAOCMS_TOKEN=" + accessToken;

			cookieInfo += ";username_ydmall=" + usernameYdmall;
			cookieInfo += ";userid_ydmall=" + useridYdmall;

			cookieMap.put("BAOCMS_TOKEN", accessToken);
			cookieMap.put("PHPSESSID", sesionId);
			cookieMap.put("key", key);
			cookieMap.put("username", username);
			cookieMap.put("username_ydmall", usernameYdmall);
			cookieMap.put("userid_ydmall", useridYdmall);

		}
		// All writes use cookieDomain as the URL key; the domain attribute inside each string
		// widens them to its subdomains.
		cookieManager.setCookie(cookieDomain, usernameYdmallUserInfoName);
		cookieManager.setCookie(cookieDomain, useridYDmallUserInfoName);
		cookieManager.setCookie(cookieDomain, youdianmailUserInfoKey);
		cookieManager.setCookie(cookieDomain, youdianmailUserInfoName);
		cookieManager.setCookie(cookieDomain, cookieUserSessionId);
		cookieManager.setCookie(cookieDomain, cookieUserInfo);
		cookieManager.setCookie(cookieDomain, cookieIsWifi);
		cookieManager.setCookie(cookieDomain, cookieCoordinates);
		cookieManager.setCookie(cookieDomain, cookieAddress);
		cookieManager.setCookie(cookieDomain, cookieLng);
		cookieManager.setCookie(cookieDomain, cookieLat);
		cookieManager.setCookie(cookieDomain, cookieCityName);
		cookieManager.setCookie(cookieDomain, cookieCityId);

		return cookieManager;
	}

	/**
	 * 请求webview html
	 * 
	 * @param url
	 */
	private void WebViewUrlDone(WebView view, String url) {

		if (noNetWorkView == null) {
			if (busy) {
				return;
			}
			busy = true;
		}
		localUrl = url;
		// 登录url带有密码，不写入日志
		if (url.indexOf("ydsh://OpenLogin") == -1) {
			Log.e("~~~~localUrl~~~~~~", url);
		}

		// The registration page opens in a new MainActivity rather than in this view.
		if (url.equals(ConfigProvider.getConfigUrl("userregist"))) {

			UiJump.MainGo(activitywebview, "default", url, MainActivity.class);

		} else if (url.indexOf("ydsh://closeCurrentActivity") != -1) {

			activitywebview.finish();
		} else if(url.contains("baidumap://map/")){
			busy = false;
			return;
		} else if(url.indexOf("ydsh://speakReport") != -1){
			isSpeak = true;
			activitywebview.finish();
		} else if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			activitywebview.startActivity(intent);
		} else if (url.indexOf("ydsh://ChangeCity?")!=-1) {
			signname = true;
			Map<String, String> map = Tool.urlStringToMap(url);
			String cityId = map.get("cityid");
			String cityName = Tool.decodeString(map.get("cityname"));
			CoordinatesBean bean = CoordinatesSPTask.getCoordinatesBean();
			bean.setDistrictId(cityId);
			bean.setDistrict(cityName);
			AppConstants.isFristLocatiom = false;
			CoordinatesSPTask.addOrUpdateCoordinates(bean);
			activitywebview.finish();
			UiJump.TabMainHeaderGo(activitywebview, "home", 0,
					TabMainActivity.class);
		} else if (url.indexOf("ydsh://AliPay?") != -1) {
			Log.e("~~~~~~~~", url);
			Map<String, String> params = Tool.urlStringToMap(url);

			String fcallback_url = "";
			String scallback_url = "";
			if (url.indexOf("&fcallback_url")!=-1) {
				fcallback_url = url.substring(url.indexOf("&fcallback_url=")+1, url.indexOf("&scallback_url"));
			}

			if (url.length() >= url.indexOf("?") + 1) {
				if (url.indexOf("&scallback_url")!=-1) {
					scallback_url = url.substring(url.indexOf("&scallback_url=")+1, url.length());
				}
			}

          String urlStr="";
          if(url.length()>=url.indexOf("?")+1){
        	  if (url.indexOf("&fcallback_url")!=-1) {
					urlStr = url.substring(url.indexOf("?") + 1,url.indexOf("&fcallback_url"));
				}else{
					urlStr = url.substring(url.indexOf("?")+1, url.length());
				}
          }          
          Log.e("~~~urlStr~~~~", urlStr);

			scallback_url = Tool.decodeString(scallback_url.substring(
					scallback_url.indexOf("=") + 1, scallback_url.length()));
			fcallback_url = Tool.decodeString(fcallback_url.substring(
					fcallback_url.indexOf("=") + 1, fcallback_url.length()));

			// The remaining order fields come from the parsed parameter map and are decoded before
			// MyPayMoney starts the payment.
			String out_trade_no = params.get("out_trade_no");
			String callBackUrl = Tool.decodeString(params.get("callback_url"));
			String notify_url = Tool.decodeString(params.get("notify_url"));
			System.out.println("notify_url："+notify_url);
			String iu = Tool.decodeString(params.get("iu"));
			new MyPayMoney(activitywebview, out_trade_no, iu, urlStr,
					cookieDomain, callBackUrl, scallback_url, fcallback_url).myShopPay();
		} else if (url.indexOf("ydsh://CheckVersion") != -1) {
			// 点击进入检查版本更新
			InitConfigTask initConfigTask = new InitConfigTask(activitywebview);

			try {
				String[] result = initConfigTask.executeOnExecutor(
						MyAsyncTask.SERIAL_EXECUTOR).get();

				if (result[0] == null) {
					Tool.showToast(activitywebview, "请检查网络",
							2500);
					busy = false;
					return;
				}
				if (result[0].equals("success")) {

					UpdateManager updateManager = new UpdateManager(
							activitywebview);
					// A null result from checkVersion means no update is available.
					if (updateManager.checkVersion() == null) {
						Tool.showToast(activitywebview, "您的版本已经是最新的",
								2500);
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		} else if (url.indexOf("ydsh://OpenLogout") != -1 || url.indexOf("ydsh://OpenBdLogout") != -1) {
			// 退出登录
			final String urlStr = url;
			final SignOutTask.ProgressFragment progressFragment = SignOutTask.ProgressFragment
					.newInstance();
			progressFragment.show(activitywebview.getFragmentManager(), "");
			String urlString = ConfigProvider.getConfigUrl("userloginout");
			final AccountBean accountBean = AccountDBTask.getAccountBean();
			RequestParams params = new RequestParams();

			if (accountBean != null) {
				String token = accountBean.getAccessToken();
				params.put("token", token);
			}
			HttpUtil.get(urlString, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					AppConstants.isLoginUser = false;
					activitywebview.finish();
					JPushInterface.getRegistrationID(activitywebview);
					if (mylifeActivity != null) {
						mylifeActivity.reLoadMainActivity();
						// 删除用户信息
						AccountDBTask.deleteAccount(accountBean);
						UserSPTask.deleteUser();
					}
					if (progressFragment != null) {
						progressFragment.dismissAllowingStateLoss();
					}
					 if(urlStr.indexOf("ydsh://OpenBdLogout")!= -1){
						 UiJump.TabMainHeaderGo(activitywebview, "default", 0, TabMainActivity.class);
						 activitywebview.finish();
					 }else{
					UiJump.TabMainHeaderGo(activitywebview, "default",
							4, TabMainActivity.class);
					 }
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(activitywebview, "onFailure",
							Toast.LENGTH_LONG).show();
					progressFragment.dismissAllowingStateLoss();

				}

			});
		} else if (url.indexOf("ydsh://OpenLogin") != -1) {
			// 点击进入登录
			Map<String, String> params = Tool.urlStringToMap(url);
			final String username = params.get("username");
			String password = params.get("pwd");
			String uri = Tool.decodeString(params.get("uri"));

			if (!Tool.isEmptyString(username) && !Tool.isEmptyString(password)) {

				SignInTask signInTask = new SignInTask(activitywebview, username,
						password, uri);

				try {
					final String[] results = signInTask.executeOnExecutor(
							MyAsyncTask.THREAD_POOL_EXECUTOR).get();
					if (results != null && results[0].equals("1")) {

						// Cookies are rebuilt before isLoginUser is set, so the preference-based
						// account number is used on the next rebuild, not this one.
						CookieManager cookieManager = CookieManagerWebView(activitywebview);
						setCookies(cookieManager);
						CookieSyncManager.getInstance().sync();
						AppConstants.isLoginUser = true;

						StringUtils.saveUsernameData(sp, username,
								sp.getString("cookeisUsername", ""));

						// 跳转当初点击按钮的那个网页
						if (AppConstants.getInstance().isLoginHtml()) {
							UiJump.TabMainHeaderGo(
									activitywebview,
									"circle",
									ConfigProvider
											.getConfigUrl("maindomain") + uri,
									2, TabMainActivity.class);
							AppConstants.getInstance().setLoginHtml(false);
						} else {
							AppConstants.getInstance().setLoginHtml(false);
							ISFERESHED_CART = true;
							ISFERESHED_EXCHANGE = true;
							UiJump.TabMainHeaderGo(
									activitywebview,
									"mine",
									ConfigProvider
											.getConfigUrl("maindomain") + uri,
									4, TabMainActivity.class);
							activitywebview.finish();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		} else {

			// Ordinary links: "ht" selects the header type and defaults to "default"; isspeak=1
			// forces "default" and records the flag.
			Map<String, String> params = Tool.urlStringToMap(url);

			String headerType = params.get("ht");
			String isspeak = params.get("isspeak");

			if (headerType == null || headerType.equals(""))
				headerType = "default";
            	
			if (isspeak != null && isspeak.equals("1")){
				headerType = "default";
			    AppConstants.getInstance().setIsspeak(isspeak);
			}

			// A "home" header hands the URL to the tab activity and closes this one.
			if (headerType != null && headerType.equals("home")) {
				// 生活直接返回主页面
				UiJump.TabMainGo(activitywebview, url, footerIndex, "home",
						TabMainActivity.class);
				activitywebview.finish();
			} else {
				String newActivity = params.get("newActivity");
				// The flag is rewritten to newActivity=0 before the URL is passed on. The new
				// MainActivity then loads it in place instead of spawning yet another activity.
				if (newActivity != null && newActivity.equals("1")) {
					url = url.replace("newActivity=1", "newActivity=0");
					UiJump.TabMainGo(activitywebview, url, footerIndex,
							headerType, MainActivity.class);
				} else {

					if (progressDialog == null) {
						progressDialog = MyProgressDialog
								.createDialog(activitywebview);
						progressDialog.setMessage("");
						if (!activitywebview.isFinishing()) {
							progressDialog.show();
						}
					}

					// The version suffix is added to localUrl, which was just set to url, in the
					// same way as in the constructor.
					if (url.equals(ConfigProvider.getConfigUrl("usercenter"))) {
						UpdateManager updateManager = new UpdateManager(
								activitywebview);
						if (localUrl.indexOf("?") != -1)
							localUrl += "&version="
									+ updateManager.currentVersion();
						else
							localUrl += "?version="
									+ updateManager.currentVersion();
						if (updateManager.hasNewVersion())
							localUrl += "&newversion=1";
					}

					// busy is cleared before loading, so the page can navigate again without
					// waiting for the timer.
					busy = false;
					CookieSyncManager.getInstance().sync();

					// If the main domain has no cookies, the method returns without loading and
					// without scheduling the timer.
					String mainCookieDomain = "."
							+ ConfigProvider.getConfigUrl("maindomain");
					String cookieStr = cookieManager.getCookie(mainCookieDomain);
					if (cookieStr == null)
						return;

					// Each cart-related cookie is copied into preCookieMap when present in the
					// main-domain cookie string, and removed from it when absent.
					setCookie(cookieStr, "ecart");
					setCookie(cookieStr, "goods");
					setCookie(cookieStr, "goods_cart");
					setCookie(cookieStr, "ele");

					RequestUrlData(localUrl);
				}
			}
		}

		// A one-shot daemon timer posts message 1 after 500 ms to a Handler created on the calling
		// thread, which clears busy; the task then cancels its timer. Early returns above skip
		// this.
		final Timer timer = new Timer(true);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					busy = false;
					break;
				}
				super.handleMessage(msg);
			}
		};

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				timer.cancel();
			}
		};
		// 500ms 后再设置busy为false
		timer.schedule(task, 500);
	}

	/**
	 * Prefixing "; " lets the first cookie match too. For example, "goods=3; ele=1" contains ";
	 * goods=" but not "; ecart=", so ecart is removed from preCookieMap and goods is set to "3".
	 */
	private void setCookie(String cookieStr, String cookieName) {

		if (!("; " + cookieStr).contains("; " + cookieName + "=")) {
			AsyncHttpRequest.preCookieMap.remove(cookieName);
			return;
		}

		if (cookieStr != null) {
			String[] cookieAtt = cookieStr.split("[;]");
			for (int i = 0; i < cookieAtt.length; i++) {
				String[] cookieKeyValue = cookieAtt[i].split("[=]");
				String cKey = cookieKeyValue[0].trim();
				String cValue = "";
				if (cookieKeyValue.length > 1) {
					cValue = cookieKeyValue[1].trim();
				}

				if (cKey.equals(cookieName)) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}
			}
		}
	}

	/*
	 * 刷新页面
	 */
	private void refreshPage(MainActivity activity) {
		if (activity == null)
			return;
		activity.reLoadMainActivity();
	}

	/**
	 * 使用线程加载并解析html文件，在使用handle
	 * 
	 * @param urlConection
	 */
	public String RequestUrlData(final String urlConection) {

		if (urlConection == null)
			return null;
		if (activitywebview == null) {
			showProgressDialog(activitywebview);
		}
		HandlerWebView handlerWebView = new HandlerWebView(this, urlConection,
				cookieMap, userAgentMessage, cookieDomain, cookieManager,
				baseUrl, htmlContents, wv);
		handlerWebView.startThreadRun();

		return htmlContents;
	}

	/**
	 * 处理网络错误
	 * 
	 * @param urlConection
	 */
	public void networkErrorDone(final String urlConection) {

		if (noNetWorkView == null) {
			noNetWorkView = (LinearLayout) activitywebview.getLayoutInflater()
					.inflate(R.layout.no_network, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			activitywebview.addContentView(noNetWorkView, lp);

			ImageButton reloadButton = (ImageButton) noNetWorkView
					.findViewById(R.id.reload);

			reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog(activitywebview);
					UpdateManager updateManager = new UpdateManager(
							activitywebview);
					// An empty URL, the text "null", or nothing but the version query is treated
					// as having no real address. In that case the config is reloaded and localUrl
					// is chosen by the current tab.
					if (urlConection == null || urlConection.equals("")
							|| urlConection.equals("null")
							|| urlConection.equals("?version="
									+ updateManager.currentVersion())) {
						InitConfigTask initConfigTask = new InitConfigTask(
								activitywebview);

						try {
							String[] result = initConfigTask
									.executeOnExecutor(
											MyAsyncTask.SERIAL_EXECUTOR).get();

							if (result[0] == null) {
								Toast.makeText(activitywebview, "请先检查网络",
										Toast.LENGTH_LONG).show();
							} else if (result[0].equals("success")) {
								// Each call changes localUrl only when the current tab name
								// matches. The ecart tab instead appends its version with "&".
								getLocalUrl("home", "ydshhomepage",
										updateManager);
								getLocalUrl("shop", "shop", updateManager);
								getLocalUrl("openshop", "youbimail",
										updateManager);
								getLocalUrl("cart", "hotel", updateManager);

								if (AppConstants.th_TabMainStr.equals("ecart"))
									localUrl = ConfigProvider
											.getConfigUrl("ecarturl")
											+ "&version="
											+ updateManager.currentVersion();

								getLocalUrl("mine", "usercenter", updateManager);

								restoreNetwork();
								RequestUrlData(localUrl);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					} else {
						restoreNetwork();
						RequestUrlData(urlConection);
					}
				}
			});
		} else {

			noNetWorkView.setVisibility(LinearLayout.VISIBLE);
		}
	}

	public void restoreNetwork() {

		if (noNetWorkView != null) {
			noNetWorkView.setVisibility(LinearLayout.GONE);
		}

	}

	/**
	 * For example, with th_TabMainStr "shop", localUrl becomes the shop config URL plus
	 * "?version=" and the current version; any other tab name leaves it unchanged.
	 */
	private void getLocalUrl(String name, String configKey,
			UpdateManager updateManager) {
		if (AppConstants.th_TabMainStr.equals(name)) {
			localUrl = ConfigProvider.getConfigUrl(configKey) + "?version="
					+ updateManager.currentVersion();
		}
	}

	/**
	 * 从相册或相机选择图片
	 * */
	private void selectImage() {

		SelectDialog selectDialog = new SelectDialog(activitywebview,
				R.style.dialog);
		Window win = selectDialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		win.setAttributes(layoutParams);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();
	}

	/**
	 * Rebuilds and syncs all cookies, then reloads through the WebView itself rather than through
	 * HandlerWebView.
	 */
	public void reRefreshWebView() {
		CookieManager cookieManager = CookieManagerWebView(activitywebview);
		setCookies(cookieManager);
		CookieSyncManager.getInstance().sync();
		wv.reload();
	}

	public enum DBResult {
		add_successfuly, update_successfully
	}

	/**
	 * Dismisses the dialog but keeps the reference, so showProgressDialog will not create or show
	 * a new one until onProgressChanged sets the field to null.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
