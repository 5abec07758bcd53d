// Stand-in for the AMap search SDK's input tips: hands on to Android's Geocoder (name lookup) and answers on
// the main looper (rCode 0, or 1 when the Geocoder fails, with an empty list).
package com.amap.api.services.help;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private Context context;
	private InputtipsListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Inputtips(Context context, InputtipsListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Each tip is an Address's feature name with its locality (city) as adcode. */
	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword.length() == 0) {
			throw new AMapException("keyword is empty");
		}
		// The city is only put before the keyword, where AMap's service uses it to narrow the
		// search; up to ten Geocoder matches become tips.
		new Geocoder(context).getFromLocationName(city + keyword, 10, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				List<Tip> tips = new ArrayList<Tip>();
				for (Address a : addresses) {
					tips.add(new Tip(a.getFeatureName(), a.getLocality()));
				}
				answer(tips, 0);
			}

			@Override
			public void onError(String message) {
				answer(new ArrayList<Tip>(), 1);
			}
		});
	}

	private void answer(final List<Tip> tips, final int rCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, rCode);
			}
		});
	}
}
