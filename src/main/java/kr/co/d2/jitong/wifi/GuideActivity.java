/*
 * Shows a swipeable guide of five pages, each built from the same layout and filled from three
 * parallel resource arrays by page position. onCreate prepares the inflater before handing the
 * adapter to the ViewPager, then binds the page indicator to that pager. Only the page at position
 * 4 shows a button, which opens MainActivity and closes the guide.
 */
package kr.co.d2.jitong.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.d2.jitong.wifi.util.CirPageIndicator;
import kr.co.d2.jitong.wifi.util.Util;

public class GuideActivity extends CommonActivity implements View.OnClickListener {
	
	public Context cxt;
	/**
	 * Must be set before setAdapter, since the pager can ask the adapter for pages as soon as it
	 * has one.
	 */
	public LayoutInflater mInflater;

	public AwesomePagerAdapter viewpagerAdapter;
	private ViewPager viewpager;
	
	/**
	 * resIds sets the page count through getCount, and titleStrIds and contentsStrIds are read at
	 * the same position, so all three arrays must keep the same length.
	 */
	private int[] resIds = { R.drawable.guide_0, R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };
	private int[] titleStrIds = { R.string.guide_view_title_0, R.string.guide_view_title_1,
			R.string.guide_view_title_2, R.string.guide_view_title_3, R.string.guide_view_title_4 };
	private int[] contentsStrIds = { R.string.guide_view_contents_0, R.string.guide_view_contents_1,
			R.string.guide_view_contents_2, R.string.guide_view_contents_3,
			R.string.guide_view_contents_4 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		cxt = this;
		mInflater = LayoutInflater.from(cxt);
		viewpagerAdapter = new AwesomePagerAdapter();
		viewpager = (ViewPager) findViewById(R.id.pager);
		viewpager.setAdapter(viewpagerAdapter);

		CirPageIndicator indicator = (CirPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewpager);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * @Descriptino : 가이드 화면용 PagerAdapter
	 */
	private class AwesomePagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(View pager, int position) {
			
			View v = mInflater.inflate(R.layout.guide_four, null);
			ImageView bgImage = (ImageView) v.findViewById(R.id.guide_3);
			bgImage.setImageResource(resIds[position]);
			
			TextView title = (TextView) v.findViewById(R.id.guide_title);
			// The text is fetched through Util.getCurrentLangString with this activity rather than
			// a plain getString call.
			title.setText(Util.getCurrentLangString(GuideActivity.this, titleStrIds[position]));
			
			TextView contents = (TextView) v.findViewById(R.id.guide_contents);
			contents.setText(Util.getCurrentLangString(GuideActivity.this, contentsStrIds[position]));

			// The index 4 is fixed, so it matches the last page only while the arrays hold five
			// entries; adding a page means changing it.
			if (position == 4) {
				ImageButton button = (ImageButton) v.findViewById(R.id.btn_click_3);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(mPagerListener);
			}
			
			((ViewPager) pager).addView(v, 0);
			
			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable p1, ClassLoader p2) {}

		/**
		 * Returning null means nothing of the adapter is saved, and restoreState above ignores
		 * whatever it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			// Example: five drawables give pages at positions 0 to 4.
			return resIds.length;
		}
	}

	/**
	 * 가이드 마지막 페이지의 버튼 : 메인 화면으로 이동
	 */
	private View.OnClickListener mPagerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			move2Activity(MainActivity.class);
		}
	};
	
	/**
	 * 액티비티를 전환하다.
	 * 
	 * @param targetClass
	 */
	private void move2Activity(Class<?> targetClass) {
		// Calling finish() right after means Back from MainActivity does not return to the guide.
		startActivity(new Intent(this, targetClass));
		finish();
	}
}
