/*
 * Stand-in for the Sina Weibo SDK (login), which is not served by any registry; on a device build
 * the vendor's jar takes its place. Only the members that FishParty calls.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Signs in through the Weibo client's SSO screen; the activity hands its result to authorizeCallBack.
 */
public class SsoHandler {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String SSO_ACTIVITY = "com.sina.weibo.SignInActivity";
	public static final int REQUEST_CODE = 1001;

	private final Activity mActivity;
	private final Weibo mWeibo;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, Weibo weibo) {
		mActivity = activity;
		mWeibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		Intent intent = new Intent();
		intent.setClassName(WEIBO_PACKAGE, SSO_ACTIVITY);
		intent.putExtra("appKey", mWeibo.appKey);
		intent.putExtra("redirectUri", mWeibo.redirectUrl);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || mListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			mListener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mListener.onCancel();
		}
	}
}
