/*
 * Stand-in for the Sina Weibo SDK (share), which is not served by any registry; on a device build
 * the vendor's jar takes its place. Only the members that FishParty calls.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
