/*
 * Stand-in for the ad SDK's image cache (the SDK is not in the repo and can't be had).
 * Each ad image URL has one file in the app's cache folder, named by the URL's SHA-1.
 */
package jp.zenvanex.omotenashi.image;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageFileCacheManager {
	public static String getFileFullPath(Context context, String url) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder("omote_");
			for (byte b : digest) {
				name.append(String.format("%02x", b));
			}
			return new File(context.getCacheDir(), name.toString()).getAbsolutePath();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
