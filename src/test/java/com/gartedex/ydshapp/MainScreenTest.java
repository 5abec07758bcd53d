/*
 * Exercises MainActivity behaviour that reaches beyond the page. It covers leaving the app with
 * repeated back presses, the offer to switch to a geocoded district, and the web page's file
 * chooser. The custom runner intercepts System.exit in the instrumented MainActivity, so an exit
 * becomes a SecurityException the test can catch. Media is a small content provider under the
 * media authority that records scanned paths and serves them back by row number. Pages are opened
 * with open, which starts the server, loads its config, sets the activity up and pumps 500 ms.
 */
package com.gartedex.ydshapp;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.kit.*;
import com.gartedex.ydshapp.unit.PullToRefreshWebView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.*;
import org.robolectric.shadows.*;
import org.robolectric.util.Function;

import java.io.*;
import java.lang.invoke.*;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MainScreenTest.Runner.class)
@Config(instrumentedPackages = "com.gartedex.ydshapp.activity.MainActivity")
public class MainScreenTest {

	/** With MainActivity instrumented (@Config), its System.exit throws. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError { super(c); }

		/**
		 * Adds Exit to Robolectric's interceptors, so System.exit calls inside instrumented
		 * classes are routed to Exit.exit.
		 */
		protected Collection<Interceptor> findInterceptors() {
			List<Interceptor> l = new ArrayList<Interceptor>(super.findInterceptors());
			l.add(new Exit());
			return l;
		}
	}

	public static class Exit extends Interceptor {
		/**
		 * Targets java.lang.System.exit by class and method name.
		 */
		public Exit() { super(new MethodRef("java.lang.System", "exit")); }
		public Function<Object, Object> handle(MethodSignature s) { return null; }
		/**
		 * Throwing keeps the JVM running and carries the status, which the exit test matches as
		 * System.exit(0).
		 */
		static void exit(int status) { throw new SecurityException("System.exit(" + status + ")"); }
		public MethodHandle getMethodHandle(String n, MethodType t) throws NoSuchMethodException, IllegalAccessException {
			// Looks up Exit.exit with the intercepted call's type, so it takes the int status as
			// System.exit does.
			return MethodHandles.lookup().findStatic(Exit.class, "exit", t);
		}
	}

	/** The media store: _data by row id; call() is MediaStore.scanFile. */
	public static class Media extends ContentProvider {
		/**
		 * Row ids are 1-based positions in paths, so the first scanned file is media/1.
		 */
		final List<String> paths = new ArrayList<String>();

		public Bundle call(String method, String path, Bundle extras) {
			paths.add(path);
			Bundle b = new Bundle();
			// The returned uri ends in N, the size of paths after adding this one.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + paths.size()));
			return b;
		}

		public Uri insert(Uri uri, ContentValues v) {
			// insert goes through call with the _data value, so an inserted row gets the next id.
			return call(null, v.getAsString("_data"), null).getParcelable(Intent.EXTRA_STREAM);
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			// Last segment N maps to paths entry N-1; a non-numeric segment makes parseInt throw.
			c.addRow(new Object[] { paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * mainTab sets isMainTab and header sets headerType; the url comes from the loaded config.
	 */
	private ActivityController<MainActivity> open(boolean mainTab, String header, String key) throws Exception {
		AppRunner.server();
		ConfigProvider.initApiUrl();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)
				.putExtra("isMainTab", mainTab).putExtra("headerType", header).putExtra("url", ConfigProvider.getConfigUrl(key))).setup();
		AppRunner.pump(500);
		return c;
	}

	private static WebView web(Activity a) {
		// The WebView is the one inside the pull-to-refresh wrapper.
		return ((PullToRefreshWebView) a.findViewById(R.id.wv_main)).getRefreshableView();
	}

	private static void click(View v, String text) {
		// Clicks every TextView in the tree under v whose text matches exactly, running the main
		// looper after each level so posted work finishes.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			click(((ViewGroup) v).getChildAt(i), text);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitTakesTwoBacksWithinThreeSeconds() throws Exception {
		// Two activities are open, so the exit must finish both the tab page and a non-tab page.
		Activity tab = open(true, "home", "ydshhomepage").get(), other = open(false, "default", "shop").get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A directory with a child is set as the delete path, and exiting must remove it with its
		// contents.
		File tmp = new File(context.getCacheDir(), "HJ");
		new File(tmp, "x").mkdirs();
		AppConstants.getInstance().setDelFilePath(tmp.getPath() + "/");
		// Three seconds pass between the first and second back, too late to exit, so the second
		// back only shows the prompt again.
		tab.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		tab.dispatchKeyEvent(back);
		assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());
		// A third back within three seconds of the second exits, reaching System.exit(0).
		try {
			tab.dispatchKeyEvent(back);
			fail();
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		}
		// Before exiting, signoutFromBack is stored as true and both activities are finishing.
		assertTrue(context.getSharedPreferences(AppConstants.USER_INFO, 0).getBoolean("signoutFromBack", false)
				&& tab.isFinishing() && other.isFinishing() && !tmp.exists());
	}

	@Test
	@Config(shadows = ShadowPlacesGeocoder.class)
	public void homePageOffersToSwitchToTheLocatedDistrict() throws Exception {
		// Only the latitude, 30.27, is set, and it is what gets saved as geoLat.
		Location fix = new Location("gps");
		fix.setLatitude(30.27);
		shadowOf((LocationManager) context.getSystemService("location")).setLastKnownLocation("gps", fix);
		Address a = new Address(Locale.CHINA);
		a.setSubLocality("西湖区");
		a.setThoroughfare("文三路");
		// The address added to ShadowPlacesGeocoder.places carries the district and street the app
		// should pick up.
		ShadowPlacesGeocoder.places.add(a);
		SharedPreferences sp = context.getSharedPreferences(AppConstants.COORDINATES, 0);
		// A different district is already saved, so the located one differs and the app asks
		// whether to switch.
		sp.edit().putString("district", "滨江区").commit();

		ActivityController<MainActivity> home = open(true, "home", "ydshhomepage");
		// The page's last loaded data is kept to show that switching reloads it.
		Object loaded = shadowOf(web(home.get())).getLastLoadDataWithBaseURL();
		List<String> texts = new ArrayList<String>();
		// The list is copied first, since clicking yes may change the shown dialogs.
		for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			AppRunner.texts(d.getWindow().getDecorView(), texts);
			click(d.getWindow().getDecorView(), context.getString(R.string.yes));
		}
		assertTrue(texts.contains("定位到当前您在西湖区,是否切换?"));
		AppRunner.pump(500);
		// After yes, geoLat holds 30.27 and the location preferences hold the thoroughfare; both
		// are concatenated for one assertion.
		assertEquals("30.27文三路", sp.getString("geoLat", "") + context.getSharedPreferences("location", 0).getString("street", ""));
		// assertNotSame compares identity, so a reload must have recorded a new loaded-data
		// object.
		assertNotSame(loaded, shadowOf(web(home.get())).getLastLoadDataWithBaseURL());
	}

	private static Uri save(Bitmap b, File f) throws Exception {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(f);
	}

	/** Plain (request 1) or with capture (SelectDialog). */
	private static ShadowActivity.IntentForResult choose(Activity main, ValueCallback<?> page, String button) throws Exception {
		// openFileChooser is found by reflection on the client's runtime class. The one-argument
		// form is the plain chooser; the three-argument form shows a dialog whose button is then
		// clicked.
		Object client = shadowOf(web(main)).getWebChromeClient();
		Class<?> v = ValueCallback.class, s = String.class;
		Method m = button == null ? client.getClass().getMethod("openFileChooser", v) : client.getClass().getMethod("openFileChooser", v, s, s);
		m.setAccessible(true);
		m.invoke(client, button == null ? new Object[] { page } : new Object[] { page, "image/*", "camera" });
		if (button != null) click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
		// The caller records each request code to check which request each choice used.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Camera, gallery, plain chooser (chosen, cancelled). */
	@Test
	public void pageFileChooserGetsTheChosenFile() throws Exception {
		Media media = Robolectric.setupContentProvider(Media.class, "media");
		Activity main = open(false, "default", "mygoodsadd").get();
		final List<Object> got = new ArrayList<Object>();
		ValueCallback<Object> page = new ValueCallback<Object>() {
			public void onReceiveValue(Object v) { got.add(v); }
		};
		Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.RGB_565);

		ShadowActivity.IntentForResult r = choose(main, page, "拍照");
		String codes = "" + r.requestCode;
		// The camera result arrives with no data. The picture is saved first at getImagePaths,
		// where the app reads it, writes a compressed copy and registers the camera file with
		// Media.
		Uri cam = save(photo, new File(AppConstants.getInstance().getImagePaths()));
		shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertTrue(new File(AppConstants.getInstance().getCompressPath()).length() > 0);
		assertEquals(cam.getPath(), media.paths.get(media.paths.size() - 1));

		r = choose(main, page, "从相册选择");
		codes += r.requestCode;
		// A gallery picture is registered with Media first, giving a content uri that the app
		// resolves back to a file path through query.
		Uri picked = media.call(null, save(photo, new File(Environment.getExternalStorageDirectory(), "相册/图片.jpg")).getPath(), null).getParcelable(Intent.EXTRA_STREAM);
		shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The app copies the picked image to HJHJ/HJHJ.jpg and sets that folder as the delete
		// path.
		File copy = new File(Environment.getExternalStorageDirectory(), "HJHJ/HJHJ.jpg");
		assertTrue(copy.length() > 0);
		assertEquals(copy.getParent() + "/", AppConstants.getInstance().getDelFilePath());

		r = choose(main, page, null);
		codes += r.requestCode;
		// The plain chooser receives the picked uri; a cancelled plain chooser then delivers null.
		shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(main).receiveResult(choose(main, page, null).intent, Activity.RESULT_CANCELED, null);
		// Request codes run 2, 3, 1 for camera, gallery and plain. The page received the camera
		// uri, the copy's file uri, the picked uri and null, in that order.
		assertEquals("231" + Arrays.asList(cam, Uri.fromFile(copy), picked, null), codes + got);
	}
}
