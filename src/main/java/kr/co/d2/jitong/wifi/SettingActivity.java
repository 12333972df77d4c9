/*
 * Drives a settings screen whose switches and radio rows mirror values kept through SP under the
 * keys WIFI_ONOFF, COUPON_ONOFF, COUPON_DISTANCE and app_language. init reads each value to set
 * the starting images. onClick flips or selects a value, records it and redraws the affected
 * views. Turning the location switch on also starts LocationService, and changing language
 * re-applies texts, sizes and the title image. The rest handles Weibo and QQ sign-in callbacks:
 * tokens are recorded under WEIBO and QQ, QQ responses are relayed to a main-thread Handler, and
 * the screen is relaunched once a token is present.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.share.ShareWebViewClient;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.weibo.AccessTokenKeeper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the shared click listener for the back button, both switches, the three distance
 * rows and the language rows wired in init; onClick tells them apart by view id.
 */
public class SettingActivity extends CommonActivity implements OnClickListener{
	private static final String TAG = "SettingActivity";
	private Activity ctx = this;
	ImageView ivWifiOnOff;
	ImageView ivWeibo;
	ImageView ivQQ;
	ImageView ivLogout;
	
	String wifiOnOff;
	String isQQ;
	String isWEIBO;
	
	public static QQAuth mQQAuth;	
    public static String mAppid = "YOUR_QQ_APP_ID";
    /**
     * Set in onCreate by casting the application object, which throws ClassCastException if the
     * application is not a Condition.
     */
    Condition cond;
    private WebView qnaWebView;
    
    private ImageView couponOnOff;
    private ImageView titleImage;
	private TextView wifiOnOffText;
	private TextView couponOnOffText;
	private TextView couponDistanceTitleText;
	private TextView languageTitleText;
	/**
	 * Indexes 0 to 2 are the COUPON_DISTANCE values written by setCouponDistanceRadioButton; in
	 * each row, child 0 is the radio ImageView and child 1 the label TextView.
	 */
	private LinearLayout[] couponDistance = new LinearLayout[3];
	/**
	 * Each row's tag, set in init, is the app_language value it stands for; child 0 of each row is
	 * its radio ImageView.
	 */
	private LinearLayout[] languageLayouts = new LinearLayout[4];
	private TextView[] couponDistanceText = new TextView[3];
    
    /**Back**/
    ImageButton btnBack;
	
    @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.setting);
	    cond = (Condition)getApplicationContext();
	    init();
	  }
	  private void init(){
		ivWifiOnOff = (ImageView)findViewById(R.id.ivWifiOnOff);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		
		couponOnOff = (ImageView)findViewById(R.id.couponOnOff);
		couponDistance[0] = (LinearLayout)findViewById(R.id.couponDistance1);
		couponDistance[1] = (LinearLayout)findViewById(R.id.couponDistance2);
		couponDistance[2] = (LinearLayout)findViewById(R.id.couponDistance3);
		
		languageLayouts[0] = (LinearLayout)findViewById(R.id.chinese);
		languageLayouts[0].setTag("ch");
		languageLayouts[1] = (LinearLayout)findViewById(R.id.korean);
		languageLayouts[1].setTag("ko");
		languageLayouts[2] = (LinearLayout)findViewById(R.id.english);
		languageLayouts[2].setTag("en");
		languageLayouts[3] = (LinearLayout)findViewById(R.id.japanese);
		languageLayouts[3].setTag("jp");
		
		wifiOnOffText = (TextView)findViewById(R.id.wifiOnOffText);
		couponOnOffText = (TextView)findViewById(R.id.couponOnOffText);
		couponDistanceTitleText = (TextView)findViewById(R.id.couponDistanceText);
		couponDistanceText[0] = (TextView)findViewById(R.id.couponDistanceText1);
		couponDistanceText[1] = (TextView)findViewById(R.id.couponDistanceText2);
		couponDistanceText[2] = (TextView)findViewById(R.id.couponDistanceText3);
		languageTitleText = (TextView)findViewById(R.id.languageTitleText);
		titleImage = (ImageView)findViewById(R.id.ivTopTitle);
		
		btnBack.setOnClickListener(this);
		ivWifiOnOff.setOnClickListener(this);
		
		couponOnOff.setOnClickListener(this);
		couponDistance[0].setOnClickListener(this);
		couponDistance[1].setOnClickListener(this);
		couponDistance[2].setOnClickListener(this);
		languageLayouts[0].setOnClickListener(this);
		languageLayouts[1].setOnClickListener(this);
		languageLayouts[2].setOnClickListener(this);

		/**wifi 위치받기 정지상태  반영**/		
		if(SP.getData(getApplicationContext(), "WIFI_ONOFF", "N").equals("Y")){
			ivWifiOnOff.setImageResource(R.drawable.btn_on);
		}else{
			ivWifiOnOff.setImageResource(R.drawable.btn_off);
		}
		
		// Coupons default to on ("Y") when no value is found, whereas the location switch above
		// defaults to off ("N").
		if(SP.getData(getApplicationContext(), "COUPON_ONOFF", "Y").equals("Y")){
			// The selected flag is the in-view copy of the coupon setting that onClick and
			// setCouponDistanceLayout test, so it must be set before setCouponDistanceLayout runs
			// below.
			couponOnOff.setSelected(true);
			couponOnOff.setImageResource(R.drawable.btn_on);
		}else{
			couponOnOff.setSelected(false);
			couponOnOff.setImageResource(R.drawable.btn_off);
		}
		
		// The value must parse to 0, 1 or 2; anything else throws NumberFormatException or
		// ArrayIndexOutOfBoundsException. Selecting the row rewrites the same index, and
		// setCouponDistanceLayout then draws the rows according to the coupon flag set above.
		String couponDistanceIndex = SP.getData(getApplicationContext(), "COUPON_DISTANCE", "0");
		setCouponDistanceRadioButton(couponDistance[Integer.parseInt(couponDistanceIndex)]);
		setCouponDistanceLayout();
		
		// An unrecognised language code makes getLanguageLayout return null, which
		// setLanguageRadioButton ignores, so no row is marked.
		String appLanguage = SP.getData(getApplicationContext(), "app_language", "ch");
		setLanguageRadioButton(getLanguageLayout(appLanguage));
		
		TextView versionTextView = (TextView)(findViewById(R.id.appVersion));
		versionTextView.setClickable(true);
		// Tapping the version swaps in a longer label; with version name 1.0 and DB version 3 the
		// text becomes "1.0(3c, google)".
		versionTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String ver = Util.getVersionName(ctx);
				int dbVersion = SP.getData(ctx, "DB_VERSION", Util.DEFAULT_DB_VERSION);
				((TextView)v).setText((ver == null ? "null" : ver) + "(" + String.valueOf(dbVersion)  +"c, " + "google" + ")");
			}
		});
		
		String ver = Util.getVersionName(getApplicationContext());
		versionTextView.setText(ver == null ? "null" : ver);
		
		setTextViewString();
		
		qnaWebView = (WebView)findViewById(R.id.qnaWebView);
		loadQnAWebView();
	}

	private void setTextViewString() {

		// The size choice is made on each call, so a language switch also resizes the four titles:
		// 19sp for "ch", 18sp for every other code.
		titleImage.setImageDrawable(Util.getCurrentLangDrawable(this, R.drawable.title_setting));

		String currentLanguage = SP.getData(getApplicationContext(), "app_language", "ch");
		
		if("ch".equals(currentLanguage)) {
			wifiOnOffText.setTextSize(19f);
			couponOnOffText.setTextSize(19f);
			couponDistanceTitleText.setTextSize(19f);
			languageTitleText.setTextSize(19f);
		} else {
			wifiOnOffText.setTextSize(18f);
			couponOnOffText.setTextSize(18f);
			couponDistanceTitleText.setTextSize(18f);
			languageTitleText.setTextSize(18f);
		}
			
		wifiOnOffText.setText(Util.getCurrentLangString(this, R.string.setting_wifi_onoff_title));
		couponOnOffText.setText(Util.getCurrentLangString(this, R.string.setting_coupon_onoff_title));
		couponDistanceTitleText.setText(Util.getCurrentLangString(this, R.string.setting_coupon_distance_title));
		couponDistanceText[0].setText(Util.getCurrentLangString(this, R.string.setting_coupon_distance1));
		couponDistanceText[1].setText(Util.getCurrentLangString(this, R.string.setting_coupon_distance2));
		couponDistanceText[2].setText(Util.getCurrentLangString(this, R.string.setting_coupon_distance3));
		languageTitleText.setText(Util.getCurrentLangString(this, R.string.setting_language));
	}
	
	private void loadQnAWebView() {
		WebSettings webViewSetting = qnaWebView.getSettings();
		webViewSetting.setJavaScriptEnabled(true);
		webViewSetting.setLoadWithOverviewMode(true);
		webViewSetting.setUseWideViewPort(true);
		qnaWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Focus is requested on press and release so the WebView becomes the focused view;
		// returning false leaves the touch for the WebView to handle as usual.
		qnaWebView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
			
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;					
				}
				
				return false;
			}
			
		});
		qnaWebView.setWebViewClient(new ShareWebViewClient(this));
		// The language code is appended as the lang query value, e.g. "ko" gives lang=ko. The page
		// is loaded only from init, so a later language change does not reload it.
		String url = "http://www.qna-site.example:3000/qna.html?lang="
				+ SP.getData(getApplicationContext(), "app_language", "ch");
		qnaWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
				
			case R.id.ivWifiOnOff:				
				// Turning the switch on records "Y", swaps the image and starts LocationService;
				// turning it off only records "N" and swaps the image.
				if(SP.getData(getApplicationContext(), "WIFI_ONOFF", "N").equals("Y")){
					SP.setData(getApplicationContext(), "WIFI_ONOFF", "N");
					ivWifiOnOff.setImageResource(R.drawable.btn_off);
				}else{
					SP.setData(getApplicationContext(), "WIFI_ONOFF", "Y");
					ivWifiOnOff.setImageResource(R.drawable.btn_on);	
					startService(new Intent(getApplicationContext(), LocationService.class));
				}
				
				break;
			case R.id.couponOnOff:
				// The view's selected flag is toggled first and then read back, so the image, the
				// recorded "Y"/"N" and the distance rows all follow the new state.
				couponOnOff.setSelected(!couponOnOff.isSelected());
				couponOnOff.setImageResource(couponOnOff.isSelected() ? R.drawable.btn_on : R.drawable.btn_off);
				SP.setData(getApplicationContext(), "COUPON_ONOFF", couponOnOff.isSelected() ? "Y" : "N");
				setCouponDistanceLayout();
				break;
				
			case R.id.couponDistance1:
			case R.id.couponDistance2:
			case R.id.couponDistance3:
				// Distance rows ignore taps while coupons are off, so the recorded index stays as
				// it was.
				if(couponOnOff.isSelected()) {
					setCouponDistanceRadioButton((LinearLayout)v);
					setCouponDistanceLayout();
				}
				break;
				
			case R.id.chinese:
			case R.id.korean:
			case R.id.english:
				// setLanguageRadioButton records the new app_language before setTextViewString
				// reads it, so this order is needed for the texts to follow the tap.
				setLanguageRadioButton((LinearLayout)v);
				setTextViewString();
				break;
		}
	}
	
	/**
	 * Linear search comparing the given code with each row's tag; the result is null when nothing
	 * matches, and a null language throws NullPointerException.
	 */
	private LinearLayout getLanguageLayout(String language) {
		LinearLayout returnLayout = null;
		for(LinearLayout ll : languageLayouts) {
			if(language.equals(ll.getTag().toString())) {
				returnLayout = ll;
				break;
			}
		}
		
		return returnLayout;
	}
	
	/**
	 * Visited rows show the "on" radio image only when they are the given layout, compared by
	 * identity, and that row's tag is recorded as app_language. A null layout leaves all images
	 * and the recorded language unchanged.
	 */
	private void setLanguageRadioButton(LinearLayout selectedLayout) {
		
		if(selectedLayout != null) {
			for(int f = 0; f < languageLayouts.length - 1; f++) {
				ImageView layoutImage = (ImageView)languageLayouts[f].getChildAt(0);
				if(selectedLayout.equals(languageLayouts[f])) {
					layoutImage.setImageResource(R.drawable.btn_coupon_radio_on);
					SP.setData(getApplicationContext(), "app_language", selectedLayout.getTag().toString());
				} else {			
					layoutImage.setImageResource(R.drawable.btn_coupon_radio_off);
				}
			}
		}	
	}
	
	/**
	 * The chosen row's image is marked selected and its index is recorded as text; picking
	 * couponDistance[1] records "1". Only the selected flag changes here, and
	 * setCouponDistanceLayout turns it into images.
	 */
	private void setCouponDistanceRadioButton(LinearLayout selectedLayout) {
		for(int f = 0; f < couponDistance.length; f++) {
			ImageView layoutImage = (ImageView)couponDistance[f].getChildAt(0);
			if(selectedLayout.equals(couponDistance[f])) {
				layoutImage.setSelected(true);
				SP.setData(getApplicationContext(), "COUPON_DISTANCE", f + "");
			} else {			
				layoutImage.setSelected(false);
			}
		}
	}

	/**
	 * While coupons are on, each image shows "on" or "off" from its selected flag and labels use
	 * the darker grey. While off, every image shows "off" and labels fade to the lighter grey. The
	 * selected flags are left alone, so turning coupons back on restores the earlier choice.
	 */
	private void setCouponDistanceLayout() {
		
		for(LinearLayout ll : couponDistance) {
			ImageView imageView = (ImageView)ll.getChildAt(0);
			TextView textView = (TextView)ll.getChildAt(1);
			
			if(couponOnOff.isSelected()) {
				textView.setTextColor(Color.parseColor("#FFB7B7B7"));
				imageView.setImageResource(imageView.isSelected() ? R.drawable.btn_coupon_radio_on : R.drawable.btn_coupon_radio_off);
			} else {
				textView.setTextColor(Color.parseColor("#FFE5E5E5"));
				imageView.setImageResource(R.drawable.btn_coupon_radio_off);
			}
		}
	}
	
    /**weibo
     * SSO 授权处理
     */
    private SsoHandler mSsoHandler;   
    private WeiboAuth mWeiboAuth;
    private Oauth2AccessToken mAccessToken;
    
    /**
    * 微博认证授权回调类。
    * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
    *    该回调才会被执行。
    * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
    * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
    */
   public class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a token whose session is valid is shown and written out; otherwise nothing is
			// recorded.
			if (mAccessToken.isSessionValid()) {
				// 显示 Token
				updateTokenView(false);
		
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(SettingActivity.this, mAccessToken);
			} else {
				String code = values.getString("code");
				TextUtils.isEmpty(code);
			}
		}
		@Override
		public void onCancel() {
		}
		@Override
		public void onWeiboException(WeiboException e) {
		}
    }

	/**
	 * The super call runs first, then the result goes to the SSO handler only if one exists.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }	

	/**
	 * 显示当前 Token 信息。
	 * 
	 * @param hasExisted
	 *            配置文件中是否已存在 token 信息并且合法
	 */
	private void updateTokenView(boolean hasExisted) {
		// getExpiresTime is in epoch milliseconds, so Date turns it into the local expiry time
		// that appears in the toast.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(mAccessToken
				.getExpiresTime()));
		String format = "Token：%1$s \n有效期：%2$s";
		Util.LogD(TAG, "date="+date);
		Util.LogD(TAG, "mAccessToken received");
		// The token is recorded before the length test below, so the relaunch happens whenever the
		// token is non-empty.
		SP.setData(getApplicationContext(), "WEIBO", mAccessToken.getToken());
		String message = String.format(format, mAccessToken.getToken(), date);
		// The callers here pass false, so the prefix is added only when a caller reports an
		// existing valid token.
		if (hasExisted) {
			message = "있다\n" + message;
		}
		
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		
		//로그인된 상태일때 설정 화면 다시 열기
		if(SP.getData(getApplicationContext(), "WEIBO", "").length()>0){					

			// FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing instance of
			// this screen in the task.
			startActivity(new Intent(this, SettingActivity.class)
		    											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) );
		}
		SP.setData(getApplicationContext(), "WEIBO", mAccessToken.getToken());
		
	}
	
	
	private LogOutRequestListener mLogoutListener = new LogOutRequestListener();
	
	
	/**
	 * 进行登录的逻辑
	 */
	private void onClickLogin() {
		// With no valid session, login is started with scope "all" and a listener whose doComplete
		// fetches the user info. With a valid session, the user is logged out and updateUserInfo
		// is called.
		if (!mQQAuth.isSessionValid()){
			Util.LogD(TAG, "!mQQAuth.isSessionValid()"); // 세션이 유효하지 않음
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}
			};
			mQQAuth.login(this, "all", listener);
		} else {
			Util.LogD(TAG, "mQQAuth.logout(this);");
			mQQAuth.logout(this);
			updateUserInfo();
		}
		
	}

	private UserInfo mInfo;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity. The
	 * worker threads below post to it: what 0 carries the JSONObject response and what 1 a Bitmap.
	 */
	Handler mHandler = new Handler(){
    	public void handleMessage(Message msg){    		
    		if(msg.what == 0 ){
    			System.out.println("msg.what == 0");
	    		JSONObject response = (JSONObject)msg.obj;
	    		if(response.has("nickname")){
	    			System.out.println("nickname");
	    		}
    		}else if(msg.what == 1){
    			System.out.println("msg.what == 1");
    			Bitmap bitmap = (Bitmap)msg.obj;
        	}
    	}
    };

	/**
	 * 更新用户信息
	 */
	private void updateUserInfo() {
		// The request is made only while a QQ session is valid; otherwise the call does nothing.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {		
					Util.LogD(TAG, "updateUserInfo="+  response);
					// The response goes first to the Handler as what 0, then a worker thread
					// inspects it, so the JSON is read off the UI thread.
					Message msg = new Message();
		    		msg.obj = response;
		    		msg.what = 0;
		    		mHandler.sendMessage(msg);
		    		// The response is assumed to be a JSONObject; the cast throws otherwise. When
		    		// "figureurl" is present, pay_token is read, and a missing key only prints a
		    		// stack trace before the what-1 message is still sent.
		    		new Thread(){

		    			@Override
		    			public void run(){
	
		    			JSONObject json = (JSONObject)response;
	    	    		if(json.has("figureurl")){
	    	    			Util.LogD(TAG, "figureurl");
	    					try {
	    						json.getString("pay_token");
	    						System.out.println("pay_token received");
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					}
	    					Bitmap bitmap = null;
	    					Message msg = new Message();
				            msg.obj = bitmap;
				            msg.what = 1;
				            mHandler.sendMessage(msg);
	    	    		}
		    			}
		    		}.start();
		    		// The screen is reopened only when a non-empty value has been recorded under
		    		// "QQ", which BaseUiListener's worker thread writes.
		    		if(SP.getData(getApplicationContext(), "QQ", "").length()>0){					
		    			startActivity(new Intent(SettingActivity.this, SettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));					
					}
					
				}

				@Override
				public void onCancel() {
				}
			};
			
			// A new UserInfo is built from the current QQ token on each call, and its listener
			// above receives the result.
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}
	
	/**
	 * QQ 登录结果回调
	 */
	private class BaseUiListener implements IUiListener {

		/**
		 * Runs in this order: shows the raw response in a dialog, posts it to the Handler as what
		 * 0, starts the thread that records the QQ value, then calls the doComplete hook.
		 */
		@Override
		public void onComplete(final Object response) {		
			Util.showResultDialog(SettingActivity.this, response.toString(), "성공");	//show the result
			Util.LogD(TAG, "response received");
    		
    		Message msg = new Message();
    		msg.obj = response;
    		msg.what = 0;
    		mHandler.sendMessage(msg);
    		// When the response has "ret", its pay_token is recorded under "QQ"; a missing
    		// pay_token throws JSONException, which is printed and leaves the old value. Without
    		// "ret", "QQ" is set to the empty string.
    		new Thread(){

    			@Override
    			public void run(){
    				JSONObject json = (JSONObject)response;
    				if(json.has("ret")){					
    					try {
							SP.setData(getApplicationContext(), "QQ", json.getString("pay_token"));
	    					Util.LogD(TAG, "mQQAuth.logout(this);");
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
    					
    				}else{
    					SP.setData(getApplicationContext(), "QQ", "");
    				}
    				
    			}
    		}.start();
			
			// doComplete runs on the calling thread right away, without waiting for the worker
			// thread above, and casts the response to JSONObject.
			doComplete((JSONObject)response);

		}

		/**
		 * Empty hook for subclasses; onClickLogin overrides it to fetch the user info after login.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

			Toast.makeText(getApplicationContext(), "error"+e, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		
			Toast.makeText(getApplicationContext(), "oncancel", Toast.LENGTH_LONG).show();
		}

	}

    /**
    * 注销登录请求的回调，成功时清除保存的 Token。
    */
    private class LogOutRequestListener implements RequestListener {	
	   /**
	    * An empty response is ignored. Otherwise the stored Weibo token is cleared only when
	    * "result" equals "true" in any letter case; malformed JSON or a missing "result" only
	    * prints a stack trace.
	    */
	   @Override
	   public void onComplete(String response) {
		   if (!TextUtils.isEmpty(response)) {
			   try {
				   JSONObject obj = new JSONObject(response);
				   String value = obj.getString("result");

				   if ("true".equalsIgnoreCase(value)) {
					   AccessTokenKeeper.clear(SettingActivity.this);
				   }
				   
			   } catch (JSONException e) {
				   e.printStackTrace();
			   }
		   }
	   }
	
	   @Override
	   public void onWeiboException(WeiboException e) {
	   }
    }
	
}
