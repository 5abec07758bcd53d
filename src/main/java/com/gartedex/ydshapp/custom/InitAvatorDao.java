/*
 * Fetches the user's photo address for an access token with a GET request. The reply's photo field
 * comes back wrapped in a one-element array, while a null reply, one with no '{', or one that
 * fails to parse gives null instead of an array.
 */
package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAvatorDao {
    
        private String token;
        
        public InitAvatorDao(String token ) {
                this.token = token;
        }

        /**
         *@Description  获取用户图标
         **/
        public String[]get() throws MyException {
 
                String url = ConfigProvider.getConfigUrl("memberphotourl"); // 发送请求的地址             
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);         
                String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, map);
                // Needs a '{' somewhere in the reply before parsing; otherwise it goes straight to
                // returning null.
                if (jsonData != null && jsonData.contains("{")) {
                        
                        try {
                                
                                JSONObject jsonObject = new JSONObject(jsonData);
                                
                                // optString gives an empty string rather than null when photo is
                                // absent, so a missing field and an empty one look the same to
                                // callers.
                                return new String[] { jsonObject.optString("photo") };
                        } catch (JSONException e) {
                                
                                e.printStackTrace();
                        }
                }
                
                return  null;
        }
}
