/*
 * Stand-in for the Qihoo 360 SDK (login and pay), a sign-in and billing service that is not
 * rebuilt here; on a device build the vendor's jar takes its place. Only the members that
 * FishParty calls.
 */
package com.qihoopay.sdk.protocols;

public interface IDispatcherCallback {
	void onFinished(String data);
}
