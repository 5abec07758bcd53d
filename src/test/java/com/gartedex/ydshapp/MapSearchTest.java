/*
 * Drives SearchMapLocationActivity under Robolectric, with ShadowPlacesGeocoder supplying the
 * addresses it searches. The tests check the search tips, geocoding of a chosen name, the
 * not-found path, and the search history kept in the "history_record" preferences. Each open()
 * launches a fresh activity that reads those preferences. A finished search writes to them, so
 * within a test the order of launches decides what the next history list shows. Results are read
 * back from the finishing activity's result code and extras.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.ydshapp.activity.SearchMapLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlacesGeocoder.class)
public class MapSearchTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same preference file the activity keeps its history in, under the keys "history_city"
	 * and "history_adcode". Tests seed it directly and read it back.
	 */
	private final SharedPreferences sp = app.getSharedPreferences("history_record", Context.MODE_PRIVATE);

	/**
	 * Pumps the looper for 100 ms after launching, so the history list is filled before any
	 * assertion runs.
	 */
	private Activity open() throws Exception {
		Activity a = AppRunner.launch(new Intent(app, SearchMapLocationActivity.class));
		AppRunner.pump(100);
		return a;
	}

	private static ListView history(Activity a) {
		return (ListView) a.findViewById(R.id.show_history_list);
	}

	/**
	 * Builds a fresh row view from the adapter at index i rather than reading an on-screen child,
	 * so the check does not depend on layout.
	 */
	private static String row(Activity a, int i) {
		return ((TextView) history(a).getAdapter().getView(i, null, history(a))).getText().toString();
	}

	/**
	 * Pumping after setText lets the text watcher and the tip filtering finish before the caller
	 * looks at the adapter.
	 */
	private static void type(Activity a, String text) {
		((AutoCompleteTextView) a.findViewById(R.id.search_map_kw)).setText(text);
		AppRunner.pump(100);
	}

	/**
	 * The expected coordinates are the ones set on the "西湖" address in the first test. The extra
	 * keys are read with their exact case, "Longitude" and "latitude".
	 */
	private static void assertFound(Activity a) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(120.15, shadowOf(a).getResultIntent().getDoubleExtra("Longitude", 0), 1e-9);
		assertEquals(30.25, shadowOf(a).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
		assertTrue(a.isFinishing());
	}

	/** Tips; tip / button / history row geocode or not found; history; clear; back. */
	@Test
	public void mapSearchTipsGeocodeHistoryAndClear() throws Exception {
		// ShadowPlacesGeocoder.places is a static list. Both addresses start with "西", but only
		// the second has coordinates, so only it can end in assertFound.
		Address other = new Address(Locale.CHINA);
		other.setFeatureName("西溪");
		other.setLocality("余杭");
		ShadowPlacesGeocoder.places.add(other);
		Address place = new Address(Locale.CHINA);
		place.setFeatureName("西湖");
		place.setLocality("杭州");
		place.setLatitude(30.25);
		place.setLongitude(120.15);
		ShadowPlacesGeocoder.places.add(place);
		Activity a = open();
		assertEquals(0, history(a).getAdapter().getCount());
		assertFalse(a.findViewById(R.id.clear_history).isShown());
		type(a, "西");
		AutoCompleteTextView kw = (AutoCompleteTextView) a.findViewById(R.id.search_map_kw);
		ListAdapter tips = kw.getAdapter();
		// Both feature names match the single typed character, so there are two tips.
		assertEquals(2, tips.getCount());
		// typing on narrows the list: the clicked name's tip gives the adcode
		((Filterable) tips).getFilter().filter("西湖");
		AppRunner.pump(100);
		// Count and first item are joined into one string, so the expected value is "1西湖".
		assertEquals(1 + "西湖", tips.getCount() + "" + tips.getItem(0));
		// The dropdown is never shown, so a throwaway ListView serves as the parent passed to the
		// item click listener.
		ListView list = new ListView(a);
		list.setAdapter(tips);
		kw.getOnItemClickListener().onItemClick(list, tips.getView(0, null, list), 0, 0);
		AppRunner.pump(100);
		assertFound(a);
		// Selecting the tip saves its locality as the adcode, followed by the comma that ends each
		// entry.
		assertEquals("杭州,", sp.getString("history_adcode", ""));

		a = open();
		// No address matches "火星", so the button search toasts and the activity finishes with
		// RESULT_CANCELED. The name is still saved to history.
		type(a, "火星");
		a.findViewById(R.id.search_location_btn).performClick();
		AppRunner.pump(100);
		assertEquals("找不到您要搜索的位置", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		a = open();
		// The history is listed newest first: the failed search comes before the earlier tip
		// choice.
		assertEquals(2, history(a).getAdapter().getCount());
		assertEquals("火星", row(a, 0));
		assertEquals("西湖", row(a, 1));
		assertTrue(a.findViewById(R.id.clear_history).isShown());
		// Position 1 is the older "西湖" row, and clicking it geocodes that name again.
		history(a).performItemClick(null, 1, 0);
		AppRunner.pump(100);
		assertFound(a);

		// a tip without adcode leaves an empty last one: each row keeps its own
		sp.edit().putString("history_adcode", "杭州,,").commit();
		a = open();
		history(a).performItemClick(null, 1, 0);
		AppRunner.pump(100);
		assertFound(a);

		a = open();
		// Clearing empties both the list and the whole preference file, and it hides the clear
		// button.
		a.findViewById(R.id.clear_history).performClick();
		assertEquals(0, history(a).getAdapter().getCount());
		assertFalse(a.findViewById(R.id.clear_history).isShown());
		assertTrue(sp.getAll().isEmpty());
		// The title and the back view both finish the activity.
		a.findViewById(R.id.title_search_map).performClick();
		assertTrue(a.isFinishing());
		a = open();
		a.findViewById(R.id.backer_map_search).performClick();
		assertTrue(a.isFinishing());
	}

	/** History: 6 at most, newest first, names and adcodes aligned, repeats not saved. */
	@Test
	public void historyKeepsSixAlignedWithoutRepeats() throws Exception {
		// Seeds seven comma-terminated names with matching adcodes, one more than the history
		// keeps.
		sp.edit().putString("history_city", "a1,a2,a3,a4,a5,a6,a7,").putString("history_adcode", "c1,c2,c3,c4,c5,c6,c7,").commit();
		Activity a = open();
		// On open the oldest pair (a1, c1) is dropped and the trimmed lists are written back. The
		// rows come out in reverse order, so a7 is first and a2 is last.
		assertEquals(6, history(a).getAdapter().getCount());
		assertEquals("a7", row(a, 0));
		assertEquals("a2", row(a, 5));
		assertEquals("a2,a3,a4,a5,a6,a7,", sp.getString("history_city", ""));
		assertEquals("c2,c3,c4,c5,c6,c7,", sp.getString("history_adcode", ""));
		// a5 is already in the history, so confirming it leaves both stored lists unchanged.
		type(a, "a5");
		a.findViewById(R.id.map_location_confirm).performClick();
		assertEquals("a2,a3,a4,a5,a6,a7,", sp.getString("history_city", ""));
		assertEquals("c2,c3,c4,c5,c6,c7,", sp.getString("history_adcode", ""));

		a = open();
		type(a, "b");
		// The Enter key also runs the search. "b" is appended to both lists, giving seven entries,
		// and the trim happens only at the next open.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("a2,a3,a4,a5,a6,a7,b,", sp.getString("history_city", ""));
		assertEquals("c2,c3,c4,c5,c6,c7,b,", sp.getString("history_adcode", ""));
		a = open();
		// Reopening drops a2 and c2, leaving six entries with "b" on top.
		assertEquals(6, history(a).getAdapter().getCount());
		assertEquals("b", row(a, 0));
		assertEquals("a3", row(a, 5));
		assertEquals("c3,c4,c5,c6,c7,b,", sp.getString("history_adcode", ""));
	}
}
