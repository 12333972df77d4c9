/*
 * Weibo sign-in screen. It shows the token kept by AccessTokenKeeper, and its button starts single
 * sign-on through SsoHandler. The sign-on result returns through onActivityResult, which must
 * forward it to the handler for AuthListener to be called. On a valid token the listener stores it
 * both in AccessTokenKeeper and under the "WEIBO" preference key, sends the user log, opens
 * MainActivity and closes this screen.
 */
package kr.co.d2.jitong.wifi.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import kr.co.d2.jitong.wifi.MainActivity;
import kr.co.d2.jitong.wifi.R;
import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;

/**
 * 웨이보 인증 화면 : shows the kept token and gets a new one through Weibo SSO; a valid token is
 * kept and leads on to MainActivity, as in Login.
 */
public class WBAuthActivity extends Activity {

	/**
	 * Null until the button is pressed; onActivityResult forwards results only once it is set.
	 */
	private SsoHandler mSsoHandler;
	private TextView mTokenText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		mTokenText = (TextView) findViewById(R.id.token_text_view);
		mTokenText.setText(AccessTokenKeeper.readAccessToken(this).getToken());

		findViewById(R.id.obtain_token_via_sso).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiboAuth weiboAuth = new WeiboAuth(WBAuthActivity.this, "YOUR_WEIBO_APP_KEY",
						"https://api.weibo.com/oauth2/default.html", "email");
				mSsoHandler = new SsoHandler(WBAuthActivity.this, weiboAuth);
				mSsoHandler.authorize(new AuthListener());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			// A token whose session is not valid is ignored: nothing is stored and the screen
			// stays open.
			if (token.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, token);
				// While this key is set, usage log requests report login=weibo, as
				// BackgroundTest's usage log test checks.
				SP.setData(getApplicationContext(), "WEIBO", token.getToken());
				mTokenText.setText(token.getToken());
				LogTracking.sendUserInfo(getApplicationContext());
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the
				// screens above it.
				startActivity(new Intent(WBAuthActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		}

		@Override
		public void onCancel() {}

		@Override
		public void onWeiboException(WeiboException e) {
			// An error only replaces the token text with its message; no token is stored or
			// cleared.
			mTokenText.setText(e.getMessage());
		}
	}
}
