/*
 * Static helpers that each build an explicit Intent for the activity class c, put navigation
 * extras under fixed keys such as "headerType", "footerType", "url" and "tabindex", and start it
 * from the given context. Nothing is returned or kept, so the receiving activity must read the
 * same key names and types.
 */
package com.gartedex.ydshapp.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * UI的跳转类
 */
public class UiJump {
	/**
	 * Puts the same extras as the four-argument TabMainGo: headerType and footerType only.
	 */
	public static void WelcomeGo(Activity context, String headerTypeStr,
			String footerTypeStr, Class<?> c) {
		Intent intent = new Intent(context, c);
		intent.putExtra("headerType", headerTypeStr);
		intent.putExtra("footerType", footerTypeStr);
		context.startActivity(intent);
	}

	public static void TabMainGo(Activity context, String headerTypeStr,
			String footerTypeStr, Class<?> c) {
		Intent intent = new Intent(context, c);
		intent.putExtra("headerType", headerTypeStr);
		intent.putExtra("footerType", footerTypeStr);
		context.startActivity(intent);
	}

	/**
	 * The id extra is left out when idStr is empty, so the target sees no id rather than an empty
	 * one; a null idStr throws NullPointerException at equals.
	 */
	public static void GoodsGo(Activity context, String actionStr,
			String headerTypeStr, String footerTypeStr, String idStr, Class<?> c) {
		Intent intent = new Intent(context, c);
		intent.putExtra("action", actionStr);
		intent.putExtra("headerType", headerTypeStr);
		intent.putExtra("footerType", footerTypeStr);
		if (!idStr.equals(""))
			intent.putExtra("id", idStr);
		context.startActivity(intent);
	}

	/**
	 * tabindex is put as an int extra, so the target must read it as an int.
	 */
	public static void TabMainHeaderGo(Context context, String headerTypeStr,int  tabindexInt,
			Class<?> c) {
		Intent intent = new Intent(context, c);
		intent.putExtra("headerType", headerTypeStr);
		intent.putExtra("tabindex", tabindexInt);
		context.startActivity(intent);
	}
	public static void TabMainHeaderGo(Context context, String headerTypeStr,String url,int  tabindexInt,
			Class<?> c) {
		Intent intent = new Intent(context, c);
		intent.putExtra("headerType", headerTypeStr);
		intent.putExtra("tabindex", tabindexInt);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	public static void MapGo(Context context, String headerTypeStr,
			Class<?> c) {
		Intent intent = new Intent(context, c);
		intent.putExtra("headerType", headerTypeStr);
		context.startActivity(intent);
	}
	/**
	 * Overload of TabMainGo that sends the url and an int footerIndex instead of the footer type
	 * string.
	 */
	public static void TabMainGo(Activity context, String url,int footerIndex,
			String headerType, Class<?> c) {
		Intent intent = new Intent(context, c);
		intent.putExtra("url", url);
		intent.putExtra("footerIndex", footerIndex);
		intent.putExtra("headerType", headerType);
		context.startActivity(intent);
	}
	/**
	 * "no" is always "0" and "licenseAdd" always carries its own name; the caller's values go
	 * under serviceUrl, back, index and oldfile.
	 */
	public static void SelectPicGo(Activity context, String serviceUrl,
			String back,String index, String oldfile, Class<?> c) {
    	Intent intent =new Intent(context,c);
		intent.putExtra("no", "0");
		intent.putExtra("licenseAdd","licenseAdd");
    	intent.putExtra("serviceUrl", serviceUrl);
    	intent.putExtra("back", back);
    	intent.putExtra("index", index);
    	intent.putExtra("oldfile", oldfile);
		context.startActivity(intent);
	}
	/**
	 * headerType is left out when empty, and a null headerType throws at equals; url is always
	 * put.
	 */
	public static void MainGo(Activity context,String headerType,String url,Class<?> c) {
		Intent intent =new Intent(context,c);
		if(!headerType.equals(""))
		intent.putExtra("headerType", headerType);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	/**
	 * Unlike MainGo, headerType is always put, and shopid is added as a string extra.
	 */
	public static void MainGoHaveId(Activity context,String headerType,String url,Class<?> c,String shopid) {
		Intent intent =new Intent(context,c);
		intent.putExtra("headerType", headerType);
		intent.putExtra("shopid", shopid);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
