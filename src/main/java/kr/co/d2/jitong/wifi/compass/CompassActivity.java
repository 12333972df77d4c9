/*
 * Shows one Wi-Fi spot passed in the intent extras and turns an arrow toward it. onCreate fills
 * the name, SSID, password and distance views and builds the target Location from the lati and
 * longi extras. onResume registers this activity for orientation events and onPause unregisters
 * it, so events arrive only while the screen is in front. Each event reads the current position
 * from Condition.locDTO and rotates the arrow by the bearing to the target minus the device
 * azimuth.
 */
package kr.co.d2.jitong.wifi.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.d2.jitong.wifi.Condition;
import kr.co.d2.jitong.wifi.R;

/**
 * 와이파이 나침반 : shows the spot from the extras and turns the arrow toward it, from the
 * orientation sensor's azimuth and the bearing from the current location.
 */
public class CompassActivity extends Activity implements SensorEventListener {

	private SensorManager mSensorManager;
	private Sensor mOrientation;
	private ImageView compassView;
	private Location target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compass);

		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.tvName)).setText(extras.getString("name"));
		((TextView) findViewById(R.id.tvSsid)).setText(extras.getString("ssid"));
		((TextView) findViewById(R.id.tvSsidPw)).setText(extras.getString("ssidPw"));
		((TextView) findViewById(R.id.tvDistance)).setText(extras.getString("distance"));
		compassView = (ImageView) findViewById(R.id.compassView);

		// lati and longi arrive as strings, and Double.valueOf throws NumberFormatException on
		// text that is not a number, so the extras must hold decimal degrees.
		target = new Location("wifi");
		target.setLatitude(Double.valueOf(extras.getString("lati")));
		target.setLongitude(Double.valueOf(extras.getString("longi")));

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Condition cond = (Condition) getApplicationContext();
		// With no position yet the event is dropped and the arrow keeps its last rotation.
		if (cond.locDTO == null) return;
		// The position is rebuilt on each event, so a newer locDTO is used at once. Example: a
		// bearing of 90 (east) with the device facing 30 gives a rotation of 60; facing 120 gives
		// -30.
		Location here = new Location("me");
		here.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
		here.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));
		// 북쪽 기준 목표 방위각에서 기기가 향한 방위각을 뺀 만큼 화살표를 돌린다.
		compassView.setRotation(here.bearingTo(target) - event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
