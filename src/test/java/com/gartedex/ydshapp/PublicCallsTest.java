/*
 * Drives app entry points that nothing inside the app calls, against the local backend from
 * AppRunner.server(), and checks what reaches the server, the stored account and the screen. Each
 * test starts the server and reloads the API addresses with ConfigProvider.initApiUrl() before it
 * uses a DAO or task, because those read their URLs from that configuration. Tasks run on
 * MyAsyncTask.SERIAL_EXECUTOR and finish only when AppRunner.pump advances the looper, so every
 * task is followed by a pump before the server or storage is read. A test that repoints a
 * configured address restores it in a finally block so that later tests see the normal server.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gartedex.ydshapp.activity.IntroduceActivity;
import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.custom.AccountDBTask;
import com.gartedex.ydshapp.custom.JpushDao;
import com.gartedex.ydshapp.custom.JpushTask;
import com.gartedex.ydshapp.custom.OAuthDao;
import com.gartedex.ydshapp.custom.OAuthTask;
import com.gartedex.ydshapp.custom.SignInTask;
import com.gartedex.ydshapp.custom.SignOutDao;
import com.gartedex.ydshapp.custom.UserBean;
import com.gartedex.ydshapp.custom.UserSPTask;
import com.gartedex.ydshapp.custom.WeChatPay;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.SocialShare;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Public calls of the app that its own code does not make. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	/**
	 * Plain host activity for tasks that need a Context; the server and configuration are set up
	 * first so the task finds its URLs.
	 */
	private static Activity activity() throws Exception {
		AppRunner.server();
		ConfigProvider.initApiUrl();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Push registration reaches the server; pushed messages reach the guide screen. */
	@Test
	public void pushRegistersAndGuideReceivesMessages() throws Exception {
		AppRunner.server();
		Context app = RuntimeEnvironment.getApplication();
		// Built from the launch intent, as the launcher would start it, so the activity runs its
		// normal startup.
		ActivityController<IntroduceActivity> c = Robolectric.buildActivity(IntroduceActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// The two seconds let the activity's startup work run, so a registration id exists to
		// read.
		AppRunner.pump(2000);
		String regid = JPushInterface.getRegistrationID(c.get());
		// After the regid, the arguments are in the order that the assertion below reads back:
		// alias, userid, username, userstatus, systemtype, apptype.
		new JpushTask(c.get(), regid, "Android_test_ydsh", "1001", "test", "1", "android", "ydshapp")
				.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		AppRunner.pump(1000);
		Map<String, String> u = AppRunner.server().pushUser(regid);
		assertEquals(Arrays.asList("Android_test_ydsh", "1001", "test", "1", "android", "ydshapp"), Arrays.asList(
				u.get("alias"), u.get("userid"), u.get("username"), u.get("userstatus"), u.get("systemtype"), u.get("apptype")));

		Intent msg = new Intent(IntroduceActivity.MESSAGE_RECEIVED_ACTION).putExtra(IntroduceActivity.KEY_MESSAGE, "hi");
		// While the activity lives, its MessageReceiver is the first receiver registered for this
		// action; after destroy the list must be empty, which shows that the activity unregisters
		// it.
		assertTrue(shadowOf(c.get().getApplication()).getReceiversForIntent(msg).get(0) instanceof IntroduceActivity.MessageReceiver);
		app.sendBroadcast(msg);
		AppRunner.pump(100);
		c.pause().stop().destroy();
		assertTrue(shadowOf(c.get().getApplication()).getReceiversForIntent(msg).isEmpty());
	}

	/** Push rules: empty fields are left out, the server's failure is read, errors are toasted. */
	@Test
	public void jpushLeavesOutEmptyFieldsAndReportsFailures() throws Exception {
		Activity a = activity();
		// With every optional field empty the DAO still posts, but only regid reaches the server.
		new JpushDao("guest-device", "", "", "", "", "", "").signIn();
		Map<String, String> u = AppRunner.server().pushUser("guest-device");
		assertEquals("guest-device", u.get("regid"));
		assertTrue(Collections.disjoint(u.keySet(), Arrays.asList("alias", "userid", "username", "userstatus", "systemtype", "apptype")));
		// An empty regid is refused: the result is status "0", a message and a null third slot.
		assertArrayEquals(new String[] { "0", "regid为空", null }, new JpushDao("", "", "", "", "", "", "").signIn());

		String url = ConfigProvider.getConfigUrl("addpushuser");
		// Pointing addpushuser at a path that the server does not serve makes the task get HTTP
		// 404; initApiUrl must run after each change so the app reloads the address.
		AppRunner.server().config("addpushuser", url.replace("addpushuser", "files/none"));
		ConfigProvider.initApiUrl();
		try {
			new JpushTask(a, "r", "", "", "", "", "", "").executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
			AppRunner.pump(1000);
			// The task reports the HTTP status inside its toast text.
			assertEquals("服务器出错(404)，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			AppRunner.server().config("addpushuser", url);
			ConfigProvider.initApiUrl();
		}
	}

	/** A logged-in account is refreshed from userinfo, then signed out on the server. */
	@Test
	public void oAuthRefreshesUserAndSignOutRevokesToken() throws Exception {
		Activity a = activity();
		// Signing in stores the account with its access token, which the later steps read from
		// AccountDBTask.
		new SignInTask(a, "test", "123456", "/usercenter").executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		AppRunner.pump(1000);
		String token = AccountDBTask.getAccountBean().getAccessToken();
		assertTrue(AppRunner.server().isLive(token));
		// Before any refresh the stored user has an empty shop name.
		assertEquals("", UserSPTask.getUserBean().getShopname());

		// OAuthTask posts the stored token to /userinfo and writes the returned user both to
		// UserSPTask and to the account row.
		new OAuthTask().executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		AppRunner.pump(1000);
		assertEquals(token, last("/userinfo").get("token"));
		assertEquals("测试小店", UserSPTask.getUserBean().getShopname());
		UserBean row = AccountDBTask.getAccountBean().getUser();
		assertEquals(Arrays.asList("test", "13800000001", "1001", "1"),
				Arrays.asList(row.getUserName(), row.getMobile(), row.getUserId(), row.getIsOpenEntityShop()));

		// A successful sign-out returns {"1"}, and afterwards the server no longer accepts the
		// token.
		assertArrayEquals(new String[] { "1" }, new SignOutDao(token).signOut());
		assertFalse(AppRunner.server().isLive(token));
		// a refused refresh keeps the stored user
		new OAuthTask().executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		AppRunner.pump(1000);
		assertEquals("测试小店", UserSPTask.getUserBean().getShopname());
		assertEquals("测试小店", AccountDBTask.getAccountBean().getUser().getShopname());
	}

	/** A revoked token gets no user and cannot sign out again. */
	@Test
	public void revokedTokenGetsEmptyUser() throws Exception {
		activity();
		// For a token the server does not accept, getOAuthUserInfo still returns a UserBean, with
		// its fields left null.
		UserBean user = new OAuthDao("revoked-token").getOAuthUserInfo();
		assertNull(user.getUserName());
		assertNull(user.getShopname());
		// Signing out a token the server does not accept reports "0".
		assertArrayEquals(new String[] { "0" }, new SignOutDao("revoked-token").signOut());
	}

	/** The share opens the chooser with the text and the link. */
	@Test
	public void shareOpensChooserWithTextAndLink() throws Exception {
		Activity a = activity();
		// show() starts a chooser that wraps an ACTION_SEND; the text is the description, a space
		// and the link, and the title becomes the subject.
		new SocialShare(a, "好店", "来看看", "http://127.0.0.1/logo.png", "http://127.0.0.1/shop?id=1001").show();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("来看看 http://127.0.0.1/shop?id=1001", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("好店", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The WeChat pay request carries the given values; WeChat is absent; the return pages. */
	@Test
	public void weChatPayRequestAndReturns() throws Exception {
		Activity payPage = activity(), result = activity();
		// Arguments: app id, nonce, package value, partner id, prepay id, timestamp, sign, then a
		// last value that the request does not carry.
		WeChatPay pay = new WeChatPay(payPage, "wxapp", "nonce", "Sign=WXPay", "partner", "prepay", "1500000000", "sig", "iu");
		pay.pay();
		// api is private, so reflection reads the object that pay() handed the request to; it is a
		// WXAPIFactory.StandInAPI that keeps the app id and the last request.
		Field f = WeChatPay.class.getDeclaredField("api");
		f.setAccessible(true);
		WXAPIFactory.StandInAPI api = (WXAPIFactory.StandInAPI) f.get(pay);
		PayReq r = api.lastReq;
		assertEquals("wxapp", api.appId);
		assertEquals(Arrays.asList("wxapp", "nonce", "Sign=WXPay", "partner", "prepay", "1500000000", "sig"),
				Arrays.asList(r.appId, r.nonceStr, r.packageValue, r.partnerId, r.prepayId, r.timeStamp, r.sign));
		// isWeixinAvilible reports false in this environment.
		assertFalse(pay.isWeixinAvilible());

		// getReturn acts on the pay page that the last WeChatPay was built with: it starts
		// MainActivity from that page with the url and finishes both pages.
		WeChatPay.getReturn(result, "http://127.0.0.1/paysuccess");
		Intent main = shadowOf(payPage).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("http://127.0.0.1/paysuccess", main.getStringExtra("url"));
		assertTrue(payPage.isFinishing() && result.isFinishing());

		Activity payPage2 = activity(), result2 = activity();
		// Constructing alone, without pay(), makes payPage2 the page that getReturn2 acts on.
		new WeChatPay(payPage2, "wxapp", "n", "p", "pa", "pr", "t", "s", "");
		// getReturn2 finishes both pages and starts nothing.
		WeChatPay.getReturn2(result2, "http://127.0.0.1/payfail");
		assertTrue(payPage2.isFinishing() && result2.isFinishing());
		assertNull(shadowOf(payPage2).getNextStartedActivity());
	}

	/**
	 * Last request that the server recorded for the path; with none recorded, get(-1) throws.
	 */
	private static Map<String, String> last(String path) {
		List<Map<String, String>> l = AppRunner.server().received(path);
		return l.get(l.size() - 1);
	}
}
