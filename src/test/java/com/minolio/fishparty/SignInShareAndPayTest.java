/*
 * Covers Sina Weibo login through the client's SSO, 360 login and pay through ContainerActivity,
 * and Weibo sharing through WBShareActivity, all judged by the calls the fake Engine records and
 * by toasts. Each test builds a Game and clears Engine.calls first, so only calls from that test
 * count. Local HttpServers stand in for the Weibo users API and are stopped after each test. Some
 * results arrive on other threads, so waitForCall polls for them instead of asserting at once.
 */
package com.minolio.fishparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.minolio.fishparty.sina.WBShareActivity;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.sun.net.httpserver.HttpServer;
import com.weibo.sdk.android.api.UsersAPI;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;

import nativeengine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInShareAndPayTest {
	private Game game;
	private HttpServer server;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		Engine.calls.clear();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Returns the first recorded call with the prefix, polling every 50 ms for about ten seconds;
	 * the list is locked while it is read because other threads append to it.
	 */
	private static String waitForCall(String prefix) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			synchronized (Engine.calls) {
				for (String call : Engine.calls) {
					if (call.startsWith(prefix)) {
						return call;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + prefix + " in " + Engine.calls);
	}

	@Test
	public void sinaLoginKeepsTheTokenAndGivesTheEngineTheUser() throws Exception {
		final String[] asked = new String[1];
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Answers the users lookup with a fixed user and keeps the query for checking.
		server.createContext("/users/show.json", exchange -> {
			asked[0] = exchange.getRequestURI().getQuery();
			byte[] user = ("{\"id\":12345,\"screen_name\":\"Big Fish\",\"name\":\"bigfish\",\"description\":\"angler\","
					+ "\"profile_image_url\":\"http://localhost/p.png\",\"gender\":\"m\",\"avatar_large\":\"http://localhost/a.png\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, user.length);
			exchange.getResponseBody().write(user);
			exchange.close();
		});
		server.start();
		// Points UsersAPI at the local server through a system property.
		System.setProperty(UsersAPI.API_URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/");

		Utils.loginWithSinaWeiBo(game);
		ShadowActivity.IntentForResult sso = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo", sso.intent.getComponent().getPackageName());
		// Mimics the client's answer; receiveResult reaches Game.onActivityResult and from there
		// Utils.mSsoHandler.
		Intent answer = new Intent().putExtra("access_token", "t0k").putExtra("uid", "12345").putExtra("expires_in", "3600");
		shadowOf(game).receiveResult(sso.intent, Activity.RESULT_OK, answer);

		// The first two arguments are empty and the third is form-encoded: the space in "Big Fish"
		// becomes "+" and the URLs' ":" and "/" are percent-encoded.
		assertEquals("Game.nativeLoginSuccess(, , sns_access_token=t0k&sns_id=12345&sns_screen_name=Big+Fish"
				+ "&sns_name=bigfish&sns_gender=m&sns_profile_image_url=http%3A%2F%2Flocalhost%2Fp.png"
				+ "&sns_avatar_large=http%3A%2F%2Flocalhost%2Fa.png&sns_description=angler&login_method=sina_weibo)",
				waitForCall("Game.nativeLoginSuccess"));
		assertEquals("uid=12345&access_token=t0k", asked[0]);
		// The token is kept in "sina_weibo_token" under "token".
		assertEquals("t0k", game.getSharedPreferences("sina_weibo_token", Context.MODE_PRIVATE).getString("token", null));
	}

	@Test
	public void aCancelledSinaLoginSaysSo() {
		Utils.loginWithSinaWeiBo(game);
		ShadowActivity.IntentForResult sso = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(sso.intent, Activity.RESULT_CANCELED, null);
		// A cancelled SSO shows a toast and reaches the engine not at all.
		assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
		assertTrue(Engine.calls.isEmpty());
	}

	private Bundle answer360() {
		// The next started activity must be the 360 ContainerActivity; creating it makes it
		// answer, and its extras are returned.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(ContainerActivity.class, intent).create();
		return intent.getExtras();
	}

	@Test
	public void login360GivesTheEngineTheAuthorizationCodeOrNull() {
		Utils.login360(game);
		Bundle login = answer360();
		assertEquals(1, login.getInt("function_code"));
		assertEquals("code", login.getString("response_type"));
		// With no answer set, the code passed on is null.
		assertEquals(Arrays.asList("Game.nativeLoginSuccess(null, , )"), Engine.calls);

		Engine.calls.clear();
		ContainerActivity.setNextAnswer("{\"error_code\":0,\"content\":{\"code\":\"c0de\"}}");
		Utils.login360(game);
		answer360();
		assertEquals(Arrays.asList("Game.nativeLoginSuccess(c0de, , )"), Engine.calls);
	}

	@Test
	public void pay360SendsTheOrderAndShowsTheUnpaidAnswer() {
		// The fake engine supplies the base URL, the 360 token, uid and name and the user id; with
		// url360Notify null, notify_uri is built from the base URL.
		Engine.seastarPlusUrl = "http://localhost/plus/";
		Engine.gameConfig.put("qihoo_token", "qt");
		Engine.gameConfig.put("qihoo_uid", "qu");
		Engine.gameConfig.put("qihoo_name", "qn");
		Engine.userId = "42";
		Utils.url360Notify = null;
		Utils.to360SdkPay(true, false, "order-1");
		Bundle pay = answer360();
		assertEquals(2, pay.getInt("function_code"));
		assertEquals("0", pay.getString("amount"));
		assertEquals("2", pay.getString("rate"));
		assertEquals(game.getString(R.string.seastar), pay.getString("product_name"));
		assertEquals("http://localhost/plus/api/pay/360/v2/callback.php", pay.getString("notify_uri"));
		assertEquals("qt", pay.getString("access_token"));
		assertEquals("qu", pay.getString("qihoo_user_id"));
		assertEquals("qn", pay.getString("app_user_name"));
		assertEquals("42", pay.getString("app_user_id"));
		assertEquals("order-1", pay.getString("app_order_id"));
		// The unpaid answer is shown as a toast formatted with -1 and "unpaid".
		assertEquals(game.getString(R.string.pay_callback_toast, -1, "unpaid"), ShadowToast.getTextOfLatestToast());
	}

	private void installWeibo() {
		// Registers the Weibo package so the share sees the client as installed.
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(game.getPackageManager()).installPackage(weibo);
	}

	@Test
	public void weiboShareSendsTheMessageToTheClientAndReportsItsAnswer() {
		installWeibo();
		WBShareActivity.shareMsg = "I caught a shark";
		WBShareActivity.imagePath = "/sdcard/shark.png";
		ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class).create();
		WBShareActivity share = controller.get();
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("I caught a shark", sent.getStringExtra("text"));
		assertEquals("/sdcard/shark.png", sent.getStringExtra("imagePath"));
		assertNotNull(sent.getStringExtra("transaction"));
		// nothing is reported until the client answers
		assertTrue(Engine.calls.isEmpty());
		assertFalse(share.isFinishing());

		// The answer comes back as a new intent: errCode 0 reports result 1 with its message and
		// finishes.
		controller.newIntent(new Intent(game, WBShareActivity.class).putExtra("errCode", 0).putExtra("errMsg", "shared"));
		assertEquals(Arrays.asList("Game.nativeShareWeiboSdkCallback(0, 1, shared)"), Engine.calls);
		assertTrue(share.isFinishing());
	}

	@Test
	public void theWeiboClientsAnswerIsASuccessAFailureOrNothing() {
		installWeibo();
		WBShareActivity.shareMsg = "";
		Intent answer = new Intent(game, WBShareActivity.class).putExtra("errCode", 0).putExtra("errMsg", "shared");
		WBShareActivity share = Robolectric.buildActivity(WBShareActivity.class, answer).create().get();
		assertEquals(Arrays.asList("Game.nativeShareWeiboSdkCallback(0, 1, shared)"), Engine.calls);
		assertTrue(share.isFinishing());

		Engine.calls.clear();
		// errCode 2 reports result 0 with its message.
		answer.putExtra("errCode", 2).putExtra("errMsg", "failed");
		Robolectric.buildActivity(WBShareActivity.class, answer).create();
		assertEquals(Arrays.asList("Game.nativeShareWeiboSdkCallback(0, 0, failed)"), Engine.calls);

		Engine.calls.clear();
		// errCode 1 reports nothing but still finishes.
		answer.putExtra("errCode", 1);
		share = Robolectric.buildActivity(WBShareActivity.class, answer).create().get();
		assertTrue(Engine.calls.isEmpty());
		assertTrue(share.isFinishing());
	}

	@Test
	public void withoutTheWeiboClientTheDownloadIsCancelled() {
		WBShareActivity.shareMsg = "I caught a shark";
		WBShareActivity share = Robolectric.buildActivity(WBShareActivity.class).create().get();
		// Without the client: a toast, no intent sent, result 0 with an empty message, then
		// finish.
		assertEquals("cancel download weibo.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
		assertEquals(Arrays.asList("Game.nativeShareWeiboSdkCallback(0, 0, )"), Engine.calls);
		assertTrue(share.isFinishing());
	}
}
