// Stand-in for the AMap search SDK's exception: a search that cannot be sent.
package com.amap.api.services.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
