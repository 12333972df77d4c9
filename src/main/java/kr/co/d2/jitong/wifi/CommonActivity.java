/*
 * Base screen for the app's activities. On create it takes the Application as Condition and binds
 * LocationService through the application context. When the binding connects, it hands the service
 * this screen and starts the service's check timer. While the screen is resumed, the "appStatus"
 * preference reads "LIVE", and after onPause it reads "PAUSE", so other code can tell whether a
 * screen of the app is in front. Each onCreate bind is matched by one unbind in onDestroy.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;

/**
 * 모든 화면의 공통 Activity : holds the Condition, marks the app "LIVE" while a screen is in
 * front and hands the running LocationService this screen for its alert check timer.
 */
public class CommonActivity extends Activity {

	Condition cond;

	/**
	 * The instanceof check skips any binder that is not LocationService's own LocBinder; such a
	 * binder gets no screen and no timer.
	 */
	private final ServiceConnection locationConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof LocationService.LocBinder) {
				LocationService service = ((LocationService.LocBinder) binder).getService();
				service.setActivity(CommonActivity.this);
				service.setLocationCheckTimer();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cond = (Condition) getApplicationContext();
		// Bound on the application context, so the unbindService in onDestroy must use that same
		// context and this same connection object.
		getApplicationContext().bindService(new Intent(this, LocationService.class), locationConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SP.setData(getApplicationContext(), "appStatus", "LIVE");
	}

	@Override
	protected void onPause() {
		SP.setData(getApplicationContext(), "appStatus", "PAUSE");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(locationConnection);
		super.onDestroy();
	}

	public void alertShow(String msg) {
		Util.alertShow(msg, this);
	}
}
