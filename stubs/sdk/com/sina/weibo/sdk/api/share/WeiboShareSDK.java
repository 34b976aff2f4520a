/*
 * Stand-in for the Sina Weibo SDK (share), which is not served by any registry; on a device build
 * the vendor's jar takes its place. Only the members that FishParty calls.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Talks to the Weibo client app: the request goes out as an activity intent with the message as
 * extras, and the client's answer comes back as an intent with errCode and errMsg extras.
 */
public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(context, appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private final Context mContext;
		private final String mAppKey;
		private IWeiboDownloadListener mDownloadListener;

		WeiboShareAPI(Context context, String appKey) {
			mContext = context;
			mAppKey = appKey;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			mDownloadListener = listener;
		}

		/**
		 * Without the client nothing can be downloaded here, so the download is reported cancelled.
		 */
		@Override
		public boolean checkEnvironment(boolean showDownloadDialog) {
			if (isWeiboAppInstalled()) {
				return true;
			}
			if (showDownloadDialog && mDownloadListener != null) {
				mDownloadListener.onCancel();
			}
			return false;
		}

		@Override
		public void registerApp() {
			// The client keeps no registrations in this stand-in: the app key travels with each request.
		}

		@Override
		public void sendRequest(SendMultiMessageToWeiboRequest request) {
			Intent intent = new Intent(ACTION_SHARE);
			intent.setPackage(WEIBO_PACKAGE);
			intent.putExtra("appKey", mAppKey);
			intent.putExtra("callerPackage", mContext.getPackageName());
			intent.putExtra("transaction", request.transaction);
			if (request.multiMessage.textObject != null) {
				intent.putExtra("text", request.multiMessage.textObject.text);
			}
			if (request.multiMessage.imageObject != null) {
				intent.putExtra("imagePath", request.multiMessage.imageObject.imagePath);
			}
			mContext.startActivity(intent);
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra("errCode")) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra("errCode", 0);
			response.errMsg = intent.getStringExtra("errMsg");
			handler.onResponse(response);
			return true;
		}
	}
}
