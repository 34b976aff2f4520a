/*
 * Stand-in for the Sina Weibo SDK (login), which is not served by any registry; on a device build
 * the vendor's jar takes its place. Only the members that FishParty calls.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mToken;
	private long mExpiresTime = 0;

	/**
	 * expiresIn is the token's lifetime in seconds, counted from now.
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		if (expiresIn != null && !expiresIn.equals("0")) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
