/*
 * Stand-in for the ad SDK's logger (the SDK is not in the repo and can't be had).
 * It writes to android.util.Log once init has been called.
 */
package jp.zenvanex.omotenashi.util;

import android.content.Context;
import android.util.Log;

public class OmoteLog {
	private static boolean initialized = false;

	public static void init(Context context) {
		initialized = true;
	}

	public static void i(String tag, String message) {
		if (initialized) {
			Log.i(tag, message);
		}
	}

	public static void w(String tag, String message) {
		if (initialized) {
			Log.w(tag, message);
		}
	}
}
