/*
 * Sends a device-information log to the server by POST, and can also save it as a local file. send
 * flattens the bean into string parameters, using Integer.toString for the int fields and
 * String.valueOf for the coordinates, and reports true only for a JSON reply whose result is 1.
 * write marks the bean saved before saving it under a time-stamped name; MobileLogTask reads that
 * flag to decide whether to delete the local copy.
 */
package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLogDao {
	
	/**
	 * send reads this bean, and write sets its saved flag, which MobileLogTask checks afterwards.
	 */
	private MobileLogBean mobileLogBean;
	
	public MobileLogDao(MobileLogBean mobileLogBean) {
		
		this.mobileLogBean = mobileLogBean;
	}

	/***************************** remote *****************************/

	public boolean send() throws MyException {
		
		boolean success = true;
		String url = ConfigProvider.getConfigUrl("applogclientinfo"); // 发送请求的地址

		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", mobileLogBean.getImei());
		map.put("iccid", mobileLogBean.getIccid());
		map.put("mac", mobileLogBean.getMac());
		map.put("edition", mobileLogBean.getEdition());
		map.put("theirapp", Integer.toString(mobileLogBean.getTheirApp()));
		map.put("mobiletype", mobileLogBean.getMobileType());
		map.put("resolution", mobileLogBean.getResolution());
		map.put("systemtype", Integer.toString(mobileLogBean.getSystemType()));
		map.put("systemedition", mobileLogBean.getSystemEdition());
		map.put("network", mobileLogBean.getNetwork());
		map.put("operators", mobileLogBean.getOperators());
		map.put("country", Integer.toString(mobileLogBean.getCountry()));
		map.put("province", Integer.toString(mobileLogBean.getProvince()));
		map.put("city", Integer.toString(mobileLogBean.getCity()));
		map.put("lng", String.valueOf(mobileLogBean.getLng()));
		map.put("lat", String.valueOf(mobileLogBean.getLat()));
		map.put("ip", mobileLogBean.getIp());

		String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);
		
		// No '{' in the reply, a parse error, or any result other than 1 all fall through to
		// false; optInt gives 0 when the field is missing.
		if (jsonData != null && jsonData.contains("{")) {
			
			try {
				
				int result = new JSONObject(jsonData).optInt("result");
				
				if (result == 1) {
					
					return success;
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		//否则就返回false
		return false;
	}

	/***************************** local *****************************/
	
	public void write() {
		
		long currentMiss = System.currentTimeMillis();
		
		// For example, at 1234 ms the file is named mobile-1234.log.
		String fileName = "mobile-" + currentMiss + ".log";
		
		mobileLogBean.setSaved(true);
		
		mobileLogBean.save(fileName);
	}
}
