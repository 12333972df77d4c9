package kr.co.d2.jitong.wifi.model;

import android.net.wifi.ScanResult;

/**
 * 스캔된 AP 하나 : a header string and the scan result it came with.
 */
public class WifiScan {
	private final String header;
	private final ScanResult scanResult;

	/**
	 * Both fields are fixed here and never change afterwards.
	 */
	public WifiScan(String header, ScanResult scanResult) {
		this.header = header;
		this.scanResult = scanResult;
	}

}
