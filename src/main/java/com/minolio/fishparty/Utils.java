/*
 * Static helpers for an Android game activity: they read a property from a raw resource, post form
 * data over HTTP either blocking or on a worker thread, fill in locale placeholders, post
 * status-bar notifications, and drive Sina Weibo and 360 SDK login and payment. The Weibo flow
 * authorizes through SsoHandler, saves the token, then fetches the user profile and passes a
 * URL-encoded query string to Game.nativeLoginSuccess. The 360 flows build Bundle-filled intents
 * for ContainerActivity and launch them through Matrix.invokeActivity, with results coming back in
 * IDispatcherCallback. to360SdkPay fills url360Notify before calling getQihooPayInfo, which copies
 * it into the order. The static fields keep the SDK state for the life of the process.
 */
package com.minolio.fishparty;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.qihoopay.sdk.protocols.IDispatcherCallback;
import com.minolio.fishparty.qi.QihooPayInfo;
import com.minolio.fishparty.sina.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	// ----------------------------------------------------------------------------------------
	// Sina
	// ----------------------------------------------------------------------------------------
	/** 新浪微博应用的 App Key 与回调页 */
	public static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	private static final String REDIRECT_URL = "http://sns.example/plus/api/sns_sina.php";

	/**
	 * Created once when the class loads, from the key and redirect URL above, and shared by every
	 * SsoHandler built in loginWithSinaWeiBo.
	 */
	private static Weibo mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
	/**
	 * Static so the handler outlives loginWithSinaWeiBo; each login replaces it.
	 */
	static SsoHandler mSsoHandler;
	/**
	 * Written by the authorization callback, so it always holds the token from the most recent
	 * successful login.
	 */
	static Oauth2AccessToken accessToken;
	
	// ----------------------------------------------------------------------------------------
	// 360
	// ----------------------------------------------------------------------------------------
	private static String mDefaultPayType = null;
	/**
	 * When this list is empty, to360SdkPay leaves the pay info's pay types as they are.
	 */
	private static List<String> mPayTypeList = new ArrayList<String>();
	
	/**
	 * Filled on the first payment from Game.getSeastarPlusUrl() and reused for every later
	 * payment.
	 */
	static String url360Notify = null;
	
	// -------------------------------------------------------------------------------------------------------------------
	//
	//		使用 Tencent，Sina，360 等公开的 SNS 服务帐号，并引入其SDK库的处理
	//		Handle SNS account/info ( tencent,sina,360 )
	//
	// -------------------------------------------------------------------------------------------------------------------
	public static String loadPushUrlFromPropertyFile(String LOGTAG, Context context, String requestProperty) {
		Properties props = new Properties();
		try {

			// The raw resource is looked up by name at run time; if it is missing, getIdentifier
			// returns 0, openRawResource throws, and the catch makes the method return null.
			int id = context.getResources()
					.getIdentifier("androidpush", "raw", context.getPackageName());
			InputStream in = context.getResources().openRawResource(id);
			props.load(in);
			in.close();

			String property = props.getProperty(requestProperty, "127.0.0.1");
			if (property != null) {
				return property;
			}
		} catch (Exception e) {
			LogUtil.e(LOGTAG, "Could not find the properties file.", e);
		}
        
		return null;
	}
	
	/**
	 * Callback for the asynchronous getDataFormHttp; override dataReady, which runs on the worker
	 * thread and not on the UI thread.
	 */
	abstract static class NetWorkCallBack {
		public void dataReady(String resultStr) {
		}
	}

	
	/**
	 * Blocks the calling thread until the response arrives. It returns the body only on status
	 * 200; any other status, or any exception (which is logged), gives null.
	 */
	public static String getDataFormHttp(String LOGTAG, String postUrl,final List<NameValuePair> nameValuePairs) {
		
		String resultStr = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(postUrl);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				resultStr = EntityUtils.toString(response.getEntity());
				
			}
		} catch (Exception e) {
			LogUtil.i(LOGTAG, e.getMessage());
		}
		return resultStr;
	}
	
	// 下面为异步处理
	public static void getDataFormHttp(final String LOGTAG, final String postUrl,
			final List<NameValuePair> nameValuePairs, final NetWorkCallBack callback) {
		// Starts one new thread per call. The callback fires only on a 200 response, so callers
		// get no signal for errors or other statuses.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(postUrl);
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					if (response.getStatusLine().getStatusCode() == 200) {
						String resultStr = EntityUtils.toString(response.getEntity());
						callback.dataReady(resultStr);
					}
				} catch (Exception e) {
					LogUtil.i(LOGTAG, e.getMessage());
				}
			}
		}).start();
	}

	// -------------------------------------------------------------------------------------------------------------------
	//
	//		多语言支持 ( 将语言正确送到服务器 )
	//		Multiple language Support
	//
	// -------------------------------------------------------------------------------------------------------------------
	public static String replaceLanguageAndRegion(String text) {
		// Example: "api?l=%lang%&r=%region%" under locale en_US becomes "api?l=en&r=us". Passing
		// null text throws NullPointerException.
		if ( text.contains("%lang%") || text.contains("%region%") ) {
			Locale locale = Locale.getDefault();
			text = text.replace("%lang%", locale.getLanguage().toLowerCase());
			text = text.replace("%region%", locale.getCountry().toLowerCase());
		}
		return text;
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	//
	//		消息推送 ( 包括远程的，本地的 )
	//		Push information
	//
	// -------------------------------------------------------------------------------------------------------------------
	public static void addTipNotification(NotificationManager notificationManager, Context ctx, String title, String message)
	{
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher_ssg;
		notification.defaults = Notification.DEFAULT_LIGHTS;
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        notification.when = System.currentTimeMillis();
        notification.tickerText = message;
		
		Intent intent = new Intent();
		// All three helpers use request code 0 with FLAG_UPDATE_CURRENT, so a matching existing
		// PendingIntent is updated instead of a new one being created.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, title,	message, contentIntent);
		// A fixed ID makes a new tip replace the previous one instead of stacking; the play helper
		// uses 1 and the update helper uses 2, so the three kinds never overwrite each other.
		notificationManager.notify(4, notification); // 注意：一定要设 ID
	}
	
	public static void addPlayNotification(NotificationManager notificationManager, Context ctx, String title, String message)
	{
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher_ssg;
		notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        notification.when = System.currentTimeMillis();
        notification.tickerText = message;
		
		// Tapping this notification opens the Game activity.
		Intent intent = new Intent(ctx, Game.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, title,	message, contentIntent);
		notificationManager.notify( 1, notification); // 注意：一定要设 ID
	}
	public static void addUpdateNotification(NotificationManager notificationManager, Context ctx, String title, String message, String url)
	{
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher_ssg;
		notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        notification.when = System.currentTimeMillis();
        notification.tickerText = message;
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Tapping opens the given URL in whatever app handles ACTION_VIEW for it.
		intent.setData(Uri.parse(url));
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, title,	message, contentIntent);
		notificationManager.notify(2, notification); // 注意：一定要设 ID
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	//
	//		腾讯 ( tencent )
	//
	// -------------------------------------------------------------------------------------------------------------------
	public static void loginWithTencentWeiBo(Game game) {
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	//
	//		新浪 ( sina )
	//
	// -------------------------------------------------------------------------------------------------------------------
	static HashMap<String, String> sinaUserProperties; 
	
	public static void loginWithSinaWeiBo(final Game game) 
	{
		// A new handler is made for every login and kept in the static field so it survives after
		// this method returns.
		mSsoHandler = new SsoHandler(game, mWeibo);
        mSsoHandler.authorize(new WeiboAuthListener() {
            
            @Override
            public void onWeiboException(WeiboException e) {
				Toast.makeText(game.getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            
            @Override
            public void onError(WeiboDialogError e) {
				Toast.makeText(game.getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(Bundle values) {
    			final String token = values.getString("access_token");
    			final String uid = values.getString("uid");
    			String expires_in = values.getString("expires_in");
    			accessToken = new Oauth2AccessToken(token, expires_in);
                // Only a valid session goes on to fetch the profile; otherwise completion does
                // nothing more.
                if (accessToken.isSessionValid()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy/MM/dd HH:mm:ss");
                    String date = dateFormat.format(new Date(accessToken
                            .getExpiresTime()));
                    try {
                        // Only checks that the class is present; if it is not found, the failure
                        // is just logged.
                        Class.forName("com.weibo.sdk.android.api.WeiboAPI");
                    } catch (ClassNotFoundException e) {
                        Log.i(Game.LOGTAG, "com.weibo.sdk.android.api.WeiboAPI not found");
                    }

					// 授权成功, 进一步用access_token去取用用户数据
                    AccessTokenKeeper.keepAccessToken(game, accessToken);
					// uid comes from the auth Bundle; a null or non-numeric value makes parseLong
					// throw NumberFormatException inside this callback.
					long userId = Long.parseLong(uid);
					UsersAPI userApi = new UsersAPI(accessToken);
					// The profile request is asynchronous. Only its onComplete reports the login
					// to the game; IO and API errors are only logged.
					userApi.show( userId, new RequestListener(){
						@Override
						public void onIOException(IOException e) {
							LogUtil.i(Game.LOGTAG, "=======UserApi.show=onIOException=e" + e.toString());
						}
						
						@Override
						public void onError(WeiboException e) {
							LogUtil.i(Game.LOGTAG, "=======UserApi.show=onError=e" + e.toString());
						}
						
						@Override
						public void onComplete(String response) {
							LogUtil.i(Game.LOGTAG, "=======UserApi.show=onComplete=response" + response);
							// The map values are already URL-encoded, so they can be joined
							// straight into the query string, e.g. a screen name "a b" becomes
							// "a+b". A key missing from the map appears as the text "null".
							sinaUserProperties = parseKeyAndValue(response);
							Game.nativeLoginSuccess("","","sns_access_token=" + token + "&sns_id=" + uid 
										+ "&sns_screen_name=" + sinaUserProperties.get("screen_name")
										+ "&sns_name=" + sinaUserProperties.get("name")
										+ "&sns_gender=" + sinaUserProperties.get("gender")
										+ "&sns_profile_image_url=" + sinaUserProperties.get("profile_image_url")
										+ "&sns_avatar_large=" + sinaUserProperties.get("avatar_large")
										+ "&sns_description=" + sinaUserProperties.get("description")
										+ "&login_method=sina_weibo" );
						}
						
						// Fields are read in order, and the first missing one throws
						// JSONException, so only the keys put before it survive. Example: with no
						// "description", only id, screen_name and name are kept, and gender,
						// profile_image_url, avatar_large and description all reach the query
						// string as "null".
						private HashMap parseKeyAndValue(String json) {
						    HashMap<String,String> ret = new HashMap<String,String>();
						    try {
								JSONObject jsonObj = new JSONObject(json);
							    ret.put("id", URLEncoder.encode(jsonObj.getInt("id")+""));
							    ret.put("screen_name", URLEncoder.encode(jsonObj.getString("screen_name")));
							    ret.put("name", URLEncoder.encode(jsonObj.getString("name")));
							    ret.put("description", URLEncoder.encode(jsonObj.getString("description")));
							    ret.put("profile_image_url", URLEncoder.encode(jsonObj.getString("profile_image_url")));
							    ret.put("gender", URLEncoder.encode(jsonObj.getString("gender")));
							    ret.put("avatar_large", URLEncoder.encode(jsonObj.getString("avatar_large")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						    return ret; 

						}
					});

                }
            }
    
            @Override
            public void onCancel() {
				Toast.makeText(game.getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
            }
        });
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	//
	//		360
	//
	// -------------------------------------------------------------------------------------------------------------------
	public static void init360(Game game) {
		// The startup callback only logs its result; nothing waits for it.
		Matrix.init(game, true, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				Log.d(Game.LOGTAG, "matrix startup callback,result is " + data);
			}
		});
	}

	public static void login360(Game game) {
		try {
			// Requests a landscape login screen with an opaque background.
			Intent intent = getLoginIntent(game, true, false);
			Matrix.invokeActivity(game, intent, new IDispatcherCallback() {

				@Override
				public void onFinished(String data) {
					// 返回数据中含授权码，不写入日志
					Log.d(Game.LOGTAG, "mLoginCallback received");
					// 可以根据返回的code结果（0，代表成功），来进行交互逻辑
					Game.nativeLoginSuccess(parseAuthorizationCode(data),"","");
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Returns content.code only when error_code is 0, and optInt also reads a missing error_code
	 * as 0. Null or empty data, a non-zero code, or malformed JSON give null. A missing "code"
	 * gives "". A missing "content" makes optJSONObject return null, so optString throws
	 * NullPointerException, which the JSONException catch does not handle.
	 */
	private static String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.optInt("error_code");
				if (errCode == 0) {
					authorizationCode = json
							.optJSONObject("content").optString("code");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		Log.d(Game.LOGTAG, "parseAuthorizationCode found=" + (authorizationCode != null));
		return authorizationCode;
	}

	public static void to360SdkPay(boolean isLandScape, boolean isFixed, String orderId) {
		// Must run before getQihooPayInfo, which copies this URL into the notify URI.
		if ( url360Notify == null) {
			url360Notify = Game.getSeastarPlusUrl() + "api/pay/360/v2/callback.php";
		}
		QihooPayInfo pay = getQihooPayInfo(isFixed, orderId);
		// Pay types are set only from a non-empty list.
		int iLen = mPayTypeList.size();
		if (iLen > 0) {
			pay.setPayTypes(mPayTypeList.toArray(new String[iLen]));
		}
		Intent intent = getPayIntent(isLandScape, pay);
		// Launches with the static Game.mThis rather than a passed-in context, so that field must
		// be set before any payment.
		Matrix.invokeActivity(Game.mThis, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d(Game.LOGTAG, "mPayCallback, data is " + data);
				try {
					JSONObject jsonRes = new JSONObject(data);
					// getInt and getString throw JSONException when the key is missing; the
					// exception is printed and no toast is shown.
					int errorCode = jsonRes.getInt("error_code");
					String errorMsg = jsonRes.getString("error_msg");
					// Formats the pay_callback_toast string resource with the error code and
					// message.
					String text = Game.mThis.getString(R.string.pay_callback_toast, errorCode, errorMsg);
					Toast.makeText(Game.mThis, text, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected static QihooPayInfo getQihooPayInfo(boolean isFixed, String orderId) {
		QihooPayInfo qihooPay = new QihooPayInfo();
		// Amount, rate, product and app name are fixed values; only the order ID changes per call,
		// and the user fields come from game config.
		qihooPay.setMoneyAmount("0");
		qihooPay.setExchangeRate("2");
		qihooPay.setProductName(Game.mThis.getString(R.string.seastar));
		qihooPay.setProductId("Id_Seastar");
		// Both values are read from Game.getGameConfig under the qihoo_token and qihoo_uid keys.
		qihooPay.setAccessToken(Game.getGameConfig("qihoo_token"));
		qihooPay.setQihooUserId(Game.getGameConfig("qihoo_uid"));

		qihooPay.setNotifyUri(url360Notify);
		qihooPay.setAppName("Fishparty");

		qihooPay.setAppUserName(Game.getGameConfig("qihoo_name"));
		qihooPay.setAppUserId(Game.getUserId_2());
		qihooPay.setAppExt1("");
		qihooPay.setAppExt2("");
		qihooPay.setAppOrderId(orderId);
		return qihooPay;
	}

	/**
	 * Copies each QihooPayInfo field into the Bundle key that ContainerActivity receives.
	 */
	private static Intent getPayIntent(boolean isLandScape, QihooPayInfo pay) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", pay.getAccessToken());
		bundle.putString("qihoo_user_id", pay.getQihooUserId());
		bundle.putString("amount", pay.getMoneyAmount());
		bundle.putString("rate", pay.getExchangeRate());
		bundle.putString("product_name", pay.getProductName());
		bundle.putString("product_id", pay.getProductId());
		bundle.putString("notify_uri", pay.getNotifyUri());
		bundle.putString("app_name", pay.getAppName());
		bundle.putString("app_user_name", pay.getAppUserName());
		bundle.putString("app_user_id", pay.getAppUserId());
		bundle.putString("app_ext_1", pay.getAppExt1());
		bundle.putString("app_ext_2", pay.getAppExt2());
		bundle.putString("app_order_id", pay.getAppOrderId());
		// getPayTypes may still be unset when the list was empty; putStringArray stores whatever
		// array it returns.
		bundle.putStringArray("pay_type_definition", pay.getPayTypes());
		// A null default pay type is sent as an empty string.
		bundle.putString("pay_type_default", mDefaultPayType == null ? "" : mDefaultPayType);

		// Code 2 sets this request apart from the login intent, which sends 1.
		bundle.putInt("function_code", 2);
		Intent intent = new Intent(Game.mThis, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;

	}

	/**
	 * Builds the login request for ContainerActivity; the two flags go into the Bundle unchanged.
	 */
	private static Intent getLoginIntent(Context ctx, boolean isLandScape, boolean isBgTransparent) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", "code");// 如果要走authorization_code流程
													// 一定要加这个字段 response_type的值是code
		bundle.putInt("function_code", 1);
		// The same container activity handles both login and payment; only the Bundle differs.
		Intent intent = new Intent(ctx, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

}
