/*
 * Copies the resultStatus and result entries out of a raw map; a missing key leaves its field
 * null.
 */
package com.gartedex.ydshapp.kit;

import java.util.Map;

/**
 * 支付宝支付结果（resultStatus、result）
 */
public class Result {

	private String resultStatus;
	private String result;

	public Result(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
