package com.gartedex.ydshapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the backend stand-in, the main looper, and the
 * activities the app starts.
 */
public class AppRunner {
	public static final int PORT = 18080;
	private static BackendServer server;

	/** The backend stand-in on the port the manifest's config URL names (one per test JVM). */
	public static synchronized BackendServer server() {
		if (server == null) {
			server = BackendServer.start(PORT);
		}
		return server;
	}

	/** Lets the main looper and the app's background threads run for about ms milliseconds. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity an intent names, as the system would, and returns it. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Follows the activities each one starts, letting each run ms; returns the one in front. */
	public static Activity front(Activity activity, long ms) throws ClassNotFoundException {
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
			activity = launch(next);
			pump(ms);
		}
		return activity;
	}

	/** The texts of the shown TextViews (buttons and edits included) under a view. */
	public static void texts(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
