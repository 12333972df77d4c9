/*
 * A plain holder for one list row: three drawables and nine strings, both kept in arrays.
 * IconTextView1 reads them by index. Slots 0 to 6 are display text, 7 is a sequence value and 8 an
 * id.
 */
package kr.co.d2.jitong.wifi.widget;

import android.graphics.drawable.Drawable;

public class IconTextItem1 {
	
	private Drawable[] mIcon;
	private String[] mData;
	/**
	 * Rows start selectable; only setSelectable changes this.
	 */
	private boolean mSelectable = true;
	
	public IconTextItem1(Drawable icon, Drawable icon1, Drawable icon2, String obj01, String obj02, String obj03, String obj04, String obj05, String obj06, String obj07, String seq, String id) {
		mIcon = new Drawable[3];
		mIcon[0] = icon;
		mIcon[1] = icon1;
		mIcon[2] = icon2;
		
		mData = new String[9];
		mData[0] = obj01;
		mData[1] = obj02;
		mData[2] = obj03;
		mData[3] = obj04;
		mData[4] = obj05;
		mData[5] = obj06;
		mData[6] = obj07;
		mData[7] = seq;
		mData[8] = id;
	}
	
	/**
	 * Keeps the given arrays themselves rather than copies, so later changes to them show in this
	 * item.
	 */
	public IconTextItem1(Drawable[] icon, String[] obj) {
		mIcon = icon;
		mData = obj;
	}

	public boolean isSelectable() {
		return mSelectable;
	}
	
	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}
	
	public String[] getData() {
		return mData;
	}
	
	/**
	 * An index at or past the end gives null instead of throwing. A negative index still throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getData(int index) {
		if ( mData == null || index >= mData.length ) {
			return null;
		}
		return mData[index];
	}
	
	public void setData( String[] obj ) {
		mData = obj;
	}

	public void setIcon( Drawable[] icon ) {
		mIcon = icon;
	}
	
	public Drawable getIcon(int index) {
		if ( mIcon == null || index >= mIcon.length ) {
			return null;
		}
		return mIcon[index];
	}

	/**
	 * Works as an equality test, not an ordering: it returns 0 only when both arrays have the same
	 * length and every pair is equal, and -1 otherwise, never 1. It throws
	 * IllegalArgumentException when this item has no data. A null string in this item's array
	 * causes a NullPointerException.
	 */
	public int compareTo(IconTextItem1 other ) {
		if ( mData != null ) {
			String[] otherData = other.getData();
			if ( mData.length == otherData.length ) {
				for ( int i = 0; i< mData.length; i++) {
					if ( !mData[i] .equals( otherData[i])) {
						return -1;
					}
				}
			} else {
				return -1;
			}
		} else {
			throw new IllegalArgumentException();
		}
		
		return 0;
	}
}
