/*
 * Stand-in for the game's native engine (C++, not in this repository). Robolectric routes the
 * native methods of FishParty's classes here (see robolectric.properties); each call is recorded
 * in Engine.calls.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.minolio.fishparty.GameRenderer", isInAndroidSdk = false)
public class ShadowGameRenderer {
	@Implementation
	protected void nativeInit() {
		Engine.record("GameRenderer.nativeInit");
	}

	@Implementation
	protected void nativeDestroy() {
		Engine.record("GameRenderer.nativeDestroy");
	}

	@Implementation
	protected static void nativeRender() {
		Engine.record("GameRenderer.nativeRender");
	}

	@Implementation
	protected static void nativeResize(int w, int h) {
		Engine.record("GameRenderer.nativeResize", w, h);
	}

	@Implementation
	protected static void nativeSetLostContext() {
		Engine.record("GameRenderer.nativeSetLostContext");
	}

	@Implementation
	protected static void nativeStart(int nOsType, int width, int height, int langtype) {
		Engine.record("GameRenderer.nativeStart", nOsType, width, height, langtype);
	}

	@Implementation
	protected static void onKeyboardFinish() {
		Engine.record("GameRenderer.onKeyboardFinish");
	}
}
