/*
 * Fetches the signed-in user's profile for an access token with a GET request and maps the reply's
 * userinfo string into a UserBean with Gson. When the reply is not JSON, or result is not 1, the
 * empty UserBean created below is returned. OAuthTask tells that case apart by checking the user
 * name.
 */
package com.gartedex.ydshapp.custom;

import com.google.gson.Gson;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthDao {
	
	private String token;
	
	public OAuthDao(String token) {
		
		this.token = token;
	}

	/***************************** remote *****************************/
	/**
	 * 获取用户信息
	 */
	public UserBean getOAuthUserInfo() throws MyException {
		
		String url = ConfigProvider.getConfigUrl("userinfo"); // 发送请求的地址
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		
		String result = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, map);
		UserBean user = new UserBean();
		try {
			JSONObject jsonObj = new JSONObject(result);
			// getInt and getString throw JSONException when a field is missing, so such a reply
			// also leaves the empty bean.
			if( jsonObj.getInt("result")==1 )
			{
				Gson gson = new Gson();
				user = gson.fromJson(jsonObj.getString("userinfo"), UserBean.class);
				
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return user;
	}
}
