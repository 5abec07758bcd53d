/*
 * Replaces Geocoder's listener-based lookups with answers from the static places list, which every
 * Geocoder instance shares. The listener is called at once on the calling thread, and max is never
 * applied.
 */
package com.gartedex.ydshapp;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * A Geocoder that knows the places a test puts in {@link #places}, shared by every Geocoder the
 * stand-ins create. Use with @Config(shadows = ShadowPlacesGeocoder.class). Places without a
 * feature name are addresses only (found by position, not by name).
 */
@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {
	public static final List<Address> places = new ArrayList<Address>();

	/**
	 * Robolectric calls this between tests, so places added by one test do not reach the next.
	 */
	@Resetter
	public static void reset() {
		places.clear();
	}

	@Implementation
	protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
		// Every stored place is returned whatever the position; handing over a copy keeps later
		// changes to places away from the listener.
		listener.onGeocode(new ArrayList<Address>(places));
	}

	/** A place matches when the name holds its feature name, or its city and feature name hold the name. */
	@Implementation
	protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
		List<Address> found = new ArrayList<Address>();
		for (Address a : places) {
			// With feature name "Park" and locality "Town", the name "Big Park" matches because it
			// holds "Park", and "TownPa" matches because "TownPark" holds it; places with a null
			// feature name never match by name.
			if (a.getFeatureName() != null && (name.contains(a.getFeatureName()) || (a.getLocality() + a.getFeatureName()).contains(name))) {
				found.add(a);
			}
		}
		listener.onGeocode(found);
	}
}
