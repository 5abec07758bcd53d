/*
 * Test support that makes Robolectric run these tests closer to a device. Its shadows let TabHost
 * and LocalActivityManager really build tab activities, and it keeps at most one running
 * BackendServer on a fixed port. Its helpers pump the main looper, launch the activity an Intent
 * names, follow chains of started activities and collect visible texts. Tests call server() before
 * ConfigProvider.initApiUrl so that the app's URLs point at the running server. They call pump so
 * that posted work and network replies arrive before they assert.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the backend stand-in, the main looper, and the
 * activities the app starts. Its shadows are registered for every test in robolectric.properties.
 */
public class AppRunner {
	public static final int PORT = 18080;

	/** Robolectric's TabHost shadows only list the tabs; these two let Android's TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * As with RealTabHost, the empty body replaces nothing, so TabSpec's own methods run.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric's ActivityThread can't launch a tab's activity: build it, once per tab. */
	@Implements(LocalActivityManager.class)
	public static class Embedded {
		/**
		 * Windows by tab id: starting a tab again returns the window of its first activity instead
		 * of building a second one.
		 */
		private final Map<String, Window> windows = new HashMap<String, Window>();

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			// Only the first start of an id builds the activity. It goes through create, start,
			// postCreate and resume, so its window holds laid-out content.
			if (!windows.containsKey(id)) {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				windows.put(id, Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume().get().getWindow());
			}
			return windows.get(id);
		}
	}

	private static BackendServer server;
	private static Runnable stopper;

	/**
	 * The backend stand-in on the port the manifest's config URL names. Each Robolectric sandbox
	 * loads its own copy of this class, so a server another sandbox started is stopped first.
	 */
	public static synchronized BackendServer server() {
		// System properties are shared by every sandbox, while static fields belong to each
		// sandbox's copy of this class. If the property is not this copy's stopper, another copy's
		// server holds the port.
		Object running = System.getProperties().get("backend.stop");
		if (server == null || running != stopper) {
			// The other server is stopped first so that PORT is free for start; on the very first
			// call the property is null and nothing runs.
			if (running instanceof Runnable) {
				((Runnable) running).run();
			}
			server = BackendServer.start(PORT);
			// The final local lets the stopper stop exactly this server, even after the field is
			// reassigned.
			final BackendServer started = server;
			stopper = new Runnable() {
				@Override
				public void run() {
					started.stop();
				}
			};
			System.getProperties().put("backend.stop", stopper);
		}
		return server;
	}

	/** Lets the main looper and the app's background threads run for about ms milliseconds. */
	public static void pump(long ms) {
		// The loop runs at least once, even for ms 0. Each round drains the main looper, then
		// sleeps 20 ms so other threads can post results; pump(500) makes about 25 rounds.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		// A last idle runs whatever was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity an intent names, as the system would, and returns it. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start, postCreate, resume and visible before
		// returning it.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Follows the activities each one starts, letting each run ms; returns the one in front. */
	public static Activity front(Activity activity, long ms) throws ClassNotFoundException {
		Intent next;
		// An Intent without a component ends the chain, because launch needs a class name. The
		// returned activity is the last one launched, or the argument if nothing was started.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
			activity = launch(next);
			pump(ms);
		}
		return activity;
	}

	/** The texts of the shown TextViews (buttons and edits included) under a view. */
	public static void texts(View v, List<String> out) {
		texts(v, out, false);
	}

	/** As texts(v, out); with onScreen, only those the screen shows (not a pager's next page). */
	public static void texts(View v, List<String> out, boolean onScreen) {
		// A hidden view prunes its whole subtree. With onScreen, a view with no visible rectangle
		// is skipped together with its children.
		if (!v.isShown() || (onScreen && !v.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		// Empty texts are skipped, so out holds only texts that show something.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out, onScreen);
			}
		}
	}
}
