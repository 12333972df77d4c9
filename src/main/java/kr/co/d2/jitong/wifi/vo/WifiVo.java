/*
 * One row of the wifi table, built from a Cursor, with coordinates taken from the s_lati and
 * s_longi columns. name, kname, ssid, password and address arrive encrypted. toDataDecrypt
 * replaces them with plain text and sets isDecrypted, which callers can check before showing them.
 * distance is not read from the row and stays 0 until setDistance.
 */
package kr.co.d2.jitong.wifi.vo;

import android.database.Cursor;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.util.Util;

/**
 * wifi 테이블 한 행. Coordinates, type and id are plain text; name, kname, ssid, password and
 * address are stored AES encrypted and read after toDataDecrypt().
 */
public class WifiVo {
	private String id;
	private String name;
	private String kName;
	private String ssid;
	private String wifiPw;
	private String addr;
	private String type;
	private String lati;
	private String longi;
	private int distance;
	private boolean isDecrypted;

	public WifiVo() {}

	public WifiVo(Cursor c) {
		id = JiTongDB.getString(c, "id");
		name = JiTongDB.getString(c, "name");
		kName = JiTongDB.getString(c, "kname");
		ssid = JiTongDB.getString(c, "ssid");
		wifiPw = JiTongDB.getString(c, "wifi_pw");
		addr = JiTongDB.getString(c, "addr");
		type = JiTongDB.getString(c, "type");
		lati = JiTongDB.getString(c, "s_lati");
		longi = JiTongDB.getString(c, "s_longi");
	}

	/** 표시용 필드를 한 번 복호화한다. */
	public void toDataDecrypt() {
		// Each field is replaced in place, so call this only while getIsDecrypted is false; id,
		// type and the coordinates are left untouched.
		name = Util.getDBDataFromAES(name);
		kName = Util.getDBDataFromAES(kName);
		ssid = Util.getDBDataFromAES(ssid);
		wifiPw = Util.getDBDataFromAES(wifiPw);
		addr = Util.getDBDataFromAES(addr);
		isDecrypted = true;
	}

	public boolean getIsDecrypted() {
		return isDecrypted;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getkName() {
		return kName;
	}

	public String getSsid() {
		return ssid;
	}

	public String getWifiPw() {
		return wifiPw;
	}

	public String getAddr() {
		return addr;
	}

	/**
	 * setAddr stores the given text as is, so after decryption it expects plain text.
	 */
	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getType() {
		return type;
	}

	public String getLati() {
		return lati;
	}

	public void setLati(String lati) {
		this.lati = lati;
	}

	public String getLongi() {
		return longi;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}

	public int getDistance() {
		return distance;
	}

	/**
	 * Set by callers after the row is read; the row itself carries no distance.
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}
}
