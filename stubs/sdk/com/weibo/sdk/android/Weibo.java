/*
 * Stand-in for the Sina Weibo SDK (login), which is not served by any registry; on a device build
 * the vendor's jar takes its place. Only the members that FishParty calls.
 */
package com.weibo.sdk.android;

/**
 * Holds the app key and redirect URL that the SSO login sends to the Weibo client.
 */
public class Weibo {
	public final String appKey;
	public final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}
}
