/*
 * Starts a payment with an order string through the payment SDK's PayTask on a new thread, then
 * handles the outcome on the handler's thread through mHandler. The result map comes back as a
 * message tagged SDK_PAY_FLAG. The handler shows a toast, then opens MainActivity with a follow-up
 * URL and finishes the current activity. Success and failure each pick that URL in order: their
 * own back URL, then the shared callback URL, then a configured default.
 */
package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.Result;

import java.util.Map;

public class MyPayMoney {

	private static final int SDK_PAY_FLAG = 1;
	String out_trade_no;

	String iu;
	String urlStr;
	private String callBackurl;
	private String succes4backUrl;
	private String fail4backUrl;

	Context context;

	public Activity activity;
	
	private String domain;

	public MyPayMoney(Activity activity, String out_trade_no, String iu, String urlStr,String cookieDomain,String callBackURl,String success4backUrl,String fail4backUrl) {
		this.activity = activity;
		this.out_trade_no = out_trade_no;
		this.iu = iu;
		this.urlStr = urlStr;
		domain=cookieDomain;
		this.callBackurl = callBackURl;
		this.succes4backUrl=success4backUrl;
		this.fail4backUrl=fail4backUrl;
	}

	public void myShopPay() {
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = this.urlStr;
		
		// payV2 returns only when the payment flow ends, so it runs on its own thread rather than
		// the one that calls myShopPay.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo, true);

				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The handler was created with the thread that built this object, normally the
				// main thread, so handleMessage runs there, where showing toasts and starting
				// activities is allowed.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Returns the fixed text sign_type="RSA", with the value in double quotes.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * 支付宝支付响应
	 * 
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result payResult = new Result((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					// Falls back from succes4backUrl to callBackurl, then to the configured
					// paysuccess URL; TextUtils.isEmpty treats null and empty alike.
					if (!TextUtils.isEmpty(succes4backUrl)) {
						getReturn(succes4backUrl);
					} else if (!TextUtils.isEmpty(callBackurl)) {
						getReturn(callBackurl);
					} else {
						getReturn(ConfigProvider.getConfigUrl("paysuccess"));
					}
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					// Reached for any status other than 9000, including a null one; falls back the
					// same way, ending at the configured payfail URL.
					if (!TextUtils.isEmpty(fail4backUrl)) {
						getReturn(fail4backUrl);
					} else if (!TextUtils.isEmpty(callBackurl)) {
						getReturn(callBackurl);
					} else {
						getReturn(ConfigProvider.getConfigUrl("payfail"));
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 打开指定页面并关闭当前页面
	 * 
	 */
	public void getReturn(String url) {
		// Passes the URL to MainActivity as the url extra, then finishes this activity so that
		// going back does not return to it.
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.finish();
	}
}
