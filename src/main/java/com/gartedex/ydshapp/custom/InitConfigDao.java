/*
 * Reads the configuration URL from the application's manifest meta-data and returns the raw body
 * of a GET request to it, without parsing it. The application singleton serves as the Context, so
 * callers pass nothing in.
 */
package com.gartedex.ydshapp.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gartedex.ydshapp.kit.HttpMethod;
import com.gartedex.ydshapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

public class InitConfigDao {

        public InitConfigDao() {

        }

        /**
         * @Description 获取配置文件信息
         **/

        public String getConfig() throws MyException {

                Context context = MyApplication.getInstance();
                String myConfigUrl = null;
                try {

                        ApplicationInfo appInfo = context.getPackageManager()
                                        .getApplicationInfo(context.getPackageName(),
                                                        PackageManager.GET_META_DATA);

                        // The key must be declared as meta-data on the application in the
                        // manifest; if the package lookup throws, myConfigUrl stays null when the
                        // request below is made.
                        myConfigUrl = appInfo.metaData.getString("com.ydshapp.activity.apkConfig");
                } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                }

                // Empty map, so the request carries no query parameters.
                Map<String, String> map = new HashMap<String, String>();
                String str = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, myConfigUrl, map);

                return str;
        }
}
