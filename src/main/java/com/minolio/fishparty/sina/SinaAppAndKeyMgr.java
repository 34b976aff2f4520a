/*
 * Supplies the Weibo consumer key as a fixed string through a static getter.
 */
package com.minolio.fishparty.sina;

public class SinaAppAndKeyMgr {
	
	public static String getConsumerKey() {
		return "YOUR_WEIBO_APP_KEY";
	}
	
}
