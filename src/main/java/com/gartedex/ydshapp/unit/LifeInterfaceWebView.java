/*
 * Has no fields or methods, so a page that calls into this object finds nothing to invoke.
 */
package com.gartedex.ydshapp.unit;

import android.app.Activity;

/**
 * MyWebView 以 "Ydsh" 名注入网页的对象。应用里没有任何代码调用它的方法，
 * 网页发给应用的命令都走 ydsh:// 链接（MyWebView.WebViewUrlDone），故它不保存任何内容。
 */
public class LifeInterfaceWebView {

	public LifeInterfaceWebView(Activity activity) {
	}
}
