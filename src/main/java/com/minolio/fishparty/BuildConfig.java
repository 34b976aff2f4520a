package com.minolio.fishparty;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
