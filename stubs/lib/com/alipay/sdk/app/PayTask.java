// Plain stand-in for the Alipay SDK's PayTask (not the real SDK). As a billing stand-in, payV2 answers
// unpaid: resultStatus "6001" (cancelled by the user) with its memo. Only a test may set another
// answer, in nextResult; it is used by the next payV2 call alone.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	/** The answer of the next payV2 call only (then cleared); null answers unpaid. */
	public static volatile Map<String, String> nextResult;

	public PayTask(Activity activity) {
	}

	/**
	 * orderInfo is ignored, unlike the real SDK, which pays it.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = nextResult;
		nextResult = null;
		if (result == null) {
			result = new HashMap<String, String>();
			result.put("resultStatus", "6001");
			result.put("memo", "用户中途取消");
			result.put("result", "");
		}
		return result;
	}
}
