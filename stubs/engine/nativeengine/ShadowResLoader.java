/*
 * Stand-in for the game's native engine (C++, not in this repository). Robolectric routes the
 * native methods of FishParty's classes here (see robolectric.properties); each call is recorded
 * in Engine.calls.
 */
package nativeengine;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.minolio.fishparty.ResLoader", isInAndroidSdk = false)
public class ShadowResLoader {
	@Implementation
	protected static void nativeInit() {
		Engine.record("ResLoader.nativeInit");
	}

	@Implementation
	protected static void NativeOnLoadResource(FileDescriptor fd, int offset, int length) {
		Engine.record("ResLoader.NativeOnLoadResource", fd, offset, length);
	}
}
