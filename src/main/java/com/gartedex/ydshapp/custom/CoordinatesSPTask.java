/*
 * Saves the last location fix, its place names, district id, street and timestamp to the
 * COORDINATES preferences file, and rebuilds a CoordinatesBean from them. Latitude and longitude
 * are saved as text and parsed back as doubles.
 */
package com.gartedex.ydshapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartedex.ydshapp.kit.AppConstants;

/**
 * 保存、获取坐标等参数信息
 * */
public class CoordinatesSPTask {
	
	/**
	 * commit writes synchronously on the caller's thread. For example, a latitude of 31.23 is
	 * stored as the string 31.23 and read back by Double.valueOf as 31.23.
	 */
	public static void addOrUpdateCoordinates(CoordinatesBean coordinatesBean) {// 保存新的经纬度到Android文件对象SharedPrefernecs里
			SharedPreferences.Editor editor = MyApplication.getInstance()
					.getSharedPreferences(AppConstants.COORDINATES,
							Context.MODE_PRIVATE).edit();
			editor.putString("geoLat", String.valueOf(coordinatesBean.getGeoLat()));
			editor.putString("geoLng", String.valueOf(coordinatesBean.getGeoLng()));
			editor.putString("province", coordinatesBean.getProvince());
			editor.putString("city", coordinatesBean.getCity());
			editor.putString("district", coordinatesBean.getDistrict());
			editor.putLong("time", coordinatesBean.getTime());// 获取坐标时的时间戳
			editor.putBoolean("isAuto", coordinatesBean.isAuto());
			editor.putString("districtid", coordinatesBean.getDistrictId());
			editor.putString("street", coordinatesBean.getStreet());
			editor.commit();
	}


	/**
	 * Always returns a new bean. Before anything is saved, it holds 0.0 for both coordinates,
	 * empty strings, time 0 and isAuto true.
	 */
	public static CoordinatesBean getCoordinatesBean() {// 获取坐标
		CoordinatesBean coordinatesBean = new CoordinatesBean();
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences(AppConstants.COORDINATES,
						Context.MODE_PRIVATE);
		coordinatesBean.setGeoLat(Double.valueOf(sp.getString("geoLat", "0")));
		coordinatesBean.setGeoLng(Double.valueOf(sp.getString("geoLng", "0")));
		coordinatesBean.setProvince(sp.getString("province", ""));
		coordinatesBean.setCity(sp.getString("city", ""));
		coordinatesBean.setDistrict(sp.getString("district", ""));
		coordinatesBean.setTime(sp.getLong("time", 0));
		coordinatesBean.setDistrictId(sp.getString("districtid", ""));// 区域code
		coordinatesBean.setStreet(sp.getString("street", ""));
		coordinatesBean.setAuto(sp.getBoolean("isAuto", true));
		return coordinatesBean;
	}

}
