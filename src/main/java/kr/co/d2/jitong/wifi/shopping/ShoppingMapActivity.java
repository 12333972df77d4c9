/*
 * Shows one place, passed in the launching intent as a PoiVo, on an osmdroid map together with the
 * user's current position, a scale bar and a panel with the place's name, address, distance and
 * type picture. onCreate looks up the panel and directions button and wires the buttons;
 * initMapView then builds the overlays, places the marker and schedules two delayed camera moves,
 * and initPoiInfo fills the panel. The marker's info window shows the panel and directions button
 * while it is open and hides them when it closes, swapping the pin between its selected and
 * unselected icons. The current position is read as coordinate strings from the application
 * object's locDTO.
 */
package kr.co.d2.jitong.wifi.shopping;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.d2.jitong.wifi.Condition;
import kr.co.d2.jitong.wifi.D2DirectedLocationOverlay;
import kr.co.d2.jitong.wifi.R;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.mapsforge.GenericMapView;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.MarkerInfoWindow;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;

/**
 * Receives map taps and long presses through the MapEventsOverlay that initMapView adds with this
 * activity as receiver.
 */
public class ShoppingMapActivity extends Activity implements MapEventsReceiver {

	private static final String	TAG = "ShoppingMapActivity";
	private Condition			cond;
	private MapView				mapView;
	private MapMarkerInfoWindow markerInfoWindow;
	private D2DirectedLocationOverlay	locationOverlay;
	private FolderOverlay		itineraryMarkers;
	private LinearLayout		poiInfoLayout;
	private Button				directionsButton;
	private PoiVo				poiData;
	private TextView			name, kname, address, distance;
	private ImageView			picIcon;




	/** 화면 초기화 메소드 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_map);

		cond		= (Condition)this.getApplicationContext();
		// getParcelableExtra returns null when the "poiData" extra is absent, and the next line
		// would then throw, so the launching intent must carry it.
		poiData		= (PoiVo)this.getIntent().getParcelableExtra("poiData");
		
		// The language from the "app_language" preference, "ch" if unset, is set on the PoiVo
		// before initPoiInfo reads its text fields.
		poiData.setCurrentLanguage(SP.getData(getApplicationContext(), "app_language", "ch"));
		
		poiInfoLayout = (LinearLayout)findViewById(R.id.poiInfo);
		// The panel starts hidden and only becomes visible when the marker's info window opens;
		// being clickable, it consumes touches made on it.
		poiInfoLayout.setVisibility(View.GONE);
		poiInfoLayout.setClickable(true);

		ImageButton backButton = (ImageButton) findViewById(R.id.btnTopLeft);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button currentButton = (Button) findViewById(R.id.currentButton);
		currentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coordinates are compared as text, so if either equals "0.0" it is treated as
				// having no GPS fix and a toast is shown instead of moving the map.
				if (!cond.locDTO.getLatitude().equals("0.0") && !cond.locDTO.getLongitude().equals("0.0")) {
					// Pans to the position held by the location overlay, which initMapView set
					// from locDTO.
					mapView.getController().animateTo(locationOverlay.getLocation());
					Util.LogD(TAG, "현재위치로 이동 = " + locationOverlay.getLocation());
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_gps_weak), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		directionsButton = (Button) findViewById(R.id.directionsButton);
		directionsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Util.showMapsUseAlertDialog(ShoppingMapActivity.this, poiData, 1);
			}
		});

		// poiInfoLayout and directionsButton must already be looked up here, because createMarkers
		// opens the info window and its onOpen makes both visible.
		initMapView();
		initPoiInfo();
	}

	
	
	private void initMapView() {
		
		GenericMapView				m;
		IMapController				ic;
		MapEventsOverlay			eo;
		MapTileProviderBasic		mtpb;
		ScaleBarOverlay				sbo;


		m = (GenericMapView) findViewById(R.id.map);

		mtpb = new MapTileProviderBasic(getApplicationContext());
		m.setTileProvider(mtpb);

		mapView = m.getMapView();

			mapView.setBuiltInZoomControls(false);
			mapView.setMultiTouchControls(true);

			ic = mapView.getController();
			
			eo = new MapEventsOverlay(this, this);
			mapView.getOverlays().add(eo);

		ic.setZoom(30);
		
		
		
		//현재위치
		//------------------------------------------------------
		// 방향성 적용
		//------------------------------------------------------
		locationOverlay = new D2DirectedLocationOverlay(this);
		mapView.getOverlays().add(locationOverlay);
		// Double.valueOf parses the coordinate strings and throws NumberFormatException on
		// non-numeric text; with no fix the overlay sits at 0.0, 0.0.
		locationOverlay.setLocation(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude())));
		//------------------------------------------------------
		
		sbo = new ScaleBarOverlay(this);
		mapView.getOverlays().add(sbo);

		//--------------------------------
		//현재 위치로 자동 이동
		Handler hd = new Handler();
		// The Handler is tied to the main thread's looper; centering on the user runs after 500 ms
		// and the animation to the place after 1300 ms, so the view first jumps to the user, then
		// glides to the place.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mapView != null) {
					mapView.getController().setCenter(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude())));
				}
			}
		}, 500);
		//--------------------------------
		
		markerInfoWindow = new MapMarkerInfoWindow(R.layout.itinerary_bubble, mapView, getApplicationContext());
		itineraryMarkers = new FolderOverlay(this);
		// Added after the events, location and scale-bar overlays; osmdroid draws overlays in list
		// order, so the marker is drawn over them.
		mapView.getOverlays().add(itineraryMarkers);
		
		// [s] POI 마커 생성함수
		createMarkers();
		// [e] POI 마커 생성함수
		
		
		//선택된(POI) 위치로 이동
		//------------------------------------------------------
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mapView != null) {
					mapView.getController().animateTo(new GeoPoint(Double.valueOf(poiData.getLati()), Double.valueOf(poiData.getLongi())));
				}
			}
		}, 1300);
		//------------------------------------------------------
	}

	
	
	
	// [s] POI 마커 생성함수
	private void createMarkers() {

		Marker m = new Marker(mapView);
		// Centre-bottom anchoring puts the bottom of the pin image on the place's coordinate.
		m.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
		m.setDraggable(false);
		m.setInfoWindow(markerInfoWindow);
		
		m.setPosition(new GeoPoint(Double.valueOf(poiData.getLati()), Double.valueOf(poiData.getLongi())));
		// The unselected pin is set first; showInfoWindow below triggers onOpen, which replaces it
		// with the selected pin and shows the panel.
		m.setIcon(getResources().getDrawable(getImageResourceId(poiData.getType(), false)));
		m.showInfoWindow();
		itineraryMarkers.add(m);
		
		mapView.invalidate();
	}
	// [e] POI 마커 생성함수
	

	
	// [s] 선택된 POI 정보 초기화
	private void initPoiInfo() {
		name = (TextView)findViewById(R.id.poiName);
		kname = (TextView)findViewById(R.id.poiKname);
		address = (TextView)findViewById(R.id.poiAddr);
		distance = (TextView)findViewById(R.id.poiDistance);
		picIcon = (ImageView)findViewById(R.id.poiPicImage);
		
		//------------------------------
		// 현재위치와 선택된 POI위치까지의 거리 계산.
		// 현재위치 (좌표)
		Location locationA = new Location("point A");
		locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
		locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));
		
		// 선택된 POI (좌표)
		Location locationB = new Location("point B");
		locationB.setLatitude(Double.valueOf(poiData.getLati()));
		locationB.setLongitude(Double.valueOf(poiData.getLongi()));

		//두 좌표사이의 거리
		double distanceAtoB = locationA.distanceTo(locationB);
		
		name.setText(poiData.getName());
		kname.setText(poiData.getKname());
		address.setText(poiData.getAddr());
		// The distance is rounded to whole metres before conversion, e.g. 1234.6 m becomes "1235"
		// handed to Util.mToKm.
		distance.setText(Util.mToKm(String.valueOf((int)Math.round(distanceAtoB))));
		//------------------------------
		
		//------------------------------
		// 장소별 아이콘 설정
		String type = poiData.getType();
		
		// Unlike getImageResourceId, equals is called on type itself, so type must be non-null
		// here; any value not listed falls through to pic_etc.
		if (type.equals("shopping")) {
			picIcon.setImageResource(R.drawable.pic_shopping);
		} else if (type.equals("food")) {
			picIcon.setImageResource(R.drawable.pic_restaurant);
		} else if (type.equals("cafe")) {
			picIcon.setImageResource(R.drawable.pic_cafe);
		} else if (type.equals("hotel")) {
			picIcon.setImageResource(R.drawable.pic_hotel);
		} else if (type.equals("beauty")) {
			picIcon.setImageResource(R.drawable.pic_beauty);
		} else {
			picIcon.setImageResource(R.drawable.pic_etc);
		}
		//------------------------------
	}
	// [e] 선택된 POI 정보 초기화

	
	// 쇼핑정보 표시를 위한 마커 클래스
	private class MapMarkerInfoWindow extends MarkerInfoWindow {

		/**
		 * Remembered by onOpen so that onClose can restore the icon of the same marker; onClose
		 * therefore depends on onOpen having run first.
		 */
		private Marker		marker;
		private Context		context;
		public MapMarkerInfoWindow(int layoutResId, MapView mapView, Context _context) {
			super(layoutResId, mapView);
			context = _context;
		}

		@Override
		public void onOpen(Object item) {
			super.onOpen(item);

			marker = (Marker) item;
			// Switches to the selected pin and reveals the panel and directions button, undoing
			// what onClose and onCreate hid.
			marker.setIcon(context.getResources().getDrawable(getImageResourceId(poiData.getType(), true)));
			
			poiInfoLayout.setVisibility(View.VISIBLE);
			directionsButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClose() {
			marker.setIcon(context.getResources().getDrawable(getImageResourceId(poiData.getType(), false)));
			poiInfoLayout.setVisibility(View.GONE);
			directionsButton.setVisibility(View.GONE);
			// The icon and panel are reset before the base class closes the window.
			super.onClose();
		}
	}
	
	
	/**
	 * type에 따른 이미지 가져오기
	 * 
	 * @param type : 장소 타입
	 * @param is_selected : 선택 유무
	 * @return 리소스 아이디
	 */
	private int getImageResourceId(String type, boolean is_selected) {
		// Selected pins use the plain drawable and unselected ones the "_s" drawable; a null or
		// unknown type maps to the etc pins because the literal is the receiver of equals.
		if ("shopping".equals(type)) {
			return is_selected ? R.drawable.pin_shopping : R.drawable.pin_shopping_s;
		} else if ("food".equals(type)) {
			return is_selected ? R.drawable.pin_restaurant : R.drawable.pin_restaurant_s;
		} else if ("cafe".equals(type)) {
			return is_selected ? R.drawable.pin_cafe : R.drawable.pin_cafe_s;
		} else if ("hotel".equals(type)) {
			return is_selected ? R.drawable.pin_hotel : R.drawable.pin_hotel_s;
		} else if ("beauty".equals(type)) {
			return is_selected ? R.drawable.pin_beauty : R.drawable.pin_beauty_s;
		} else {
			return is_selected ? R.drawable.pin_etc : R.drawable.pin_etc_s;
		}
	}

	//지도를 클릭했을 때 발생하는 MapEventsReceiver 인터페이스
	@Override
	public boolean singleTapConfirmedHelper(GeoPoint p) {

		// Closing the info window runs MapMarkerInfoWindow.onClose, which hides the panel and
		// directions button; returning false leaves the tap unconsumed.
		InfoWindow.closeAllInfoWindowsOn(mapView);
		return false;
	}

	@Override
	public boolean longPressHelper(GeoPoint p) {
		// Long presses are ignored and not consumed.
		return false;
	}

}
