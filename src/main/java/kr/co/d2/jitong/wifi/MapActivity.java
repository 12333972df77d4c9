package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiNearVo;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.clustering.GridMarkerClusterer;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.KmlFeature;
import org.osmdroid.bonuspack.kml.KmlFolder;
import org.osmdroid.bonuspack.location.POI;
import org.osmdroid.bonuspack.mapsforge.GenericMapView;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polygon;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Map screen for free Wi-Fi spots and tour POIs. It receives map taps, location updates,
 * orientation sensor events and clicks, and the shared-preferences observer fills the bottom info
 * panel.
 */
public class MapActivity extends CommonActivity implements MapEventsReceiver, LocationListener,SensorEventListener, View.OnClickListener {

	// itinerary marker drag events are ignored
	class OnItineraryMarkerDragListener implements Marker.OnMarkerDragListener {
		@Override
		public void onMarkerDrag(Marker marker) {}

		@Override
		public void onMarkerDragEnd(Marker marker) {}

		@Override
		public void onMarkerDragStart(Marker marker) {}
	}

	private String TAG = " MapActivity";
	private Activity act = MapActivity.this;
	static final int OSRM = 0; static final int MAPQUEST_FASTEST = 1; static final int MAPQUEST_BICYCLE = 2; static final int MAPQUEST_PEDESTRIAN = 3; static final int GOOGLE_FASTEST = 4;
	protected static final int ROUTE_REQUEST = 1, POIS_REQUEST = 2, KML_TREE_REQUEST = 3;
	private static final int SEARCH_LIST = 5;
	public static KmlFolder mKmlClipboard;
	public static KmlDocument mKmlDocument;
	public static Stack<KmlFeature> mKmlStack;
	public static ArrayList<POI> mPOIs;
	public static Road mRoad;
	static String SHARED_PREFS_APPKEY = "OSMNavigator";
	static String PREF_LOCATIONS_KEY = "PREF_LOCATIONS";
	public static final Uri URI= Uri.parse("content://com.MapActivity");
	protected MapView map;
	String TYPE;
	boolean INTENT_MAP;
	OnlineTileSourceBase MAPBOXSATELLITELABELLED;
	Resources res;
	Condition cond;
	Intent intent;
	static float mAzimuthOrientation = 0;
	float mAzimuthAngleSpeed = 0.0f;
	protected GeoPoint startPoint, destinationPoint;
	protected ArrayList<GeoPoint> viaPoints;
	protected Marker markerStart, markerDestination;
	private Marker firstMarker;
	private PoiVo firstThemePoi;
	GeoPoint mClickedGeoPoint;
	protected Polygon mDestinationPolygon;
	protected FolderOverlay itineraryMarkers;
	protected FolderOverlay mKmlOverlay;
	protected FolderOverlay roadNodeMarkers;
	protected Polyline roadOverlay;
	protected ViaPointInfoWindow mViaPointInfoWindow;
	MyLocationNewOverlay myLocationNewOverlay;
	protected D2DirectedLocationOverlay myLocationOverlay;
	GridMarkerClusterer poiMarkers;
	protected boolean mTrackingMode;
	int whichRouteProvider;
	JSONArray jsonArray, poiArray, titleArray, dataArray, detailArray;
	JSONObject obj;
	JsonParser jp;
	
	LinearLayout llTopSearch, llTopThemeCourse, llListView, llListView2, llPoiInfo, llWifiInfo, llBotNextBtn, llBtnTourMapList;
	RelativeLayout llMidSearch;
	RelativeLayout rlMap;
	EditText etSearch;//검색어입력창
	ImageView btnNext, btnPrev; // 이전 다음 버튼
	private Button directionsButton;
	private Object directionsTarget;
	Button findWifi, mTrackingModeButton;
	ImageButton btnSearchList, btnMapList, btnMap, btnSearch, btnSetting, btnBack, btnSearch1;

	
	TextView tvName, tvAddr, tvSsid, tvDistance, tvWifiInfo, tvSearchMsg;
	ImageView iconItem;
	int distanceMeter, themeDistance; 
	double intentLati, intentLongi;
	
	ImageView list_image, ivTopTitle, ivTopLine, ivBotLine;

	private TextView poiName;
	private TextView poiKname;
	private TextView poiAddr;
	private TextView poiDistance;
	private ImageView poiPicImage;
	private ImageView poiCouponIcon;

	private ArrayList<PoiVo> poiList;
	private List<PoiNearVo> poiListNear;
	private ArrayList<WifiVo> wifiList;
	private List<WifiVo> wifiListNear;

	private ServerDataRequest requestTask;
	
	// 위치정보 관
	protected LocationManager locationManager;
	Handler hd = new Handler();
	
	ContentObserver contentObserver = null;
	
	// compass
	protected SensorManager mSensorManager;
	protected Sensor mOrientation;
	
	AutoCompleteTextView poiTagText;
	
	private String[] mNames = new String[]{ };
	
	int listViewCnt=1;
	private int defaultList = 15;
	ListView listview1;
	private PullRefreshAndLoadMoreListView listview;
	
	IconTextListAdapter adapter;
	private LinkedList<String> mListItems;
	IconTextListAdapter1 adapter1;
	ArrayList<OverlayItem> anotherOverlayItemArray;
	
	int quotient=0, remainder=0;
	
	private int mLastResourceId = -1;
    
    Drawable typeImage;
    
    boolean isCheckDB;
    
    private boolean isFirstTime;

	private Button bannerButton;

	private ImageButton bannerContents;

	private MainActivity.ADBannerData bannerData;

	private LinearLayout bannerLayout;

	private boolean isBannerOpened;

	ArrayList<Integer> themePoiIdArray = new ArrayList<Integer>();
	ArrayList<String> themeDetailArray = new ArrayList<String>();
	ArrayList<String> themeTitleArray = new ArrayList<String>();

	private final String[] groupMenuList = {"shopping", "restaurant", "cafe", "hotel", "beauty", "etc"};
	private Button[] groupMenuButton = new Button[6];
	private HorizontalScrollView groupMenuScroll;
	private int groupingMenuHeight;
	private int groupingMenuWidth;

	private boolean isAllDBChecked = false;
	private boolean listRefreshing = false;
	private String refreshSearchName = "";

	final OnItineraryMarkerDragListener mItineraryListener = new OnItineraryMarkerDragListener();
	private final NetworkLocationIgnorer mIgnorer = new NetworkLocationIgnorer();
	long mLastTime = 0;
	double mSpeed = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The application object must be a Condition, or this cast throws. cond.locDTO supplies
		// the stored position used below.
		cond = (Condition) getApplicationContext();
		res = getResources();

        // TYPE defaults to "all". Only the exact value "FREE_WIFI" shows the GPS prompt, the
        // banner and the Wi-Fi info panel.
        TYPE = SP.getData(getApplicationContext(), "TYPE", "all");

		if (TYPE.equals("FREE_WIFI")) {

			if(!SP.getData(getApplicationContext(), "INTENT_MAP", false)){ // 내 주변 위치 정보 알림창

				boolean isFirstRun = SP.getData(getApplicationContext(), "IS_FIRST_RUN", true);

				// IS_FIRST_RUN is cleared right after either prompt, so the popup shows only once.
				// Mode 1 is for GPS off and mode 2 for GPS on. Later launches only run checkGPS.
				if (isFirstRun && !Util.checkGPS1(act)) {
					Util.popUpYn(act, 1, getString(R.string.msg_gps_use_alert));
					SP.setData(getApplicationContext(), "IS_FIRST_RUN", false);
				} else if (isFirstRun && Util.checkGPS1(act)) {
					Util.popUpYn(act, 2, getString(R.string.msg_gps_use_alert));
					SP.setData(getApplicationContext(), "IS_FIRST_RUN", false);
				} else {
					Util.checkGPS(act);
				}

				bannerData = new MainActivity.ADBannerData();
				isBannerOpened = true;
				isFirstTime = true;

				if (isFirstTime) {
					// The banner slides down 3 seconds after onCreate. bannerLayout must be
					// assigned by init() before then, or this throws.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// isFirstTime is checked again here and then cleared, so the slide
							// runs at most once even if this is posted again.
							if (isFirstTime) {

								Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
								// Keeps the banner at its slid-down position once the animation
								// ends.
								slide.setFillAfter(true);
								bannerLayout.startAnimation(slide);
								slide.setAnimationListener(new BannerAnimationListener());
								isFirstTime = false;
							}
						}
					}, 3000);
				}
			}
		}

		init();
		setTourMapTitleImage();
		
		// Reacts to changes by reading the selected marker's details from SP. "isMaker" switches
		// both the directions button and the info panel, and the panel type follows TYPE.
		contentObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				Util.LogD(TAG, "옵저버 호출");

				boolean isMaker = SP.getData(getApplicationContext(), "isMaker", false);
				if (isMaker) {
					directionsButton.setVisibility(View.VISIBLE);
				}
				else {
					directionsButton.setVisibility(View.GONE);
				}

				Util.LogD(TAG, "옵저버 호출 type=" + TYPE);

				if (isMaker && TYPE.equals("FREE_WIFI")) {

					llWifiInfo.setVisibility(View.VISIBLE);
					iconItem.setVisibility(View.GONE);

					tvName.setText(SP.getData(getApplicationContext(),
							"wifiName", ""));
					tvSsid.setText(SP.getData(getApplicationContext(),
							"wifiSsid", ""));
					tvAddr.setText(SP.getData(getApplicationContext(),
							"wifiAddr", ""));
					tvDistance.setText(SP.getData(getApplicationContext(),
							"wifiDistance", ""));

					String wifiType = SP.getData(getApplicationContext(),
							"wifiType", "");

					// "food" maps to the restaurant picture. An empty or unknown type falls back
					// to the "etc" picture.
					if (wifiType.equals("shopping")) {
						iconItem.setImageResource(R.drawable.pic_shopping);
					} else if (wifiType.equals("food")) {
						iconItem.setImageResource(R.drawable.pic_restaurant);
					} else if (wifiType.equals("cafe")) {
						iconItem.setImageResource(R.drawable.pic_cafe);
					} else if (wifiType.equals("hotel")) {
						iconItem.setImageResource(R.drawable.pic_hotel);
					} else if (wifiType.equals("beauty")) {
						iconItem.setImageResource(R.drawable.pic_beauty);
					}else {
						iconItem.setImageResource(R.drawable.pic_etc);
					}

					WifiVo wifiData = new WifiVo();
					wifiData.setAddr(tvAddr.getText().toString());
					wifiData.setLati(SP.getData(getApplicationContext(), "wifiLati", ""));
					wifiData.setLongi(SP.getData(getApplicationContext(), "wifiLongi", ""));

					// The directions button hands this target to the maps dialog. It stays null
					// until a marker has been selected.
					directionsTarget = wifiData;
				} else if (isMaker && !TYPE.equals("FREE_WIFI")) {
					// The POI panel is updated only when the network check passes. Otherwise the
					// panel is left as it was.
					if(Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))){
						llPoiInfo.setVisibility(View.VISIBLE);
						iconItem.setVisibility(View.GONE);

						poiName.setText(SP.getData(getApplicationContext(),
								"poiName", ""));
						poiKname.setText(SP.getData(getApplicationContext(),
								"poiKname", ""));
						poiAddr.setText(SP.getData(getApplicationContext(),
								"poiAddr", ""));
						poiDistance.setText(SP.getData(getApplicationContext(),
								"poiDistance", ""));

						String poiType = SP.getData(getApplicationContext(),
								"poiType", "");

						if (poiType.equals("shopping")) {
							poiPicImage.setImageResource(R.drawable.pic_shopping);
						} else if (poiType.equals("food")) {
							poiPicImage.setImageResource(R.drawable.pic_restaurant);
						} else if (poiType.equals("cafe")) {
							poiPicImage.setImageResource(R.drawable.pic_cafe);
						} else if (poiType.equals("hotel")) {
							poiPicImage.setImageResource(R.drawable.pic_hotel);
						} else if (poiType.equals("beauty")) {
							poiPicImage.setImageResource(R.drawable.pic_beauty);
						}else {
							poiPicImage.setImageResource(R.drawable.pic_etc);
						}


						if(poiCouponIcon != null) {
                            String sid = Util.getShopIdFromPoi(SP.getData(getApplicationContext(), "poiSeq", ""));
                            // The coupon icon is hidden only when the shop id is "0". INVISIBLE
                            // keeps its layout space, so the row does not shift.
                            int visibility = ("0".equals(sid) ? View.INVISIBLE : View.VISIBLE);
                            poiCouponIcon.setVisibility(visibility);
                        }

						PoiVo poiData = new PoiVo();
						poiData.setAddr(poiAddr.getText().toString());
						poiData.setLati(SP.getData(getApplicationContext(),
								"poiLati", ""));
						poiData.setLongi(SP.getData(getApplicationContext(),
								"poLongi", ""));

						directionsTarget = poiData;

					}
				} else {
					llWifiInfo.setVisibility(View.GONE);
					llPoiInfo.setVisibility(View.GONE);
				}
			}
		};

		// The tile provider is set on the wrapper view before its inner MapView is taken.
		GenericMapView bitmapMapView = (GenericMapView) findViewById(R.id.map);
		MapTileProviderBasic bitmapProvider = new MapTileProviderBasic(getApplicationContext());
		bitmapMapView.setTileProvider(bitmapProvider);
		map = bitmapMapView.getMapView();
		map.setBuiltInZoomControls(false);
		map.setMultiTouchControls(true);

		IMapController mapController = map.getController();
		
		//add EventsOverlay:
		MapEventsOverlay eventsOverlay = new MapEventsOverlay(this, this);
		map.getOverlays().add(eventsOverlay);
		
		// 자신의 위치를 얻어오기 위해 로케이션 매니저 객체를 얻어옵니다.
		locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		mapController.setZoom(30);
		
		
		// Centers the map on the stored position after 1 second. The strings are parsed with
		// Double.valueOf, which throws NumberFormatException on non-numeric text.
		hd.postDelayed(new Runnable() {
			public void run() {
				Util.LogD(TAG, "1초후 명동으로 이동");
					map.getController().setCenter(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude())));
			}
		}, 1000);
		
		myLocationOverlay = new D2DirectedLocationOverlay(this);
		map.getOverlays().add(myLocationOverlay);
        
        
		// On a fresh start the last GPS fix is used, with the network fix as fallback. With
		// neither, the location overlay starts disabled. A restored state brings back the location
		// and route end points instead.
		if (savedInstanceState == null) {
	            //get last location:
				Location lastLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastLoc == null)
					lastLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        if (lastLoc != null)
		        	onLocationChanged(lastLoc);
		        else 
		        	myLocationOverlay.setEnabled(false);
			startPoint = null;
			destinationPoint = null;
			viaPoints = new ArrayList<GeoPoint>();
		} else { //we have savedInstanceState:
			//restore location & route end points:
			myLocationOverlay.setLocation((GeoPoint)savedInstanceState.getParcelable("location"));
			startPoint = savedInstanceState.getParcelable("start");
			destinationPoint = savedInstanceState.getParcelable("destination");
			viaPoints = savedInstanceState.getParcelableArrayList("viapoints");
		}
		
		// Runs in both branches and replaces the last-known or restored location with the stored
		// position.
		myLocationOverlay.setLocation(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude())));
		
		//Via point info window:
		ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(this);
		map.getOverlays().add(mScaleBarOverlay);
		itineraryMarkers = new FolderOverlay(this);
		map.getOverlays().add(itineraryMarkers);
		mViaPointInfoWindow = new ViaPointInfoWindow(R.layout.itinerary_bubble, map, getApplicationContext(), getResources());

		
				//현위치 이동 버튼
		mTrackingModeButton = (Button) findViewById(R.id.buttonTrackingMode);
		mTrackingModeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Only the exact text "0.0" in either coordinate counts as no fix. In that
						// case a weak-GPS toast is shown instead of moving the map.
						if (!cond.locDTO.getLatitude().equals("0.0") && !cond.locDTO.getLongitude().equals("0.0")){

								map.getController().animateTo(myLocationOverlay.getLocation());
								Util.LogD(TAG, "현재위치로 이동=" + myLocationOverlay.getLocation());
						}
						else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_gps_weak), Toast.LENGTH_LONG).show();							
						}
						
					}
				});

		directionsButton = (Button) findViewById(R.id.directionsButton);
		directionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog gets type 0 for Wi-Fi targets and 1 for POI targets. This must match
				// the class of directionsTarget set by the observer.
				int type = (TYPE.equals("FREE_WIFI")) ? 0 : 1;
				Util.showMapsUseAlertDialog(MapActivity.this, directionsTarget, type);
			}

		});

		// Any exception from checkDB is only logged, so the map screen still opens.
		try {
			checkDB();
		} catch (Exception e1) {
			Util.LogE(TAG, "" + e1);
		}
	}

}
