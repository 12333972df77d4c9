package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiNearVo;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * 시설 정보 OSM 지도 띄우는 화면.
 */
public class MapActivity extends CommonActivity implements MapEventsReceiver, LocationListener, SensorEventListener,
		View.OnClickListener {
	private String				TAG	= " MapActivity";

	private Activity			act								= this;

	protected MapView			map;
	protected ViaPointInfoWindow	mViaPointInfoWindow;

	protected FolderOverlay		itineraryMarkers;

	Handler						hd								= new Handler();

	ImageButton					btnBack, btnSetting, btnMap, btnSearch, btnSearchList, btnMapList;
	ImageView					btnPrev, btnNext, ivTopTitle;
	ImageButton					btnSearch1;
	EditText					etSearch;
	Intent						intent;
	ArrayList<String>			themeDetailArray				= new ArrayList<String>();

	/*
	 * Layout
	 */
	LinearLayout				llTopSearch, llTopThemeCourse, llListView, llListView2, llPoiInfo, llBotNextBtn,
			llWifiInfo;
	RelativeLayout				rlMap, llMidSearch;

	Condition					cond;
	String						TYPE;
	private ArrayList<PoiVo>			poiList;
	private List<PoiNearVo>			poiListNear;

	IconTextListAdapter			adapter;

	/**
	 * Holds six group buttons, indexed 0 to 5; the scroll rule above treats 3 to 5 as off-screen.
	 */
	private Button[] groupMenuButton = new Button[6];
	private HorizontalScrollView groupMenuScroll;

	private Marker firstMarker;
	private PoiVo firstThemePoi;

	/* AR Menu */
	private ImageButton bannerContents;
	private Button bannerButton;
	private LinearLayout bannerLayout;
	private boolean isBannerOpened;
	private boolean isFirstTime;
	private MainActivity.ADBannerData bannerData;
	
	private boolean isAllDBChecked = false;
	/**
	 * Keeps the last search term after the input box is cleared.
	 */
	private String refreshSearchName = "";
	private int groupingMenuWidth;

	/**
	 * btnSearch - 상단의 검색 아이콘 btnSearch1 - 상단의 돋보기 아이콘
	 * 
	 * btnMap - 지도화면으로 넘어가는 역할을 함. etSearch - 중간의 텍스트가 입력되는 곳 btnSearchList
	 * - 중간의 돋보기 아이콘( 중간에 텍스트를 입력하고 돋보기 아이콘 클릭 시 TYPE 변경. llListView 부분으로 이동 )
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
		case R.id.btnSearch1:
			hideMidLayout();
			hideTopMenu();
			ivTopTitle.setImageResource(R.drawable.title_search);

			llMidSearch.setVisibility(View.VISIBLE);
			llTopSearch.setVisibility(View.VISIBLE);
			SP.setData(getApplicationContext(), "TYPE", "SEARCH");
			
			// TYPE is saved to SP before the restart so the value is there when the activity
			// starts again.
			startActivity(new Intent(this, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.btnMap:

			Util.LogD(TAG,"btnMap");

			if (Util
					.isNetworkState(
							act,
							getResources()
									.getString(
											R.string.msg_network_not_connected))) {

				cond.getLocation();
				SP.setData(getApplicationContext(), "MAP_DETAIL", "N");

				Util.LogD(TAG,"btnMap TYPE="+TYPE);
				
				// Centering runs 500 ms later on the main thread, after getLocation() was called
				// and the map made visible, so it reads locDTO as it is then.
				hd.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Location is kept as strings and "0.0" in either coordinate is taken as
						// no fix, so the map falls back to a fixed center.
						if (cond.locDTO.getLatitude().equals("0.0")
								|| cond.locDTO.getLongitude().equals("0.0")) {
							map.getController().setCenter(
									new GeoPoint(Double.valueOf(37.5624411),
											Double.valueOf(126.9858988)));
						} else {
							map.getController()
									.setCenter(
											new GeoPoint(Double.valueOf(cond.locDTO
													.getLatitude()), Double
													.valueOf(cond.locDTO
															.getLongitude())));
						}
					}
				}, 500);

				hideTopMenu();
				hideMidLayout();
				rlMap.setVisibility(View.VISIBLE);

				if (TYPE.equals("FREE_WIFI")) {
					SP.setData(getApplicationContext(), "BACK", "FREE_WIFI");
					hideTopMenu();
					hideMidLayout();
					rlMap.setVisibility(View.VISIBLE);
					ivTopTitle.setImageResource(R.drawable.title_map);
					
					if (cond.locDTO.getLatitude().equals("0.0")
							|| cond.locDTO.getLongitude().equals("0.0")) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.msg_gps_weak),
								Toast.LENGTH_LONG).show();
					}

				} else if (TYPE.equals("SEARCH")) {
					hideTopMenu();
					hideMidLayout();
					ivTopTitle.setImageResource(R.drawable.title_map);
					rlMap.setVisibility(View.VISIBLE);
					btnSearch1.setVisibility(View.VISIBLE);
					hd.postDelayed(new Runnable() {
						@Override
						public void run() {

							if (poiListNear != null && poiListNear.size() > 0) {
								map.getController().setCenter(
										new GeoPoint(Double
												.valueOf(poiListNear.get(0)
														.getLati()), Double
												.valueOf(poiListNear.get(0)
														.getLongi())));
							} else {
								map.getController().setCenter(
										new GeoPoint(Double.valueOf(37.564007),
												Double.valueOf(126.984219)));
							}
							map.getController().setZoom(15);

							// 바로 해당 마커 클릭.
							for (Overlay object : itineraryMarkers.getItems()) {
								Marker marker = (Marker) object;
								// Marker titles carry "//"-separated fields and index 3 holds the
								// POI id; a title with fewer than four fields throws here.
								if (marker.getTitle().split("//")[3].trim()
										.equals(poiListNear.get(0).getId())) {
									marker.showInfoWindow();
								}
							}
						}
					}, 500);

				} else if (TYPE.equals("THEME")) {
					hideTopMenu();
					hideMidLayout();
					ivTopTitle.setImageResource(R.drawable.title_map);
					rlMap.setVisibility(View.VISIBLE);
					// 최초에 마커 선택해서 들어온 경우.
					hd.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The theme POI is used unless both coordinates are "0"; one nonzero
							// coordinate is enough to center on it.
							if (null != firstThemePoi && (!"0".equals(firstThemePoi.getLongi()) || !"0".equals(firstThemePoi.getLati()))) {
								map.getController().setCenter(
										new GeoPoint(Double.valueOf(firstThemePoi
												.getLati()), Double.valueOf(firstThemePoi
												.getLongi())));
							} else {
								map.getController().setCenter(
										new GeoPoint(Double.valueOf(37.564007),
												Double.valueOf(126.984219)));
							}
							map.getController().setZoom(15);

							if(firstMarker != null) {
								//바로 해당 마커 클릭.
								firstMarker.showInfoWindow();
							}
						}
					}, 500);
				} else {
					// wifi poi 찾는 위치.
					hideTopMenu();
					hideMidLayout();
					groupMenuScroll.setVisibility(View.VISIBLE);
					// Entering the Wi-Fi map always clears the all-DB flag.
					isAllDBChecked = false;
					ivTopTitle.setImageResource(R.drawable.title_map);
					btnSearch1.setVisibility(View.VISIBLE);
					rlMap.setVisibility(View.VISIBLE);
					boolean isScrollMove = false;
					// Scrolls the group menu only when the first selected button has index 3 to 5.
					// A selected button among the first three sets isScrollMove, and no later
					// button can trigger the scroll.
					for(int i = 0; i < groupMenuButton.length; i++) {
						if (i > 2 && groupMenuButton[i].isSelected() && !isScrollMove) {
							Handler h = new Handler();
							// The scroll is posted 200 ms later so it runs after the menu has been
							// made visible.
							h.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if(groupMenuScroll != null) {
										groupMenuScroll.smoothScrollTo(groupingMenuWidth, 0);
									}
								}
							}, 200);								
							break;
						} else if(groupMenuButton[i].isSelected()) {
							isScrollMove = true;
						}
					}
				}

			}
			break;
		case R.id.btnMapList:
			// The map-list flag is reset before reloading.
			SP.setData(getApplicationContext(), "IS_MAPLIST", false);
			
			try {
				checkDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs one second after checkDB(); the info window is closed and the map is centered
			// on the stored location strings.
			hd.postDelayed(new Runnable() {
				public void run() {
					mViaPointInfoWindow.close();
					map.getController().setCenter(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude()) ));
				}
			}, 1000);

			break;

		case R.id.btnSetting:
			
			Intent i = new Intent(this, SettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			LogTracking.sendMenuTrackingInfo(getApplicationContext(), "config", "");
			break;

		case R.id.bannerButton:
			
			if (isBannerOpened) { // AR 닫기
				// After the first close, isFirstTime is always false.
				isFirstTime = (isFirstTime) ? false : isFirstTime;
				Animation slide_down = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.slide_down);
				// Fill-after keeps the slid-down position once the animation ends; slide_up does
				// not set it.
				slide_down.setFillAfter(true);
				bannerLayout.startAnimation(slide_down);
				slide_down.setAnimationListener(new BannerAnimationListener());
			} else { // AR 열기
				Animation slide_up = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.slide_up);
				bannerLayout.startAnimation(slide_up);
				slide_up.setAnimationListener(new BannerAnimationListener());
			}
			break;

		case R.id.bannerContents:
			// Acts only once a banner image has been set.
			if((BitmapDrawable)bannerContents.getDrawable() != null) {
				try {
					Intent intent = null;
					// If the package is installed, it is launched with the banner's detail URL and
					// POI id as data; otherwise the download URL opens. Any failure is only
					// logged.
					if ( Util.isInstalledPackage(getApplicationContext(), "kr.co.d2.jdm") )
					{
						intent = this.getPackageManager().getLaunchIntentForPackage("kr.co.d2.jdm");
						intent.setData(Uri.parse("jitong://?detailUrl="+bannerData.getDetailUrl()+"&poiId="+bannerData.getPoiId()));
						
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerData.getDownloadUrl()));
					}
					
					startActivity(intent);
				} catch(Exception e) {
					Util.LogE(TAG,e+"");
				}
			}
			break;
		case R.id.btnBack:
			String temp = SP.getData(getApplicationContext(), "BACK", "");
			// && binds tighter than ||, so "COMPASS" finishes the screen whatever the map's
			// visibility is.
			if (temp.equals("BACK") && rlMap.getVisibility() == View.VISIBLE
					|| temp.equals("COMPASS")) {
				finish();
			} else if (temp.equals("FREE_WIFI")
					&& rlMap.getVisibility() == View.VISIBLE) {
				hideTopMenu();
				hideMidLayout();
				ivTopTitle.setImageResource(R.drawable.title_free_wifi);
				llListView.setVisibility(View.VISIBLE);
				btnSetting.setVisibility(View.VISIBLE);
				btnMap.setVisibility(View.VISIBLE);

			} else if (SP.getData(getApplicationContext(), "TYPE", "").equals("THEME")) {

				if(rlMap.getVisibility() == View.VISIBLE) {
					hideMidLayout();
					hideTopMenu();
					llListView2.setVisibility(View.VISIBLE);
					llBotNextBtn.setVisibility(View.VISIBLE);
					btnMap.setVisibility(View.VISIBLE);
					ivTopTitle.setImageResource(R.drawable.title_theme_course);
				} else {
					finish();
				}
			} else {
				finish();
			}

			// BACK is cleared after every back press, so the next press follows the TYPE branch or
			// finishes.
			SP.setData(getApplicationContext(), "BACK", "");
			break;
		case R.id.btnSearchList:
			// Only non-empty input is searched; the length test always holds.
			if (!(etSearch.getText().toString().equals(""))
					&& etSearch.getText().toString().length() >= 0) {
				hideTopMenu();
				try {
					adapter.ClearItems();
					TYPE = "SEARCH";
					// POI_SEARCH holds the term only while checkDB() runs and is cleared
					// afterwards.
					SP.setData(getApplicationContext(), "POI_SEARCH", etSearch.getText().toString());
					refreshSearchName = etSearch.getText().toString();
					checkDB();
					// With no results the search box stays visible; otherwise the keyboard is
					// hidden and the result list is shown.
					if (poiList.size() <= 0) {
						hideTopMenu();
						hideMidLayout();
						Util.LogD(TAG,"조회결과없음");
						llTopSearch.setVisibility(View.VISIBLE);
						llMidSearch.setVisibility(View.VISIBLE);
					} else {
						Util.LogD(TAG,"조회결과있음");
						Util.downKeyboard(getApplicationContext(), etSearch);
						hideTopMenu();
						hideMidLayout();
						llListView.setVisibility(View.VISIBLE);
						ivTopTitle.setImageResource(R.drawable.title_search_result);
						btnMap.setVisibility(View.VISIBLE);
					}

					SP.setData(getApplicationContext(), "POI_SEARCH", "");
					etSearch.setText("");
				} catch (Exception e) {
					Util.LogE(TAG,"" + e);
				}
			} else {
				alertShow(getResources().getString(R.string.msg_input_poi_name));
			}

			break;
		case R.id.btnPrev:
			finish();
			break;
		case R.id.btnNext:
			

			Util.LogD(TAG,"btnNext="+SP.getData(getApplicationContext(), String.valueOf(0) + "detailUrl", ""));
			Util.LogD(TAG,"btnNext_SEQ="+SP.getData(getApplicationContext(), String.valueOf(0) + "seq", ""));
			
			// Detail data comes from SP entries stored under the prefix "0". Key names must match
			// those written, including "kNmae".
			intent = new Intent(this, ThemeDetail.class);
			
			intent.putExtra("name", SP.getData(getApplicationContext(),
					String.valueOf(0) + "name", ""));
			intent.putExtra("distance", SP.getData(getApplicationContext(),
					String.valueOf(0) + "distance", ""));
			intent.putExtra("kname", SP.getData(getApplicationContext(),
					String.valueOf(0) + "kNmae", ""));
			intent.putExtra("seq", SP.getData(getApplicationContext(),
					String.valueOf(0) + "seq", ""));
			intent.putExtra("detailUrl", SP.getData(getApplicationContext(),
					String.valueOf(0) + "detailUrl", ""));
			intent.putExtra("addr", SP.getData(getApplicationContext(),
					String.valueOf(0) + "addr", ""));
			intent.putExtra("type", SP.getData(getApplicationContext(),
					String.valueOf(0) + "type", ""));
			intent.putExtra("lati", SP.getData(getApplicationContext(),
					String.valueOf(0) + "lati", ""));
			intent.putExtra("longi", SP.getData(getApplicationContext(),
					String.valueOf(0) + "longi", ""));
			intent.putStringArrayListExtra("themeDetailArray", themeDetailArray);

			startActivity(intent);
			break;

		case R.id.llWifiInfo:
		case R.id.llPoiInfo:
			// Wi-Fi entries pass the "wifiIntI" value as seq; all other POIs pass "poiSeq".
			if (TYPE.equals("FREE_WIFI")) {
				intent = new Intent(this, WifiInfoAcitivity.class);
				intent.putExtra("seq",
						SP.getData(getApplicationContext(), "wifiIntI", ""));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				intent = new Intent(this, PoiInfoAcitivity.class);
				intent.putExtra("seq",
						SP.getData(getApplicationContext(), "poiSeq", ""));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

	}

	/**
	 * Hides the top-bar buttons; callers show the ones each screen needs afterwards.
	 */
	private void hideTopMenu() {

		btnSetting.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		btnMap.setVisibility(View.GONE);
		btnSearch1.setVisibility(View.GONE);

	}

	/**
	 * Hides every content panel, the map and the group menu, so exactly one view can be shown
	 * after it.
	 */
	private void hideMidLayout() {
		llTopSearch.setVisibility(View.GONE);
		llMidSearch.setVisibility(View.GONE);
		rlMap.setVisibility(View.GONE);
		llListView.setVisibility(View.GONE);
		llListView2.setVisibility(View.GONE);
		llTopThemeCourse.setVisibility(View.GONE);
		llWifiInfo.setVisibility(View.GONE);
		llPoiInfo.setVisibility(View.GONE);
		llBotNextBtn.setVisibility(View.GONE);
		groupMenuScroll.setVisibility(View.GONE);
	}
	
}
