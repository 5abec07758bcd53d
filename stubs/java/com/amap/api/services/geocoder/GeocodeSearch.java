// Stand-in for the AMap search SDK's geocoder: hands on to Android's Geocoder and answers on the main looper
// (rCode 0, or 1 when the Geocoder fails, with a null result).
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private Context context;
	private OnGeocodeSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** The city goes in front of the name unless the name holds it already. The listener form of Geocoder
	 *  does not block, and it is the one Robolectric's ShadowGeocoder serves. */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String name = query.getLocationName();
		String city = query.getCity();
		if (city != null && !name.contains(city)) {
			name = city + name;
		}
		// Android's Geocoder, asked for five matches, stands in for AMap's search service, and
		// this listener form needs Android API 33, which AMap's SDK does not.
		new Geocoder(context).getFromLocationName(name, 5, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
				for (Address a : addresses) {
					list.add(new GeocodeAddress(a.hasLatitude() && a.hasLongitude()
							? new LatLonPoint(a.getLatitude(), a.getLongitude()) : null));
				}
				answer(new GeocodeResult(list), 0);
			}

			@Override
			public void onError(String message) {
				answer(null, 1);
			}
		});
	}

	// The listener is read on the main looper, so one set right after the request still gets the answer.
	private void answer(final GeocodeResult result, final int rCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGeocodeSearched(result, rCode);
			}
		});
	}
}
