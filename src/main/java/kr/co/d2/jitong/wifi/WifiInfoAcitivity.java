/*
 * Shows the details of one free Wi-Fi record and offers actions on it. onCreate reads the record
 * key from the launching intent's seq extra, binds the views in init, loads the record from
 * JiTongDB, decrypts it if it is not yet decrypted, and then fills the screen in view(). view()
 * computes the straight-line distance from the current location held by the application's
 * Condition object. It then copies the record's fields into the instance strings that onClick
 * later hands to the map and compass screens.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.d2.jitong.wifi.compass.CompassActivity;
import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.WifiVo;

/**
 * 와이파이 상세 정보 화면. 현재 위치로부터의 거리와 SSID, 비밀번호를 보여준다.
 */
public class WifiInfoAcitivity extends CommonActivity implements View.OnClickListener{
	private static final String TAG = "Login";
	private Activity act;
	private Activity ctx;
	
	ImageView iconItem;
	TextView tvName, tvSsid, tvAddr, tvSsid1, tvSsidPw,tvDistance;
	ImageButton btnCommpass, btnMap,btnTopLeft,btnWifiSetting;
	String name, distance, kname, ssid , ssidPw, addr,type,lati,longi,seq, distance1;

	private WifiVo wifiVo;
	Condition cond;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		ctx = this;
		setContentView(R.layout.wifi_info);
		// The application object must be a Condition; its locDTO supplies the current position
		// used in view().
		cond = (Condition) getApplicationContext();
		
		seq = getIntent().getStringExtra("seq");
		init();
		// view() reads from wifiVo, so seq has to match a stored record.
		wifiVo = JiTongDB.get(getApplicationContext()).getWifiData(seq);
		if(wifiVo!=null){
			// Only records not yet marked decrypted are decrypted, so fields that are already
			// plain are left as they are.
			if(!wifiVo.getIsDecrypted()){
				wifiVo.toDataDecrypt();
			}
		}
		view();
		
		// Logged after the screen is filled, with the menu key wifilist and the record key.
		LogTracking.sendMenuTrackingInfo(getApplicationContext(), "wifilist", seq);
		
	}
	
	private void init() {  
		iconItem = (ImageView)findViewById(R.id.iconItem);
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvSsid = (TextView) findViewById(R.id.tvSsid);
		tvAddr = (TextView) findViewById(R.id.tvAddr);
		tvSsid1 = (TextView) findViewById(R.id.tvSsid1);
		tvSsidPw =(TextView) findViewById(R.id.tvSsidPw);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		
		btnCommpass = (ImageButton) findViewById(R.id.btnCommpass);
		btnMap = (ImageButton) findViewById(R.id.btnMap);
		btnCommpass = (ImageButton) findViewById(R.id.btnCommpass);
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		btnWifiSetting = (ImageButton) findViewById(R.id.btnWifiSetting);
		
		btnCommpass.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnCommpass.setOnClickListener(this);
		btnTopLeft.setOnClickListener(this);
		btnWifiSetting.setOnClickListener(this);
	}
	
	private void view() {
		
		// Both positions are strings parsed with Double.valueOf, which throws on a non-numeric
		// value.
		Location locationA = new Location("point A");
		locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
		locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

		Location locationB = new Location("point B");
		locationB.setLatitude(Double.valueOf(wifiVo.getLati()));
		locationB.setLongitude(Double.valueOf(wifiVo.getLongi()));

		// distanceTo gives metres; for example, 1234.6 m is rounded to 1235 and passed as the
		// string "1235" to Util.mToKm for display.
		double distance = locationA.distanceTo(locationB);
		
		
		name = wifiVo.getName();
		distance1 = Util.mToKm(String.valueOf((int)Math.round(distance)));
		
		ssid = wifiVo.getSsid();
		ssidPw = wifiVo.getWifiPw();
		addr = wifiVo.getAddr();
		type = wifiVo.getType();
		lati = wifiVo.getLati();
		longi = wifiVo.getLongi();
		kname = wifiVo.getkName();
		
		// Only five category names get their own picture; anything else, including visa, uses
		// pic_etc_s.
		if(type.equals("shopping")){
			iconItem.setImageResource(R.drawable.pic_shopping_s);
		}else if(type.equals("food")){
			iconItem.setImageResource(R.drawable.pic_restaurant_s); 
		}else if(type.equals("cafe")){
			iconItem.setImageResource(R.drawable.pic_cafe_s);
		}else if(type.equals("hotel")){
			iconItem.setImageResource(R.drawable.pic_hotel_s);
		}else if(type.equals("beauty")){
			iconItem.setImageResource(R.drawable.pic_beauty_s);
		}else{
			iconItem.setImageResource(R.drawable.pic_etc_s);
		}
		
		tvName.setText(name);
		tvSsid.setText(kname);
		tvAddr.setText(addr);
		tvSsid1.setText(ssid);
		// An empty password or "-" is shown as the localized no-password text in a dark grey;
		// after this, ssidPw holds that text, and the compass screen receives it too.
		if(ssidPw.equals("") || ssidPw.equals("-") ){
			ssidPw = getString(R.string.wifi_no_password_required);
			tvSsidPw.setTextColor(Color.parseColor("#333333"));
			tvSsidPw.setText(ssidPw);
		}else{
			
			// A real password is shown in a highlight colour.
			tvSsidPw.setTextColor(Color.parseColor("#ef202a"));
			tvSsidPw.setText(ssidPw);
		}
		tvDistance.setText(distance1);
	}
	

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btnTopLeft:
			this.finish();
			break;
		case R.id.btnMap:
			// The map opens only when Util.isNetworkState returns true; the not-connected message
			// is passed to that call.
			if(Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))){
				i = new Intent(this, MapActivity.class);
				startActivity(i);
				// The return screen, a map-intent flag, the coordinates and seq are stored in SP
				// rather than passed as intent extras.
				SP.setData(getApplicationContext(),  "BACK", "WIFI_INFO");
				SP.setData(getApplicationContext(),  "INTENT_MAP", true);
				SP.setData(getApplicationContext(),  "LATI", lati);
				SP.setData(getApplicationContext(),  "LONGI", longi);
				SP.setData(getApplicationContext(),  "seq", seq);
			}
			break;
		case R.id.btnCommpass:
			// Unlike the map, the compass gets every field as an intent extra and needs no network
			// check.
			i = new Intent(this, CompassActivity.class);
			i.putExtra("name", name);
			i.putExtra("type", type);
			i.putExtra("distance", distance1);
			i.putExtra("ssid", ssid);
			i.putExtra("ssidPw", ssidPw);
			i.putExtra("addr", addr);
			i.putExtra("kname", kname);
			i.putExtra("lati", lati);
			i.putExtra("longi", longi);
			i.putExtra("seq", seq);
			startActivity(i);
			break;
		case R.id.btnWifiSetting:
			// Opens the system Wi-Fi settings, where the user can join the network shown on this
			// screen.
			i = new Intent(Settings.ACTION_WIFI_SETTINGS); 
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
