/*
 * Stand-in for the ad SDK's display helper (the SDK is not in the repo and can't be had).
 */
package jp.zenvanex.omotenashi.util;

import android.content.Context;

public class DisplayUtil {
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** The pixels that an image height pixels tall takes when scaled by the display density. */
	public static int getAdHeight(Context context, int height) {
		return (int) (height * getDensity(context));
	}
}
