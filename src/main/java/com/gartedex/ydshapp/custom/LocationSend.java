/*
 * Sends the current city name and coordinates to the server with an asynchronous GET. On a good
 * reply it stores the returned city id and name in the shared coordinates record. That update
 * happens inside the success callback, at whatever later time the reply arrives.
 */
package com.gartedex.ydshapp.custom;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpUtil;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class LocationSend {
        private Activity context;
        private double lng;
        private double lat;
        private String cityName;
        /**
         * The parameters take lat before lng.
         */
        public LocationSend(Activity context,String cityName,double lat,double lng) {
                this.context = context;
                this.cityName = cityName;
                this.lng = lng;
                this.lat = lat;
        }
        
        public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	@SuppressWarnings("unused")
	public void send() {

		String url = ConfigProvider.getConfigUrl("userlocation");

		RequestParams params = new RequestParams();
			params.put("cityname", cityName);
			params.put("lng", lng);
			params.put("lat", lat);

		// The request is asynchronous, so send returns before the reply arrives. Failures are
		// dropped without any notice.
		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {

				// Needs both a 200 status and a non-null body; any other status reaching onSuccess
				// is ignored.
				if (statusCode == HttpStatus.SC_OK && response != null) {
						try {

							// The body is decoded as UTF-8; a decoding or JSON error lands in the
							// catch below.
							String jsonData = new String(response, "UTF-8");

							if (jsonData != null && jsonData.contains("{")) {

								JSONObject jsonObject = new JSONObject(jsonData);

								// Only the first two of the five slots are filled.
								String[] strArray =  new String[5];

								strArray[0] = jsonObject.optString("city_id");
								strArray[1] = jsonObject.optString("cityname");
								
								/*********************************************************************/
								CoordinatesBean coordinatesBean = CoordinatesSPTask.getCoordinatesBean();
								
								// The stored record is read, given the reply's city_id and
								// cityname as its district id and name, then written back;
								// optString stores empty strings if those fields are missing.
								coordinatesBean.setDistrictId(strArray[0]);
								coordinatesBean.setDistrict(strArray[1]);
								
								CoordinatesSPTask.addOrUpdateCoordinates(coordinatesBean);
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
				}
			}
		});

	}
}
