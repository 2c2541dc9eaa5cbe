/*
 * Stand-in for the ad SDK's event tracking request (the SDK is not in the repo and can't be had).
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

public class EventApiRequest {
	public static void sendEvent(Context context, int eventId, String action, String label, String orderId,
			String sku, String itemName, double price, int quantity, String currency) {
		ApiRequest.send(context, "event", "event_id=" + eventId + ", action=" + action + ", label=" + label
				+ ", order_id=" + orderId + ", sku=" + sku + ", item_name=" + itemName + ", price=" + price
				+ ", quantity=" + quantity + ", currency=" + currency);
	}
}
