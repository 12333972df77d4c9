/*
 * Login screen that sends the user on to MainActivity once a Weibo or QQ token is stored in SP
 * under "WEIBO" or "QQ". On creation, init wires the buttons and forwards straight away if either
 * key is already non-empty. Weibo SSO runs through SsoHandler; its result comes back via
 * onActivityResult to AuthListener, and updateTokenView stores the token and forwards. QQ login
 * runs through mQQAuth with a BaseUiListener, which stores pay_token on a background thread and
 * then calls updateUserInfo, which fetches the profile and forwards if "QQ" is non-empty. Results
 * are posted to mHandler as what 0 (JSON) or what 1 (bitmap).
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.widget.LoginButton;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.weibo.AccessTokenKeeper;
import kr.co.d2.jitong.wifi.weibo.WBAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends CommonActivity implements View.OnClickListener  {
	private static final String TAG = "Login";
	private Activity ctx = this;
	private static String DB_PATH = "";
	boolean downloadFlag;
	File dir;
	File target;
	private String fileName = "jjtong.zip";
	int tmpLength;
	
	/**
	 * Set by AuthListener.onComplete before updateTokenView reads it, so updateTokenView must not
	 * run before a token has been parsed.
	 */
	private Oauth2AccessToken mAccessToken;
	private AuthListener mLoginListener = new AuthListener();
	
	/**
	 * Stays null until the Weibo button is pressed, and onActivityResult forwards results only
	 * when it is set.
	 */
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;
	Button btnWeibo1;
	ImageButton btnWeibo, btnQQ, btnWeixin, btnMain;
	
	public static String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static, and created in onCreate after init, so onClickLogin and updateUserInfo can rely on
	 * it once onCreate has returned.
	 */
	public static QQAuth mQQAuth;
	private UserInfo mInfo;
	private Tencent mTencent;
	private LoginButton mLoginBtnDefault;
	
	Context context;
	Condition cond;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The application object must be a Condition, or this cast throws ClassCastException at
		// startup.
		cond = (Condition) getApplicationContext();
		context = getApplicationContext();
		init();
		mQQAuth = QQAuth.createInstance(mAppid, this);
		
	}

	private void init() {

		btnWeibo = (ImageButton) findViewById(R.id.btnWeibo);
		btnWeibo1 = (Button) findViewById(R.id.btnWeibo1);
		btnWeixin = (ImageButton) findViewById(R.id.btnWeixin);
		btnQQ = (ImageButton) findViewById(R.id.btnQQ);
		btnMain = (ImageButton) findViewById(R.id.btnMain);

		btnWeibo1.setOnClickListener(this);
		btnWeibo.setOnClickListener(this);
		btnWeixin.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnMain.setOnClickListener(this);

		// Either stored token counts: with "WEIBO" holding a 3-character token, the length is 3 >
		// 0 and the screen forwards; with both empty, only the tracking call runs.
		if (SP.getData(getApplicationContext(), "WEIBO", "").length() > 0 || SP.getData(getApplicationContext(), "QQ", "").length() > 0) {		
			Util.LogD("LOGIN","ID 존재");
			LogTracking.sendUserInfo(getApplicationContext());
			System.out.println(SP.getData(getApplicationContext(), "WEIBO", "").length());
						
			// CLEAR_TOP clears any activities above an existing MainActivity in the task; Login
			// itself is not finished here.
			startActivity(new Intent(Login.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		}
		else {
			// User info is reported in both branches, whether or not a token was found.
			LogTracking.sendUserInfo(getApplicationContext());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnWeibo:
			System.out.println("11111111111111111111111");
			// The scope string is a comma-separated permission list, and the redirect URL must
			// match the one registered for the app key.
			mWeiboAuth = new WeiboAuth(Login.this, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			mSsoHandler = new SsoHandler(Login.this, mWeiboAuth);
			// The SSO result does not arrive here but through onActivityResult, which passes it to
			// this listener.
			mSsoHandler.authorize(new AuthListener());
			System.out.println("2222222222222222222222222222222");
			break;

		case R.id.btnWeibo1:
			// Second Weibo path, handing authorization to WBAuthActivity instead of SSO.
			startActivity(new Intent(Login.this, WBAuthActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

		case R.id.btnWeixin:
			// No action for this button.
			break;

		case R.id.btnQQ:
			onClickLogin();
			break;

		case R.id.btnMain:
			startActivity(new Intent(Login.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityReult");
		// SSO 授权回调
		if (mSsoHandler != null) {
			// Without this forwarding, AuthListener is never called for an SSO login that returns
			// through an activity result.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			System.out.println("cancel");
		}

		@Override
		public void onComplete(Bundle values) {
			System.out.println("AuthListenerAuthListenerAuthListenerAuthListenerAuthListenerAuthListenerAuthListener");
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session stores nothing and does not forward; the user stays on this
			// screen.
			if (mAccessToken.isSessionValid()) {
				// 显示 Token
				updateTokenView(false);
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(Login.this, mAccessToken);
			} else {
				String code = values.getString("code");
				TextUtils.isEmpty(code);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			System.out.println("error=" + e.getMessage());
		}
	}

	private void updateTokenView(boolean hasExisted) {
		System.out.println("updateTokenViewupdateTokenViewupdateTokenViewupdateTokenViewupdateTokenViewupdateTokenViewupdateTokenView" );
		// Expiry time in milliseconds, formatted in the device's local time zone for the toast.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(mAccessToken.getExpiresTime()));
		String format = "Token：%1$s \n有效期：%2$s";
		System.out.println("date="+date);
		System.out.println("mAccessToken1 length="+mAccessToken.getToken().length());

		// Stored before the check below, so that check passes whenever the token is non-empty.
		SP.setData(getApplicationContext(), "WEIBO", mAccessToken.getToken());
		String message = String.format(format, mAccessToken.getToken(), date);
		// The only caller in this class passes false, so this prefix is not added there.
		if (hasExisted) {
			message = "있다" + "\n" + message;
		}
		
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		
		if (SP.getData(getApplicationContext(), "WEIBO", "").length() > 0) {
			LogTracking.sendUserInfo(getApplicationContext());
			startActivity(new Intent(Login.this, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

		// Writes the same token a second time, after MainActivity has been started.
		SP.setData(getApplicationContext(), "WEIBO", mAccessToken.getToken());
	}
	
	private void onClickLogin() {
		// Acts as a toggle: with no valid session it logs in, otherwise it logs out and then calls
		// updateUserInfo.
		if (!mQQAuth.isSessionValid()) {
			System.out.println("!mQQAuth.isSessionValid()");
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
				     updateUserInfo();
				}
			};
			// On success, BaseUiListener.onComplete stores pay_token and then runs this
			// doComplete.
			mQQAuth.login(this, "all", listener);
		} else {
			System.out.println("mQQAuth.logout(this);");
			mQQAuth.logout(this);
			updateUserInfo();
		}
	}
	
	private void updateUserInfo() {
        // The profile is fetched only while a QQ session is valid.
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

				@Override
				public void onComplete(final Object response) {
					System.out.println("updateUserInfo=" + response);
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					// Sends a what-1 message only when the response has "figureurl", and the
					// bitmap it carries is null.
					new Thread() {

						@Override
						public void run() {
							JSONObject json = (JSONObject) response;			
							if (json.has("figureurl")) {
								System.out.println("figureurl");
								Bitmap bitmap = null;
								try {
									System.out.println("pay_token length=" + json.getString("pay_token").length());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.obj = bitmap;
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}

					}.start();
					
					// Reads the "QQ" value written by BaseUiListener's background thread, so it
					// forwards only if that write has already happened.
					if (SP.getData(getApplicationContext(), "QQ", "").length() > 0) {
						LogTracking.sendUserInfo(getApplicationContext());
						startActivity(new Intent(Login.this, MainActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					
					
				}

                @Override
                public void onCancel() {
                }
            };
            // Built from the current QQ token, so this call needs the session checked above.
            mInfo = new UserInfo(this, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }

	// what 0: user info JSON, what 1: avatar bitmap
	Handler mHandler = new Handler() {
		// The handler is created while the activity is constructed, so it is bound to the main
		// thread's looper and handleMessage runs there.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				System.out.println("msg.what == 0");
				// For what 0 the object must be a JSONObject; any other type makes this cast
				// throw.
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
					System.out.println("nickname");
				}
			} else if (msg.what == 1) {
				System.out.println("msg.what == 1");
				Bitmap bitmap = (Bitmap) msg.obj;
			}
		}

	};
	
	/**
	 * Common QQ result handling: it shows the raw response, posts it as what 0, stores the token
	 * off the main thread, then calls the doComplete hook, which subclasses override.
	 */
	private class BaseUiListener implements IUiListener {
		protected void doComplete(JSONObject values) {
			System.out.println("111111111111111111111111111111111111111");
			System.out.println("values="+values);
		}

		@Override
		public void onComplete(final Object response) {
			Util.showResultDialog(Login.this, response.toString(), "성공");
			System.out.println("responseresponse length="+response.toString().length());
			Message msg = new Message();
			msg.obj = response;
			msg.what = 0;
			mHandler.sendMessage(msg);
			new Thread() {

				@Override
				public void run() {
					JSONObject json = (JSONObject) response;
					
					// With "ret" present, pay_token is stored; if pay_token is missing, getString
					// throws, the exception is printed and "QQ" keeps its old value. Without
					// "ret", "QQ" is cleared to empty.
					if (json.has("ret")) {
						try {
							SP.setData(getApplicationContext(), "QQ", json.getString("pay_token"));
							System.out.println("111111 length="+json.getString("pay_token").length());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else{
						System.out.println("22222222222222");
						SP.setData(getApplicationContext(), "QQ", "");
					}
				}
			}.start();
			
			// Runs on the calling thread right after the thread starts, so it can run before the
			// "QQ" value is written.
			doComplete((JSONObject)response);
		}
		
		@Override
		public void onError(UiError e) {
			// Errors and cancellations only show a toast; SP is left unchanged.
			Toast.makeText(getApplicationContext(), "error" + e, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "oncancel", Toast.LENGTH_LONG).show();
		}		    
	};
	
}
