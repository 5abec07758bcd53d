/*
 * Checks the header bars MainActivity draws for each headerType. It clicks their buttons and reads
 * the url and tabindex extras of the screen each click starts. Pages are launched through
 * AppRunner and pumped 500 ms so the server's replies arrive, with WebPageTest's PageWebView
 * shadow installed. Popup menus are reached by passing a null bar to click, which then searches
 * the application's latest popup window. The single test walks the bars in order, and the
 * maindomain change at its start is undone before the other bars are checked.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.kit.ConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageTest.PageWebView.class)
public class HeaderTest {
	/**
	 * Ends with a slash, so keys append directly, as in base + "search".
	 */
	private final String base = "http://127.0.0.1:" + AppRunner.PORT + "/";

	private static Activity page(Intent i) throws Exception {
		Activity a = AppRunner.launch(i);
		// 500 ms lets the page's requests to the server come back before any assertion.
		AppRunner.pump(500);
		return a;
	}

	/**
	 * Starts the server and loads its config first, so base + key names a URL the server serves.
	 */
	private Activity page(String header, String key) throws Exception {
		AppRunner.server();
		ConfigProvider.initApiUrl();
		return page(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("headerType", header).putExtra("url", base + key));
	}

	/** Clicks id in bar (or the last popup); returns the screen a starts. */
	private static Intent click(Activity a, View bar, int id) {
		(bar != null ? bar : shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).findViewById(id).performClick();
		// Idling runs what the click posted so that a started Intent is recorded; null means the
		// click started nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String url(Activity a, View bar, int id) {
		return click(a, bar, id).getStringExtra("url");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Search (categories, suggestions, results), then the other bars. */
	@Test
	public void headerBarsOpenTheirPages() throws Exception {
		// suggestions come from maindomain + "/search/getkeyword?"
		AppRunner.server().config("maindomain", base.substring(0, base.length() - 1));
		Activity s = page("search", "search");
		AppRunner.server().config("maindomain", "127.0.0.1");
		View bar = s.findViewById(R.id.header_search);
		AutoCompleteTextView kw = (AutoCompleteTextView) s.findViewById(R.id.kw);
		// One character is entered; each result URL must carry it UTF-8 percent-encoded, as
		// %E5%B0%8F.
		kw.setText("小");
		String[] keys = { "searchenshop", "searchengoods", "searchgoods" };
		int[] items = { R.id.cat_shop, R.id.cat_vshop_goods, R.id.cat_goods };
		// For each category, the category popup is opened from catBg and the item is picked from
		// that popup (null bar) before searching. keys[i] is the page that category's search must
		// open.
		for (int i = 0; i < keys.length; i++) {
			click(s, bar, R.id.catBg);
			click(s, null, items[i]);
			Intent r = click(s, bar, R.id.search_btn);
			assertEquals(base + keys[i] + "?keyword=%E5%B0%8F", r.getStringExtra("url"));
			Activity results = page(r);
			// The results page shows the same category label and keyword as the search page; both
			// are concatenated to compare in one assertion.
			assertEquals(text(s, R.id.cat) + "小", text(results, R.id.cat) + text(results, R.id.kw));
		}
		// The suggestion reply arrives asynchronously. After a second, the adapter's last item
		// must be the shop name the server returns.
		AppRunner.pump(1000);
		assertEquals("测试小店", kw.getAdapter().getItem(kw.getAdapter().getCount() - 1));
		// A keyword of only whitespace starts nothing.
		kw.setText(" ");
		assertNull(click(s, bar, R.id.search_btn));

		Activity home = page("home", "ydshhomepage");
		bar = home.findViewById(R.id.header_home);
		assertEquals(base + "cityswitch", url(home, bar, R.id.location_RL));
		assertEquals(base + "search", url(home, bar, R.id.search));
		assertEquals(base + "usercenter", url(home, bar, R.id.news_rl));
		// The scan button starts the zxing CaptureActivity, checked by its class name relative to
		// the package.
		assertEquals(".zxing.CaptureActivity", click(home, bar, R.id.scan_relativeLayout).getComponent().getShortClassName());

		Activity lable = page("lable", "youbimail");
		// Clicking more_shop in the bar starts no screen; the loop below then clicks the items of
		// the latest popup.
		assertNull(click(lable, lable.findViewById(R.id.header_lable), R.id.more_shop));
		items = new int[] { R.id.more_home, R.id.more_shop, R.id.more_cart, R.id.more_my, R.id.more_vshop };
		// Items 0, 1, 2 and 4 open tabs with tabindex equal to their position and no url. Item 3,
		// more_my, opens the current page's url with no tabindex, which reads as -1.
		for (int i = 0; i < items.length; i++) {
			Intent next = click(lable, null, items[i]);
			assertEquals(i == 3 ? base + "youbimail" : null, next.getStringExtra("url"));
			assertEquals(i == 3 ? -1 : i, next.getIntExtra("tabindex", -1));
		}

		// The street saved in the location preferences is appended, percent-encoded, to the
		// myspeak URL.
		RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit().putString("street", "文").commit();
		Activity circle = page("circle", "business");
		assertEquals(base + "myspeak?street=%E6%96%87", url(circle, circle.findViewById(R.id.header_circle), R.id.my_speak));

		Activity shops = page("shop", "shop");
		// shop_category opens another MainActivity rather than a tab.
		assertEquals(MainActivity.class.getName(), click(shops, shops.findViewById(R.id.header_shop), R.id.shop_category).getComponent().getClassName());

		// a shop page (title flag shopid) shows the in-shop search bar
		Activity shop = page("default", "shop?id=12");
		// The id 12 from the shop page's URL carries into the transfer page and then into the
		// results URL.
		Intent i = click(shop, shop.findViewById(R.id.header_default), R.id.search_inshop);
		assertEquals(base + "storesearchtransfer?id=12", i.getStringExtra("url"));
		s = page(i);
		((TextView) s.findViewById(R.id.inshop_kw)).setText("tea cup");
		// The space in the keyword is form-encoded as +, and the shop id follows the keyword.
		assertEquals(base + "storesearchresults?keyword=tea+cup&id=12", url(s, s.findViewById(R.id.inshop_search_header), R.id.inshop_search_btn));
	}
}
