// Stand-in for the AMap search SDK's exception and result codes (the stand-in searches through Android's Geocoder).
package com.amap.api.services.core;

public class AMapException extends Exception {
	/** rCode of a search that got an answer (the app treats only 0 as success) */
	public static final int CODE_SUCCESS = 0;
	/** rCode when the Geocoder reported an error */
	public static final int CODE_GEOCODER_ERROR = 1;

	public AMapException(String message) {
		super(message);
	}
}
