// Stand-in for the AMap search SDK's reverse-geocoding result: only named by the listener; the app runs no reverse search.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
