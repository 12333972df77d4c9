/*
 * Shares a page link, title, description and thumbnail to WeChat, QQ, Weibo, SMS and email, and
 * can open another app or its store page. One shared instance keeps the content fields and the
 * last Activity it was given, and every share call reads them. WeChat and QQ need their init
 * method called before their share methods. A Weibo share without a stored token first runs SSO
 * sign-in, and the sign-in callback sends the share. The Weibo app's reply comes back through
 * WeiboEntryActivity, which hands it to onResponseWeibo.
 */
package kr.co.d2.jitong.wifi.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.wpa.WPA;

import kr.co.d2.jitong.wifi.R;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.weibo.AccessTokenKeeper;

public class SnsShareHelper {
	private static final String TAG = "SnsShareHelper";
	
	/**
	 * Both are static, so every caller gets the same helper, and each init and share call works
	 * against the last Activity passed to get.
	 */
	private static SnsShareHelper instance = null;
	private static Activity activity = null;

	/**
	 * These are fixed codes 0 to 8, one per share target.
	 */
	public static final int SHARETYPE_NONE			= 0;
	public static final int SHARETYPE_WECHAT 		= 1;
	public static final int SHARETYPE_QQ			= 2;
	public static final int SHARETYPE_WEIBO			= 3;
	public static final int SHARETYPE_QQ_SEND		= 4;
	public static final int SHARETYPE_EMAIL			= 5;
	public static final int SHARETYPE_SMS			= 6;
	public static final int SHARETYPE_POP			= 7;
	public static final int SHARETYPE_APP_EXECUTE	= 8;
	
	/**
	 * Share content is set through the setters and read when a share is sent, so it carries over
	 * between shares until changed; linkUrl is set only while a Weibo sign-in is pending.
	 */
	private String title;
	private String description;
	private String imageUrl;
	private byte[] imageThumnail;
	private String linkUrl;
	
	private SnsShareHelper() {}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setImageThumnail(byte[] imageThumnail) {
		this.imageThumnail = imageThumnail;
	}
	
	/**
	 * The null check is repeated inside the lock so that two threads arriving at once still create
	 * a single instance. A null act keeps the stored Activity, which stays null if no Activity was
	 * ever passed.
	 */
	public static SnsShareHelper get(Activity act) {
		if( instance == null ) {
			synchronized (SnsShareHelper.class) {
				if( instance == null ) {
					instance = new SnsShareHelper();
				}
			}
		}
		if (act != null) {
			activity = act;
		}
		return instance;
	}

	//----------------------------------------------------------------------------------
	// Weibo
	//----------------------------------------------------------------------------------
	private static final String WEIBO_APPID = "YOUR_WEIBO_APP_KEY";
	private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * One comma-separated scope string is passed to WeiboAuth when sign-in starts.
	 */
	private static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write," +
												"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
												"follow_app_official_microblog," + "invitation_write";
	
	/**
	 * This stays null until doShareToWeibo runs, and WeiboEntryActivity checks for that null.
	 */
	private IWeiboShareAPI weiboShareAPI = null;
	/**
	 * This stays null until a Weibo sign-in starts in sinaWeiboAuth.
	 */
	private SsoHandler ssoHandler = null;
	public SsoHandler getSsoHandler() {
		return ssoHandler;
	}
	
	public IWeiboShareAPI getWeiboShareAPI() {
		return weiboShareAPI;
	}

	//----------------------------------------------------------------------------------
	// WeChat
	//----------------------------------------------------------------------------------
	public static final String WX_APPID = "YOUR_WECHAT_APP_ID";
	public static final String WX_PACKAGE_NAME = "com.tencent.mm";
    public static final String WX_URL = "http://app.weixin.qq.com/d";
	private IWXAPI weChatApi;
	
	public IWXAPI getWeChatAPI() {
		return weChatApi;
	}
	
	/**
	 * Call this before shareToWeChat, which uses weChatApi without checking it for null.
	 */
	public void initWeChatShare() {
		weChatApi = WXAPIFactory.createWXAPI(activity, WX_APPID, true);
		weChatApi.registerApp(WX_APPID);
	}
	
	public void shareToWeChat(String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail bytes come from setImageThumnail and are null if it was never called.
        msg.thumbData = imageThumnail;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" followed by the current millisecond count, so requests
        // sent in different milliseconds get different tags.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the page to a WeChat chat rather than to the moments timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        weChatApi.sendReq(req);
	}
	//----------------------------------------------------------------------------------
	// QQ
	//----------------------------------------------------------------------------------
	private static final String QQ_APPID = "YOUR_QQ_APP_ID";
	
	private QQAuth qQAuth;
	private QQShare qQShare = null; 
	private WPA qQWPA;
	
	/**
	 * Call this before shareToQQ or onOpenWPA. The share object and the WPA object are built from
	 * the same QQ token.
	 */
	public void initQQShare() {
		qQAuth = QQAuth.createInstance(QQ_APPID, activity);
		qQShare = new QQShare(activity, qQAuth.getQQToken());
		qQWPA = new WPA(activity, qQAuth.getQQToken());
	}
	
	/**
	 * The bundle shares the page as a default link share, using the current title, description and
	 * image URL plus the app's name.
	 */
	public void shareToQQ(String url) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
        doShareToQQ(params);
	}
	
    /**
     * The SDK call runs on a new thread, and the listener only logs cancel, complete or error.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                qQShare.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                    	Util.LogD(TAG, "onCancel: ");
                    }
                    @Override
                    public void onComplete(Object response) {
                    	Util.LogD(TAG, "onComplete: " + response.toString());
                    }
                    @Override
                    public void onError(UiError e) {
                    	Util.LogD(TAG, "onError: " + e.errorMessage);
                    }
                });
            }
        }).start();
    }
    
	/**
	 * A nonzero return from startWPAConversation means the conversation did not start; it is
	 * logged and nothing else happens.
	 */
	public void onOpenWPA(String sendToId) {
    	int ret = qQWPA.startWPAConversation(sendToId, "");
    	if (ret != 0) {
    		Util.LogE(TAG, "start WPA conversation failed. error:" + ret);
    	}
	}

	//----------------------------------------------------------------------------------
	
	@SuppressWarnings("deprecation")
	private void initWeibo() {
		// A new share API object is created on every Weibo share, so the API that
		// WeiboEntryActivity later uses is the one made by the latest call.
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, WEIBO_APPID);
	}
	
	public void doShareToWeibo(String url) {
		initWeibo();
		// If Weibo is not installed, only registerApp runs and no message is sent. If it is
		// installed, a stored token lets the share go out now; an empty token starts sign-in
		// first.
		boolean isInstalledWeibo = weiboShareAPI.isWeiboAppInstalled();
        if (isInstalledWeibo) {
        	Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
    		if (accessToken.getToken().isEmpty()) {
    			// The URL is saved in linkUrl so that WeiboAuthCallback can share it after sign-in
    			// succeeds.
    			sinaWeiboAuth();
    			linkUrl = url;
    		} else {
    			weiboShareAPI.registerApp();
    			shareToWeibo(url);
    		}
        } else {
        	weiboShareAPI.registerApp();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void shareToWeibo(String url) {
        try {
			// Any exception from the SDK here, including from checkEnvironment, is caught and
			// logged. No message is sent if either check fails.
			if (weiboShareAPI.checkEnvironment(true)) {
		        if (weiboShareAPI.isWeiboAppSupportAPI()) {
		        	WebpageObject webpage = new WebpageObject();
		        	// A fresh GUID identifies this webpage object, and the title also serves as
		        	// its default text.
		        	webpage.identify = Utility.generateGUID();
		        	webpage.title = title;
		        	webpage.description = description;
		        	webpage.thumbData = imageThumnail;
		        	webpage.actionUrl = url;
		        	webpage.defaultText = title;		        	

		    		int supportApiLevel = weiboShareAPI.getWeiboAppSupportAPI();
		    		// Apps reporting API level 10351 or higher get a multi-message request; lower
		    		// levels, for example 10350, get the single-message request instead. Both
		    		// requests carry the same webpage object.
		    		if( supportApiLevel >= 10351 ) {
		    			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		    			weiboMessage.mediaObject = webpage;
		    			
		    			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		    			request.transaction = String.valueOf(System.currentTimeMillis());
		    			request.multiMessage = weiboMessage;
		    			weiboShareAPI.sendRequest(request);
		    		} else {
		    			WeiboMessage weiboMessage = new WeiboMessage();
			        	weiboMessage.mediaObject = webpage;

			    		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			    		request.transaction   = String.valueOf(System.currentTimeMillis());
			    		request.message = weiboMessage;  
			    		weiboShareAPI.sendRequest(request);  
		    		}
			    } 
		    }
        } catch (Exception e) {
        	Util.LogE(TAG, "doShareToWeibo() Error -" + e );
        }
	}
	
	/**
	 * The SsoHandler is kept in a field so getSsoHandler returns the one whose authorize call is
	 * in progress.
	 */
	private void sinaWeiboAuth() {
		WeiboAuth weiboAuth = new WeiboAuth(activity, WEIBO_APPID, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
		ssoHandler = new SsoHandler(activity, weiboAuth);
		ssoHandler.authorize(new WeiboAuthCallback());
	}
	
	/**
	 * This callback handles the result of the sign-in that doShareToWeibo starts when no token is
	 * stored.
	 */
	public class WeiboAuthCallback implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			Util.LogI(TAG, "Weibo Auth onComplete!!!- " + accessToken.isSessionValid() );
			if (accessToken.isSessionValid()) {
				// Saving the token lets the next doShareToWeibo find it and share without signing
				// in again.
				AccessTokenKeeper.writeAccessToken(activity, accessToken);
				// new Handler() uses the Looper of the thread this callback runs on. The saved
				// linkUrl is shared 700 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						shareToWeibo(linkUrl);
					}
				}, 700);
			} else {
				// On a failed sign-in, any "code" value in the bundle is added to the warning log.
				String code = values.getString("code");
				String message = "Weibo Auth Fail!";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Util.LogW(TAG, message );
			}
		}

		@Override
		public void onCancel() {
			Util.LogI(TAG, "Weibo Auth Cancel!!!" );
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Util.LogI(TAG, "Weibo Auth Error - " + e);
		}
	}
	
	/**
	 * Any errCode other than 0, 1 or 2 matches no case and is not logged.
	 */
	public void onResponseWeibo(BaseResponse baseResp) {
		// 0: success, 1: cancel, 2: fail
		switch (baseResp.errCode) {
		case 0:
			Util.LogI(TAG, "Weibo share successl!!!");
			break;
		case 1:
			Util.LogI(TAG, "Weibo share cancel!!!");
			break;
		case 2:
			Util.LogI(TAG, "Weibo share Fail - " + baseResp.errMsg );
			break;
		}
	}
	
	public void sendInAppSMS(String linkUrl) {
		try {
			Intent intent 	= new Intent(Intent.ACTION_VIEW);
			// With title "A", description "B" and link "u", the body is "A\n\nB\nu". A null field
			// shows up as "null" because of Java string concatenation.
			String sms_body = title + "\n\n" + description + "\n" + linkUrl;
			intent.putExtra("sms_body", sms_body);
			// This MIME type asks the system for the messaging app and puts the text in through
			// the sms_body extra.
			intent.setType("vnd.android-dir/mms-sms");

			activity.startActivity(intent);
		} catch(Exception e) {
			Util.LogE(TAG, "" + e);
		}
	}

	public void sendInAppEmail(String linkUrl) {
		try {
			// The message/rfc822 type limits the choices to apps that handle email. The title
			// becomes the subject, and the body is the description, a blank line, then the link.
			final Intent intent = new Intent(Intent.ACTION_SEND);    
			intent.setType("message/rfc822"); 
			intent.putExtra(Intent.EXTRA_SUBJECT, title); 
			intent.putExtra(Intent.EXTRA_TEXT, description + "\n" + "\n" + linkUrl); 

			// 이메일 공유시 Chooser 실행시킴
			final Intent mailer = Intent.createChooser(intent, null);    
			activity.startActivity(mailer);
		} catch(Exception e) {
			Util.LogE(TAG, "" + e);
		}
	}

	/** 앱 실행 */
	public void excuteAppliaction(String packageName, String maketUrl) {
		// 설치되어 있는 App Store 선택가능하도록 링크
		try {
			// An installed package is launched from its launch intent. Otherwise maketUrl is
			// opened with ACTION_VIEW, and any failure is caught and logged.
			if( isInstalledPackage(packageName) == true ) {
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
				activity.startActivity(intent); 
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(maketUrl);
				i.setData(u);
				activity.startActivity(i);
			}
		} catch( Exception e ){
			Util.LogE(TAG, "" + e);
		}
	}
	
	/** Check for Application existing */
	public boolean isInstalledPackage(String packageName) {
		boolean isInstalled = false;
    	// getApplicationInfo throws NameNotFoundException for a package that is not installed.
    	// That case is logged as an error and returns false.
    	try {
    		@SuppressWarnings("unused")
    		ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
    		isInstalled = true;
    	} catch (NameNotFoundException e) {
    		Util.LogE(TAG, "" + e);
    		isInstalled = false;
    	}
    	return isInstalled;
    }
}
