/*
 * Reports one device record to the server. The constructor holds a RelegationLogBean, and send()
 * posts its imei, iccid, mac, type and edition to the URL configured under applogrelegation. It
 * then reads the JSON reply and returns true only when that reply parses and its result field
 * equals 1.
 */
package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RelegationLogDao {
    private RelegationLogBean relegationLogBean;

    public RelegationLogDao(RelegationLogBean relegationLogBean) {
        this.relegationLogBean = relegationLogBean;
    }

    public boolean send() throws MyException {
        boolean flag = false;
        String url = ConfigProvider.getConfigUrl("applogrelegation");

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("imei", relegationLogBean.getImei());
        postParam.put("iccid", relegationLogBean.getIccid());
        postParam.put("mac", relegationLogBean.getMac());
        // The bean holds type as an int, so it is turned into decimal text for the form map.
        postParam.put("type", Integer.toString(relegationLogBean.getType()));
        postParam.put("edition", relegationLogBean.getEdition());


        String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, postParam);
        // A null reply, or one with no opening brace, is treated as failure without parsing.
        if (jsonData != null && jsonData.contains("{")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // optInt yields 0 when result is absent or non-numeric, so such replies also give
                // false.
                int result = jsonObject.optInt("result");
                if (result == 1) {
                    flag = true;
                }
            } catch (JSONException e1) {
                // A malformed body is logged and send() returns false; only MyException from the
                // HTTP call reaches the caller.
                e1.printStackTrace();

            }
        }

        return flag;
    }
}
