/*
 * Wraps android.util.Log behind DEBUG, which defaults to false, so each call is silent until it is
 * set. Adding "" to the message turns a null message into "null". Tags carry a fixed prefix plus
 * the class's simple name.
 */
package com.minolio.fishparty;

import android.util.Log;

public class LogUtil {
	public static boolean DEBUG = false;
	
	public static String makeLogTag(Class<?> clsObj){
		return "FishParty_" + clsObj.getSimpleName();
	}
	
	public static void d(String tag, String msg){
		if(DEBUG)
			Log.d(tag, "" + msg);
	}
	
	public static void i(String tag, String msg){
		if(DEBUG)
			Log.i(tag, "" + msg);
	}
	
	public static void w(String tag, String msg){
		if(DEBUG)
			Log.w(tag, "" + msg);
	}
	
	public static void e(String tag, String msg){
		if(DEBUG)
			Log.e(tag, "" + msg);
	}
	
	public static void e(String tag, String msg, Throwable tr){
		if(DEBUG)
			Log.e(tag, "" + msg, tr);
	}
}
