/*
 * Exercises the message screens: the message center, the push list opened from it, the notice
 * forwarder, and the date and half-width text helpers. Push beans are built directly and passed to
 * MessageShowActivity as the serializable "MessageData" extra, the same way the center starts it.
 * The private JSON parsers of the center are invoked by reflection, and pause plus resume makes
 * the center show what they stored. Network work runs against AppRunner's local server, and the
 * looper is pumped so callbacks land before assertions.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.activity.MessageCenterActivity;
import com.gartedex.ydshapp.activity.MessageShowActivity;
import com.gartedex.ydshapp.activity.ShowNoticeActivity;
import com.gartedex.ydshapp.activity.TabMainActivity;
import com.gartedex.ydshapp.custom.PushHanderNewsBean;
import com.gartedex.ydshapp.kit.DateUtils;
import com.gartedex.ydshapp.unit.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * A page served by AppRunner's local server. It is used both as push payload and as the notice
	 * URL.
	 */
	private static final String PAGE = "http://127.0.0.1:" + AppRunner.PORT + "/shop";

	/**
	 * Collects the visible texts under a view in the order AppRunner.texts walks it.
	 */
	private static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		AppRunner.texts(v, l);
		return l;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * AddTime is 130 seconds in the past, so the list shows "2分钟前": 130 / 60 rounds down to 2.
	 */
	private static PushHanderNewsBean push(int id, String message, String key, String value) {
		PushHanderNewsBean b = new PushHanderNewsBean();
		b.setId(id);
		b.setMessage(message);
		b.setAdditionalKey(key);
		b.setAdditionalValue(value);
		b.setAddTime(String.valueOf(DateUtils.currentTime() - 130));
		return b;
	}

	/** Message center (its URLs are empty: state kept), then a push list: rows, details, delete, pull. */
	@Test
	public void messageCenterAndListShowDeleteAndPull() throws Exception {
		// setup() takes the center through create, start and resume.
		ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class,
				new Intent(app, MessageCenterActivity.class)).setup();
		MessageCenterActivity center = c.get();
		AppRunner.pump(1000);
		List<String> shown = Arrays.asList("消息中心", "系统通知", "推送助手");
		// With its request URLs empty, nothing is loaded and only the headings remain.
		assertEquals(shown, texts(center.getWindow().getDecorView()));
		View entry = center.findViewById(R.id.push_assistant_layout);
		entry.performClick();
		Intent show = shadowOf(center).getNextStartedActivity();
		// No pushes were parsed, so an empty list is sent as "MessageData".
		assertEquals(new ArrayList<Object>(), show.getSerializableExtra("MessageData"));
		// The entry stays unclickable after the click until the activity resumes again.
		assertFalse(entry.isClickable());
		c.pause().resume();
		assertTrue(entry.isClickable());
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) center.findViewById(R.id.swipeLayout);
		swipe.setRefreshing(true);
		// The refresh indicator is cleared between 650 and 750 ms after onRefresh, as the two idle
		// steps show.
		center.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
		assertTrue(swipe.isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(swipe.isRefreshing());
		AppRunner.pump(500);
		assertEquals(shown, texts(center.getWindow().getDecorView()));

		ArrayList<PushHanderNewsBean> list = new ArrayList<PushHanderNewsBean>();
		// Full-width letters, the ideographic space and the full-width "!" are shown half-width in
		// the row, as "ABC 你好!".
		list.add(push(7, "ＡＢＣ　你好！", "10001", PAGE));
		list.add(push(8, "再见", "", PAGE));
		Activity a = AppRunner.launch(show.putExtra("MessageData", list));
		AppRunner.pump(200);
		// Only the row with a non-empty AdditionalKey gets the "查看详情" link.
		assertEquals(Arrays.asList("推送助手", "2分钟前", "ABC 你好!", "查看详情", "2分钟前", "再见"), texts(a.getWindow().getDecorView()));
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.show_notification_listview);
		ListView lv = pull.getRefreshableView();
		// The link starts MainActivity with the row's AdditionalValue as "url".
		lv.getChildAt(0).findViewById(R.id.notification_txet_push).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(PAGE, main.getStringExtra("url"));

		// A long press on the second row opens the delete confirmation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("确定删除这条通知吗？", "取消", "删除"), texts(d.getWindow().getDecorView()));
		ArrayList<View> del = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(del, "删除", View.FIND_VIEWS_WITH_TEXT);
		del.get(0).performClick();
		AppRunner.pump(1000);
		// the delete URL is empty: the request fails, the dialog and the row stay
		assertTrue(d.isShowing());
		assertEquals(2, lv.getAdapter().getCount());

		long t = SystemClock.uptimeMillis();
		// Simulates a pull: down at y 10, moves to 200 and then 400, and up at 400. This pulls far
		// enough to trigger a refresh, which only toasts.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		assertEquals("刷新数据", ShadowToast.getTextOfLatestToast());
	}

	/** Message lists parsed (push reversed), relative times, half-width text. */
	@Test
	public void parsesListsReversesPushDatesAndHalfWidth() throws Exception {
		ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class,
				new Intent(app, MessageCenterActivity.class)).setup();
		MessageCenterActivity center = c.get();
		long now = DateUtils.currentTime();
		// One message in the server's JSON shape. The id, age in seconds and text are filled in
		// per row.
		String item = "{\"Id\":\"%d\",\"MessageId\":\"9\",\"AdditionalKey\":\"\",\"AdditionalValue\":\"\",\"Status\":\"0\",\"AddTime\":\"%d\",\"Message\":\"%s\"}";
		String json = "{\"result\":\"1\",\"msglist\":{\"count\":3,\"msglist\":[" + String.format(item, 1, now - 30, "A") + ","
				+ String.format(item, 2, now - 90, "B") + "," + String.format(item, 3, now - 300, "C") + "]}}";
		// Both private parsers read the same payload: parseData feeds the system notice list and
		// parsenPushData feeds the push list.
		ReflectionHelpers.callInstanceMethod(center, "parseData", ClassParameter.from(String.class, json));
		ReflectionHelpers.callInstanceMethod(center, "parsenPushData", ClassParameter.from(String.class, json));
		// The parsed lists are only shown on resume, hence the pause and resume.
		c.pause().resume();
		// The system list shows its first item, 30 seconds old, as "刚刚". The push list is
		// reversed, so C (300 s old) shows first as "5分钟前".
		assertEquals("A", text(center, R.id.system_notification_content));
		assertEquals("刚刚", text(center, R.id.system_notification_time_show));
		assertEquals("C", text(center, R.id.push_assistant_content));
		assertEquals("5分钟前", text(center, R.id.push_assistant_time_show));
		center.findViewById(R.id.push_assistant_layout).performClick();
		List<?> pushed = (List<?>) shadowOf(center).getNextStartedActivity().getSerializableExtra("MessageData");
		// The push list sent on is reversed as well: id 3 first and id 1 last.
		assertEquals(3, ((PushHanderNewsBean) pushed.get(0)).getId());
		assertEquals(1, ((PushHanderNewsBean) pushed.get(2)).getId());

		// Fixing "now" at noon makes the day boundaries exact. 12 hours back is midnight of the
		// same day, so it is still "12小时前". One second more falls on the previous day, "昨天". 36
		// hours back is that day's midnight, still "昨天". One second beyond that, the result is a
		// date string.
		Calendar noon = Calendar.getInstance();
		noon.set(2024, Calendar.MAY, 15, 12, 0, 0);
		long n = noon.getTimeInMillis() / 1000;
		String[] expected = {"刚刚", "1分钟前", "59分钟前", "1小时前", "12小时前", "昨天", "昨天", "2024-05-13"};
		long[] ago = {59, 60, 3599, 3600, 12 * 3600, 12 * 3600 + 1, 36 * 3600, 36 * 3600 + 1};
		for (int i = 0; i < ago.length; i++) {
			assertEquals(expected[i], DateUtils.translateDate(n - ago[i], n));
		}
		// Characters in the full-width range map to ASCII and the ideographic space to a plain
		// space. U+FF00 and U+FF5F lie outside that range and come back unchanged.
		assertEquals("AZaz09 !~\uFF00\uFF5F", MessageShowActivity.ToDBC("ＡＺａｚ０９　！～\uFF00\uFF5F"));
	}

	/** Notice: strUrl -> its page in MainActivity (lable header), none -> tabs. */
	@Test
	public void noticeOpensPageOrTabs() throws Exception {
		// Counts earlier requests for the page, so the check below sees exactly one new load.
		int before = AppRunner.server().received("/shop").size();
		// ShowNoticeActivity only forwards: it starts the next screen and finishes at once.
		Activity n = AppRunner.launch(new Intent(app, ShowNoticeActivity.class).putExtra("strUrl", PAGE));
		assertTrue(n.isFinishing());
		Intent next = shadowOf(n).peekNextStartedActivity();
		// The default passed is true, so this passes only if "isMainTab" is present and false.
		assertFalse(next.getBooleanExtra("isMainTab", true));
		// AppRunner.front waits up to 2000 ms for the started activity to come to the front.
		Activity m = AppRunner.front(n, 2000);
		assertTrue(m instanceof MainActivity);
		assertEquals(PAGE, m.getIntent().getStringExtra("url"));
		assertTrue(m.findViewById(R.id.header_lable).isShown());
		assertEquals(before + 1, AppRunner.server().received("/shop").size());

		// A null and an empty strUrl both forward to TabMainActivity.
		for (String url : new String[] {null, ""}) {
			n = AppRunner.launch(new Intent(app, ShowNoticeActivity.class).putExtra("strUrl", url));
			assertTrue(n.isFinishing());
			assertEquals(TabMainActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
