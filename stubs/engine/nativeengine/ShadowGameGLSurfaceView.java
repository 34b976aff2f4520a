/*
 * Stand-in for the game's native engine (C++, not in this repository). Robolectric routes the
 * native methods of FishParty's classes here (see robolectric.properties); each call is recorded
 * in Engine.calls.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(className = "com.minolio.fishparty.GameGLSurfaceView", isInAndroidSdk = false)
public class ShadowGameGLSurfaceView extends ShadowGLSurfaceView {
	@Implementation
	protected void nativePause() {
		Engine.record("GameGLSurfaceView.nativePause");
	}

	@Implementation
	protected void nativeResume() {
		Engine.record("GameGLSurfaceView.nativeResume");
	}
}
