/*
 * One POI row that is read from a Cursor and passed between screens as a Parcelable. The four name
 * and four address columns stay as read. setCurrentLanguage overwrites name and addr with the
 * chosen language's values and decrypts the address. The first call saves the original name and
 * the encrypted address in baseName and baseAddr, so a later switch starts from those rather than
 * from an already replaced value. writeToParcel and CREATOR carry every field, including the saved
 * originals and the flag, so this state survives an Intent.
 */
package kr.co.d2.jitong.wifi.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.util.Util;

/**
 * poi_g 테이블 한 행. Names are plain text in four languages (원어, 한글, 영문, 일문); the addresses
 * are AES encrypted until setCurrentLanguage() picks and decrypts one.
 */
public class PoiVo implements Parcelable {
	private String id;
	private String type;
	private String name, kname, ename, jname;
	private String addr, kaddress, eaddress, jaddress;
	private String lati;
	private String longi;
	private String ssid;
	// The original name and the still encrypted original address, kept by the first
	// setCurrentLanguage() so that later calls start again from them.
	private String baseName, baseAddr;
	/**
	 * Set by the first setCurrentLanguage and never cleared; it gates the saving of baseName and
	 * baseAddr to that first call.
	 */
	private boolean isChangedCurrentLang;

	public PoiVo() {}

	public PoiVo(Cursor c) {
		id = JiTongDB.getString(c, "id");
		type = JiTongDB.getString(c, "grouping");
		name = JiTongDB.getString(c, "name");
		kname = JiTongDB.getString(c, "kname");
		ename = JiTongDB.getString(c, "ename");
		jname = JiTongDB.getString(c, "jname");
		addr = JiTongDB.getString(c, "addr");
		kaddress = JiTongDB.getString(c, "kaddress");
		eaddress = JiTongDB.getString(c, "eaddress");
		jaddress = JiTongDB.getString(c, "jaddress");
		lati = JiTongDB.getString(c, "lati");
		longi = JiTongDB.getString(c, "longi");
		ssid = JiTongDB.getString(c, "ssid");
	}

	/**
	 * name and addr become those of lang ("ch", "ko", "en", "jp"), with the same fallback to the
	 * original as Util.getCurrentLanguagePoiName; the address is decrypted.
	 */
	public void setCurrentLanguage(String lang) {
		if (!isChangedCurrentLang) {
			baseName = name;
			baseAddr = addr;
		}
		// Any lang other than ko, en or jp, such as "ch", leaves both values null, so the
		// originals are used.
		String langName = null, langAddr = null;
		if ("ko".equals(lang)) {
			langName = kname;
			langAddr = kaddress;
		} else if ("en".equals(lang)) {
			langName = ename;
			langAddr = eaddress;
		} else if ("jp".equals(lang)) {
			langName = jname;
			langAddr = jaddress;
		}
		// Example: lang "en" with ename "Myeongdong" gives that name; if ename is "null" or empty,
		// name falls back to the name saved by the first call.
		name = isSet(langName) ? langName : baseName;
		// The value decrypted is always a stored encrypted one, either the language column or
		// baseAddr, never the current addr, so repeated calls keep addr as plain text.
		addr = Util.getDBDataFromAES(isSet(langAddr) ? langAddr : baseAddr);
		isChangedCurrentLang = true;
	}

	/**
	 * The literal text "null" is treated the same as null and empty.
	 */
	private static boolean isSet(String value) {
		return value != null && !"".equals(value) && !"null".equals(value);
	}

	public boolean getIsChangedCurrentLang() {
		return isChangedCurrentLang;
	}

	public String getId() { return id; }
	public String getType() { return type; }
	public String getName() { return name; }
	/**
	 * setName and setAddr change only the current value. After setCurrentLanguage has run, the
	 * next call still starts again from baseName and baseAddr.
	 */
	public void setName(String name) { this.name = name; }
	public String getKname() { return kname; }
	public String getEname() { return ename; }
	public String getJname() { return jname; }
	public String getAddr() { return addr; }
	public void setAddr(String addr) { this.addr = addr; }
	public String getKaddress() { return kaddress; }
	public String getEaddress() { return eaddress; }
	public String getJaddress() { return jaddress; }
	public String getLati() { return lati; }
	public void setLati(String lati) { this.lati = lati; }
	public String getLongi() { return longi; }
	public void setLongi(String longi) { this.longi = longi; }
	public String getSsid() { return ssid; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of this array is the parcel layout: createFromParcel reads the same 15 slots
		// by index, so a new field must be added at the same position in both places.
		dest.writeStringArray(new String[] { id, type, name, kname, ename, jname, addr, kaddress,
				eaddress, jaddress, lati, longi, ssid, baseName, baseAddr });
		// The flag travels as an int, 1 for true, written after the array and read back in that
		// order with readInt.
		dest.writeInt(isChangedCurrentLang ? 1 : 0);
	}

	public static final Creator<PoiVo> CREATOR = new Creator<PoiVo>() {
		@Override
		public PoiVo createFromParcel(Parcel in) {
			PoiVo vo = new PoiVo();
			String[] f = in.createStringArray();
			vo.id = f[0]; vo.type = f[1]; vo.name = f[2]; vo.kname = f[3]; vo.ename = f[4];
			vo.jname = f[5]; vo.addr = f[6]; vo.kaddress = f[7]; vo.eaddress = f[8];
			vo.jaddress = f[9]; vo.lati = f[10]; vo.longi = f[11]; vo.ssid = f[12];
			vo.baseName = f[13]; vo.baseAddr = f[14];
			vo.isChangedCurrentLang = in.readInt() == 1;
			return vo;
		}

		@Override
		public PoiVo[] newArray(int size) {
			return new PoiVo[size];
		}
	};
}
