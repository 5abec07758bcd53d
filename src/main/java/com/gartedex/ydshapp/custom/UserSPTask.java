/*
 * Keeps the signed-in user's profile in the USER_INFO shared preferences. addOrUpdateUser writes
 * each UserBean field under a fixed key, getUserBean reads them back into a new bean, and
 * deleteUser overwrites them with empty text. All three methods must spell the keys identically;
 * otherwise the write and the read address separate entries.
 */
package com.gartedex.ydshapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartedex.ydshapp.kit.AppConstants;

public class UserSPTask {

    public static void addOrUpdateUser(UserBean bean) {
        SharedPreferences preferences = MyApplication.getInstance()
                .getSharedPreferences(AppConstants.USER_INFO,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // putString with a null value removes that key from Android preferences, so a null bean
        // field reads back later as the empty default.
        editor.putString("username", bean.getUserName());
        editor.putString("domain", bean.getDomain());
        editor.putString("IsOpenEntityShop", bean.getIsOpenEntityShop());
        editor.putString("UserId", bean.getUserId());
        editor.putString("IsOpenMall", bean.getIsOpenMall());
        editor.putString("mobile", bean.getMobile());
        editor.putString("shopname", bean.getShopname());
        editor.putString("shopurl", bean.getShopurl());
        editor.putString("key", bean.getKey());
        editor.putString("username_ydmall", bean.getUsername_ydmall());
        editor.putString("userid_ydmall", bean.getUserid_ydmall());
        // commit() applies all the puts together and writes them synchronously before returning.
        editor.commit();
    }

    public static UserBean getUserBean() {
        UserBean userBean = new UserBean();
        SharedPreferences preferences = MyApplication.getInstance()
                .getSharedPreferences(AppConstants.USER_INFO,
                        Context.MODE_PRIVATE);
        // Each read defaults to empty text, so every field of the returned bean is non-null, even
        // before any sign-in.
        userBean.setDomain(preferences.getString("domain", ""));
        userBean.setIsOpenEntityShop(preferences.getString("IsOpenEntityShop", ""));
        userBean.setIsOpenMall(preferences.getString("IsOpenMall", ""));
        userBean.setMobile(preferences.getString("mobile", ""));
        userBean.setUserId(preferences.getString("UserId", ""));
        userBean.setUserName(preferences.getString("username", ""));
        userBean.setShopname(preferences.getString("shopname", ""));
        userBean.setShopurl(preferences.getString("shopurl", ""));
        userBean.setKey(preferences.getString("key", ""));
        userBean.setUsername_ydmall(preferences.getString("username_ydmall", ""));
        userBean.setUserid_ydmall(preferences.getString("userid_ydmall", ""));
        return userBean;
    }

    public static void deleteUser() {
        SharedPreferences preferences = MyApplication.getInstance()
                .getSharedPreferences(AppConstants.USER_INFO,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Keys are set to empty text rather than removed, so a getUserBean call afterwards returns
        // a bean with all fields empty, the same as when nothing was ever stored.
        editor.putString("username", "");
        editor.putString("domain", "");
        editor.putString("IsOpenEntityShop", "");
        editor.putString("UserId", "");
        editor.putString("IsOpenMall", "");
        editor.putString("mobile", "");
        editor.putString("shopname", "");
        editor.putString("shopurl", "");
        editor.putString("key", "");
        editor.putString("username_ydmall", "");
        editor.putString("userid_ydmall", "");
        editor.commit();
    }

}
