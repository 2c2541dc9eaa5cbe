/*
 * Stand-in for the ad SDK's conversion request (the SDK is not in the repo and can't be had).
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import jp.zenvanex.omotenashi.id.AppViewerIdManager;

public class ConversionApiRequest {
	public static void sendConversion(Context context, String appViewerId) {
		AppViewerIdManager.getInstance(context).setAppViewerId(appViewerId);
		ApiRequest.send(context, "conversion", "");
	}
}
