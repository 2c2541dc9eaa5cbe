/*
 * Stand-in for the ad SDK's ad request and for its ad server (neither can be had). Whoever plays
 * the server, an example or a test, fills AD_SPOTS with the ads served for each showId. showAd
 * caches each served image from its file: or loopback http: URL, then answers the listener on
 * the calling thread, with null for a showId that has no ads.
 */
package jp.zenvanex.omotenashi.api;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

public class AdLinkApiRequest {
	public interface AdApiListener {
		void onRequestSuccess(AdInfo[] ai);
	}

	public static final Map<Integer, AdInfo[]> AD_SPOTS = new HashMap<Integer, AdInfo[]>();

	public static void showAd(Activity activity, String adType, String position, int showId, AdApiListener listener) {
		OmoteLog.i("omote_sdk", "ad request: type=" + adType + ", position=" + position + ", show_id=" + showId);
		AdInfo[] ads = AD_SPOTS.get(showId);
		if (ads != null) {
			for (AdInfo ad : ads) {
				File file = new File(ImageFileCacheManager.getFileFullPath(activity, ad.URL));
				try (InputStream in = new URL(ad.URL).openStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					file.delete();
					OmoteLog.w("omote_sdk", "image download failed: " + ad.URL + " (" + e + ")");
				}
			}
		}
		listener.onRequestSuccess(ads);
	}
}
