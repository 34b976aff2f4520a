/*
 * Runs a background service that polls a push server on its own thread, turns the JSON reply into
 * notifications and reshapes its own polling schedule. onCreate loads the server URL and device
 * identifiers, then starts the worker, which reads them. Each loop sleeps for a time chosen by
 * PushTimeConfiguration and posts the device token, a filtered package list and, at most once a
 * day, a config request. Parsed messages are handed to a Handler that posts notifications. A
 * returned schedule replaces the time windows. onDestroy interrupts the sleeping worker to end the
 * loop.
 */
package com.minolio.fishparty;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
	public static final String SERVICE_NAME = PushService.class.getName();

	private final String LOGTAG = LogUtil.makeLogTag(PushService.class);

	private static String deviceId;
	private static String deviceToken;
	private TelephonyManager telephonyManager;
	static NotificationManager notificationManager;
	public static PushService mThis;

	protected static int FIRST_RUN_INTERVAL = 3; //upper bound in minutes of the random delay before the first run
	/**
	 * Static, so it stays false for any later service instance in the same process, and only the
	 * first worker ever gets the random start delay.
	 */
	public static boolean isFirstRun = true;
	public String installedApps;
	/**
	 * -1 means config has never been requested, which forces a request on the first poll.
	 */
	public long lastGetConfigTime = -1;
	public long lastGetMessageTime = -1;

	private static String pushUrl = "";

	PushTimeConfiguration config = new PushTimeConfiguration();
	Thread workingThread;
	
	/**
	 * On failure the exception is printed and pushUrl keeps its previous value, which starts as
	 * the empty string.
	 */
	private void initPushUrl(Context context){
		try {
			pushUrl = Utils.loadPushUrlFromPropertyFile(LOGTAG, context,
					"pushHost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate() {
		LogUtil.i(LOGTAG, "onCreate()...");
		mThis = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initPushUrl(this);
		initDeviceId();
		startNotificationServiceAfterARandomMinutes();
	}

	private void initDeviceId() {
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		// A null, blank or all-zero id, such as fifteen zeros, is replaced by "EMU" followed by a
		// random long, so a new id is made on each service creation.
		if (deviceId == null || deviceId.trim().length() == 0
				|| deviceId.matches("0+")) {
			deviceId = "EMU" + new Random(System.currentTimeMillis()).nextLong();
		}
		deviceToken = Settings.Secure
				.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
		LogUtil.d(LOGTAG, "deviceId=" + deviceId);
	}

	/**
	 * The delay is not applied here; it comes from the worker's first sleep, which uses the
	 * first-run branch of getSleepTimeInMilliseconds.
	 */
	private void startNotificationServiceAfterARandomMinutes() {
		startAsyncWorkingThread();
	}

	private void startAsyncWorkingThread() {
		workingThread = new Thread(new WorkingThread());
		workingThread.start();
	}

	class WorkingThread implements Runnable {
		final byte MESSAGE_TYPE_TIP = 0;
		final byte MESSAGE_TYPE_UPDATE = 1;
		final byte MESSAGE_TYPE_PLAY = 2;

		@Override
		public void run() {
			// The loop runs until onDestroy interrupts the thread.
			while (true) {
				try {
					long sleepTime = config.getSleepTimeInMilliseconds();
					Thread.sleep(sleepTime);
					String result = getPushMessage();
					parseAndNotify(result);
				} catch (InterruptedException e) {
					return;
				}
			}

		}

		private void parseAndNotify(String result) {
			// A null or empty reply leaves both the pending notifications and the current schedule
			// untouched.
			if (result != null && !result.equals("")) {
				JSONObject jb;
				try {
					jb = new JSONObject(result);
					// A missing key or a bad message throws, and the catch then skips the
					// remaining messages and the Config block too.
					JSONArray message = jb.getJSONArray("Messages");
					JSONObject jsonObj;
					for (int i = 0; i < message.length(); i++) {
						jsonObj = (JSONObject) message.opt(i);
						parseJsonMessage( jsonObj);
					}
					JSONObject js = jb.getJSONObject("Config");
					JSONArray time = js.getJSONArray("schedule");
					// An empty schedule keeps the old windows. clear() does not reset
					// defaultInterval.
					if(time.length() > 0){
						config.clear();
					}
					
					for (int i = 0; i < time.length(); i++) {
						jsonObj = (JSONObject) time.opt(i);
						parseJsonTimeConfig(jsonObj);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * An entry with start and end both -1 sets the default interval instead of adding a
		 * window.
		 */
		private void parseJsonTimeConfig(JSONObject jsonObj) throws JSONException {
			int start = jsonObj.getInt("start");
			int end = jsonObj.getInt("end");
			int interval = jsonObj.getInt("interval");
			config.addConfigItem(start, end, interval);
		}

		private void parseJsonMessage(JSONObject jsonObj) throws JSONException {
			int type = jsonObj.getInt("type");
			String msg = jsonObj.getString("msg");
			String gameId = jsonObj.getString("gameId");
			String url = "";
			// Only update messages read a url; other types carry an empty string.
			if(type == MESSAGE_TYPE_UPDATE){
				url = jsonObj.getString("url");
			}
			// The type becomes msg.what. Types other than 0 to 2 reach the handler's default
			// branch and are dropped.
			Message androidMsg = handler.obtainMessage(type, new TipMessage(type, msg, gameId, url));
			handler.sendMessage(androidMsg);
		}

		private String getPushMessage() {
			List<NameValuePair> nameValuePairs = getUpLoadArgumentsList();
			// Stamped before the request, whether or not it succeeds.
			lastGetMessageTime = System.currentTimeMillis();
			return Utils.getDataFormHttp(LOGTAG, getPushUrl(), nameValuePairs);
		}

		private List<NameValuePair> getUpLoadArgumentsList() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("deviceType", "android"));
			nameValuePairs.add(new BasicNameValuePair("deviceToken",
					deviceToken));
			
			// Computed once per service instance. An empty result is non-null, so it is not
			// recomputed either.
			if(installedApps == null){
				installedApps = getAppList();
			}

			if(isNeedConfig()){
				nameValuePairs.add(new BasicNameValuePair("isNeedConfig", "true"));
				// Stamped when the flag is sent, not when a Config arrives, so the next request
				// waits a full interval even if this reply has no Config.
				lastGetConfigTime = System.currentTimeMillis();
			}
			
			nameValuePairs.add(new BasicNameValuePair("installedApp",
					installedApps));

			return nameValuePairs;
		}
		
		private boolean isNeedConfig(){
			return lastGetConfigTime == -1 || System.currentTimeMillis() - lastGetConfigTime >= config.TIME_TO_GET_CONFIG_INTERVAL;
		}

		/**
		 * Keeps packages whose name contains "ssg", joined with commas, for example "a.ssg,b.ssg".
		 * It also assigns the field directly.
		 */
		private String getAppList() {
			List<PackageInfo> apps = getPackageManager()
					.getInstalledPackages(0);
			installedApps = "";
			for (int i = 0; i < apps.size(); i++) {
				PackageInfo packageInfo = apps.get(i);
				String str_Package = packageInfo.packageName;
				if (str_Package.contains("ssg")) {
					if (installedApps.length() == 0) {
						installedApps += str_Package;
					} else {
						installedApps += "," + str_Package;
					}

				}
			}

			return  installedApps;
		}

		/**
		 * Built when the Runnable is constructed in onCreate on the main thread, so notifications
		 * are posted from that thread's looper, not the worker.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String title = "FishParty";
				String message = "";
				switch (msg.what) {
				case MESSAGE_TYPE_TIP:
					TipMessage tipMessage = (TipMessage) msg.obj;
					title = "FishParty";
					message = tipMessage.tipMessage;
					Utils.addTipNotification(notificationManager,
							PushService.this, title, message);
					break;

				case MESSAGE_TYPE_UPDATE:
					tipMessage = (TipMessage) msg.obj;
					title = "FishParty";
					message = tipMessage.tipMessage;
					String url = tipMessage.url;
					Utils.addUpdateNotification(notificationManager,
							PushService.this, title, message, url);
					break;

				case MESSAGE_TYPE_PLAY:
					tipMessage = (TipMessage) msg.obj;
					title = "FishParty";
					message = tipMessage.tipMessage;
					Utils.addPlayNotification(notificationManager,
							PushService.this, title, message);
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Only tipMessage and url are read by the handler. type and gameId are carried along
		 * unused.
		 */
		class TipMessage {
			int type;
			String tipMessage;
			String gameId;
			String url;

			public TipMessage(int type, String msg, String gameId, String url) {
				this.type = type;
				this.tipMessage = msg;
				this.gameId = gameId;
				this.url = url;
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(LOGTAG, "onStart()...");
	}

	@Override
	public void onDestroy() {
		LogUtil.d(LOGTAG, "onDestroy()...");
		// The interrupt makes Thread.sleep throw, and run returns.
		workingThread.interrupt();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(LOGTAG, "onBind()...");
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtil.d(LOGTAG, "onRebind()...");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.d(LOGTAG, "onUnbind()...");
		// Returning true makes the system call onRebind for later clients.
		return true; // Indicates that onRebind should be used
	}

	public static Intent getIntent() {
		return new Intent(SERVICE_NAME);
	}
	
	private static String getPushUrl() {
		return pushUrl;
	}

	public String getDiviceToken() {
		return deviceToken;
	}

	class PushTimeConfiguration {
		/**
		 * 24 hours is 86,400,000 ms, which fits in an int.
		 */
		private final int TIME_TO_GET_CONFIG_INTERVAL = 24*3600*1000;
		int defaultInterval = 1;//default interval 1 minute
		
		class ConfigItem{
			int start, end, intervalTimeInMinutes;
			
			ConfigItem(int start, int end, int interval){
				this.start = start;
				this.end = end;
				intervalTimeInMinutes = interval;
			}
		}
		
		List<ConfigItem> configs = new ArrayList<ConfigItem>();
		
		void addConfigItem(int start, int end, int interval){
			ConfigItem configItem = new ConfigItem(start, end, interval);
			if(configItem.start == -1 && configItem.end == -1){
				defaultInterval = configItem.intervalTimeInMinutes;
			}else{
				configs.add(configItem);
			}
		}
		
		void clear(){
			configs.clear();
		}

		/**
		 * Windows use the hour of day (0 to 23) with an exclusive end. The first matching window
		 * in list order wins. A positive interval is used in minutes, and 0 or less means sleep
		 * until the window's end hour.
		 */
		public long getSleepTimeInMilliseconds() {
			if(!isFirstRun){
				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				
				for(ConfigItem ele : configs){
					if(ele.start > ele.end){
						//window wraps past midnight: end +24 hours
						if(hour < ele.start && hour >= ele.end){
							continue;
						}else{ //inside the window
							if(ele.intervalTimeInMinutes > 0){
								return ele.intervalTimeInMinutes*60*1000;
							}else{ //sleep until end time
								// Inside a window that wraps past midnight, the sleep runs to the
								// next end hour. For example, with start 22 and end 6, it sleeps
								// 7 hours at hour 23 and 4 hours at hour 2.
								return  (ele.end+24-hour )%24*3600*1000;
							}
						}
					}
					
					// Only windows with start not greater than end get here. Equal start and end
					// never match. With start 9, end 18 and interval 0, hour 15 sleeps 3 hours.
					if(hour >= ele.start && hour < ele.end ){
						if(ele.intervalTimeInMinutes > 0){
							return ele.intervalTimeInMinutes*60*1000;
						}else{ //sleep until end time
							return  (ele.end - hour )*3600*1000;
						}
					}
				}
				//not in configs
				return defaultInterval*60*1000;
			}else{//first run
				Random random = new Random();
				// nextInt(3) yields 0, 1 or 2, so the first poll starts after 0 to 2 whole
				// minutes.
				long randSleepTimeBeforeFirstRun = random.nextInt(PushService.FIRST_RUN_INTERVAL) * 60 * 1000; // sleep a random number of whole minutes below FIRST_RUN_INTERVAL before the first run
				PushService.isFirstRun = false;
				return randSleepTimeBeforeFirstRun;
			}
		}
	}
}
