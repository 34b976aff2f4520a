/*
 * Stand-in for the game's native engine (C++, not in this repository). Robolectric routes the
 * native methods of FishParty's classes here (see robolectric.properties); each call is recorded
 * in Engine.calls.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.minolio.fishparty.Game", isInAndroidSdk = false)
public class ShadowGame extends ShadowActivity {
	@Implementation
	protected static void nativeInit() {
		Engine.record("Game.nativeInit");
	}

	@Implementation
	protected static void nativeUpdateSeastarPlus() {
		Engine.record("Game.nativeUpdateSeastarPlus");
	}

	@Implementation
	protected static void nativeLoginSuccess(String code, String token, String snsInfo) {
		Engine.record("Game.nativeLoginSuccess", code, token, snsInfo);
	}

	@Implementation
	protected static void nativeShareWeiboSdkCallback(int type, int result, String msg) {
		Engine.record("Game.nativeShareWeiboSdkCallback", type, result, msg);
	}

	@Implementation
	protected static String getSeastarPlusUrl() {
		Engine.record("Game.getSeastarPlusUrl");
		return Engine.seastarPlusUrl;
	}

	@Implementation
	protected static String getGameConfig(String key) {
		Engine.record("Game.getGameConfig", key);
		return Engine.gameConfig.get(key);
	}

	@Implementation
	protected static String getUserId_2() {
		Engine.record("Game.getUserId_2");
		return Engine.userId;
	}
}
