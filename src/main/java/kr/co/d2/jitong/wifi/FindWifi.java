/*
 * Looks up Wi-Fi records near the device's last known position and keeps those within 100 m,
 * decrypting them on the way. onCreate starts the location service after a 100 ms delay, and right
 * away loads rows from JiTongDB for the position held in the shared Condition object. One second
 * later a posted task filters that list by distance into wifiListNear. bearingP1toP2 is a
 * standalone helper that turns two coordinates into a compass heading.
 */
package kr.co.d2.jitong.wifi;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.vo.WifiVo;

public class FindWifi extends CommonActivity{
	private ArrayList<WifiVo> wifiList;
	private ArrayList<WifiVo> wifiListNear;


	/**
	 * Application object cast from getApplicationContext(); its locDTO holds the position as
	 * strings, which are parsed with Double.valueOf.
	 */
	Condition cond;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kml_main);
		
		cond = (Condition) getApplicationContext();
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(FindWifi.this, LocationService.class);
				startService(intent);
				cond.getLocation();
			}
		}, 100);
		
		try {
			// Runs synchronously, before the 100 ms post above fires, so it uses whatever position
			// cond already holds; any exception is only printed.
			checkDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String temp = "1";
		Long.valueOf(temp).longValue();
		// Needs at least two entries because it reads index 1.
		if (wifiList != null && wifiList.size() > 1) {
			System.out.println("wifiList.get="+wifiList.get(1).getAddr());
			System.out.println("wifi size="+wifiList.size());
		}
	}
	
	public void checkDB() throws Exception {
		JiTongDB jitongDB = JiTongDB.get(getApplicationContext());
		
		// Reusing the list keeps the same object across calls, and clearing it first stops rows
		// from an earlier position piling up.
		if (wifiList == null) {
			wifiList = new ArrayList<WifiVo>();
		} else {
			if (wifiList.size() > 0) {
				wifiList.clear();
			}
		}
		wifiList.addAll(jitongDB.getWifiData(cond.locDTO.getLatitude(), cond.locDTO.getLongitude(), 1));
		
		
		Handler hd = new Handler();
		
		hd.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(wifiListNear == null){
					wifiListNear = new ArrayList<WifiVo>();
				}else{
					if(wifiListNear.size() > 0){
						wifiListNear.clear();
					}
				}
				// 현재 위치에서 100m 이내의 와이파이만 모은다
				for(int i=0; i< wifiList.size(); i++){
					Location locationA = new Location("point A");
					 
					locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude() ));
					locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude() ));
					 
					Location locationB = new Location("point B");
					 
					locationB.setLatitude(Double.valueOf(wifiList.get(i).getLati()));
					locationB.setLongitude(Double.valueOf(wifiList.get(i).getLongi()));
					 
					double distance = locationA.distanceTo(locationB);
					
					// distanceTo gives metres, and rounding decides the edge: 99.4 m is kept,
					// while 99.5 m rounds to 100 and is dropped.
					if(Math.round(distance) < 100){
						WifiVo vo1 = wifiList.get(i);
						// The same WifiVo objects live in wifiList, so decrypting here changes
						// them there too; the flag prevents a second decryption on a later call.
						if(!vo1.getIsDecrypted()){
							vo1.toDataDecrypt();						
						}
						wifiListNear.add(vo1);
					}
				}
			}
		}, 1000);
		
		

	}
	
	public short bearingP1toP2(double P1_latitude, double P1_longitude, double P2_latitude, double P2_longitude) {

		 // 현재 위치 : 라디안
		 double lat1 = P1_latitude * 0.01745328888888889; // 위도
		 double lon1 = P1_longitude * 0.01745328888888889; // 경도

		 // 목표 위치 : 라디안
		 double lat2 = P2_latitude * 0.01745328888888889;
		 double lon2 = P2_longitude * 0.01745328888888889;

		 // 2point 의 거리 (radian)
		 double radDist, radBearing;

		 radDist = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2));

		 // acos yields only 0 to 180 degrees, so the east or west side is settled below from the
		 // sign of the sine of the longitude difference.
		 radBearing = Math.acos((Math.sin(lat2) - Math.sin(lat1) * Math.cos(radDist)) / (Math.cos(lat1) * Math.sin(radDist)));

		 double true_bearing;
		 // Example: from (0,0) to (0,1) the angle is 90 and stays 90 (east); to (0,-1) the sine is
		 // negative and it becomes 360-90 = 270 (west).
		 if (Math.sin(lon2 - lon1) < 0) {
	     true_bearing = radBearing * 57.29579143313326;
	     true_bearing = 360 - true_bearing;
		 } else {
		     true_bearing = radBearing * 57.29579143313326;
		 }
		 
		 // The cast drops the fraction, so 89.9 becomes 89; identical points make the division
		 // 0/0, and the cast turns the resulting NaN into 0.
		 return (short) true_bearing;
}}
