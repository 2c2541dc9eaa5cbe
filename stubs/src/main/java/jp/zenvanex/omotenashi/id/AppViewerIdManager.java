/*
 * Stand-in for the ad SDK's app viewer id store (the SDK is not in the repo and can't be had).
 * It keeps the id in the SDK's SharedPreferences.
 */
package jp.zenvanex.omotenashi.id;

import android.content.Context;
import android.content.SharedPreferences;

public class AppViewerIdManager {
	public static final String PREFS_NAME = "omotenashi_sdk";
	private static final String KEY_APP_VIEWER_ID = "app_viewer_id";

	private static AppViewerIdManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	private AppViewerIdManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AppViewerIdManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AppViewerIdManager(app);
		}
		return instance;
	}

	public String getAppViewerId() {
		return prefs.getString(KEY_APP_VIEWER_ID, null);
	}

	public void setAppViewerId(String appViewerId) {
		prefs.edit().putString(KEY_APP_VIEWER_ID, appViewerId).commit();
	}

	public void deleteAppViewrId() {
		prefs.edit().remove(KEY_APP_VIEWER_ID).commit();
	}
}
