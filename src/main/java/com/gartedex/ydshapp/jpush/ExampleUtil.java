/*
 * Forwards to Tool.isEmptyString so callers in this package use its emptiness rule.
 */
package com.gartedex.ydshapp.jpush;

import com.gartedex.ydshapp.kit.Tool;

public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return Tool.isEmptyString(s);
	}
}
