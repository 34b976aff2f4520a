/*
 * Stand-in for the Sina Weibo SDK (login), which is not served by any registry; on a device build
 * the vendor's jar takes its place. Only the members that FishParty calls.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the Weibo API for a user. The API's base URL comes from the system property weibo.api.url.
 */
public class UsersAPI {
	public static final String API_URL_PROPERTY = "weibo.api.url";
	private final Oauth2AccessToken mAccessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * GETs users/show.json on its own thread and answers the listener from that thread.
	 */
	public void show(final long uid, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String base = System.getProperty(API_URL_PROPERTY, "https://api.weibo.com/2/");
					URL url = new URL(base + "users/show.json?uid=" + uid + "&access_token="
							+ URLEncoder.encode(mAccessToken.getToken(), "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					int status = conn.getResponseCode();
					if (status != 200) {
						listener.onError(new WeiboException("HTTP " + status));
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; ) {
						body.write(buf, 0, n);
					}
					in.close();
					listener.onComplete(body.toString("UTF-8"));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}).start();
	}
}
