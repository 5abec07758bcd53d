/*
 * Covers picture handling: the avatar, goods and shop screens, the picture pickers, and
 * UploadUtil. Each screen starts a picker (CropPicActivity or SelectPicActivity) for a result.
 * pick() runs that picker in its own activity, answers its dialog and the camera or gallery
 * intent, and then returns the picker's result to the screen through receiveResult. Uploads go to
 * AppRunner's local server. last() reads back the form fields and the token cookie of the latest
 * request, and a sign-out makes later uploads fail with the server's message. Native graphics mode
 * lets JPEG files be written and decoded for real.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.gartedex.ydshapp.activity.*;
import com.gartedex.ydshapp.custom.*;
import com.gartedex.ydshapp.kit.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	/**
	 * Short alias for Activity.RESULT_OK, used throughout the picker calls.
	 */
	static final int OK = Activity.RESULT_OK;

	@Before
	public void setUp() throws Exception {
		// External storage is reported as mounted, so the pickers can place their output files.
		// The server is started and the config URLs are set before any test runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRunner.server();
		ConfigProvider.initApiUrl();
	}

	/** Logs in at the stand-in, stored as SignInTask does; returns the token. */
	static String login(String user, String password) throws Exception {
		UserBean u = new UserBean();
		u.setUserName(user);
		UserSPTask.addOrUpdateUser(u);
		AccountBean a = new AccountBean();
		// Element 2 of signIn()'s result is the access token stored with the account.
		a.setAccessToken(new SignInDao(user, password).signIn()[2]);
		a.setUser(u);
		AccountDBTask.addOrUpdateAccount(a);
		return a.getAccessToken();
	}

	/**
	 * Writes a blank w by h JPEG at quality 90 and returns its path, so callers can pass it
	 * straight on.
	 */
	static String jpeg(String path, int w, int h) throws Exception {
		OutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}

	/**
	 * For each key, returns the value from the most recent request to path. Headers appear under
	 * keys such as "cookie:token". It throws if the path was never requested.
	 */
	static List<String> last(String path, String... keys) {
		List<String> v = new ArrayList<String>();
		for (String k : keys) {
			List<Map<String, String>> l = AppRunner.server().received(path);
			v.add(l.get(l.size() - 1).get(k));
		}
		return v;
	}

	/**
	 * Extras are given as key and value pairs. An odd count throws on the missing value.
	 */
	static Activity launch(Class<?> c, String... extras) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return AppRunner.launch(i);
	}

	/**
	 * Class name and "no" extra are checked in one assertion by joining them into one string.
	 */
	static Intent picker(Activity a, Class<?> c, String no) {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(c.getName() + no, i.getComponent().getClassName() + i.getStringExtra("no"));
		return i;
	}

	/** Runs a picker: item which of its dialog, answered with data (or a 200x120 shot); its result if OK. */
	static Intent pick(Intent i, int which, int resultCode, Intent data) throws Exception {
		Activity p = AppRunner.launch(i);
		// Android has the media provider (none here) take the camera's output file (targetSdk < 30)
		p.getApplicationInfo().targetSdkVersion = 30;
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// The target version is set back at once, so only the dialog click sees 30.
		p.getApplicationInfo().targetSdkVersion = 20;
		Intent asked = shadowOf(p).getNextStartedActivityForResult().intent;
		// Without data, an OK camera result needs a file at the EXTRA_OUTPUT path. A 200 by 120
		// JPEG is written there.
		if (data == null && resultCode == OK) {
			jpeg(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 200, 120);
		}
		shadowOf(p).receiveResult(asked, resultCode, data);
		// Returns null when the picker did not finish with OK.
		return shadowOf(p).getResultCode() == OK ? shadowOf(p).getResultIntent() : null;
	}

	/** Shows a picture (not the add image, not nothing). */
	static boolean shows(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// The add placeholder also counts as "not showing a picture".
		return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.image_add;
	}

	/** Avatar shot, cropped square, uploaded and shown; errors toasted. */
	@Test
	public void avatarShotCroppedAndUploaded() throws Exception {
		String token = login("test", "123456");
		Activity avator = launch(AvatorActivity.class);
		AppRunner.pump(1000);
		avator.findViewById(R.id.avator_btn).performClick();
		Intent crop = picker(avator, CropPicActivity.class, "0");
		// Item 0 of the crop picker's dialog is the camera, answered with the 200 by 120 shot.
		Intent photo = pick(crop, 0, OK, null);
		Bitmap square = BitmapFactory.decodeFile(photo.getStringExtra("photo_path"));
		// The shot is cropped to its shorter side, so 200 by 120 becomes 120 by 120, and the slot
		// number "0" is kept.
		assertEquals("120 120 0", square.getWidth() + " " + square.getHeight() + " " + photo.getStringExtra("no"));
		shadowOf(avator).receiveResult(crop, OK, photo);
		AppRunner.pump(1500);
		assertEquals(Arrays.asList("0", token), last("/memberuploadphoto", "no", "cookie:token"));
		assertTrue(shows(avator, R.id.avator));
		// the server's photo is shown next time
		avator = launch(AvatorActivity.class);
		AppRunner.pump(1500);
		assertTrue(shows(avator, R.id.avator));

		// A photo_path that does not exist is toasted before any upload.
		shadowOf(avator).receiveResult(crop, OK, new Intent().putExtra("photo_path", "/none"));
		AppRunner.pump(500);
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		// After sign-out the token is refused, and the upload toasts the server's message.
		new SignOutDao(token).signOut();
		shadowOf(avator).receiveResult(crop, OK, photo);
		AppRunner.pump(1500);
		assertEquals("登录已经失效", ShadowToast.getTextOfLatestToast());
	}

	static WebView goods(String action, String title, String url) throws Exception {
		// Launches GoodsActivity for action with id 7, then checks the header title and the page
		// URL the web view loaded.
		Activity g = launch(GoodsActivity.class, "action", action, "id", "7");
		assertEquals(title, ((TextView) g.findViewById(R.id.header_default).findViewById(R.id.title)).getText());
		WebView web = (WebView) g.findViewById(R.id.goods_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	/** The "i,name;" entries last passed to the page's refreshImg. */
	static List<String> imgs(WebView web) {
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:refreshImg('"));
		return Arrays.asList(js.substring(23, js.length() - 9).split("\\\\u003b"));
	}

	/** Goods form; a picked picture uploaded as a thumbnail; thumbnails added, deleted, swapped; Life calls. */
	@Test
	public void goodsPictures() throws Exception {
		// Without a login the goods screen opens the login page in MainActivity and finishes.
		Activity g = launch(GoodsActivity.class, "action", "add");
		Intent login = shadowOf(g).getNextStartedActivity();
		assertEquals(MainActivity.class.getName() + ConfigProvider.getConfigUrl("login") + true,
				login.getComponent().getClassName() + login.getStringExtra("url") + g.isFinishing());
		String token = login("test", "123456");
		goods("edit", "编辑商品", ConfigProvider.getConfigUrl("mygoodsedit") + 7);
		WebView web = goods("add", "添加商品", ConfigProvider.getConfigUrl("mygoodsadd"));
		g = (Activity) web.getContext();
		View add = g.findViewById(R.id.addImageTwo);
		add.performClick();
		Intent select = picker(g, SelectPicActivity.class, "0");
		File file = new File(g.getCacheDir(), "g.jpg");
		Intent data = new Intent().setData(Uri.fromFile(file));
		// The chosen file does not exist yet, so the gallery pick does not return OK.
		assertNull(pick(select, 1, OK, data));
		jpeg(file.getPath(), 300, 200);
		Intent photo = pick(select, 1, OK, data);
		assertEquals(300, BitmapFactory.decodeFile(photo.getStringExtra("photo_path")).getWidth());
		// the stand-in waits for the test: the form is locked meanwhile
		synchronized (AppRunner.server()) {
			shadowOf(g).receiveResult(select, OK, photo);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("javascript:lockForm();" + false, shadowOf(web).getLastLoadedUrl() + add.isClickable());
		}
		AppRunner.pump(1500);
		// When the upload completes, progress shows 100% and the add image is clickable again.
		assertEquals("100%" + true, ((TextView) g.findViewById(R.id.text_progress)).getText() + "" + add.isClickable());
		List<String> up = last("/mygoodsimgupload", "img_0", "cookie:token");
		assertEquals(token, up.get(1));
		// The page receives the uploaded name as entry 0.
		assertEquals(Arrays.asList("0," + up.get(0)), imgs(web));
		ViewGroup thumbs = (ViewGroup) g.findViewById(R.id.cv);
		// the thumbnail is decoded at a sample size of 8 (for 60x60 of 300x200)
		assertEquals(38, ((BitmapDrawable) ((ImageView) ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap().getWidth());

		// the page hands over its pictures: the 5th hides the add image
		GoodsActivity.LifeInterface life = (GoodsActivity.LifeInterface) shadowOf(web).getJavascriptInterface("Life");
		// Four copies of the download URL, with the file name replaced by the uploaded one and
		// comma-terminated. Added to the one already there, that makes five, which hides the add
		// image.
		life.receivePic(String.join(",", Collections.nCopies(4, ConfigProvider.getConfigUrl("downloadurl").replace("ydshapp.apk", up.get(0)))) + ",");
		AppRunner.pump(500);
		assertEquals(5 + " " + View.GONE, imgs(web).size() + " " + add.getVisibility());
		((ViewGroup) thumbs.getChildAt(0)).getChildAt(1).performClick();
		List<String> left = imgs(web);
		// The digit after "or_" in each name is masked, so only the numbering and prefixes are
		// compared.
		assertEquals("[0,or_, 1,or_, 2,or_, 3,or_]", left.toString().replaceAll("or_\\d", "or_"));
		assertTrue(add.isShown());
		// dragged onto the second, the first thumbnail swaps with it
		View first = thumbs.getChildAt(0);
		// An x just inside the second thumbnail's left margin is the drop target.
		int x = ((ViewGroup.MarginLayoutParams) thumbs.getChildAt(1).getLayoutParams()).leftMargin + 10;
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 10, 0));
		// The 600 ms wait between the move and the up is part of the gesture the thumbnail reacts
		// to.
		AppRunner.pump(600);
		first.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, x, 10, 0));
		// Only the names of the first two entries trade places. The indices 0 and 1 stay in order.
		assertEquals(Arrays.asList("0," + left.get(1).substring(2), "1," + left.get(0).substring(2)), imgs(web).subList(0, 2));

		// a refused upload gives the add image back
		new SignOutDao(token).signOut();
		// The same photo is sent again after sign-out, and the refused upload hides the progress
		// and shows the add image.
		shadowOf(g).receiveResult(select, OK, photo);
		AppRunner.pump(1500);
		assertTrue(add.isShown() && !g.findViewById(R.id.progress_wrap).isShown());

		// A result with code 0 toasts its msg.
		life.receiveResult("{\"code\":0,\"msg\":\"请填写名称\"}");
		life.deleteGoods();
		AppRunner.pump(100);
		assertEquals("请填写名称", ShadowToast.getTextOfLatestToast());
		// Confirming the delete dialog calls the page's delGoods.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.pump(100);
		assertEquals("javascript:delGoods();", shadowOf(web).getLastLoadedUrl());
		// A result with code 1 finishes the screen and sets the static isOnsale flag.
		life.receiveResult("{\"code\":1}");
		AppRunner.pump(100);
		assertTrue(g.isFinishing() && GoodsActivity.isOnsale);

		// the delete dialog comes back on a turned screen and acts on the new page
		ActivityController<GoodsActivity> c = Robolectric.buildActivity(GoodsActivity.class, g.getIntent()).setup();
		((GoodsActivity.LifeInterface) shadowOf((WebView) c.get().findViewById(R.id.goods_webview)).getJavascriptInterface("Life")).deleteGoods();
		c.recreate();
		AppRunner.pump(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.pump(100);
		assertEquals("javascript:delGoods();", shadowOf((WebView) c.get().findViewById(R.id.goods_webview)).getLastLoadedUrl());
	}

	/** Shop logo and pictures loaded; a tapped slot cropped and uploaded; a picture deleted; errors. */
	@Test
	public void shopPictures() throws Exception {
		String token = login("test", "123456");
		// Right after loading, the progress layout is still shown.
		Activity shop = launch(ShopPicActivity.class);
		AppRunner.pump(1500);
		assertTrue(shop.findViewById(R.id.progress_wrap_layout).isShown());
		// A slot's index in this array is the "no" its upload sends.
		int[] slots = { R.id.shop_logo_add, R.id.broadcastingOne, R.id.broadcastingTwo };
		String img = jpeg(shop.getCacheDir() + "/s.jpg", 99, 99);
		// Only slots 0 and 2 are uploaded, so slot 1 stays empty.
		for (int no = 0; no < 3; no += 2) {
			shop.findViewById(slots[no]).performClick();
			shadowOf(shop).receiveResult(picker(shop, CropPicActivity.class, "" + no), OK, new Intent().putExtra("photo_path", img).putExtra("no", "" + no));
			AppRunner.pump(1500);
			assertEquals(Arrays.asList("" + no, token), last("/storeimg", "no", "cookie:token"));
			assertTrue(shows(shop, slots[no]));
		}
		// the server keeps them: logo and slot 2 come back, slot 1 stays empty
		shop = launch(ShopPicActivity.class);
		AppRunner.pump(1500);
		assertEquals("truefalsetrue", "" + shows(shop, slots[0]) + shows(shop, slots[1]) + shows(shop, slots[2]));
		// Child 2 of the second broadcast frame is that slot's delete control.
		View delete = ((ViewGroup) shop.findViewById(R.id.frameLayout_wrapTwo)).getChildAt(2);
		assertTrue(delete.isShown());
		delete.performClick();
		// Deleting sends the slot's index, 2.
		assertEquals(Arrays.asList("2", token), last("/storeimgdel", "index", "cookie:token"));
		assertFalse(shows(shop, slots[2]) || delete.isShown());
		// an error result shows its message
		new SignOutDao(token).signOut();
		// With the token signed out, loading the shop pictures toasts the server's message.
		launch(ShopPicActivity.class);
		AppRunner.pump(1500);
		assertEquals("登录已经失效", ShadowToast.getTextOfLatestToast());
	}

	/** Pickers cancelled in the dialog or by the camera return RESULT_CANCELED (no picture: see goodsPictures). */
	@Test
	public void pickersCancelled() throws Exception {
		Activity p = launch(SelectPicActivity.class);
		// The dialog's negative button finishes the picker with result 0, RESULT_CANCELED.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.pump(100);
		assertEquals(0 + " " + true, shadowOf(p).getResultCode() + " " + p.isFinishing());
		// A cancelled camera leaves the crop picker without an OK result, so pick returns null.
		assertNull(pick(new Intent(p, CropPicActivity.class), 0, Activity.RESULT_CANCELED, null));
	}

	/** UploadUtil tells the failures apart by code (GoodsActivity toasts 4 and 5 with their message). */
	@Test
	public void uploadCodesTellFailuresApart() throws Exception {
		// A synchronized set, because onUploadDone is called from the upload threads rather than
		// the test thread.
		final Set<String> done = Collections.synchronizedSet(new HashSet<String>());
		UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			public void onUploadDone(String no, int code, String message) {
				done.add(no + code + message);
			}
			public void onUploadProcess(int uploadSize) {
			}
			public void initUpload(int fileSize) {
			}
		});
		String img = jpeg(RuntimeEnvironment.getApplication().getCacheDir() + "/u.jpg", 9, 9);
		Map<String, String> no = Collections.singletonMap("no", "7");
		// The codes each call should produce: a missing file gives 2, a 404 from the server gives
		// 3, and an unreachable port gives 5. The "no" value 7 leads each entry.
		UploadUtil.getInstance().uploadFile(img + "x", "img", ConfigProvider.getConfigUrl("storeimg"), no, null);
		UploadUtil.getInstance().uploadFile(img, "img", "http://127.0.0.1:" + AppRunner.PORT + "/files/none", no, null);
		UploadUtil.getInstance().uploadFile(img, "img", "http://127.0.0.1:1/", no, null);
		// Polls for up to 50 pumps of 100 ms, stopping once all three uploads have reported.
		for (int i = 0; i < 50 && done.size() < 3; i++) {
			AppRunner.pump(100);
		}
		assertEquals(new HashSet<String>(Arrays.asList("72文件不存在", "73上传失败，服务器出错(404)",
				"75上传失败，无法连接到服务器，请检查你的网络或稍后再试")), done);
	}
}
