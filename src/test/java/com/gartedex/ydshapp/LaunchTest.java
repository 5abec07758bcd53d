/*
 * Follows a first launch from the launcher Intent. The app opens IntroduceActivity, a five-page
 * guide. In the background it loads its configuration from the server, uploads one mobile log and
 * schedules a daily alarm. Paging moves the focused indicator dot, and reaching the last page
 * records that the app has started, with its version code. The last page's button opens
 * TabMainActivity. pump(3000) must come before the config and log checks, since both wait on
 * network replies.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.gartedex.ydshapp.activity.IntroduceActivity;
import com.gartedex.ydshapp.activity.TabMainActivity;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.ConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Reads which drawable resource an indicator ImageView was given, from the shadow's record of
	 * the resource id.
	 */
	private static int drawableOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** First launch from the launcher, against the backend stand-in. */
	@Test
	public void firstLaunchShowsGuideLoadsConfigAndOpensTabs() throws Exception {
		// Counting earlier uploads lets the check expect exactly one more, whatever other tests
		// sent to the shared server.
		int before = AppRunner.server().received("/applogclientinfo").size();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity intro = AppRunner.launch(launch);
		assertTrue(intro instanceof IntroduceActivity);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.view_welcome);
		// Five pages, starting on page 0 with dot 0 focused.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.page_indicator_focused, drawableOf(intro, R.id.img_indicator0));

		AppRunner.pump(3000);
		// the configuration came from the stand-in, then the mobile log went to it
		assertEquals("http://127.0.0.1:" + AppRunner.PORT + "/usercenter", ConfigProvider.getConfigUrl("usercenter"));
		List<Map<String, String>> logs = AppRunner.server().received("/applogclientinfo");
		assertEquals(before + 1, logs.size());
		// mobiletype is the manufacturer and the model joined with no separator.
		assertEquals(AppConstants.PHONE_MANUFACTURER + AppConstants.PHONE_MODEL, logs.get(logs.size() - 1).get("mobiletype"));
		// the log upload is scheduled once a day
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// 86400 s times 1000 gives 86 400 000 ms, one day between alarms.
		assertEquals(86400 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());

		pager.setCurrentItem(1);
		assertEquals(R.drawable.page_indicator_unfocused, drawableOf(intro, R.id.img_indicator0));
		assertEquals(R.drawable.page_indicator_focused, drawableOf(intro, R.id.img_indicator1));
		SharedPreferences sp = context.getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
		// started stays false after leaving the first page and becomes true only once the last
		// page, index 4, is shown.
		assertFalse(sp.getBoolean("started", false));
		pager.setCurrentItem(4);
		assertTrue(sp.getBoolean("started", false));
		assertEquals(AppConstants.getPackInfo(intro).versionCode, sp.getInt("versionCode", 0));

		intro.findViewById(R.id.welcome_five).performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
	}
}
