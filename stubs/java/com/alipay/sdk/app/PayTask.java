// Stand-in for the Alipay SDK's PayTask (billing): no Alipay reaches this device, so every order answers
// unpaid, resultStatus "4000" (payment failed). No setting lets it pay.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class PayTask {
	/** No payment screen is shown, so the activity is not kept. */
	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		return result;
	}
}
