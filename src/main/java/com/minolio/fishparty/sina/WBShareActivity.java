/*
 * Shares the static shareMsg, plus an optional image at imagePath, to Weibo through the Weibo
 * share SDK, and reports the outcome to native game code through Game.nativeShareWeiboSdkCallback.
 * Callers set both static fields before starting the activity. onCreate builds and sends the
 * request, and the Weibo client's reply comes back through onNewIntent, which hands it to
 * handleWeiboResponse and then onResponse. If no request was sent and the launching intent holds
 * no reply, onCreate reports failure at once and finishes.
 */
package com.minolio.fishparty.sina;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.minolio.fishparty.Game;
import com.minolio.fishparty.R;
import com.minolio.fishparty.Utils;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
    /** 微博分享接口实例 */
    private IWeiboShareAPI mWeiboShareAPI = null;

    private static final String TAG = "WBShareActivity";
    
    /**
     * Read only in onCreate; shareMsg must not be null because its length is read, and an empty
     * shareMsg means nothing is shared.
     */
    public static String imagePath = "";
    public static String shareMsg = ""; //分享消息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adwall);
        
        // The API is keyed by Utils.CONSUMER_KEY, and each new instance of this activity creates
        // its own API object.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Utils.CONSUMER_KEY);
        
        // 未安装微博客户端时，注册下载监听
        if (! mWeiboShareAPI.isWeiboAppInstalled()) {
        	// The listener's only action is a short toast on cancel, shown against Game.mThis
        	// rather than this activity.
        	mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(Game.mThis, "cancel download weibo.", Toast.LENGTH_SHORT).show();
				}
			});
        }
        
        // Stays false unless a request goes out, so the check after the share block keeps the
        // activity open only while a reply is awaited.
        boolean sent = false;
        // 环境检查通过后，将应用注册到平台
        if (mWeiboShareAPI.checkEnvironment(true)) {
        	// The app is registered before sendRequest; the request is built only when
        	// checkEnvironment(true) passes.
        	mWeiboShareAPI.registerApp();
        	
        	/************* 分享 *********/
        	if (shareMsg.length() > 0) {
	            // 创建微博分享消息
	            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	            
	            // 设置文本
	            TextObject textObject = getTextObj(shareMsg);
	            weiboMessage.textObject = textObject;
	            
	            // 设置分享的图片
	        	if (imagePath != null && imagePath.length() > 0) {
	        		// Text is always attached, but an image is added only when the path is
	        		// non-null and non-empty.
	        		ImageObject imageObject = getImageObj(imagePath);
					weiboMessage.imageObject = imageObject;
	        	}
	            
	            // 创建微博分享请求
	            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	            // The current time in milliseconds serves as the request's transaction value.
	            request.transaction = String.valueOf(System.currentTimeMillis());
	            request.multiMessage = weiboMessage;
	            
	            // 发送请求消息到微博，唤起微博分享界面
	            mWeiboShareAPI.sendRequest(request);
	            sent = true;
	            Log.i(TAG, "mWeiboShareAPI.sendRequest(request); ============================");
        	}
        	/************* 分享 *********/
        }
        
        // 处理微博客户端返回的结果；未分享也无结果时通知失败并关闭
        if (! mWeiboShareAPI.handleWeiboResponse(getIntent(), this) && !sent) {
        	// Nothing was shared and the launching intent held no Weibo result: a failure with an
        	// empty message. After a share, the client's reply arrives through onNewIntent.
        	Game.nativeShareWeiboSdkCallback(0, 0, "");
        	Log.i(TAG, "handleWeiboResponse ============================");
        	finish();
        }
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the change to super with no handling of its own.
        super.onConfigurationChanged(newConfig);
    }
    
    // 创建文本消息对象。
    private static TextObject getTextObj(String strMsg) {
        TextObject textObject = new TextObject();
        
        textObject.text = strMsg;
        
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private static ImageObject getImageObj(String imgPath) {
        ImageObject imageObject = new ImageObject();

        imageObject.imagePath = imgPath;
        
        return imageObject;
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // When the intent carries a Weibo reply, handleWeiboResponse calls back into onResponse on
        // this activity.
        mWeiboShareAPI.handleWeiboResponse(intent, this);//当前应用唤起微博分享后，返回当前应用
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.i(TAG, "onResponse ============================");
		// Code 0 reports a success and code 2 a failure to native code; other codes report nothing.
		switch (baseResp.errCode) {
		case 0:	// 成功
			String msg = baseResp.errMsg;
			Log.i(TAG, "onResponse ============================err_ok   , msg : " + msg);
			Game.nativeShareWeiboSdkCallback(0, 1, msg);
			break;
		case 2:	// 失败
			String msg2 = baseResp.errMsg;
			Log.i(TAG, "onResponse ============================err_fail   , msg : " + msg2);
			Game.nativeShareWeiboSdkCallback(0, 0, msg2);
			break;
		default:
			break;
		}
		// The activity closes after every reply, so codes other than 0 and 2 finish it without
		// notifying native code.
		finish();
	}
}
