/*
 * Requests logout for a token with a GET to the URL configured under userloginout. It returns the
 * reply's result field as the only element of a one-slot array, or null when the reply is missing,
 * has no brace or fails to parse.
 */
package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutDao {
    private String token;

    public SignOutDao(String token) {
        this.token = token;
    }

    public String[] signOut() throws MyException {
        String url = ConfigProvider.getConfigUrl("userloginout");

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("token", token);

        String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, postParam);
        if (jsonData != null && jsonData.contains("{")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                String key[] = new String[1];
                // optString gives empty text when result is absent, so a parsed reply always
                // yields a non-null element.
                key[0] = jsonObject.optString("result");
                return key;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return null;
    }
}
