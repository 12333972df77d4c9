/*
 * A row view that inflates a caller-chosen layout into itself and fills it from an IconTextItem1.
 * Icon 0 becomes the image of one ImageView, and icons 1 and 2 become the backgrounds of two line
 * views. Data slots 0 to 8 go to nine TextViews. The layout must define every looked-up id,
 * because findViewById returns null for a missing id and the following call would then throw.
 * After construction, setText and setIcon replace single slots using the same index mapping.
 */
package kr.co.d2.jitong.wifi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.d2.jitong.wifi.R;

public class IconTextView1 extends LinearLayout {
	
	private ImageView mIcon;
	private ImageView mIcon1;
	private ImageView mIcon2;
	private TextView mText01;
	private TextView mText02;
	private TextView mText03;
	private TextView mText04;
	private TextView mText05;
	private TextView mText06;
	private TextView mText07;
	private TextView mSeq;
	private TextView id;
	
	/**
	 * `view` is a layout resource id. It is inflated with this view as the attached parent, so the
	 * ids below are found among this view's own children.
	 */
	@SuppressLint("NewApi") public IconTextView1(int view, Context context, IconTextItem1 aItem) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view, this, true);
		
		mIcon = (ImageView) findViewById(R.id.iconItem);
		mIcon.setImageDrawable(aItem.getIcon(0));
		
		mIcon1 = (ImageView) findViewById(R.id.ivTopLine);
		// setBackground is used on API levels above 16, and the older setBackgroundDrawable below
		// that. A null icon from the item clears the background.
		if(Build.VERSION.SDK_INT>16) 
			mIcon1.setBackground(aItem.getIcon(1));
		else 
			mIcon1.setBackgroundDrawable(aItem.getIcon(1));
		
		mIcon2 = (ImageView) findViewById(R.id.ivBotLine);		
		if(Build.VERSION.SDK_INT>16) 
			mIcon2.setBackground(aItem.getIcon(2));
		else 
			mIcon2.setBackgroundDrawable(aItem.getIcon(2));
				
		mText01 = (TextView) findViewById(R.id.dataItem01);
		mText01.setText(aItem.getData(0));
		mText02 = (TextView) findViewById(R.id.dataItem02);
		mText02.setText(aItem.getData(1));
		mText03 = (TextView) findViewById(R.id.dataItem03);
		mText03.setText(aItem.getData(2));
		mText04 = (TextView) findViewById(R.id.dataItem04);
		mText04.setText(aItem.getData(3));
		mText05 = (TextView) findViewById(R.id.dataItem05);
		mText05.setText(aItem.getData(4));
		mText06 = (TextView) findViewById(R.id.dataItem06);
		mText06.setText(aItem.getData(5));
		mText07 = (TextView) findViewById(R.id.dataItem07);
		mText07.setText(aItem.getData(6));
	
		mSeq = (TextView) findViewById(R.id.dataSeq);
		mSeq.setText(aItem.getData(7));
		id = (TextView) findViewById(R.id.dataId);
		id.setText(aItem.getData(8));
	}
	
	/**
	 * Uses the same slots as IconTextItem1.getData: 0 to 6 are the text fields, 7 is the sequence
	 * view and 8 is the id view. Any other index throws IllegalArgumentException.
	 */
	public void setText(int index, String data) {
		if(index == 0){
			mText01.setText(data);
		} else if(index == 1){
			mText02.setText(data);
		} else if(index == 2){
			mText03.setText(data);
		} else if(index == 3){
			mText04.setText(data);
		} else if(index == 4){
			mText05.setText(data);
		} else if(index == 5){
			mText06.setText(data);
		} else if(index == 6){
			mText07.setText(data);
		} else if(index == 7){
			mSeq.setText(data);
		} else if(index == 8){
			id.setText(data);
		} else {
			throw new IllegalArgumentException();
		}	
	}

	/**
	 * Index 0 sets the image, while 1 and 2 set the line backgrounds. Unlike setText, any other
	 * index is silently ignored.
	 */
	@SuppressLint("NewApi") public void setIcon(int index, Drawable icon) {
		if(index == 0){
			mIcon.setImageDrawable(icon);
		} else if(index==1){
			if(Build.VERSION.SDK_INT>16) 
				mIcon1.setBackground(icon);
			else 
				mIcon1.setBackgroundDrawable(icon);
		} else if(index==2){
			if(Build.VERSION.SDK_INT>16) 
				mIcon2.setBackground(icon);
			else 
				mIcon2.setBackgroundDrawable(icon);
		}
	}
}
