/*
 * Checks the launch paths, location reporting, the tab screen, the update and configuration rules,
 * and network type naming against the local backend. start() writes the started flag and
 * versionCode into the APP_INFO preferences before launching; these choose between a first and a
 * returning launch and tell the app whether it was upgraded. ShadowPlacesGeocoder answers address
 * lookups, so a test that adds places controls the district the app finds. A test that changes a
 * server setting restores it in finally, because later tests share the same server.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.activity.TabMainActivity;
import com.gartedex.ydshapp.activity.WelcomeActivity;
import com.gartedex.ydshapp.custom.CoordinatesBean;
import com.gartedex.ydshapp.custom.CoordinatesSPTask;
import com.gartedex.ydshapp.custom.InitConfigTask;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.NetWorkUtil;
import com.gartedex.ydshapp.kit.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlacesGeocoder.class)
public class TabsAndLocateTest {
	/**
	 * Prefix of every server address in the expected values; it ends in a slash.
	 */
	private static final String BASE = "http://127.0.0.1:" + AppRunner.PORT + "/";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app as the launcher does, with what an earlier run stored. */
	private static Activity start(boolean started, int versionCode) throws Exception {
		AppRunner.server();
		// commit writes synchronously, so the values are stored before the launcher activity reads
		// them.
		app().getSharedPreferences(AppConstants.APP_INFO, 0).edit().putBoolean("started", started).putInt("versionCode", versionCode).commit();
		return AppRunner.launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** A returning launch goes through the splash screen to the tabs after about 3 s. */
	@Test
	public void returningLaunchOpensTabsThroughWelcome() throws Exception {
		// started=true with the current versionCode 2: the launcher activity finishes at once and
		// starts WelcomeActivity.
		Activity intro = start(true, 2);
		assertTrue(intro.isFinishing());
		Activity welcome = AppRunner.launch(shadowOf(intro).getNextStartedActivity());
		assertTrue(welcome instanceof WelcomeActivity);
		AppRunner.pump(1000);
		// After one second nothing has been started; by 3.5 seconds the splash has handed off.
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		AppRunner.pump(2500);
		assertTrue(welcome.isFinishing());
		Activity tabs = AppRunner.front(welcome, 100);
		assertTrue(tabs instanceof TabMainActivity);
		// The tabs open on the home page, whose header is visible.
		assertTrue(((TabHost) tabs.findViewById(R.id.tabhost_footer2)).getCurrentView().findViewById(R.id.header_home).isShown());
	}

	/** An upgrade sends the relegation log; the new version is stored only once the server accepts it. */
	@Test
	public void upgradeSendsRelegationLogAndStoresVersionOnSuccess() throws Exception {
		BackendServer server = AppRunner.server();
		int before = server.received("/applogrelegation").size();
		// A stored versionCode of 1, below the app's 2, counts as an upgrade.
		SharedPreferences sp = start(true, 1).getSharedPreferences(AppConstants.APP_INFO, 0);
		AppRunner.pump(1500);
		List<Map<String, String>> got = server.received("/applogrelegation");
		assertEquals(before + 1, got.size());
		Map<String, String> log = got.get(before);
		// The log carries the device MAC, type 0 and the version name 1.1.
		assertEquals(AppConstants.MAC + " 0 1.1", log.get("mac") + " " + log.get("type") + " " + log.get("edition"));
		// The stored versionCode is raised to 2 once the server has accepted the log.
		assertEquals(2, sp.getInt("versionCode", 0));
		// an address that answers result 0: the old version stays
		server.config("applogrelegation", BASE + "applogexceptionlog");
		try {
			start(true, 1);
			AppRunner.pump(1500);
		} finally {
			server.config("applogrelegation", BASE + "applogrelegation");
		}
		// The 1 written by start stays, because the reply was not a success.
		assertEquals(1, sp.getInt("versionCode", 0));
	}

	/** A device fix is stored, sent to the server, and the server's district id and name are stored. */
	@Test
	public void locateStoresFixAndServerDistrict() throws Exception {
		CoordinatesBean c = CoordinatesSPTask.getCoordinatesBean();
		// Before any fix the stored values are the defaults: lat and lng 0.0, an empty district id
		// and name (hence the two spaces), time 0 and auto true.
		assertEquals("0.0 0.0  0 true", c.getGeoLat() + " " + c.getGeoLng() + " " + c.getDistrictId() + c.getDistrict() + " " + c.getTime() + " " + c.isAuto());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		// The app's location request finds this GPS last known position.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("湖北省");
		a.setLocality("武汉市");
		a.setSubLocality("洪山区");
		// Without a feature name this place is found only by position.
		ShadowPlacesGeocoder.places.add(a);
		// the stand-in answers at once; a device takes longer than the configuration does
		ConfigProvider.initApiUrl();
		int before = AppRunner.server().received("/userlocation").size();
		// A first launch (started=false) is what sends the location in this test.
		start(false, 2);
		AppRunner.pump(1000);
		List<Map<String, String>> sent = AppRunner.server().received("/userlocation");
		assertEquals(before + 1, sent.size());
		// The server receives the sub-locality as cityname, together with the fix.
		assertEquals("洪山区 30.5 114.3", sent.get(before).get("cityname") + " " + sent.get(before).get("lat") + " " + sent.get(before).get("lng"));
		c = CoordinatesSPTask.getCoordinatesBean();
		// Province, city and district come from the geocoder's address, and auto ends false.
		assertEquals("湖北省武汉市洪山区 30.5 114.3 false", c.getProvince() + c.getCity() + c.getDistrict() + " " + c.getGeoLat() + " " + c.getGeoLng() + " " + c.isAuto());
		// The district id is whatever positive integer the server assigned, so only its form is
		// checked.
		assertTrue(c.getDistrictId().matches("[1-9][0-9]*"));
	}

	/** Five tab pages with their addresses and headers, icons, the mall tab, the update offer. */
	@Test
	public void tabsShowPagesSwitchIconsOpenMallAndOfferUpdate() throws Exception {
		BackendServer server = AppRunner.server();
		// The server's versioncode is 3 only while initApiUrl runs; the app keeps the value it
		// loaded, so the tabs see an update while the server is back at 2 for later tests.
		server.config("versioncode", "3");
		try {
			ConfigProvider.initApiUrl();
		} finally {
			server.config("versioncode", "2");
		}
		Intent intent = new Intent(app(), TabMainActivity.class).putExtra("headerType", "home").putExtra("footerType", "visiable");
		Activity main = AppRunner.launch(intent);
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost_footer2);
		String[] urls = { "ydshhomepage", "shop", "business", "youbimail", "usercenter" };
		int[] headers = { R.id.header_home, R.id.header_shop, R.id.header_circle, R.id.header_lable, R.id.header_mine };
		int[] idle = { R.drawable.footer_home, R.drawable.footer_mine, R.drawable.footer_shop, R.drawable.footer_cart, R.drawable.footer_openshop };
		int[] clicked = { R.drawable.footer_home_clicked, R.drawable.footer_mine_clicked, R.drawable.footer_shop_clicked,
				R.drawable.footer_cart_clicked, R.drawable.footer_openshop_clicked };
		// Tabs are visited from last to first, so every switch moves away from the default tab 0
		// and the loop ends on tab 0.
		for (int t = 4; t >= 0; t--) {
			tabs.setCurrentTab(t);
			View page = tabs.getCurrentView();
			// Each tab page hosts an activity whose intent url is the configured address for that
			// tab.
			assertEquals(ConfigProvider.getConfigUrl(urls[t]), ((Activity) page.findViewById(R.id.wv_main).getContext()).getIntent().getStringExtra("url"));
			assertTrue(page.findViewById(headers[t]).isShown());
			for (int k = 0; k < 5; k++) {
				ImageView icon = (ImageView) tabs.getTabWidget().getChildTabViewAt(k);
				// Only the selected tab's icon uses its clicked drawable: for t = 2, icon 2 is
				// footer_shop_clicked and the other four are idle.
				assertEquals(k == t ? clicked[k] : idle[k], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
		// Clicking tab 3's view opens the mall in a new MainActivity, and the domain extra is the
		// URL's host.
		tabs.getTabWidget().getChildAt(3).performClick();
		Intent mall = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mall.getComponent().getClassName());
		assertEquals(BASE + "ydshmaill 127.0.0.1", mall.getStringExtra("url") + " " + mall.getStringExtra("domain"));

		// The update offer appears only after a delay; 3.5 seconds is enough for it.
		AppRunner.pump(3500);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本(1.1)", shadowOf(offer).getTitle());
		assertEquals("1.修复已知问题\n2.提升稳定性", shadowOf(offer).getMessage());
		assertEquals("立即更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Accepting the offer queues exactly one DownloadManager request for the apk address.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.pump(0);
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(BASE + "files/ydshapp.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	/** Update rule: only a server versioncode above the app's (2) offers the update; empty counts as 1. */
	@Test
	public void updateOfferedOnlyForHigherVersionCode() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String got = "";
		try {
			// "3" is above the app's 2 and returns the new version name 1.1; "2" is equal and ""
			// is read as 1, so both return null.
			for (String code : new String[] { "3", "2", "" }) {
				AppRunner.server().config("versioncode", code);
				ConfigProvider.initApiUrl();
				got += new UpdateManager(a).checkVersion() + " ";
			}
		} finally {
			AppRunner.server().config("versioncode", "2");
		}
		assertEquals("1.1 null null ", got);
		// Only the "3" case showed a dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** Configuration rule: a reply that is no configuration is tried three times, then the user is told. */
	@Test
	public void configLoadTriesThreeTimesThenWarns() throws Exception {
		int before = AppRunner.server().received("/noconfig").size();
		// Changing the apkConfig meta-data sends the configuration load to an address whose reply
		// is not a configuration.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData.putString("com.ydshapp.activity.apkConfig", BASE + "noconfig");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// After giving up, the task's result array holds null in its first slot.
		assertNull(new InitConfigTask(a).executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR).get()[0]);
		AppRunner.pump(100);
		// Exactly three requests reached the address before the warning.
		assertEquals(before + 3, AppRunner.server().received("/noconfig").size());
		assertEquals("系统初始化失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// An unknown key gives an empty string, not null.
		assertEquals("", ConfigProvider.getConfigUrl("nosuchkey"));
	}

	/** Network rule: Wi-Fi, then the mobile generation of the active network; none gives "". */
	@Test
	public void netTypeNameNamesWifiAndMobileGeneration() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi network is named "wifi" whatever its subtype.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String got = NetWorkUtil.getNetTypeName(app());
		// EDGE gives 2G, HSPAP gives 3G and LTE gives 4G.
		for (int sub : new int[] { TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_LTE }) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, sub, true, NetworkInfo.State.CONNECTED));
			got += " " + NetWorkUtil.getNetTypeName(app());
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		// got starts as "wifi" and each mobile subtype adds a space and its generation; the space
		// added here separates the empty name given when there is no active network.
		assertEquals("wifi 2G 3G 4G ", got + " " + NetWorkUtil.getNetTypeName(app()));
	}
}
