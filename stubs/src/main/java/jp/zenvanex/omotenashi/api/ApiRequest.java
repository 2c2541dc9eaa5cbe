/*
 * Stand-in for the ad SDK's transport to its ad server (neither can be had). A request is sent
 * as one log line that names it and carries the install id, the kept app viewer id while there
 * is one, and the request's own values.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

class ApiRequest {
	static void send(Context context, String request, String values) {
		String line = request + ": install_id=" + InstallIdApi.getInstallId(context);
		String appViewerId = AppViewerIdManager.getInstance(context).getAppViewerId();
		if (appViewerId != null) {
			line += ", app_viewer_id=" + appViewerId;
		}
		if (values.length() > 0) {
			line += ", " + values;
		}
		OmoteLog.i("omote_sdk", line);
	}
}
