/*
 * Fetches a page on a background thread and loads the response into a WebView. startThreadRun
 * calls ThreadRun with flag 0, which builds an AsyncHttpRequest with the stored cookies and user
 * agent, waits for the result and posts it to handler. handler runs on the looper of the thread
 * that created this object; it expires the cookies that the request reports and parses the JSON
 * result. It then loads either the "responseMsg" body or an empty page into wv. handler overwrites
 * baseUrl and htmlContents on each response.
 */
package com.gartedex.ydshapp.unit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.gartedex.ydshapp.custom.MyWebView;
import com.gartedex.ydshapp.kit.AsyncHttpRequest;
import com.gartedex.ydshapp.kit.ConfigProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class HandlerWebView {
	private MyWebView myWebView;
	private String urlConection;
	/**
	 * Passed to every request through setCookie.
	 */
	private HashMap cookieMap = new HashMap();
	private String userAgentMessage=null;
	/**
	 * Used as the CookieManager URL and, with a leading dot, as the domain of the expiry strings.
	 */
	private String cookieDomain=null;
	private CookieManager cookieManager;
	private String baseUrl=null;
	private String htmlContents=null;
	private WebView wv;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

				case 0:

					Bundle bd = msg.getData();
					String url = bd.getString("urlm");
					String result = bd.getString("result");
					AsyncHttpRequest asyncHttp = (AsyncHttpRequest)msg.obj;

					// expire cookies reported by the request
					ArrayList<String> expiresCookieStr = asyncHttp.getExpiresCookie();
					for (int i=0;i<expiresCookieStr.size();i++){
						// The past expiry date makes the cookie manager drop the cookie; for the
						// name sid this gives "sid=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT;
						// domain=." followed by cookieDomain.
						String cookieExpiresInfo = expiresCookieStr.get(i).toString()+"=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; domain=."+cookieDomain;
						cookieManager.setCookie(cookieDomain, cookieExpiresInfo);
						CookieSyncManager.getInstance().sync();
						cookieManager.getCookie(cookieDomain);
					}

					try {
						JSONObject jsonObj = new JSONObject(result);

						// A result code other than 1 reports a network error and loads an empty
						// page; 1 loads responseMsg with the host the request finished on as base.
						if(jsonObj.getInt("result")!=1){
							myWebView.networkErrorDone(url);
							htmlContents = "";
						}else{
							baseUrl = asyncHttp.getCurrentHost();
							htmlContents = jsonObj.getString("responseMsg");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// For this map host, the requested URL itself becomes the base URL, overriding
					// the host set above.
					if (url.indexOf("map.baidu.com")!=-1){
						baseUrl = url;
					}
					// The requested url is also passed as the history URL.
					wv.loadDataWithBaseURL(baseUrl,htmlContents, "text/html", "utf-8",url);
					break;
			}
		}
	};
	
    public HandlerWebView(MyWebView myWebView, String urlConection, HashMap cookieMap,
			String userAgentMessage, String cookieDomain, CookieManager cookieManager,
			String baseUrl, String htmlContents, WebView wv) {
    	this.myWebView = myWebView;
    	this.urlConection = urlConection;
        this.cookieMap = cookieMap;
        this.userAgentMessage = userAgentMessage;
        this.cookieDomain = cookieDomain;
        this.cookieManager = cookieManager;
        this.baseUrl = baseUrl;
        this.htmlContents = htmlContents;
        this.wv = wv;
	}

	public void startThreadRun(){
		Log.e("~startThreadRun~",urlConection);
		ThreadRun(0, urlConection);
	}
	
	/**
	 * Only flag 0 does anything. It sends one request on a new thread and hands the outcome to
	 * handler.
	 */
	public void ThreadRun(final int flag,final String...params){
		new Thread(){
			@Override
			public void run() {
				String result;
				switch (flag) {
					case 0:

						AsyncHttpRequest asyncHttp = new AsyncHttpRequest();
						asyncHttp.setCookie(cookieMap);
						// Takes the cookie domain from the "maindomain" config value, not from the
						// cookieDomain field.
						asyncHttp.setCookieDomain("."+ConfigProvider.getConfigUrl("maindomain"));
						asyncHttp.setCookiePath("/");
						asyncHttp.setUserAgent(userAgentMessage);
						try {
							// Waits here on the worker thread for the result, which is why the
							// request runs inside a new Thread.
							result = asyncHttp.execute(params[0]).get();

							Message msg = new Message();
							msg.what = 0;
							// Carries the request object so handler can read its expired cookies
							// and current host.
							msg.obj = asyncHttp;

							Bundle bd = new Bundle();
							bd.putString("urlm", params[0]);
							bd.putString("result", result);

							msg.setData(bd);
							handler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						break;
				}
			}
		}.start();
	}
}
