/*
 * Wraps one WeChat payment. The constructor stores the order fields, then creates and registers an
 * IWXAPI for the app id. pay() copies the fields into a PayReq and sends it, and isWeixinAvilible
 * checks that the WeChat app can take the request. The static getReturn methods run later from
 * another activity and finish the paying activity saved in the static WeChActivity, so a WeChatPay
 * must be constructed first.
 */
package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gartedex.ydshapp.activity.MainActivity;

public class WeChatPay {
    private static String APP_ID;
    private IWXAPI api;
    private PayReq req;
    /**
     * Static, so the return handlers can reach the activity that started payment; each new
     * WeChatPay replaces it.
     */
    private static Activity WeChActivity;

    /**
     * Value from the latest constructor call; getReturn2 branches on whether it is empty.
     */
    private static String iu;

    private String appid;
    private String noncestr;
    private String wxpackage;
    private String partnerid;
    private String prepayid;
    private String timestamp;
    private String sign;

    // 成功返回地址
    public static String success_url = null;
    // 失败返回地址
    public static String fail_url = null;

    public WeChatPay(Activity tmpActivity, String appId, String noncestr,
                     String packageValue, String partnerId, String prepayId,
                     String timeSt, String sig, String ref_iu) {
        APP_ID = appId;
        WeChActivity = tmpActivity;
        this.appid = appId;
        this.noncestr = noncestr;
        this.wxpackage = packageValue;
        this.partnerid = partnerId;
        this.prepayid = prepayId;
        this.timestamp = timeSt;
        this.sign = sig;
        iu = ref_iu;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(tmpActivity, APP_ID);
        // The API instance is created and registered once per WeChatPay, and pay() and
        // isWeixinAvilible reuse it.
        api.registerApp(appId);
        req = new PayReq();
    }

    /**
     * 调用微信支付
     */
    public void pay() {
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = wxpackage;
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * 用于验证是否安装微信
     */
    public boolean isWeixinAvilible() {
        // Both checks must pass: WeChat is installed, and its version supports the API.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    public static void getReturn(Activity UrLActivity, String ruturn_url) {
        Intent intent = new Intent(UrLActivity, MainActivity.class);
        intent.putExtra("url", ruturn_url);
        // Opens the main screen with the return URL as its url extra, then finishes both the
        // paying activity and the calling one. WeChActivity must be set here.
        WeChActivity.startActivity(intent);
        WeChActivity.finish();
        UrLActivity.finish();
    }


    public static void getReturn2(Activity UrLActivity, String ruturn_url) {
        // Neither branch starts an activity. Both finish the saved paying activity, the else
        // branch only when it is set, and the caller is then finished.
        if (iu != null && !iu.equals("")) {
            Intent intent = new Intent(UrLActivity, MainActivity.class);
            intent.putExtra("url", ruturn_url);
            WeChActivity.finish();
        } else {
            Intent intent = new Intent(UrLActivity, MainActivity.class);
            intent.putExtra("url", ruturn_url);
            if(WeChActivity!=null){
            	WeChActivity.finish();
            }
        }
        UrLActivity.finish();
    }
}
