/*
 * Stand-in for the Qihoo 360 SDK (login and pay), a sign-in and billing service that is not
 * rebuilt here; on a device build the vendor's jar takes its place. Only the members that
 * FishParty calls.
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoopay.sdk.protocols.IDispatcherCallback;

public class Matrix {
	private static IDispatcherCallback sCallback;

	/**
	 * Nothing needs starting in this stand-in, so the start-up always succeeds.
	 */
	public static void init(Context context, boolean isLandscape, IDispatcherCallback callback) {
		callback.onFinished("{\"error_code\":0}");
	}

	/**
	 * Starts the SDK's ContainerActivity; it answers the callback when it is done.
	 */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		sCallback = callback;
		context.startActivity(intent);
	}

	public static void answer(String data) {
		IDispatcherCallback callback = sCallback;
		sCallback = null;
		if (callback != null) {
			callback.onFinished(data);
		}
	}
}
