/*
 * Tests PushService against a local HttpServer: polling requests, the notifications shown from the
 * replies and the schedule windows that set the sleep time. Further tests cover the sleep
 * arithmetic with the default time zone shifted to a chosen local hour, Utils' HTTP helpers for
 * 200 and non-200 answers, and the %lang%/%region% substitution. Time zone, locale and the server
 * are global state, so @After restores the first two and stops the server.
 */
package com.minolio.fishparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	/**
	 * Saved so that restore can undo atHour and Locale.setDefault.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private HttpServer server;
	/** The first window's start hour that the service held as each request arrived, -1 for none. */
	private final List<Integer> windowStarts = Collections.synchronizedList(new ArrayList<Integer>());

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
		if (server != null) {
			server.stop(0);
		}
	}

	/** Answers each request on path with the next reply, the last one over and over. */
	private List<String> serve(String host, int port, String path, int status, final String... replies) throws Exception {
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext(path, exchange -> {
			// The reply is picked before this request is added: with three replies, requests 0, 1
			// and 2 get replies 0, 1 and 2, and every later one gets reply 2.
			byte[] reply = replies[Math.min(requests.size(), replies.length - 1)].getBytes(StandardCharsets.UTF_8);
			// Recorded before the body is read, so it shows the windows the service held when it
			// sent this request.
			if (PushService.mThis != null) {
				List<PushService.PushTimeConfiguration.ConfigItem> windows = PushService.mThis.config.configs;
				windowStarts.add(windows.isEmpty() ? -1 : windows.get(0).start);
			}
			requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return requests;
	}

	/**
	 * Polls every 50 ms for up to 200 rounds, about ten seconds, then fails showing what arrived.
	 */
	private static void waitFor(List<?> list, int size) throws InterruptedException {
		for (int i = 0; i < 200 && list.size() < size; i++) {
			Thread.sleep(50);
		}
		assertTrue("waited for " + size + ", have " + list, list.size() >= size);
	}

	@Test
	public void theServiceShowsTheServersMessagesAndFollowsItsSchedule() throws Exception {
		// The server binds the host, port and path of pushHost from the "test" property file, so
		// the service polls it without being told.
		URI pushHost = URI.create(Utils.loadPushUrlFromPropertyFile("test",
				RuntimeEnvironment.getApplication(), "pushHost"));
		// the -1/-1 item makes the next poll immediate; the 5-5 window never matches; the last
		// reply sends the service to sleep for ten hours
		List<String> requests = serve(pushHost.getHost(), pushHost.getPort(), pushHost.getPath(), 200,
				"{\"Messages\":[{\"type\":0,\"msg\":\"tip\",\"gameId\":\"7\"},"
						+ "{\"type\":1,\"msg\":\"update\",\"gameId\":\"7\",\"url\":\"http://localhost/fish.apk\"},"
						+ "{\"type\":2,\"msg\":\"play\",\"gameId\":\"7\"}],"
						+ "\"Config\":{\"schedule\":[{\"start\":5,\"end\":5,\"interval\":1},{\"start\":-1,\"end\":-1,\"interval\":0}]}}",
				"{\"Messages\":[],\"Config\":{\"schedule\":[]}}",
				"{\"Messages\":[],\"Config\":{\"schedule\":[{\"start\":0,\"end\":24,\"interval\":600}]}}");
		// With a first-run interval of 1 the first wait is a whole number of minutes below 1, i.e.
		// zero, so the first poll is immediate.
		PushService.FIRST_RUN_INTERVAL = 1;
		PushService.isFirstRun = true;
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();

		waitFor(requests, 3);
		// The notifications are posted on the main looper, so it is run before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first request asks for config.
		assertTrue(requests.get(0).contains("deviceType=android"));
		assertTrue(requests.get(0).contains("isNeedConfig=true"));
		assertFalse(requests.get(1).contains("isNeedConfig"));
		// the second reply's empty schedule kept the first reply's window
		assertEquals(Arrays.asList(-1, 5, 5), windowStarts.subList(0, 3));

		// Message types 0, 1 and 2 are posted under ids 4, 2 and 1.
		Notification tip = shadowOf(PushService.notificationManager).getNotification(4);
		Notification update = shadowOf(PushService.notificationManager).getNotification(2);
		Notification play = shadowOf(PushService.notificationManager).getNotification(1);
		assertEquals("FishParty", tip.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("tip", tip.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("update", update.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("play", play.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The update notification opens its url with ACTION_VIEW; the play notification opens
		// Game.
		Intent view = shadowOf(update.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/fish.apk"), view.getData());
		assertEquals(Game.class.getName(), shadowOf(play.contentIntent).getSavedIntent().getComponent().getClassName());

		// the service sleeps ten hours now; destroying it ends the polling thread
		Thread polling = service.get().workingThread;
		service.destroy();
		polling.join(5000);
		assertFalse(polling.isAlive());
	}

	/** Sets the default time zone so that the local hour is now the given one. */
	private static void atHour(int hour) {
		// The offset from the current UTC hour picks a GMT zone, e.g. UTC 14 and hour 10 give
		// "GMT-4".
		int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(offset >= 0 ? "GMT+" + offset : "GMT-" + -offset));
	}

	private static long sleepAt(int hour, int start, int end, int interval) {
		// PushTimeConfiguration is an inner class, so a PushService instance is needed only to
		// create it.
		PushService.PushTimeConfiguration config = new PushService().new PushTimeConfiguration();
		config.addConfigItem(start, end, interval);
		// Set after the item is added and before the computation, which reads the local hour then.
		atHour(hour);
		return config.getSleepTimeInMilliseconds();
	}

	@Test
	public void aSameDayWindowIncludesItsStartHourOnly() {
		PushService.isFirstRun = false;
		// Hour 10 in the 10 to 12 window sleeps 5 minutes; at 12 the end hour is outside it and
		// the result is one minute.
		assertEquals(5 * 60 * 1000, sleepAt(10, 10, 12, 5));
		assertEquals(60 * 1000, sleepAt(12, 10, 12, 5));
		// a non-positive interval sleeps until the end hour
		assertEquals(2 * 3600 * 1000, sleepAt(10, 9, 12, 0));
	}

	@Test
	public void aWindowWrappingPastMidnightCoversBothDays() {
		PushService.isFirstRun = false;
		// 22 to 6 covers 23 and 3, which sleep 5 minutes, but not 6, which gives one minute.
		assertEquals(5 * 60 * 1000, sleepAt(23, 22, 6, 5));
		assertEquals(5 * 60 * 1000, sleepAt(3, 22, 6, 5));
		assertEquals(60 * 1000, sleepAt(6, 22, 6, 5));
		// With interval -1 the sleep runs to 6: seven hours from 23, four from 2.
		assertEquals(7 * 3600 * 1000, sleepAt(23, 22, 6, -1));
		assertEquals(4 * 3600 * 1000, sleepAt(2, 22, 6, -1));
	}

	@Test
	public void minusOneMinusOneSetsTheFallbackIntervalAndTheFirstRunWaitsWholeMinutes() {
		PushService.isFirstRun = false;
		// No window covers hour 10, so the -1/-1 item's 7 minutes is used.
		assertEquals(7 * 60 * 1000, sleepAt(10, -1, -1, 7));
		PushService.isFirstRun = true;
		PushService.FIRST_RUN_INTERVAL = 3;
		long first = new PushService().new PushTimeConfiguration().getSleepTimeInMilliseconds();
		// With interval 3 the first wait is 0, 1 or 2 whole minutes, and the first-run flag is
		// cleared afterwards.
		assertTrue(first == 0 || first == 60 * 1000 || first == 120 * 1000);
		assertFalse(PushService.isFirstRun);
	}

	@Test
	public void onlyA200AnswerIsReturnedOrCalledBack() throws Exception {
		// Port 0 lets the system pick a free port; every answer is a 500.
		List<String> requests = serve("localhost", 0, "/", 500, "down");
		String url = "http://localhost:" + server.getAddress().getPort() + "/";
		// The synchronous call returns null for a non-200 answer.
		assertNull(Utils.getDataFormHttp("test", url, new ArrayList<NameValuePair>()));

		final CountDownLatch called = new CountDownLatch(1);
		Utils.getDataFormHttp("test", url, new ArrayList<NameValuePair>(), new Utils.NetWorkCallBack() {
			@Override
			public void dataReady(String resultStr) {
				called.countDown();
			}
		});
		// The second request shows the async call reached the server; its callback must then stay
		// silent for 500 ms.
		waitFor(requests, 2);
		assertFalse(called.await(500, TimeUnit.MILLISECONDS));

		server.stop(0);
		serve("localhost", 0, "/", 200, "up");
		url = "http://localhost:" + server.getAddress().getPort() + "/";
		// A 200 answer returns its body as is and fires the callback.
		assertEquals("up", Utils.getDataFormHttp("test", url, new ArrayList<NameValuePair>()));
		Utils.getDataFormHttp("test", url, new ArrayList<NameValuePair>(), new Utils.NetWorkCallBack() {
			@Override
			public void dataReady(String resultStr) {
				called.countDown();
			}
		});
		assertTrue(called.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void languageAndRegionAreFilledInLowercase() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		// Language and region are lowercased, e.g. zh and CN give "zh-cn".
		assertEquals("http://fish/zh-cn/", Utils.replaceLanguageAndRegion("http://fish/%lang%-%region%/"));
		Locale.setDefault(new Locale("fr"));
		// A locale without a region leaves %region% empty; text without placeholders is unchanged.
		assertEquals("fr-", Utils.replaceLanguageAndRegion("%lang%-%region%"));
		assertEquals("http://fish/", Utils.replaceLanguageAndRegion("http://fish/"));
	}
}
