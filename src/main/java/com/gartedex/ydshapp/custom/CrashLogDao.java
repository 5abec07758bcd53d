/*
 * Reports a crash record to the server with a GET request, or saves it as a local file; send and
 * write do not call each other, so the caller picks which to use. send builds query parameters
 * from the bean's device identifiers, error text and app type, and reports true only when the
 * reply parses as JSON with a result of 1.
 */
package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashLogDao {
	
	/**
	 * Shared by both methods; write sets its saved flag before saving it.
	 */
	private CrashLogBean crashLogBean;
	
	public CrashLogDao(CrashLogBean crashLogBean) {
		this.crashLogBean = crashLogBean;
	}
	
	/***************************** remote *****************************/

	public boolean send() throws MyException {
		
		boolean success = true;
		String url = ConfigProvider.getConfigUrl("applogexceptionlog"); // 发送请求的地址

		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", crashLogBean.getImei());
		map.put("iccid", crashLogBean.getIccid());
		map.put("mac", crashLogBean.getMac());
		map.put("errortext", crashLogBean.getErrorText());
		map.put("apptype", Integer.toString(crashLogBean.getAppType()));
		
		String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, map);
		
		// A reply that is null or holds no '{' counts as failure without any parsing.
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
		
		String fileName = "crash-" + currentMiss + ".log";
		
		// Set before save runs, so the flag is already true when the bean is saved.
		crashLogBean.setSaved(true);
		
		crashLogBean.save(fileName);
	}
}
