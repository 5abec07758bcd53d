/*
 * Registers a push registration id, together with optional user and app details, with the server
 * by POST, and returns the reply's result and description. regid is always sent, and each other
 * field only when it is not an empty string. The result is a three-slot array: slot 0 holds
 * result, slot 1 holds des only on failure, and slot 2 is never filled. Null means there was no
 * usable JSON reply.
 */
package com.gartedex.ydshapp.custom;

import android.util.Log;

import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushDao {

	private String regid;
	private String userid; //用户ID
	private String username; //用户名称
	private String userstatus; //用户类型
	private String systemtype; // 系统类型
	private String apptype; // 应用类型
	private String alias; // 别名
	
	/**
	 * The constructor takes alias second, before userid; callers must keep this order.
	 */
	public JpushDao(String regid,String alias,String userid,String username,String userstatus,String systemtype,String apptype) {
		this.regid = regid;
		this.alias = alias;
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.systemtype = systemtype;
		this.apptype = apptype;
	}

	/***************************** remote *****************************/

	public String[] signIn() throws MyException {


		String url = ConfigProvider.getConfigUrl("addpushuser"); // 发送请求的地址

		Map<String, String> map = new HashMap<String, String>();
		map.put("regid", regid);
		// Compared with equals, so each optional field must be non-null; an empty string means the
		// field is left out of the request.
		if(!alias.equals("")){
			map.put("alias", alias);
		}
		if(!userid.equals("")){
			map.put("userid", userid);
		}
		if(!username.equals("")){
			map.put("username", username);
		}
		if(!userstatus.equals("")){
			map.put("userstatus", userstatus);
		}
		if(!systemtype.equals("")){
			map.put("systemtype", systemtype);
		}
		if(!apptype.equals("")){
			map.put("apptype", apptype);
		}

		String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);

		if (jsonData != null && jsonData.contains("{")) {

			try {

				JSONObject jo = new JSONObject(jsonData);

				String[] ss = new String[3];

				ss[0] = jo.optString("result");
				
				// optString turns a numeric 1 into "1" too, so both forms count as success;
				// anything else, including a missing result (empty string), takes the failure
				// branch.
				if(jo.optString("result").equals("1")) {
					
					Log.e("极光接口:" , "接口发送成功");
				}else{
					ss[1] = jo.optString("des");
					Log.e("极光接口:" , "接口发送失败=" + ss[1]);
					
				}
			
				return ss;

			} catch (JSONException e) {

				e.printStackTrace();
				
			}
		}

		return null;
	}
}
