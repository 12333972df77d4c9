/*
 * Holds three strings for one network entry (SSID, BSSID and capabilities) and lets Android pass
 * them between components as a Parcel. writeToParcel writes the fields and readFromParcel reads
 * them back in one fixed order. CREATOR rebuilds instances through the Parcel constructor.
 */
package kr.co.d2.jitong.wifi.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Wifi_list implements Parcelable {

	private String _ssid;
	private String _bssid;
	private String _capabilities;
	
    public String get_ssid() {
		return _ssid;
	}

	public void set_ssid(String _ssid) {
		this._ssid = _ssid;
	}

	public String get_bssid() {
		return _bssid;
	}

	public void set_bssid(String _bssid) {
		this._bssid = _bssid;
	}

	public String get_capabilities() {
		return _capabilities;
	}

	public void set_capabilities(String _capabilities) {
		this._capabilities = _capabilities;
	}


	public Wifi_list() {}



	/**
	 * Rebuilds an instance from a Parcel. CREATOR calls this when the entry is unpacked.
	 */
	public Wifi_list(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors, only the three strings.
        return 0;
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public Wifi_list createFromParcel(Parcel in) {
            return new Wifi_list(in);
        }

        @Override
        public Wifi_list[] newArray(int size) {
            return new Wifi_list[size];
        }

    };

    /**
     * Parcel strings are read by position, so this order must match writeToParcel exactly;
     * swapping two reads would put the BSSID into _ssid.
     */
    public void readFromParcel(Parcel in) {
    	_ssid = in.readString();
    	_bssid = in.readString();
    	_capabilities = in.readString();
    }

    public Wifi_list(String _ssid, String _bssid, String _capabilities) {
		super();
		this._ssid = _ssid;
		this._bssid = _bssid;
		this._capabilities = _capabilities;
	}



/* write VO 데이터를 Parcel에 쓴다. */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(_ssid);
    	dest.writeString(_bssid);
    	dest.writeString(_capabilities);
    }

}
