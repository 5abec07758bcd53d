package com.gartedex.ydshapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.activity.TabMainActivity;
import com.gartedex.ydshapp.custom.CoordinatesBean;
import com.gartedex.ydshapp.custom.CoordinatesSPTask;
import com.gartedex.ydshapp.custom.MyWebView;
import com.gartedex.ydshapp.kit.AsyncHttpRequest;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageTest.PageWebView.class)
public class WebPageTest {
	/**
	 * No trailing slash here, unlike the base URL of the loaded page.
	 */
	static String base = "http://127.0.0.1:" + AppRunner.PORT;

	/** A WebView that reports each page loaded, titled with its <title> as a browser is. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		public PageWebView() {
			// Every load is reported to the WebViewClient as finished, so the app's page-finished
			// handling runs.
			performSuccessfulPageLoadClientCallbacks();
		}

		@Implementation
		protected String getTitle() {
			// The title is the text between <title> and </title>: "<html><title>Shop</title>"
			// gives "Shop", starting 7 characters after the index of <title>; a page without
			// <title> gives null.
			String h = getLastLoadDataWithBaseURL().data;
			return h.contains("<title>") ? h.substring(h.indexOf("<title>") + 7, h.indexOf("</title>")) : null;
		}
	}

	@Before
	public void config() throws Exception {
		AppRunner.server();
		ConfigProvider.initApiUrl();
	}

	static ActivityController<MainActivity> open(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", url);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
		AppRunner.pump(1000);
		return c;
	}

	static WebView web(Activity a) {
		// wv_main is a container whose first child is the WebView.
		return (WebView) ((ViewGroup) a.findViewById(R.id.wv_main)).getChildAt(0);
	}

	static String page(Activity a) {
		// The fetched HTML is shown through loadDataWithBaseURL, so the last such call holds the
		// page on screen.
		return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
	}

	/** Follows a link in the page as the WebView would; returns the activity started, if any. */
	static Intent go(Activity a, String url) {
		// Calls the client's shouldOverrideUrlLoading directly, then pumps so that any fetch it
		// starts completes.
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
		AppRunner.pump(1000);
		// Null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	static Map<String, String> last(String path) {
		List<Map<String, String>> l = AppRunner.server().received(path);
		return l.get(l.size() - 1);
	}

	/** A page fetched with the app's cookies and agent, titled, pulled; no network, reload. */
	@Test
	public void pageFetchedWithAppCookiesAndAgent() throws Exception {
		CoordinatesBean place = CoordinatesSPTask.getCoordinatesBean();
		place.setGeoLat(30.5);
		place.setDistrict("洪山区");
		place.setDistrictId("7");
		// The place is stored before the page opens so that the request's cookies carry it.
		CoordinatesSPTask.addOrUpdateCoordinates(place);
		Activity a = open(ConfigProvider.getConfigUrl("shop")).get();
		Map<String, String> sent = last("/shop");
		assertTrue(sent.get("User-Agent").endsWith(" Ydsh/1.1"));
		// iswifi is "0" here.
		assertEquals("0", sent.get("cookie:iswifi"));
		assertEquals("30.5", sent.get("cookie:lat"));
		// The coordinates cookie is the place's string form, a comma, the percent-encoded value
		// and a closing comma.
		assertEquals(place + ",%E6%B4%AA%E5%B1%B1%E5%8C%BA,", sent.get("cookie:coordinates"));
		// The page is loaded with the server root as its base, so relative links resolve against
		// it.
		assertEquals(base + "/", shadowOf(web(a)).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(page(a).contains("<h1>店铺</h1><p id=\"user\">未登录"));
		assertEquals("店铺", ((TextView) a.findViewById(R.id.header_default).findViewById(R.id.title)).getText());
		for (int y : new int[] { 10, 100, 400, -400 }) {
			// A pull gesture: y = 10 is ACTION_DOWN (0), 100 and 400 are ACTION_MOVE (2) at those
			// heights, and -400 is ACTION_UP (1) at 400; this 390-pixel downward drag causes
			// exactly one reload.
			a.findViewById(R.id.wv_main).dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? 0 : y < 0 ? 1 : 2, 10, Math.abs(y), 0));
		}
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening a page shows the reload view and sends no request.
		shadowOf(cm).setDefaultNetworkActive(false);
		int n = AppRunner.server().received("/hotel").size();
		Activity b = open(ConfigProvider.getConfigUrl("hotel")).get();
		assertTrue(b.findViewById(R.id.reload).isShown());
		assertEquals(n, AppRunner.server().received("/hotel").size());
		shadowOf(cm).setDefaultNetworkActive(true);
		// Once the network is back, reload fetches the page and hides the reload view.
		b.findViewById(R.id.reload).performClick();
		AppRunner.pump(1000);
		assertFalse(b.findViewById(R.id.reload).isShown());
		assertTrue(page(b).contains("<h1>酒店</h1>"));
	}

	/** Links and app commands in a page. */
	@Test
	public void linksAndCommands() throws Exception {
		// Opened first and kept, so that it can be seen to fetch again when resumed.
		ActivityController<MainActivity> circle = open(ConfigProvider.getConfigUrl("business"));
		Activity a = open(ConfigProvider.getConfigUrl("shop")).get();
		// A link for another app is given to the page; only the following same-site link is
		// checked.
		go(a, "baidumap://map/marker");
		// A plain same-site link loads in the same activity and starts nothing.
		assertNull(go(a, base + "/hotel?a=1"));
		assertTrue(page(a).contains("<h1>酒店</h1>"));
		// newActivity=1 opens a new MainActivity whose url carries newActivity=0, and ht becomes
		// the headerType extra.
		Intent next = go(a, base + "/hotel?newActivity=1&ht=shop");
		assertEquals(base + "/hotel?newActivity=0&ht=shop", next.getStringExtra("url"));
		assertEquals("shop", next.getStringExtra("headerType"));
		// A tel: link starts an activity with the number as its data.
		assertEquals("tel:10086", go(a, "tel:10086").getDataString());
		String regist = ConfigProvider.getConfigUrl("userregist");
		// The registration address opens in a new activity.
		assertEquals(regist, go(a, regist).getStringExtra("url"));
		go(a, "ydsh://CheckVersion");
		assertEquals("您的版本已经是最新的", ShadowToast.getTextOfLatestToast());
		// CheckVersion asks the server at call time, so raising versioncode only during the call
		// is enough to get the dialog; initApiUrl then reloads the restored value.
		AppRunner.server().config("versioncode", "3");
		go(a, "ydsh://CheckVersion");
		AppRunner.server().config("versioncode", "2");
		ConfigProvider.initApiUrl();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A home-page link opens TabMainActivity and finishes this page.
		next = go(a, base + "/ydshhomepage?ht=home");
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());

		Activity b = open(ConfigProvider.getConfigUrl("cityswitch")).get();
		// ChangeCity stores the percent-decoded cityname as the district and opens the home tabs.
		next = go(b, "ydsh://ChangeCity?cityid=9&cityname=%E6%AD%A6%E6%98%8C%E5%8C%BA");
		assertEquals("武昌区", CoordinatesSPTask.getCoordinatesBean().getDistrict());
		assertEquals("home", next.getStringExtra("headerType"));
		assertTrue(b.isFinishing());
		MyWebView.signname = false; // a picked city stops location updates until the process ends

		Activity c = open(ConfigProvider.getConfigUrl("myspeak")).get();
		go(c, "ydsh://closeCurrentActivity");
		assertTrue(c.isFinishing());
		// The business page is paused here so that resuming it after speakReport shows the
		// refresh.
		circle.pause();
		c = open(ConfigProvider.getConfigUrl("myspeak")).get();
		go(c, "ydsh://speakReport");
		assertTrue(c.isFinishing());
		// After speakReport, the paused business page fetches once more on resume, and isSpeak is
		// cleared.
		int n = AppRunner.server().received("/business").size();
		circle.resume();
		AppRunner.pump(1000);
		assertEquals(n + 1, AppRunner.server().received("/business").size());
		assertFalse(MyWebView.isSpeak);
	}

	/** A link carries the page's cart cookies; one the page no longer has is dropped. */
	@Test
	public void linkSendsPageCookiesAndDropsGoneOnes() throws Exception {
		Activity a = open(ConfigProvider.getConfigUrl("shop")).get();
		// preCookieMap is static; ecart is placed in it but not in the CookieManager.
		AsyncHttpRequest.preCookieMap.put("ecart", "3");
		CookieManager.getInstance().setCookie("127.0.0.1", "goods=5");
		go(a, base + "/hotel");
		assertEquals("5", last("/hotel").get("cookie:goods"));
		// A key in preCookieMap that the page's cookies lack is not sent, and it is removed from
		// the map.
		assertNull(last("/hotel").get("cookie:ecart"));
		assertFalse(AsyncHttpRequest.preCookieMap.containsKey("ecart"));
		// goods may have entered the static map through the link; removing it keeps later tests
		// from sending it.
		AsyncHttpRequest.preCookieMap.remove("goods");
	}

	/** The query parser that page titles, links and commands rest on. */
	@Test
	public void urlStringToMapSplitsQuery() {
		// Everything before '?' is dropped; pairs split on '&' and on the first '=' only, so
		// sign=a=b keeps "a=b", values stay percent-encoded, and x= gives an empty string.
		Map<String, String> m = Tool.urlStringToMap("店铺?isPullToRefresh=1&cityname=%E6%AD%A6&x=&sign=a=b");
		assertEquals("1", m.get("isPullToRefresh"));
		assertEquals("%E6%AD%A6", m.get("cityname"));
		assertEquals("", m.get("x"));
		assertEquals("a=b", m.get("sign"));
	}
}
