// Stand-in for the AMap search SDK's geocoding hit: the coordinates of one Android Geocoder Address.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private LatLonPoint latLonPoint;

	/** point is null when the address has no coordinates */
	public GeocodeAddress(LatLonPoint point) {
		latLonPoint = point;
	}

	public LatLonPoint getLatLonPoint() { return latLonPoint; }
}
