/*
 * Stand-in for the ad SDK's LTV request (the SDK is not in the repo and can't be had).
 * Parameters added before an LTV go with it and are then cleared.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LtvApiRequest {
	private static final Map<String, String> params = new LinkedHashMap<String, String>();

	public static synchronized void addParam(String key, String value) {
		params.put(key, value);
	}

	public static synchronized void sendLtv(Context context, int cvPoint) {
		ApiRequest.send(context, "ltv", "cv_point=" + cvPoint + ", params=" + params);
		params.clear();
	}
}
