package kr.co.d2.jitong.wifi.widget;

import android.graphics.drawable.Drawable;

/**
 * 리스트 한 행 : an icon and nine strings, read by slot (see IconTextListAdapter).
 */
public class IconTextItem {
	private Drawable mIcon;
	private String[] mData;

	public IconTextItem(Drawable icon, String obj01, String obj02, String obj03, String obj04, String obj05, String obj06, String obj07, String seq, String id) {
		mIcon = icon;
		// Fixed slots: obj01 to obj07 at 0 to 6, seq at 7 and id at 8.
		mData = new String[] { obj01, obj02, obj03, obj04, obj05, obj06, obj07, seq, id };
	}

	public String[] getData() {
		return mData;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
