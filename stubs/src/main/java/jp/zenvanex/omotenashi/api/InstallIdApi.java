/*
 * Stand-in for the ad SDK's install id (the SDK is not in the repo and can't be had).
 * A random UUID, made on the first call and kept in the SDK's SharedPreferences.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import jp.zenvanex.omotenashi.id.AppViewerIdManager;

public class InstallIdApi {
	private static final String KEY_INSTALL_ID = "install_id";

	public static synchronized String getInstallId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(AppViewerIdManager.PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_INSTALL_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_INSTALL_ID, id).commit();
		}
		return id;
	}
}
