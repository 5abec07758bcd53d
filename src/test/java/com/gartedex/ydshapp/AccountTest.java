package com.gartedex.ydshapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.gartedex.ydshapp.activity.TabMainActivity;
import com.gartedex.ydshapp.custom.AccountBean;
import com.gartedex.ydshapp.custom.AccountDBTask;
import com.gartedex.ydshapp.custom.UserSPTask;
import com.gartedex.ydshapp.kit.ConfigProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.gartedex.ydshapp.WebPageTest.base;
import static com.gartedex.ydshapp.WebPageTest.go;
import static com.gartedex.ydshapp.WebPageTest.last;
import static com.gartedex.ydshapp.WebPageTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static final String LOGIN = "ydsh://OpenLogin?username=test&pwd=123456&uri=%2Fusercenter";

	@Before
	public void config() throws Exception {
		// server() must come before initApiUrl, since initApiUrl reads its URLs from that server.
		AppRunner.server();
		ConfigProvider.initApiUrl();
	}

	/** Login from a page stores the account, push alias and cookies, and opens the mine tab. */
	@Test
	public void loginStoresAccountAndOpensMineTab() throws Exception {
		// The page must be open before the link, because go hands the link to that activity and
		// returns the Intent it starts.
		Activity a = open(ConfigProvider.getConfigUrl("usercenter")).get();
		Intent next = go(a, LOGIN);
		AccountBean account = AccountDBTask.getAccountBean();
		// The access token saved in the account database must be live on the server; the logout
		// test checks the reverse.
		assertTrue(AppRunner.server().isLive(account.getAccessToken()));
		assertEquals("test", UserSPTask.getUserBean().getUserName());
		assertEquals("Android_test_ydsh", RuntimeEnvironment.getApplication()
				.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null));
		// Login opens TabMainActivity at tabindex 4, and the link's uri becomes its url extra; the
		// default 0 would show that the extra was missing.
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("tabindex", 0));
		assertEquals("127.0.0.1/usercenter", next.getStringExtra("url"));
		// The page that handled the link finishes after starting the tab.
		assertTrue(a.isFinishing());
		// The cookie is set for the .127.0.0.1 domain, so pages on that host send the token.
		assertTrue(CookieManager.getInstance().getCookie(".127.0.0.1").contains("BAOCMS_TOKEN=" + account.getAccessToken()));
		// the tab's page
		open(ConfigProvider.getConfigUrl("usercenter"));
		// last gives the request the server last received on a path, with cookies under cookie:
		// keys. The tab's page must send both the token and the session id.
		assertEquals(account.getAccessToken(), last("/usercenter").get("cookie:BAOCMS_TOKEN"));
		assertEquals(account.getSessionId(), last("/usercenter").get("cookie:PHPSESSID"));
	}

	/** Login refused by the server shows the message of its status; an empty field sends nothing. */
	@Test
	public void loginStatusMessages() throws Exception {
		Activity a = open(ConfigProvider.getConfigUrl("login")).get();
		// n counts earlier login requests, so the final count only covers what this test sends.
		int n = AppRunner.server().received("/userlogin").size();
		// Each case holds a username, a password and the toast the server's refusal should
		// produce. go returns null because a refused login starts no screen.
		String[][] cases = { { "test", "bad", "密码错误" }, { "nobody", "x", "用户不存在" }, { "wang", "wang888", "会员未激活" } };
		for (String[] c : cases) {
			assertNull(go(a, "ydsh://OpenLogin?username=" + c[0] + "&pwd=" + c[1] + "&uri=%2F"));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// a reply without status, and no reply
		String url = ConfigProvider.getConfigUrl("userlogin");
		// The userlogin endpoint is repointed twice. It goes first to /userinfo, which answers
		// without a login status, then to port 1, where the connection is expected to fail. Each
		// change needs initApiUrl before the app sees it.
		try {
			String[][] replies = { { base + "/userinfo", "网络连接超时，请稍后重试" }, { "http://127.0.0.1:1/", "无法连接到服务器，请检查你的网络或稍后再试" } };
			for (String[] r : replies) {
				AppRunner.server().config("userlogin", r[0]);
				ConfigProvider.initApiUrl();
				assertNull(go(a, "ydsh://OpenLogin?username=test&pwd=123456&uri=%2F"));
				assertEquals(r[1], ShadowToast.getTextOfLatestToast());
			}
		} finally {
			// Restoring the URL keeps the shared config right for later tests.
			AppRunner.server().config("userlogin", url);
			ConfigProvider.initApiUrl();
		}
		// An empty username or password must not reach the server. Of the requests since n, only
		// the three refused cases count, because the two repointed attempts went to other paths.
		go(a, "ydsh://OpenLogin?username=&pwd=x&uri=%2F");
		go(a, "ydsh://OpenLogin?username=test&pwd=&uri=%2F");
		assertEquals(n + 3, AppRunner.server().received("/userlogin").size());
		// No refused, failed or empty attempt stores an account.
		assertNull(AccountDBTask.getAccountBean());
	}

	/** Logout revokes the token, deletes the account and opens the mine tab. */
	@Test
	public void logoutRevokesTokenAndOpensMineTab() throws Exception {
		// Logs in through the same link as the login test, then opens a fresh usercenter page to
		// log out from, since the first page finished.
		go(open(ConfigProvider.getConfigUrl("usercenter")).get(), LOGIN);
		String token = AccountDBTask.getAccountBean().getAccessToken();
		Activity a = open(ConfigProvider.getConfigUrl("usercenter")).get();
		// a failed request closes its progress and keeps the account
		AppRunner.server().config("userloginout", base + "/files/none");
		ConfigProvider.initApiUrl();
		AppRunner.server().config("userloginout", base + "/userloginout");
		assertNull(go(a, "ydsh://OpenLogout"));
		// After the failed request no fragment is left under that tag, so its progress was closed.
		// The token check further down shows the account survived.
		assertNull(a.getFragmentManager().findFragmentByTag(""));
		ConfigProvider.initApiUrl();
		Intent next = go(a, "ydsh://OpenLogout");
		// The logout request carries the token saved at login, and the server then no longer holds
		// it live.
		assertEquals(token, last("/userloginout").get("token"));
		assertFalse(AppRunner.server().isLive(token));
		assertNull(AccountDBTask.getAccountBean());
		// After logout the user bean's name is an empty string, not null.
		assertEquals("", UserSPTask.getUserBean().getUserName());
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("tabindex", 0));
		assertTrue(a.isFinishing());
	}

	/** Alipay from a page; the stand-in answers unpaid, so the fail URL opens. */
	@Test
	public void alipayUnpaidOpensFailUrl() throws Exception {
		Activity a = open(ConfigProvider.getConfigUrl("ecarturl")).get();
		// Each callback URL is form-encoded as a query value. The fail URL's own query, no=77&t=1,
		// must survive decoding intact.
		Intent next = go(a, "ydsh://AliPay?out_trade_no=77&iu=x&callback_url=" + enc(base + "/ecarturl")
				+ "&fcallback_url=" + enc(base + "/payfail?no=77&t=1") + "&scallback_url=" + enc(base + "/paysuccess?no=77"));
		// The server answers the order as unpaid, so the page shows the failure toast and passes
		// fcallback_url as the next screen's url.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(base + "/payfail?no=77&t=1", next.getStringExtra("url"));
		assertTrue(a.isFinishing());
		// Launching the returned Intent and pumping for a second lets the new page request
		// /payfail. Receiving t=1 shows the query was not cut at the encoded &.
		AppRunner.launch(next);
		AppRunner.pump(1000);
		assertEquals("1", last("/payfail").get("t"));
	}

	/** The fail URL falls back to callback_url, then to the configured payfail page. */
	@Test
	public void alipayFailUrlFallbacks() throws Exception {
		Activity a = open(ConfigProvider.getConfigUrl("ecarturl")).get();
		// Without fcallback_url, callback_url is the fail URL; with neither, as for order 79, the
		// configured payfail URL is used.
		Intent next = go(a, "ydsh://AliPay?out_trade_no=78&callback_url=" + enc(base + "/ecarturl?no=78"));
		assertEquals(base + "/ecarturl?no=78", next.getStringExtra("url"));
		// A fresh page is needed, because the first one finished after starting its next screen.
		a = open(ConfigProvider.getConfigUrl("ecarturl")).get();
		next = go(a, "ydsh://AliPay?out_trade_no=79");
		assertEquals(ConfigProvider.getConfigUrl("payfail"), next.getStringExtra("url"));
	}

	/**
	 * URLEncoder form-encodes with UTF-8, so ':', '/', '?', '&' and '=' become percent escapes and
	 * a space would become '+'.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
