/*
 * Stand-in for the Sina Weibo SDK (login), which is not served by any registry; on a device build
 * the vendor's jar takes its place. Only the members that FishParty calls.
 */
package com.weibo.sdk.android;

/**
 * Holds the app key and redirect URL that the SSO login sends to the Weibo client.
 */
public class Weibo {
	private static Weibo mInstance;
	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null) {
			mInstance = new Weibo();
		}
		mInstance.appKey = appKey;
		mInstance.redirectUrl = redirectUrl;
		return mInstance;
	}
}
