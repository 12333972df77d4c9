package kr.co.d2.jitong.wifi.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import kr.co.d2.jitong.wifi.util.Util;

/**
 * Receives results that the Weibo app sends back after a share, passes them to the shared helper,
 * then closes.
 */
public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response {
	private static final String TAG = "WeiboEntryActivity";	
	private SnsShareHelper shareHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Passing null keeps the Activity stored earlier. The API can be null if no Weibo share
        // was started in this process, and then the intent is ignored and the screen closes.
        shareHelper = SnsShareHelper.get(null);
        if (shareHelper.getWeiboShareAPI() != null) {
        	shareHelper.getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
        } else {
        	finish();
        }
        
        Util.LogD(TAG, "onCreate()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareHelper.getWeiboShareAPI() != null) {
        	shareHelper.getWeiboShareAPI().handleWeiboResponse(intent, this);
        }
        
        Util.LogD(TAG, "onNewIntent()");
    }
    
	@Override
	public void onResponse(BaseResponse baseResp) {
		shareHelper.onResponseWeibo(baseResp);
		// Closes once the response has been handled, so this screen never stays visible.
		finish();
	}

}
