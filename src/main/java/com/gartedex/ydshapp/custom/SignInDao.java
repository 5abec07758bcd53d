/*
 * Logs a user in by posting account and password to the URL configured under userlogin. The JSON
 * reply is flattened into a string array that SignInTask reads by position. When an array is
 * returned, index 0 holds the status. On status "1", indices 1 to 5 hold session id, token,
 * key_ydmall, username_ydmall and userid_ydmall; otherwise index 1 holds the server's msg. Null
 * means there was no usable reply.
 */
package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInDao {
    private String username;
    private String password;

    public SignInDao(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String[] signIn() throws MyException {
        String url = ConfigProvider.getConfigUrl("userlogin");

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("account", username);
        postParam.put("password", password);

        String jsonData = HttpUtility.getInstance().executeNormalTask(
                HttpMethod.Post, url, postParam);
        // A null reply, or one without a brace, skips parsing and falls through to return null.
        if (jsonData != null && jsonData.contains("{")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // Only slots 0 to 5 are ever filled; the rest stay null.
                String key[] = new String[20];
                key[0] = jsonObject.optString("status");
                // A missing status reads as empty text, so the else branch runs and the caller
                // sees a status other than "1".
                if (jsonObject.optString("status").equals("1")) {
                    key[1] = jsonObject.optString("PHPSESSID");
                    key[2] = jsonObject.optString("token");
                    key[3] = jsonObject.optString("key_ydmall");
                    key[4] = jsonObject.optString("username_ydmall");
                    key[5] = jsonObject.optString("userid_ydmall");
                } else {
                    key[1] = jsonObject.optString("msg");
                }
                return key;
            } catch (JSONException e1) {
                // Parse and other failures are logged and the method returns null; SignInTask then
                // shows its timeout text, because no MyException was raised.
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
