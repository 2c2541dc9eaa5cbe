/*
 * Stand-in for the ad SDK's ad entry (the SDK is not in the repo and can't be had).
 */
package jp.zenvanex.omotenashi.api;

public class AdInfo {
	public String TYPE;
	public String URL;
	public String ID;
}
