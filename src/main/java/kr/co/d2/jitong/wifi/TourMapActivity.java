/*
 * Menu of place categories. Each row opens MapActivity after writing a category code to the TYPE
 * preference. The search and map buttons open the same activity with "SEARCH" or "ALL". Row
 * heights are fixed once in init to a sixth of the usable screen height. The row titles are set
 * again on every onResume from Util.getCurrentLangString, so they follow whatever language that
 * helper returns at that moment.
 */
package kr.co.d2.jitong.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;

public class TourMapActivity extends CommonActivity implements View.OnClickListener {

	private static final String TAG = "TourMapActivity";
	
	private ImageButton btnMap, btnHome, btnSearch;
	private RelativeLayout rlAll, rlShopping, rlRestaurant, rlCaffe, rlHotel, rlBeauty, rlEtc;
	
	/**
	 * Pixel height given to each of the seven rows. setPoiMenuListHeight must fill it before any
	 * setLayoutHeight call.
	 */
	private int poiMenuListHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_map);
		
		// cond isn't declared in this class, so the field is inherited from CommonActivity.
		cond = (Condition) getApplicationContext();
		
		init();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, not just the first one, so each return to this screen sets the
		// titles again.
		setMainAndSubTitle(rlAll);
		setMainAndSubTitle(rlShopping);
		setMainAndSubTitle(rlRestaurant);
		setMainAndSubTitle(rlCaffe);
		setMainAndSubTitle(rlHotel);
		setMainAndSubTitle(rlBeauty);
		setMainAndSubTitle(rlEtc);
		
		super.onResume();
	}
	private void init() {
		ImageView title = (ImageView) findViewById(R.id.ivTopTitle);
		title.setImageDrawable(Util.getCurrentLangDrawable(this, R.drawable.title_tour_map));
		
		rlAll = (RelativeLayout) findViewById(R.id.rlAll);
		rlShopping = (RelativeLayout) findViewById(R.id.rlShopping);
		rlRestaurant = (RelativeLayout) findViewById(R.id.rlRestaurant);
		rlCaffe = (RelativeLayout) findViewById(R.id.rlCaffe);
		rlHotel = (RelativeLayout) findViewById(R.id.rlHotel);
		rlBeauty = (RelativeLayout) findViewById(R.id.rlBeauty);
		rlEtc = (RelativeLayout) findViewById(R.id.rlEtc);
		
		// Must run after all seven layouts are looked up, because it reads their layout params.
		initPoiMenuListLayout();
			
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnMap = (ImageButton) findViewById(R.id.btnMap);
		
		btnHome.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		rlAll.setOnClickListener(this);
		rlShopping.setOnClickListener(this);
		rlRestaurant.setOnClickListener(this);
		rlCaffe.setOnClickListener(this);
		rlHotel.setOnClickListener(this);
		rlBeauty.setOnClickListener(this);
		rlEtc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnSearch :
				startActivity(new Intent(this, MapActivity.class));
				// TYPE is written after startActivity. The launch is only queued, so the write
				// still comes first.
				SP.setData(getApplicationContext(), "TYPE", "SEARCH");
				break;
			case R.id.btnMap :
				Util.LogD(TAG, "btnMap");
				startActivity(new Intent(this, MapActivity.class));
				SP.setData(getApplicationContext(), "TYPE", "ALL");
				
				// Only the map button sets IS_TOURMAP to true. The category rows leave its stored
				// value unchanged.
				SP.setData(getApplicationContext(), "IS_TOURMAP", true);
				break;
			case R.id.btnHome :
				finish();
				break;
			case R.id.rlAll :
				startActivity(new Intent(this, MapActivity.class));
				SP.setData(getApplicationContext(), "TYPE", "ALL");
				break;
			case R.id.rlShopping :
				startActivity(new Intent(this, MapActivity.class));
				SP.setData(getApplicationContext(), "TYPE", "SHOPPING");
				break;
			case R.id.rlRestaurant :
				startActivity(new Intent(this, MapActivity.class));
				SP.setData(getApplicationContext(), "TYPE", "FOOD");
				break;
			case R.id.rlCaffe :
				startActivity(new Intent(this, MapActivity.class));
				SP.setData(getApplicationContext(), "TYPE", "CAFE");
				break;
			case R.id.rlHotel :
				startActivity(new Intent(this, MapActivity.class));
				SP.setData(getApplicationContext(), "TYPE", "HOTEL");
				break;
			case R.id.rlBeauty :
				startActivity(new Intent(this, MapActivity.class));
				SP.setData(getApplicationContext(), "TYPE", "BEAUTY");
				break;
			case R.id.rlEtc :
				startActivity(new Intent(this, MapActivity.class));
				// The last row's layout is named rlEtc, but the code it writes is "VISA".
				SP.setData(getApplicationContext(), "TYPE", "VISA");
				break;
		}
	}
	
	//상태바 높이를 뺀 폰 화면 높이의 1/6크기의 리스트 아이템 높이 계산 - 네비게이션 바 , 버튼부분 제외 
	private void initPoiMenuListLayout() {
		// The height is computed once and then applied to every row, so all seven rows share the
		// same value.
		setPoiMenuListHeight();
	
		setLayoutHeight(rlAll);
		setLayoutHeight(rlShopping);
		setLayoutHeight(rlRestaurant);
		setLayoutHeight(rlCaffe);
		setLayoutHeight(rlHotel);
		setLayoutHeight(rlBeauty);
		setLayoutHeight(rlEtc);
	}
	
	private void setPoiMenuListHeight(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The 56 dp bar, the status bar and 3 px are subtracted before dividing by six. For
		// example, a 1920 px screen with a 168 px bar and a 72 px status bar gives
		// (1920-168-72-3)/6 = 279.5, which rounds to 280.
		poiMenuListHeight = Math.round(((float) metrics.heightPixels - Util.dpToPixel(getApplicationContext(), 56.0F) - getIndicatorHeight() - 3.0F) / 6.0F);
	}
	
	private void setLayoutHeight(RelativeLayout layout){
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		
		// The existing params object is changed without setLayoutParams. This happens during
		// onCreate, before the first layout pass, which then uses the new height.
		params.height = poiMenuListHeight;
	}

	/**
	 * Reads the platform's "status_bar_height" dimension. If the identifier isn't found, it
	 * returns 0, which makes each row correspondingly taller.
	 */
	private int getIndicatorHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		
		return result;
	}
	
	private void setMainAndSubTitle(RelativeLayout layout) {
		// Each row's second child must be a LinearLayout whose first two children are the main and
		// sub title TextViews; any other structure fails the casts. A layout that matches none of
		// the seven fields is left unchanged.
		LinearLayout linear = (LinearLayout) layout.getChildAt(1);
		TextView mainTitle = (TextView) linear.getChildAt(0);
		TextView subTitle = (TextView) linear.getChildAt(1);
		
		if(layout.equals(rlAll)) {
			mainTitle.setText(Util.getCurrentLangString(this, R.string.list_main_title_all));
			subTitle.setText(Util.getCurrentLangString(this, R.string.list_sub_title_all));
		} else if(layout.equals(rlShopping)) {
			mainTitle.setText(Util.getCurrentLangString(this, R.string.list_main_title_shopping));
			subTitle.setText(Util.getCurrentLangString(this, R.string.list_sub_title_shopping));
		} else if(layout.equals(rlRestaurant)) {
			mainTitle.setText(Util.getCurrentLangString(this, R.string.list_main_title_restaurant));
			subTitle.setText(Util.getCurrentLangString(this, R.string.list_sub_title_restaurant));
		} else if(layout.equals(rlCaffe)) {
			mainTitle.setText(Util.getCurrentLangString(this, R.string.list_main_title_cafe));
			subTitle.setText(Util.getCurrentLangString(this, R.string.list_sub_title_cafe));
		} else if(layout.equals(rlHotel)) {
			mainTitle.setText(Util.getCurrentLangString(this, R.string.list_main_title_hotel));
			subTitle.setText(Util.getCurrentLangString(this, R.string.list_sub_title_hotel));
		} else if(layout.equals(rlBeauty)) {
			mainTitle.setText(Util.getCurrentLangString(this, R.string.list_main_title_beauty));
			subTitle.setText(Util.getCurrentLangString(this, R.string.list_sub_title_beauty));
		} else if(layout.equals(rlEtc)) {
			mainTitle.setText(Util.getCurrentLangString(this, R.string.list_main_title_etc));
			subTitle.setText(Util.getCurrentLangString(this, R.string.list_sub_title_etc));
		} 
	}
}
