/*
 * Holds server settings as a string-to-string map: initApiUrl fetches it once and getConfigUrl
 * reads it by key. initApiUrl swaps in the whole map with a single write to the volatile field, so
 * readers on other threads see either the old map or the new one. Until a load succeeds, every
 * lookup returns an empty string.
 */
package com.gartedex.ydshapp.kit;

import com.gartedex.ydshapp.custom.InitConfigDao;
import com.gartedex.ydshapp.custom.MyException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器配置（接口地址等）：initApiUrl 载入，getConfigUrl 按键取值
 */
public class ConfigProvider {

	private static volatile Map<String, String> configMap = new HashMap<String, String>();

	/**
	 * 从服务器载入配置（JSON 对象），成功返回 true；内容为空或不是 JSON 对象时返回 false
	 */
	public static boolean initApiUrl() throws MyException {
		String config = new InitConfigDao().getConfig();
		try {
			Map<String, String> map = new Gson().fromJson(config, new TypeToken<Map<String, String>>() {
			}.getType());
			// Gson returns null for null or empty input. Both that case and an empty object end in
			// false, and the previous map is kept, so earlier settings stay usable.
			if (map == null || map.isEmpty()) {
				return false;
			}
			configMap = map;
			return true;
		} catch (JsonParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 未知的键（或尚未载入）返回 "" */
	public static String getConfigUrl(String key) {
		String value = configMap.get(key);
		return value == null ? "" : value;
	}
}
