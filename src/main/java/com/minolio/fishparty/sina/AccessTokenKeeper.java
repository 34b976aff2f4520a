package com.minolio.fishparty.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo token and its expiry time in the app's SharedPreferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "sina_weibo_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only the token and its expiry are kept. commit() writes before returning, on the
		// caller's thread.
		pref.edit()
			.putString("token", token.getToken())
			.putLong("expiresTime", token.getExpiresTime())
			.commit();
	}
}
