/*
 * Stand-in for the game's native engine (C++, not in this repository). Robolectric routes the
 * native methods of FishParty's classes here (see robolectric.properties); each call is recorded
 * in Engine.calls.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.minolio.fishparty.AndroidFontRenderer", isInAndroidSdk = false)
public class ShadowAndroidFontRenderer {
	@Implementation
	protected static void nativeInit() {
		Engine.record("AndroidFontRenderer.nativeInit");
	}
}
