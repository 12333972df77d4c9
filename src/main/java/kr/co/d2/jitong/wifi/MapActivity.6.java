package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;
import kr.co.d2.jitong.wifi.widget.IconTextItem;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MapActivity extends CommonActivity implements MapEventsReceiver, LocationListener, SensorEventListener, View.OnClickListener {
	private String TAG = " MapActivity"; 

	private Activity act = this;
	private ArrayList<PoiVo> poiList;
	private ArrayList<WifiVo> wifiList;

    private boolean isBannerOpened;
    private LinearLayout bannerLayout;
    private Button bannerButton;
    private ImageButton bannerContents;

    /** Map */
    protected MapView map;
    protected FolderOverlay itineraryMarkers;

    /** 경유지의 좌표 리스트 */
    protected ArrayList<GeoPoint> viaPoints;

    
    /** ListView */
	private PullRefreshAndLoadMoreListView listview;

	/** 작냑에 필요한 자원이미지 */
	Resources res;

	/** 관광 항목별 이미지 */
	Drawable typeImage;

	int listViewCnt = 1;
	IconTextListAdapter adapter;

	int distanceMeter;

	private List<WifiVo> wifiListNear;

	private int defaultList = 15;

	/** 항목 버튼 */
	private Button[] groupMenuButton = new Button[6];

	private boolean listRefreshing = false;
	
	ImageView ivTopTitle;
	ImageButton btnMap, btnSetting;
	LinearLayout llListView;
	RelativeLayout rlMap;
		
	/** 실행 Activity */
	String TYPE;
	
	Condition cond;
	
    /**
     * Redraws all POI markers from poiList. Button indexes 0 to 5 select shopping, food, cafe,
     * hotel, beauty and visa. A POI whose type matches none of these, or whose button is not
     * selected, gets no marker.
     */
    private void setTourMarkers() {
        itineraryMarkers.getItems().clear();
       
        // The language defaults to "ch" when none is stored. Each POI is switched to it only once,
        // guarded by its changed flag.
        String lang = SP.getData(getApplicationContext(), "app_language", "ch");
 
        for (int i = 0; i < poiList.size(); i++) {
			if (poiList.get(i).getType().equals("shopping") && groupMenuButton[0].isSelected()) {
				if (!poiList.get(i).getIsChangedCurrentLang()) {
					poiList.get(i).setCurrentLanguage(lang);
				}
				
				updateItineraryMarker1(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
						Double.valueOf(poiList.get(i).getLongi())), viaPoints.size() - 1,
						poiList.get(i).getName(), poiList.get(i).getKname(),
						poiList.get(i).getId(), poiList.get(i).getAddr(),
						R.drawable.pin_shopping_s, -1, poiList.get(i).getType(), null);
			}
			
			if (poiList.get(i).getType().equals("food") && groupMenuButton[1].isSelected()) {
				if (!poiList.get(i).getIsChangedCurrentLang()) {
					poiList.get(i).setCurrentLanguage(lang);
				}

				updateItineraryMarker1(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
						Double.valueOf(poiList.get(i).getLongi())), viaPoints.size() - 1,
						poiList.get(i).getName(), poiList.get(i).getKname(),
						poiList.get(i).getId(), poiList.get(i).getAddr(),
						R.drawable.pin_restaurant_s, -1, poiList.get(i).getType(),
						null);
			}
			
			if (poiList.get(i).getType().equals("cafe") && groupMenuButton[2].isSelected()) {
				if (!poiList.get(i).getIsChangedCurrentLang()) {
					poiList.get(i).setCurrentLanguage(lang);
				}

				updateItineraryMarker1(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
						Double.valueOf(poiList.get(i).getLongi())), viaPoints.size() - 1,
						poiList.get(i).getName(), poiList.get(i).getKname(),
						poiList.get(i).getId(), poiList.get(i).getAddr(),
						R.drawable.pin_cafe_s, -1, poiList.get(i).getType(),
						null);
			}
			
			if (poiList.get(i).getType().equals("hotel") && groupMenuButton[3].isSelected()) {
				if (!poiList.get(i).getIsChangedCurrentLang()) {
					poiList.get(i).setCurrentLanguage(lang);
				}

				updateItineraryMarker1(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
						Double.valueOf(poiList.get(i).getLongi())), viaPoints.size() - 1,
						poiList.get(i).getName(), poiList.get(i).getKname(),
						poiList.get(i).getId(), poiList.get(i).getAddr(),
						R.drawable.pin_hotel_s, -1, poiList.get(i).getType(),
						null);
			}
			
			if (poiList.get(i).getType().equals("beauty") && groupMenuButton[4].isSelected()) {
				if (!poiList.get(i).getIsChangedCurrentLang()) {
					poiList.get(i).setCurrentLanguage(lang);
				}

				updateItineraryMarker1(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
						Double.valueOf(poiList.get(i).getLongi())), viaPoints.size() - 1,
						poiList.get(i).getName(), poiList.get(i).getKname(),
						poiList.get(i).getId(), poiList.get(i).getAddr(),
						R.drawable.pin_beauty_s, -1, poiList.get(i).getType(),
						null);
			}
			
			if (poiList.get(i).getType().equals("visa") && groupMenuButton[5].isSelected()) {
				if (!poiList.get(i).getIsChangedCurrentLang()) {
					poiList.get(i).setCurrentLanguage(lang);
				}

				updateItineraryMarker1(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
						Double.valueOf(poiList.get(i).getLongi())), viaPoints.size() - 1,
						poiList.get(i).getName(), poiList.get(i).getKname(),
						poiList.get(i).getId(), poiList.get(i).getAddr(),
						R.drawable.pin_etc_s, -1, poiList.get(i).getType(),
						null);
			}
		}

        // Forces the map to redraw with the new marker set.
        map.invalidate();
    }


    
	private class ListRefreshTask extends AsyncTask<Void, Object, Void> {		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// This runs off the UI thread, so the one-second pause delays the refresh without
				// blocking the screen.
				SystemClock.sleep(1000);
				refreshListData();
			} catch (Exception e) {
				// Errors are only logged. onPostExecute still runs, so the pull-to-refresh spinner
				// is always closed.
				Util.LogE(TAG, "" + e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The flag is set and cleared on the UI thread, around the whole background refresh.
			listRefreshing = true;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is notified on the UI thread after the background work has filled its
			// items.
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
			listRefreshing = false;
		}
		
		// 현재 위치를 기준으로 일정거리내의 항목들을 가져온다.
		private void refreshListData()
		{

			listViewCnt = 1;
			
			if (TYPE.equals("FREE_WIFI"))
				refreshWifiList();
			else 
				refreshPoiList();
		}

		private void refreshWifiList()
		{
			JiTongDB jitongDB = JiTongDB.get(getApplicationContext());
			
			// The same list object is reused across refreshes when it already exists.
			if (wifiList == null) {
				wifiList = new ArrayList<WifiVo>();	
			}
			else {
				if (wifiList.size() > 0)
					wifiList.clear();
			}

			Util.LogD(TAG, "refreshListData() FREE_WIFI");
			// 현재 좌표값이 있으면...  
			if (!cond.locDTO.getLatitude().equals("0.0") &&
				!cond.locDTO.getLongitude().equals("0.0")) {
				wifiList.addAll(jitongDB.getWifiData(cond.locDTO.getLatitude(), cond.locDTO.getLongitude(), 1));
			} else {
				wifiList.addAll(jitongDB.getWifiData(cond.locDTO.getLatitude(), cond.locDTO.getLongitude(), 2));
			}
						
			wifiListNear = new ArrayList<WifiVo>();
			
			for (int i = 0; i < wifiList.size(); i++) {
				Location locationA = new Location("point A");
				// When there is no fix, distances are still measured from the "0.0" coordinates.
				locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude())); // WGS84
				locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

				Location locationB = new Location("point B");
				locationB.setLatitude(Double.valueOf(wifiList.get(i).getLati()));
				locationB.setLongitude(Double.valueOf(wifiList.get(i).getLongi()));

				// 두 좌표값의 거리 계산 (meter)
				double distance = locationA.distanceTo(locationB);

				// This limit of 40,000,000 m is longer than any distance between two points on
				// Earth, so every row returned by the query passes the check below.
				distanceMeter = 40000000;
				
				if (Math.round(distance) < distanceMeter) {
					WifiVo wifiNearVo = wifiList.get(i);
					wifiNearVo.setDistance((int) Math.round(distance));
					wifiNearVo.toDataDecrypt();
					
					wifiListNear.add(wifiNearVo);

					// This method is reached only from the FREE_WIFI branch of refreshListData, so
					// this test always holds here.
					if (TYPE.equals("FREE_WIFI")) {
						WifiVo wifi = wifiList.get(i);
					
						if (!wifi.getIsDecrypted()) wifi.toDataDecrypt();
						
						// A marker is added for every kept entry, not just the rows shown in the
						// list.
						updateItineraryMarker1(null, new GeoPoint(Double.valueOf(wifi.getLati()),
								Double.valueOf(wifi.getLongi())), viaPoints.size() - 1,
								wifi.getName(),
								wifi.getSsid(),
								wifi.getWifiPw(),
								wifi.getAddr(), R.drawable.pin_wifi_s, -1,
								wifi.getType(), wifi.getId());
					}
				}
			}
			
			// 거리값이 적은순으로 정렬한다. 
			Collections.sort(wifiListNear, new Comparator<WifiVo>() {
		        @Override
		        public int compare(final WifiVo object1, final WifiVo object2) {
		            // Sorts by distance, nearest first. Collections.sort is stable, so equal
		            // distances keep the order the database returned them in.
		            return (object1.getDistance() < object2.getDistance()) ? -1 :((object1.getDistance() > object2.getDistance()) ? 1:0 );
		        }
		    } );
			
			// The loop below reads defaultList entries, so it must not exceed the number found.
			// With 9 results, 9 rows are built. With 15 or more, the field keeps its current
			// value.
			if (wifiListNear.size() < 15) defaultList = wifiListNear.size();
			
			// Rows are rebuilt from scratch on each refresh. notifyDataSetChanged runs later, in
			// onPostExecute.
			if (adapter.getListItems() != null && adapter.getListItems().size() > 0) 
				adapter.getListItems().clear();
				
			for (int i = 0; i < defaultList; i++) {			
				if (wifiListNear.get(i).getType().equals("shopping")) //쇼핑
					typeImage = res.getDrawable(R.drawable.pic_shopping);
				else if  (wifiListNear.get(i).getType().equals("food")) //음식
					typeImage = res.getDrawable(R.drawable.pic_restaurant);
				else if (wifiListNear.get(i).getType().equals("cafe")) //카페
					typeImage = res.getDrawable(R.drawable.pic_cafe);
				else if (wifiListNear.get(i).getType().equals("hotel")) //호텔
					typeImage = res.getDrawable(R.drawable.pic_hotel);
				else if (wifiListNear.get(i).getType().equals("beauty")) //뷰티
					typeImage = res.getDrawable(R.drawable.pic_beauty);
				else //기타
					typeImage = res.getDrawable(R.drawable.pic_etc );
				
				Util.LogD(TAG, "FREE_WIFI");
				
				adapter.addItem(new IconTextItem(typeImage,
						wifiListNear.get(i).getName(),
						Util.mToKm(String.valueOf(wifiListNear.get(i).getDistance())),
						wifiListNear.get(i).getkName(),
						wifiListNear.get(i).getWifiPw(),
						wifiListNear.get(i).getSsid(),
						wifiListNear.get(i).getId(),
						wifiListNear.get(i).getType(),
						wifiListNear.get(i).getLati(),
						wifiListNear.get(i).getLongi()));
			}
		}
	}

	@Override 
	protected void onDestroy() {
	       super.onDestroy();
	       // The tile cache is cleared after the map has been torn down by super.onDestroy.
	       MapTileProviderBase provider = map.getTileProvider();
	       provider.clearTileCache();
	       Log.d("onPostCreate", "onDestroy");
    }
	
	@Override
	public void onBackPressed() {
		// The "BACK" preference decides what Back does: finish, return from the map to the Wi-Fi
		// list, or ask before exiting.
		String temp = SP.getData(getApplicationContext(), "BACK", "");
		
		if ((temp.equals("BACK") && rlMap.getVisibility() == View.VISIBLE) || temp.equals("COMPASS")) {		
			finish();
		} else if ((temp.equals("FREE_WIFI") && rlMap.getVisibility() == View.VISIBLE)) {
			hideTopMenu();
			hideMidLayout();

			ivTopTitle.setImageResource(R.drawable.title_free_wifi);

			llListView.setVisibility(View.VISIBLE);
			btnSetting.setVisibility(View.VISIBLE);
			btnMap.setVisibility(View.VISIBLE);			
		} else {
			new AlertDialog.Builder(act).setMessage("\n" + act.getString(R.string.msg_exit) + "\n")
			.setPositiveButton(act.getString(R.string.msg_confirm),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The location service is stopped before finishing, so it does not keep
					// running once the user confirms exit.
					stopService(new Intent(getApplicationContext(), LocationService.class));
					finish();
					
				}
			}).setNegativeButton(act.getString(R.string.msg_cancel),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			}).show();
		}
		
		// The preference is reset on every path, so the next Back press falls through to the exit
		// dialog unless it is set again.
		SP.setData(getApplicationContext(), "BACK", "");
	}

    /**
     * Toggles the banner. On open, the contents are shown when the animation starts. On close,
     * they are hidden and the button moves down 116 dp when it ends.
     */
    private class BannerAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerButton.getLayoutParams();
            params.topMargin = 0;
            
            if (isBannerOpened) {
            	bannerContents.setVisibility(View.GONE);
            	params.topMargin = Util.dpToPixel(getApplicationContext(), 116.0F);
            	bannerButton.setLayoutParams(params); 
            }

            bannerLayout.setBackgroundResource(isBannerOpened ? R.drawable.banner_off : R.drawable.banner_on);
            
            // The flag is flipped last, so both callbacks test the state from before the
            // animation.
            isBannerOpened = !isBannerOpened;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {
            if (!isBannerOpened) {
            	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerButton.getLayoutParams();
                params.topMargin = 0;
                bannerButton.setLayoutParams(params); 
            	bannerContents.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A task that reverse-geocodes a location, resulting in a String
     */
    private class GeocodingTask extends AsyncTask<Object, Void, String> {
        /**
         * The marker is stored in doInBackground and read in onPostExecute on the UI thread.
         */
        Marker marker;

        @Override
        protected String doInBackground(Object... params) {
            marker = (Marker)params[0];
            // The address lookup runs on the background thread. Only setSnippet touches the marker
            // from the UI thread.
            return getAddress(marker.getPosition());
        }

        @Override
        protected void onPostExecute(String result) {
            marker.setSnippet(result);
        }
    }
}
