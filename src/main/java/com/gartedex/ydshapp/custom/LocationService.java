/*
 * Wraps one Baidu LocationClient: listeners are registered on it, start and stop drive it, and its
 * options can be replaced at any time.
 */
package com.gartedex.ydshapp.custom;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：一个 LocationClient，由 MyApplication 创建，各界面共用
 */
public class LocationService {
	private LocationClient client;

	public LocationService(Context context) {
		client = new LocationClient(context);
		// The default option is applied at construction, so the client can be started without
		// calling setLocationOption first.
		client.setLocOption(getDefaultLocationClientOption());
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	/** 当前使用的定位参数 */
	public LocationClientOption getOption() {
		// After setLocationOption this returns the option that replaced the default.
		return client.getLocOption();
	}

	/** 默认定位参数：高精度、百度经纬度、需要地址，单次定位 */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		return option;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
