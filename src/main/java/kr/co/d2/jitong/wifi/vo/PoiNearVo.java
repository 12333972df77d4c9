/*
 * Data holder for one POI near the current position. Coordinates stay as text, and the distance is
 * whole metres in an int.
 */
package kr.co.d2.jitong.wifi.vo;

/**
 * 현재 위치 주변 POI : a POI with its distance in metres.
 */
public class PoiNearVo {
	/**
	 * Values are stored exactly as set. Nothing is decrypted here, unlike PoiVo's addresses, so
	 * callers must pass display-ready text.
	 */
	private String id, name, kname, addr, lati, longi, type, ssid;
	private int distance;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getKname() { return kname; }
	public void setKname(String kname) { this.kname = kname; }
	public String getAddr() { return addr; }
	public void setAddr(String addr) { this.addr = addr; }
	public String getLati() { return lati; }
	public void setLati(String lati) { this.lati = lati; }
	public String getLongi() { return longi; }
	public void setLongi(String longi) { this.longi = longi; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public void setSsid(String ssid) { this.ssid = ssid; }
	public int getDistance() { return distance; }
	public void setDistance(int distance) { this.distance = distance; }
}
