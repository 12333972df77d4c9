/*
 * Plain holder for one position as decimal text. CompassActivity parses latitude and longitude
 * with Double.valueOf, so both strings must be numeric.
 */
package kr.co.d2.jitong.wifi;

/**
 * 위치 정보 : latitude, longitude and altitude as text.
 */
public class LocationDTO {
	private String latitude;
	private String longitude;
	private String altitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitide(String longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
}
