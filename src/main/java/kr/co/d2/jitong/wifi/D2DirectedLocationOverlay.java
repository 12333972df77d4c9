package kr.co.d2.jitong.wifi;

import android.content.Context;

import org.osmdroid.views.overlay.DirectedLocationOverlay;

/**
 * 현재 위치와 방향을 지도에 표시하는 오버레이.
 */
public class D2DirectedLocationOverlay extends DirectedLocationOverlay {
	/**
	 * Behaves exactly as DirectedLocationOverlay and only passes the context on.
	 */
	public D2DirectedLocationOverlay(Context ctx) {
		super(ctx);
	}
}
