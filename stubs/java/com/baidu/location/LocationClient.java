// Stand-in for the Baidu location SDK's client: hands on to Android's LocationManager (newest last known fix of
// any provider) and Geocoder (address), and delivers a BDLocation to the listeners on the main looper.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	/** One fix per start() (the app asks for no periodic fixes). It is looked up when the main looper
	 *  runs next, so listeners and options set right after start() apply. */
	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				locate();
			}
		});
	}

	/** Nothing runs between fixes, so there is nothing to stop: a fix already asked for is still delivered. */
	public void stop() {
	}

	private void locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		// Only cached fixes are read and none is requested, so without a last known location the
		// answer is TypeServerError, where Baidu's SDK goes out and locates.
		for (String provider : lm.getAllProviders()) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (fix == null || l.getTime() > fix.getTime())) {
				fix = l;
			}
		}
		final BDLocation location = new BDLocation();
		if (fix == null) {
			location.setLocType(BDLocation.TypeServerError);
			deliver(location);
			return;
		}
		// Android's coordinates pass on unchanged whatever coorType the option names; Baidu's SDK
		// converts them into that system.
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		if (!option.isNeedAddress()) {
			deliver(location);
			return;
		}
		// The listener form of Geocoder: it does not block, and it is the one Robolectric's ShadowGeocoder serves.
		new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						if (!addresses.isEmpty()) {
							Address a = addresses.get(0);
							location.setProvince(a.getAdminArea());
							location.setCity(a.getLocality());
							location.setDistrict(a.getSubLocality());
							location.setStreet(a.getThoroughfare());
						}
						deliver(location);
					}

					@Override
					public void onError(String message) {
						deliver(location);
					}
				});
	}

	private void deliver(final BDLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
