/*
 * Stand-in for the ad SDK's session request (the SDK is not in the repo and can't be had).
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

public class SessionApiRequest {
	public static void sendSession(Context context) {
		ApiRequest.send(context, "session", "");
	}
}
