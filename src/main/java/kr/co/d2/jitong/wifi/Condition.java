package kr.co.d2.jitong.wifi;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;

import kr.co.d2.jitong.wifi.service.GPSLocationManager;
import kr.co.d2.jitong.wifi.service.WifiService;
import kr.co.d2.jitong.wifi.vo.Wifi_list;

/**
 * 앱 전역 상태 : the current location and the last Wi-Fi scan.
 */
public class Condition extends Application {

	/** null until the first getLocation(); readers fall back to "0" then. */
	public LocationDTO locDTO;

	/** 마지막 Wi-Fi 스캔 결과 (WifiService). */
	ArrayList<Wifi_list> global_Wifi_list;

	/** WifiService scans from the app's start and stores each scan here. */
	@Override
	public void onCreate() {
		super.onCreate();
		// Started once per process, before any screen is created.
		startService(new Intent(this, WifiService.class));
	}

	/** Fills locDTO with the current position from the location providers. */
	public void getLocation() {
		// Replaces locDTO with a new object on each call. Readers still holding the old object
		// keep the old position.
		locDTO = GPSLocationManager.get(this).getLocationDTO();
	}

	public void setGlobal_Wifi_list(ArrayList<Wifi_list> list) {
		global_Wifi_list = list;
	}
}
