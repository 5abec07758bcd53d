// Stand-in for the AMap search SDK's geocoding result.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private List<GeocodeAddress> geocodeAddressList;

	public GeocodeResult(List<GeocodeAddress> list) {
		geocodeAddressList = list;
	}

	public List<GeocodeAddress> getGeocodeAddressList() { return geocodeAddressList; }
}
