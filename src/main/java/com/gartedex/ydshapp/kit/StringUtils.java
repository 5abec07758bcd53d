/*
 * String helpers: detection and replacement of CJK ideographs in the range U+4E00–U+9FA5, and
 * upkeep of a comma-separated account list in SharedPreferences.
 */
package com.gartedex.ydshapp.kit;

import android.content.SharedPreferences;

import java.util.regex.Pattern;

public class StringUtils {

	private static final String ZH = "[\\u4e00-\\u9fa5]";

	/** 是否含有中文字符 */
	public static boolean isZh(String str) {
		// Characters outside the range, such as Chinese punctuation, do not count.
		return Pattern.compile(ZH).matcher(str).find();
	}

	/** 把每个中文字符替换成 replacement */
	public static String replaceZH(String str, String replacement) {
		return str.replaceAll(ZH, replacement);
	}

	/**
	 * 把登录的用户名放到已登录账号列表（cookie accountnumber 的值，逗号分隔，最新在前，不重复）
	 * 最前面，存为 "accountnumber"
	 */
	public static void saveUsernameData(SharedPreferences sp, String username, String accounts) {
		// Example: username "b" with accounts "a,b,,c" gives "b,a,c"; empty segments and the old
		// copy of b are dropped.
		StringBuilder sb = new StringBuilder(username);
		for (String name : accounts.split(",")) {
			if (name.length() > 0 && !name.equals(username)) {
				sb.append(",").append(name);
			}
		}
		// commit writes synchronously and blocks until the value is stored.
		sp.edit().putString("accountnumber", sb.toString()).commit();
	}
}
