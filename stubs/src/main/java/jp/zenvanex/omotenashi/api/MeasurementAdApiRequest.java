/*
 * Stand-in for the ad SDK's click measurement request (the SDK is not in the repo and can't be had).
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

public class MeasurementAdApiRequest {
	public static void sendMeasurementAd(Context context, String adId) {
		ApiRequest.send(context, "measurement", "ad_id=" + adId);
	}
}
