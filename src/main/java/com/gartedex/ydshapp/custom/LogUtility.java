/*
 * Builds log beans from values held in AppConstants and from current device state;
 * MobileLogDao.send reads the mobile bean's fields. getMobileLog also reads the network type
 * through the given Context, the last stored coordinates and the local IP address.
 * getRelegationLog uses only the device identifiers and the app version, and does not use its
 * Context.
 */
package com.gartedex.ydshapp.custom;

import android.content.Context;

import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.NetWorkUtil;
import com.gartedex.ydshapp.kit.Tool;

public class LogUtility {

	public static MobileLogBean getMobileLog(Context context) {
		
		MobileLogBean mobileLogBean = new MobileLogBean();

		mobileLogBean.setImei(AppConstants.IMEI);
		mobileLogBean.setIccid(AppConstants.ICCID);
		mobileLogBean.setMac(AppConstants.MAC);
		mobileLogBean.setEdition(AppConstants.APP_VERSION);
		// Fixed codes are set as they stand: 10002 here and system type 1 below, while country,
		// province and city are always 0.
		mobileLogBean.setTheirApp(10002);
		// Manufacturer and model are joined with no separator.
		mobileLogBean.setMobileType(AppConstants.PHONE_MANUFACTURER + AppConstants.PHONE_MODEL);
		mobileLogBean.setResolution(AppConstants.PHONE_DISPLAYMETRICS);
		mobileLogBean.setSystemType(1);
		mobileLogBean.setSystemEdition(AppConstants.ANDROID_VERSION);
		mobileLogBean.setNetwork(NetWorkUtil.getNetTypeName(context));
		mobileLogBean.setOperators(AppConstants.PHONE_SIMOPERATOR);
		mobileLogBean.setCountry(0);
		mobileLogBean.setProvince(0);
		mobileLogBean.setCity(0);
		
		CoordinatesBean coordinatesBean = CoordinatesSPTask.getCoordinatesBean();
		
		// The coordinates come from the stored record, not from a fresh location fix.
		mobileLogBean.setLng(coordinatesBean.getGeoLng());
		mobileLogBean.setLat(coordinatesBean.getGeoLat());
		mobileLogBean.setIp(Tool.getLocalIpAddress());
		return mobileLogBean;
	}

	public static RelegationLogBean getRelegationLog(Context context) {

		RelegationLogBean relegationLogBean = new RelegationLogBean();

		relegationLogBean.setImei(AppConstants.IMEI);
		relegationLogBean.setIccid(AppConstants.ICCID);
		relegationLogBean.setMac(AppConstants.MAC);
		relegationLogBean.setType(0);
		relegationLogBean.setEdition(AppConstants.APP_VERSION);

		return relegationLogBean;
	}
}
