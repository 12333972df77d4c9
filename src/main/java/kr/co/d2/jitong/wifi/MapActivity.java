/*
 * Drives one Android screen that lists free Wi-Fi spots or tourist points near the device and
 * shows them as markers on an osmdroid map. onCreate reads the mode into TYPE, binds views in
 * init, builds the map and overlays, then calls checkDB. checkDB loads rows from JiTongDB and, one
 * second later on the main thread, measures distances, sorts, adds markers and fills at most 15
 * list rows. Pull-to-refresh rebuilds the same state through ListRefreshTask, load-more appends
 * pages through LoadDataTask, and the category buttons redraw markers through setTourMarkers.
 * State passes between screens through SP keys such as TYPE, INTENT_MAP, BACK and the per-stop
 * theme keys.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import kr.co.d2.jitong.wifi.compass.CompassActivity;
import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiNearVo;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;
import kr.co.d2.jitong.wifi.widget.IconTextItem1;
import kr.co.d2.jitong.wifi.widget.IconTextItem;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter1;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.clustering.GridMarkerClusterer;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.KmlFeature;
import org.osmdroid.bonuspack.kml.KmlFolder;
import org.osmdroid.bonuspack.location.GeocoderNominatim;
import org.osmdroid.bonuspack.location.POI;
import org.osmdroid.bonuspack.mapsforge.GenericMapView;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polygon;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
/**
 * The activity is its own map-event receiver, location listener, sensor listener and click
 * handler, so every view given setOnClickListener(this) in init lands in the single onClick switch
 * below. The content observer and the orientation listener are registered in onResume and removed
 * in onPause, so they only fire while the screen is in the foreground.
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

	/**
	 * Log tag passed to every Util.LogD, LogE and LogI call in this class, including the calls
	 * made from the inner tasks.
	 */
	private String TAG = " MapActivity";
	/**
	 * The activity itself, kept as a field so anonymous listeners and inner tasks can hand it to
	 * Util helpers that need an Activity rather than a plain context.
	 */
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
	/**
	 * Content URI watched by contentObserver between onResume and onPause. Whenever a change is
	 * notified on it, the observer re-reads the selected marker's fields from SP and shows or
	 * hides the info panel.
	 */
	public static final Uri URI= Uri.parse("content://com.MapActivity");
/** Map */
	protected MapView map;
/**
 * 실행 Activity. The mode string is compared against "SHOPPING", "FOOD", "CAFE", "HOTEL",
 * "BEAUTY", "VISA", "ALL" and "SEARCH". Any other value loads POIs through getPoiData but adds no
 * markers or rows and leaves the buttons unchanged.
 */
	String TYPE;
	/**
	 * Copy of the SP flag INTENT_MAP, re-read inside the delayed part of checkDB. When true, the
	 * screen opens straight on the map with the one marker for the SP "seq" value. The flag is
	 * then reset to false, so the next load shows the normal list.
	 */
	boolean INTENT_MAP;
	OnlineTileSourceBase MAPBOXSATELLITELABELLED;
/** 작냑에 필요한 자원이미지 */
	Resources res;
	/**
	 * Application object cast to Condition. Its locDTO supplies the current latitude and longitude
	 * as strings, and throughout the class a value equal to "0.0" is taken to mean there is no
	 * position fix.
	 */
	Condition cond;
	Intent intent;
	static float mAzimuthOrientation = 0;
	/**
	 * Last GPS bearing in degrees. onLocationChanged takes it only when the speed reaches 0.1
	 * km/h. It turns the location arrow and, in tracking mode, rotates the map by its negative.
	 */
	float mAzimuthAngleSpeed = 0.0f;
	protected GeoPoint startPoint, destinationPoint;
/** 경유지의 좌표 리스트 */
	protected ArrayList<GeoPoint> viaPoints;
	protected Marker markerStart, markerDestination;
// 순번이 "0"인 시작 마커
	private Marker firstMarker;
	/**
	 * First stop of the current theme course, set while markers are built for stop index 0. The
	 * THEME branch of the map button centers on it.
	 */
	private PoiVo firstThemePoi;
	/**
	 * Point of the last long press on the map, stored by longPressHelper.
	 */
	GeoPoint mClickedGeoPoint;
	protected Polygon mDestinationPolygon;
	/**
	 * Folder overlay holding every marker this screen draws. The update methods append to it and
	 * the rebuild paths clear it first, so after a rebuild it holds only the last load.
	 */
	protected FolderOverlay itineraryMarkers;
	protected FolderOverlay mKmlOverlay;
	protected FolderOverlay roadNodeMarkers;
	protected Polyline roadOverlay;
	/**
	 * One info window object shared by all markers. btnMapList closes it after reloading.
	 */
	protected ViaPointInfoWindow mViaPointInfoWindow;
	MyLocationNewOverlay myLocationNewOverlay;
// Location services
	protected D2DirectedLocationOverlay myLocationOverlay;
	GridMarkerClusterer poiMarkers;
	/**
	 * When true, onLocationChanged recenters the map on each accepted fix and rotates it by the
	 * travel bearing. When false it only redraws.
	 */
	protected boolean mTrackingMode;
	int whichRouteProvider;
//----------------------web api를 사용하여 받아온 주변 데이터 객체들------------------//
	JSONArray jsonArray, poiArray, titleArray, dataArray, detailArray;
	JSONObject obj;
	JsonParser jp;
	
	/**
	 * Content panes switched by visibility. hideMidLayout hides all of them except the button row
	 * llBtnTourMapList, and each navigation step then shows only the panes of the next view.
	 */
	LinearLayout llTopSearch, llTopThemeCourse, llListView, llListView2, llPoiInfo, llWifiInfo, llBotNextBtn, llBtnTourMapList;
	RelativeLayout llMidSearch;
	RelativeLayout rlMap;
	EditText etSearch;//검색어입력창
	ImageView btnNext, btnPrev; // 이전 다음 버튼
	private Button directionsButton;
	/**
	 * What the directions button targets: a WifiVo in FREE_WIFI mode or a PoiVo otherwise, filled
	 * by the content observer from the last selected marker. Util.showMapsUseAlertDialog receives
	 * it with type 0 for Wi-Fi and 1 for a POI.
	 */
	private Object directionsTarget;
	Button findWifi, mTrackingModeButton;
	ImageButton btnSearchList, btnMapList, btnMap, btnSearch, btnSetting, btnBack, btnSearch1;

	
	TextView tvName, tvAddr, tvSsid, tvDistance, tvWifiInfo, tvSearchMsg;
	ImageView iconItem;
/**
 * distanceMeter is set to 40,000,000 on every loop pass in the refresh task.
 */
	int distanceMeter, themeDistance; 
	/**
	 * Coordinates of the single marker opened in INTENT_MAP mode. They are kept in fields because
	 * the animateTo runnable posted one second later reads them at the time it runs.
	 */
	double intentLati, intentLongi;
	
	ImageView list_image, ivTopTitle, ivTopLine, ivBotLine;

	private TextView poiName;
	private TextView poiKname;
	private TextView poiAddr;
	private TextView poiDistance;
	private ImageView poiPicImage;
	private ImageView poiCouponIcon;

	/**
	 * Raw rows from JiTongDB for the current mode. checkDB, checkAllDB and refreshPoiList clear
	 * and refill it in place, and setTourMarkers draws markers straight from it.
	 */
	private ArrayList<PoiVo> poiList;
	/**
	 * POI rows that carry a measured distance. Each load builds a new list and sorts it nearest
	 * first, and the list rows and paging read from it.
	 */
	private List<PoiNearVo> poiListNear;
	/**
	 * Wi-Fi rows for FREE_WIFI mode, refilled in place by checkDB and refreshWifiList.
	 */
	private ArrayList<WifiVo> wifiList;
	/**
	 * Wi-Fi rows sorted by distance. It holds the same WifiVo objects as wifiList, so the distance
	 * and decryption set on an entry while building it show through both lists.
	 */
	private List<WifiVo> wifiListNear;

	/**
	 * Banner and country request started by onResume. Keeping it lets a return to the screen
	 * cancel a run still in progress before a new one starts.
	 */
	private ServerDataRequest requestTask;
	
	// 위치정보 관
	protected LocationManager locationManager;
	/**
	 * Handler created while the activity is constructed, so its runnables run on the main thread.
	 * checkDB and the map button post delayed map moves to it, which then run after the current UI
	 * work.
	 */
	Handler hd = new Handler();
	
	/**
	 * Assigned in onCreate and registered against URI in onResume. It is null until onCreate
	 * assigns it.
	 */
	ContentObserver contentObserver = null;
	
	// compass
	protected SensorManager mSensorManager;
	/**
	 * Orientation sensor looked up in onCreate, registered in onResume at SENSOR_DELAY_NORMAL and
	 * released in onPause.
	 */
	protected Sensor mOrientation;
	
	AutoCompleteTextView poiTagText;
	
	private String[] mNames = new String[]{ };
	
	/**
	 * Number of list pages already shown. Refresh resets it to 1, and LoadDataTask appends page
	 * listViewCnt and then increments it. For example, with pages of 15 the first load-more adds
	 * rows 15 to 29 and the second starts at row 30.
	 */
	int listViewCnt=1;
/**
 * This is the maximum number of rows put in a list. It is lowered when a result list is
 * shorter: upper bound on list rows per refresh.
 */
	private int defaultList = 15;
	ListView listview1;
/** ListView */
	private PullRefreshAndLoadMoreListView listview;
	
	/**
	 * Row adapter for every mode except THEME, created in init with a layout that depends on TYPE.
	 * THEME uses adapter1 on listview1 instead.
	 */
	IconTextListAdapter adapter;
	private LinkedList<String> mListItems;
	IconTextListAdapter1 adapter1;
	ArrayList<OverlayItem> anotherOverlayItemArray;
	
	/**
	 * Page count and leftover row count, recomputed by LoadDataTask from the near list size and
	 * defaultList before each page is added.
	 */
	int quotient=0, remainder=0;
	
	private int mLastResourceId = -1;
    
/** 관광 항목별 이미지 */
    Drawable typeImage;
    
    boolean isCheckDB;
    
    /**
     * True from onCreate in FREE_WIFI mode until the banner's first automatic slide runs, the user
     * closes the banner, or the server reports no banner. The three-second automatic slide only
     * runs while it is still true.
     */
    private boolean isFirstTime;

	private Button bannerButton;

	private ImageButton bannerContents;

	/**
	 * Cached banner fields. checkBannerUpdate compares the server's idx and update_date with them
	 * to decide whether the image is fetched again.
	 */
	private MainActivity.ADBannerData bannerData;

	private LinearLayout bannerLayout;

	/**
	 * Whether the banner is shown open. BannerAnimationListener flips it at the end of each slide,
	 * so it changes only after an animation finishes.
	 */
	private boolean isBannerOpened;

//--------------- 테마 목록에서 꺼낸 값 ---------------//
	ArrayList<Integer> themePoiIdArray = new ArrayList<Integer>();
	/**
	 * Filled together by getThemeList, so index j in themePoiIdArray, themeDetailArray and
	 * themeTitleArray describes stop j of the chosen theme. getThemeList only appends to these
	 * lists.
	 */
	ArrayList<String> themeDetailArray = new ArrayList<String>();
	ArrayList<String> themeTitleArray = new ArrayList<String>();

	/**
	 * Image base names for the six category buttons, in button order. getGroupMenuButtonImageId
	 * appends "_on" or "_off", so "restaurant" gives restaurant_on and restaurant_off.
	 */
	private final String[] groupMenuList = {"shopping", "restaurant", "cafe", "hotel", "beauty", "etc"};
/**
 * 항목 버튼. The six category buttons are in order shopping, food, cafe, hotel, beauty, visa;
 * checkDB indexes them 0 to 5. The scroll rule in onClick treats 3 to 5 as off-screen.
 */
	private Button[] groupMenuButton = new Button[6];
	private HorizontalScrollView groupMenuScroll;
	/**
	 * Button height and width in pixels, set by setGroupingMenuButtonSize before any button is
	 * built. The width is also the scroll offset used to bring the later buttons into view.
	 */
	private int groupingMenuHeight;
	private int groupingMenuWidth;

	/**
	 * Whether checkAllDB has already loaded every category into poiList. The map-opening paths set
	 * it back to false, so the first category toggle after that reloads all rows once.
	 */
	private boolean isAllDBChecked = false;
	/**
	 * Set in ListRefreshTask.onPreExecute and cleared in its onPostExecute. While it is true the
	 * refresh listener starts no second task.
	 */
	private boolean listRefreshing = false;
/**
 * Search text used only when TYPE is "SEARCH". Keeps the last search term after the input box
 * is cleared.
 */
	private String refreshSearchName = "";

	/**
	 * Shared by every marker the update methods create. Its callbacks do nothing.
	 */
	final OnItineraryMarkerDragListener mItineraryListener = new OnItineraryMarkerDragListener();
	/**
	 * osmdroid helper consulted first in onLocationChanged, by provider and time, to drop some
	 * fixes before any other work is done.
	 */
	private final NetworkLocationIgnorer mIgnorer = new NetworkLocationIgnorer();
// last time we got a location, in milliseconds
	long mLastTime = 0;
// current speed, in km/h
	double mSpeed = 0.0;

	/**
	 * The order of steps matters here. TYPE is read from SP first because init,
	 * setTourMapTitleImage and checkDB all branch on it. init binds the views that the observer
	 * and checkDB use, and the map and its marker folder must exist before checkDB adds markers.
	 * In FREE_WIFI mode entered without INTENT_MAP, the GPS prompt and the banner are also set up.
	 * Any exception from checkDB is logged and the screen stays up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		cond = (Condition) getApplicationContext();
		res = getResources();

        TYPE = SP.getData(getApplicationContext(), "TYPE", "all");

		// Only the Wi-Fi mode entered without a map target gets the GPS prompt and the banner.
		// INTENT_MAP marks an entry that jumps straight to one marker.
		if (TYPE.equals("FREE_WIFI")) {

			if(!SP.getData(getApplicationContext(), "INTENT_MAP", false)){ // 내 주변 위치 정보 알림창

				// IS_FIRST_RUN defaults to true and is set false after the first prompt, so the
				// GPS dialog appears once while the stored flag stays false. popUpYn gets mode 1
				// when Util.checkGPS1 reports false and mode 2 when it reports true. Later
				// launches only call Util.checkGPS.
				boolean isFirstRun = SP.getData(getApplicationContext(), "IS_FIRST_RUN", true);

				if (isFirstRun && !Util.checkGPS1(act)) {
					Util.popUpYn(act, 1, getString(R.string.msg_gps_use_alert));
					SP.setData(getApplicationContext(), "IS_FIRST_RUN", false);
				} else if (isFirstRun && Util.checkGPS1(act)) {
					Util.popUpYn(act, 2, getString(R.string.msg_gps_use_alert));
					SP.setData(getApplicationContext(), "IS_FIRST_RUN", false);
				} else {
					Util.checkGPS(act);
				}

				// The banner starts as open. ServerDataRequest later fills bannerData and may hide
				// the layout entirely.
				bannerData = new MainActivity.ADBannerData();
				isBannerOpened = true;
				isFirstTime = true;

				if (isFirstTime) {
					// Three seconds after start, slides the banner down unless it has already been
					// closed, and the listener then flips isBannerOpened. isFirstTime is read
					// again inside the runnable because the banner button or a BannerGone update
					// can clear it during the wait.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isFirstTime) {

								Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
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

		// init must run before everything below, because the observer, the button handlers and
		// checkDB all use the views and adapters it binds.
		init();
		setTourMapTitleImage();
		
		// Runs on the main thread, because its Handler is created here in onCreate. Each
		// notification on URI re-reads what the last selected marker stored in SP and fills the
		// Wi-Fi or POI panel to match.
		contentObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				Util.LogD(TAG, "옵저버 호출");

				// isMaker tells whether a marker is currently selected. It alone decides whether
				// the directions button is visible.
				boolean isMaker = SP.getData(getApplicationContext(), "isMaker", false);
				if (isMaker) {
					directionsButton.setVisibility(View.VISIBLE);
				}
				else {
					directionsButton.setVisibility(View.GONE);
				}

				Util.LogD(TAG, "옵저버 호출 type=" + TYPE);

				// Wi-Fi selection: the panel shows the name, SSID, address and distance saved
				// under the wifi keys, and the type picks the thumbnail. Any type other than the
				// five named shows pic_etc.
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

					// Only the address and coordinates are copied into the target object, and that
					// is all the directions dialog is handed.
					WifiVo wifiData = new WifiVo();
					wifiData.setAddr(tvAddr.getText().toString());
					wifiData.setLati(SP.getData(getApplicationContext(), "wifiLati", ""));
					wifiData.setLongi(SP.getData(getApplicationContext(), "wifiLongi", ""));

					directionsTarget = wifiData;
				} else if (isMaker && !TYPE.equals("FREE_WIFI")) {
					// POI selection needs the network. When Util.isNetworkState returns false, the
					// panel is left unchanged.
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


						// The coupon icon hides when Util.getShopIdFromPoi maps the stored poiSeq
						// to "0" and shows for any other id. The null check covers a layout that
						// has no coupon icon.
						if(poiCouponIcon != null) {
                            String sid = Util.getShopIdFromPoi(SP.getData(getApplicationContext(), "poiSeq", ""));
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
					// No marker is selected, so both info panels hide.
					llWifiInfo.setVisibility(View.GONE);
					llPoiInfo.setVisibility(View.GONE);
				}
			}
		};

		// The map comes from a GenericMapView wrapper given a basic tile provider. The built-in
		// zoom buttons are off and pinch zoom is on.
		GenericMapView bitmapMapView = (GenericMapView) findViewById(R.id.map);
		MapTileProviderBasic bitmapProvider = new MapTileProviderBasic(getApplicationContext());
		bitmapMapView.setTileProvider(bitmapProvider);
		map = bitmapMapView.getMapView();
		map.setBuiltInZoomControls(false);
		map.setMultiTouchControls(true);

		IMapController mapController = map.getController();
		
		//add EventsOverlay:
		MapEventsOverlay eventsOverlay = new MapEventsOverlay(this, this);
		// Added so that taps on the map reach longPressHelper and singleTapConfirmedHelper.
		map.getOverlays().add(eventsOverlay);
		
		// 자신의 위치를 얻어오기 위해 로케이션 매니저 객체를 얻어옵니다.
		locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		// The TYPE_ORIENTATION sensor is looked up here but only registered in onResume.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		mapController.setZoom(30);
		
		
		// One second after start the map is centered on cond.locDTO. Double.valueOf parses the
		// stored strings, and a string that is not a number throws NumberFormatException inside
		// this runnable.
		hd.postDelayed(new Runnable() {
			public void run() {
				Util.LogD(TAG, "1초후 명동으로 이동");
					map.getController().setCenter(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude())));
			}
		}, 1000);
		
		// Overlay that draws the device position. onLocationChanged feeds it position, accuracy
		// and bearing.
		myLocationOverlay = new D2DirectedLocationOverlay(this);
		map.getOverlays().add(myLocationOverlay);
        
        
		// On a fresh start the last known GPS fix, or else the network fix, is pushed through
		// onLocationChanged so it passes the same filters. With neither, the overlay stays
		// disabled until a first fix enables it. On a restore, the saved location and route points
		// are taken from the bundle.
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
		
		// Whatever was restored or read above, the overlay is then moved to cond.locDTO, which is
		// the position all the distance code measures from.
		myLocationOverlay.setLocation(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude())));
		
		//Via point info window:
		ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(this);
		// Scale bar first, then the marker folder. itineraryMarkers must exist before checkDB runs
		// at the end of onCreate.
		map.getOverlays().add(mScaleBarOverlay);
		itineraryMarkers = new FolderOverlay(this);
		map.getOverlays().add(itineraryMarkers);
		// Shared info window built from itinerary_bubble and given to every marker.
		mViaPointInfoWindow = new ViaPointInfoWindow(R.layout.itinerary_bubble, map, getApplicationContext(), getResources());

		
				//현위치 이동 버튼
		mTrackingModeButton = (Button) findViewById(R.id.buttonTrackingMode);
		// Pans to the overlay's position only when both stored coordinates differ from "0.0".
		// Otherwise a weak-GPS toast is shown.
		mTrackingModeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!cond.locDTO.getLatitude().equals("0.0") && !cond.locDTO.getLongitude().equals("0.0")){

								map.getController().animateTo(myLocationOverlay.getLocation());
								Util.LogD(TAG, "현재위치로 이동=" + myLocationOverlay.getLocation());
						}
						else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_gps_weak), Toast.LENGTH_LONG).show();							
						}
						
					}
				});

		// The content observer sets this button's visibility. On click it passes directionsTarget
		// with 0 for FREE_WIFI and 1 for any other mode.
		directionsButton = (Button) findViewById(R.id.directionsButton);
		directionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int type = (TYPE.equals("FREE_WIFI")) ? 0 : 1;
				Util.showMapsUseAlertDialog(MapActivity.this, directionsTarget, type);
			}

		});

		// First data load. Its exceptions are logged, so a failed query still leaves the screen
		// open.
		try {
			checkDB();
		} catch (Exception e1) {
			Util.LogE(TAG, "" + e1);
		}
	}

    /**
     * Binds every view, builds the six category buttons, picks the list adapter for TYPE and wires
     * the pull-to-refresh, load-more and item-click listeners. It must run before checkDB, which
     * fills the adapter chosen here.
     */
    private void init() {
        llTopSearch = (LinearLayout) findViewById(R.id.llTopSearch);
        llTopThemeCourse = (LinearLayout) findViewById(R.id.llTopThemeCourse);
        llBotNextBtn = (LinearLayout) findViewById(R.id.llBotNextBtn);
        llMidSearch = (RelativeLayout) findViewById(R.id.llMidSearch);

        tvSearchMsg = (TextView) findViewById(R.id.tvSearchMsg);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // Focusing the search box replaces the message line with the input hint.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvSearchMsg.setText(act.getString(R.string.search_input_text));
                }
            }
        });

        llBtnTourMapList = (LinearLayout) findViewById(R.id.llBtnTourMapList);
        groupMenuScroll = (HorizontalScrollView) findViewById(R.id.groupMenuScrollView);

        // Needs llBtnTourMapList found just above, since each new button is added to it.
        makeGroupingMenu();

        llWifiInfo = (LinearLayout) findViewById(R.id.llWifiInfo);
        llWifiInfo.setOnClickListener(this);

        llPoiInfo = (LinearLayout) findViewById(R.id.llPoiInfo);
        llPoiInfo.setOnClickListener(this);

        llListView = (LinearLayout) findViewById(R.id.llListView);
        llListView2 = (LinearLayout) findViewById(R.id.llListView2);
        rlMap = (RelativeLayout) findViewById(R.id.rlMap);
        ivTopTitle = (ImageView) findViewById(R.id.ivTopTitle);

        btnSetting = (ImageButton) findViewById(R.id.btnSetting);
        btnSearchList = (ImageButton) findViewById(R.id.btnSearchList);
        btnSetting.setOnClickListener(this);
        btnSearchList.setOnClickListener(this);
        btnMapList = (ImageButton) findViewById(R.id.btnMapList);
        btnMap = (ImageButton) findViewById(R.id.btnMap);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch1 = (ImageButton) findViewById(R.id.btnSearch1);
        btnBack = (ImageButton) findViewById(R.id.btnBack);

        tvName = (TextView) findViewById(R.id.tvName);
        tvSsid = (TextView) findViewById(R.id.tvSsid);
        tvAddr = (TextView) findViewById(R.id.tvAddr);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        poiName = (TextView) findViewById(R.id.poiName);
        poiKname = (TextView) findViewById(R.id.poiKname);
        poiAddr = (TextView) findViewById(R.id.poiAddr);
        poiDistance = (TextView) findViewById(R.id.poiDistance);

        iconItem = (ImageView) findViewById(R.id.iconItem);
        list_image = (ImageView) findViewById(R.id.list_image);
        poiPicImage = (ImageView) findViewById(R.id.poiPicImage);
        poiCouponIcon = (ImageView) findViewById(R.id.couponIcon);
        ivBotLine = (ImageView) findViewById(R.id.ivBotLine);
        ivTopLine = (ImageView) findViewById(R.id.ivTopLine);

        btnNext = (ImageView) findViewById(R.id.btnNext);
        btnPrev = (ImageView) findViewById(R.id.btnPrev);
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnMapList.setOnClickListener(this);
        btnMap.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnSearch1.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        bannerButton = (Button)findViewById(R.id.bannerButton);
        bannerContents = (ImageButton)findViewById(R.id.bannerContents);

        bannerButton.setOnClickListener(this);
        bannerContents.setOnClickListener(this);

        listview = (PullRefreshAndLoadMoreListView) findViewById(R.id.listview);
        listview1 = (ListView) findViewById(R.id.listview2);
        // FREE_WIFI rows use listitem on the pull list, THEME uses theme_course_listitem on
        // listview1, and every other mode uses tour_listitem1 on the pull list.
        if (TYPE.equals("FREE_WIFI")) {
            adapter = new IconTextListAdapter(this, R.layout.listitem);
            listview.setAdapter(adapter);
            Util.LogD(TAG, "init adapter free_wifi");
        } else if (TYPE.equals("THEME")) {
            Util.LogD(TAG, "init adapter theme");
            adapter1 = new IconTextListAdapter1(this, R.layout.theme_course_listitem);
            listview1.setAdapter(adapter1);
        } else {
            Util.LogD(TAG, "init adpater tour");
            hideTopMenu();
            adapter = new IconTextListAdapter(this, R.layout.tour_listitem1);
            listview.setAdapter(adapter);
        }

        hideTopMenu();
        listview.setDivider(null);

        // Pull-to-refresh does nothing in THEME mode. listRefreshing keeps a second refresh from
        // starting while one is running.
        listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!TYPE.equals("THEME")) {
                    if (!listRefreshing)
                        new ListRefreshTask().execute();
                }
            }
        });

        // Load-more appends the next page through LoadDataTask, except in THEME mode.
        listview.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!TYPE.equals("THEME")) {
                    new LoadDataTask().execute();
                }
            }
        });

        // Opens a detail screen for the tapped row. The extras are taken by position, so they rely
        // on the order in which checkDB and the tasks pass strings to IconTextItem. For Wi-Fi rows
        // slots 4 to 8 hold SSID, id, type, latitude and longitude, and for POI rows slot 3 holds
        // the POI id.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (!TYPE.equals("THEME")) {
                    IconTextItem curItem = (IconTextItem) listview.getAdapter().getItem(position);
                    String[] curData = curItem.getData();
                    Util.LogD(TAG, "curData[0]=" + curData[0]);
                    Util.LogD(TAG, "curData[1]=" + curData[1]);
                    Util.LogD(TAG, "curData[2]=" + curData[2]);
                    Util.LogD(TAG, "curData[3]=" + curData[3]);
                    Util.LogD(TAG, "curData[4]=" + curData[4]);
                    Util.LogD(TAG, "curData[5]=" + curData[5]);
                    Util.LogD(TAG, "curData[6]=" + curData[6]);
                    Util.LogD(TAG, "curData[7]=" + curData[7]);
                    Util.LogD(TAG, "curData[8]=" + curData[8]);
                    // Wi-Fi rows go to the compass screen, and the tap is reported to LogTracking
                    // under "wifilist" with the row's id.
                    if (TYPE.equals("FREE_WIFI")) {
                        Intent i = new Intent(MapActivity.this, CompassActivity.class);
                        i.putExtra("name", curData[0]);
                        i.putExtra("distance", curData[1]);
                        i.putExtra("kname", curData[2]);
                        i.putExtra("ssid", curData[4]);
                        i.putExtra("seq", curData[5]);
                        i.putExtra("type", curData[6]);
                        i.putExtra("lati", curData[7]);
                        i.putExtra("longi", curData[8]);
                        startActivity(i);
                        LogTracking.sendMenuTrackingInfo(getApplicationContext(),
                                "wifilist", curData[5]);

                    } else {


                        // POI rows open the POI detail screen only when a network connection is
                        // present.
                        if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
                            Intent localIntent = new Intent(MapActivity.this, PoiInfoAcitivity.class);
                            localIntent.putExtra("seq", curData[3]);
                            startActivity(localIntent);
                        }
                    }
                }
            }
        });
        // Theme rows open ThemeDetail. curData holds the strings passed to IconTextItem1 in
        // checkDB, where slot 5 is the POI name, slot 4 the address and slot 3 the joined id and
        // detail URL.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
                    IconTextItem1 curItem = (IconTextItem1) adapter1.getItem(position);
                    String[] curData = curItem.getData();
                    Util.LogD(TAG, "curData[0]=" + curData[0]);
                    Util.LogD(TAG, "curData[1]=" + curData[1]);
                    Util.LogD(TAG, "curData[2]=" + curData[2]);
                    Util.LogD(TAG, "curData[3]=" + curData[3]);
                    Util.LogD(TAG, "curData[4]=" + curData[4]);
                    Util.LogD(TAG, "curData[5]=" + curData[5]);
                    Util.LogD(TAG, "curData[6]=" + curData[6]);
                    Util.LogD(TAG, "curData[7]=" + curData[7]);
                    Util.LogD(TAG, "curData[8]=" + curData[8]);

                    // curData[3] holds "seq///detailUrl"
                    String seqSplit[] = curData[3].split("///");
                    Util.LogD(TAG, "MapActivity seq=" + seqSplit[0]);
                    Intent intent = new Intent(MapActivity.this, ThemeDetail.class);
                    // The row position is passed along. Rows are added in stop order, so it equals
                    // the stop index j when every stop matched a POI.
                    intent.putExtra("position", position);
                    intent.putExtra("name", curData[5]);
                    intent.putExtra("distance", curData[1]);
                    intent.putExtra("kname", curData[2]);
                    intent.putExtra("seq", seqSplit[0]);
                    intent.putExtra("detailUrl", seqSplit[1]);
                    intent.putExtra("addr", curData[4]);
                    intent.putExtra("type", curData[6]);
                    intent.putExtra("lati", curData[7]);
                    intent.putExtra("longi", curData[8]);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Sets the title image for TYPE. "ALL" is tested on its own, so with TYPE "ALL" and INTENT_MAP
     * true the final else branch still runs and title_map replaces the ALL title. When no case
     * matches, imageId stays -1 and the current title is kept.
     */
    private void setTourMapTitleImage() {
        int imageId = -1;
        Util.LogE(TAG, "=========== setTourMapTitleImage TYPE - " + TYPE);
        if ("ALL".equals(TYPE)) {
            imageId = R.drawable.title_category_all;
        }
        if ("SHOPPING".equals(TYPE)) {
            imageId = R.drawable.title_shopping;
        } else if ("FOOD".equals(TYPE)) {
            imageId = R.drawable.title_category_restaurants;
        } else if ("CAFE".equals(TYPE)) {
            imageId = R.drawable.title_category_cafe;
        } else if ("HOTEL".equals(TYPE)) {
            imageId = R.drawable.title_category_hotel;
        } else if ("BEAUTY".equals(TYPE)) {
            imageId = R.drawable.title_category_beauty;
        } else if ("VISA".equals(TYPE)) {
            imageId = R.drawable.title_category_etc;
        }
else if ("SEARCH".equals(TYPE)) {
            imageId = R.drawable.title_search;
        } else if (SP.getData(getApplicationContext(), "INTENT_MAP", false)) {
            imageId = R.drawable.title_map;
        }

        if (imageId != -1) {
            ivTopTitle.setImageDrawable(Util
                    .getCurrentLangDrawable(MapActivity.this, imageId));
        }
    }

    /**
     * Five buttons span the screen width, and the height keeps a 144:162 width-to-height ratio. On
     * a 1080-pixel-wide screen that gives 216 by 243 pixels, so the sixth button sits off-screen
     * until the row is scrolled.
     */
    private void setGroupingMenuButtonSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        groupingMenuWidth = Math.round((float) displaymetrics.widthPixels / 5);
        groupingMenuHeight = Math.round((float) groupingMenuWidth * 162 / 144);
    }

    /**
     * The sizes must be known before any button is built, because each button takes its layout
     * params from them.
     */
    private void makeGroupingMenu() {
        setGroupingMenuButtonSize();

        for (int i = 0; i < groupMenuList.length; i++) {
            addGroupingMenuButton(i);
        }
    }

    /**
     * Builds category button i with its off image, or a plain blue background when no drawable
     * matches, tags it with i and adds it to the row. The click handler reads the tag back, so one
     * listener serves all six buttons.
     */
    private void addGroupingMenuButton(int i) {
        Button button = new Button(getApplicationContext());

        button.setLayoutParams(new LinearLayout.LayoutParams(groupingMenuWidth, groupingMenuHeight));

        int resId = getGroupMenuButtonImageId(i, false);
        if (resId == 0) {
            button.setBackgroundColor(Color.BLUE);
        } else {
            button.setBackgroundResource(resId);
        }

        button.setFocusable(false);

        button.setSelected(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the button and swaps in its on or off image.
                int t = (int) v.getTag();
                Button btn = (groupMenuButton[t]);
                btn.setSelected(!btn.isSelected());
                btn.setBackgroundResource(getGroupMenuButtonImageId(t, btn.isSelected()));
                // The scroll follows the tapped button: 1 or 2 scroll back to the start, 3 or 4
                // scroll right by one button width, and 0 or 5 leave the row where it is.
                if (t == 1 || t == 2) {
                    groupMenuScroll.smoothScrollTo(0, 0);
                } else if (t == 3 || t == 4) {
                    groupMenuScroll.smoothScrollTo(groupingMenuWidth, 0);
                }

                // The first selection since isAllDBChecked was reset loads every category, so
                // markers of any newly selected category are available. Deselecting only redraws.
                if (btn.isSelected()) {
                    try {
                        if (!isAllDBChecked) {
                            checkAllDB();
                            isAllDBChecked = true;
                        }

                    } catch (Exception e) {
                        Util.LogE(TAG, "" + e);
                    }
                }
                // Markers are rebuilt from poiList for whichever buttons are now selected.
                setTourMarkers();
            }
        });
        button.setTag(i);

        groupMenuButton[i] = button;

        llBtnTourMapList.addView(button);
    }

    // Looks up the drawable named "<menu>_on" or "<menu>_off"; 0 if not found
    private int getGroupMenuButtonImageId(int index, boolean hasId) {
        int id = 0;
        try {
            String imageName = groupMenuList[index] + "_" + (hasId ? "on" : "off");
            id = getResources().getIdentifier(imageName, "drawable", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Refills poiList with every category from JiTongDB, so setTourMarkers can draw any selected
     * category. Only poiList changes; the near list and the list rows keep the earlier load.
     * Database errors propagate to the caller, which logs them.
     */
    public void checkAllDB() throws Exception {
        Util.LogD(TAG, "checkAllDB()");
        JiTongDB db = JiTongDB.get(getApplicationContext());
        if (poiList == null) {
            poiList = new ArrayList<PoiVo>();
        } else if (poiList.size() > 0) {
            poiList.clear();
        }
        poiList.addAll(db.getPoiData("ALL"));

    }

    /**
     * Loads the rows for TYPE in two steps. The synchronous part shows the progress dialog,
     * empties and refills wifiList or poiList, and switches panes; callers such as btnSearchList
     * test poiList right after it returns. If the list for the mode is empty, it stops there.
     * Otherwise a runnable posted one second later measures distances, sorts, adds markers and
     * list rows, handles INTENT_MAP and dismisses the dialog.
     */
    public void checkDB() throws Exception {
// 일단 로딩바를 걸고 나중에 다할시 로딩바를 품
        Util.showProgressDialog(act);

        Util.LogD(TAG, "checkDB()");
        JiTongDB jitongDB = JiTongDB.get(getApplicationContext());

        Util.LogD(TAG, " checkDB() TYPE ('FREE_WIFI OR TOUR MAP TYPE')=" + TYPE);

        // The lists are emptied in place rather than replaced, so each load starts from an empty
        // list.
        if (wifiList == null) {
            wifiList = new ArrayList<WifiVo>();
        } else {
            if (wifiList.size() > 0) {
                wifiList.clear();
            }
        }
        if (poiList == null) {
            poiList = new ArrayList<PoiVo>();
        } else {
            if (poiList.size() > 0) {
                poiList.clear();
            }
        }

        try {


            if (TYPE.equals("FREE_WIFI")) {


                Util.LogD(TAG, "checkDB() FREE_WIFI");

                // With a position fix, getWifiData is called with mode 1, which is logged as a
                // query around the device. Without a fix, a weak-GPS toast is shown and mode 2 is
                // used, which is logged as a full query.
                if (!cond.locDTO.getLatitude().equals("0.0")
                        && !cond.locDTO.getLongitude().equals("0.0")) {
                    Util.LogD(TAG, "자기위치기준 쿼리");
                    wifiList.addAll(jitongDB.getWifiData(cond.locDTO.getLatitude(), cond.locDTO.getLongitude(), 1));

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_gps_weak), Toast.LENGTH_LONG).show();
                    Util.LogD(TAG, "전체쿼리");
                    wifiList.addAll(jitongDB.getWifiData(cond.locDTO.getLatitude(), cond.locDTO.getLongitude(), 2));

                }
            } else if (TYPE.equals("SEARCH")) {
                Util.LogD(TAG, "checkDB() SEARCH");
                // Earlier result markers are removed before the new search. The search panes are
                // switched on only while the top search bar is hidden and POI_BTNMAP is false.
                itineraryMarkers.getItems().clear();
                if (llTopSearch.getVisibility() == View.GONE && !SP.getData(getApplicationContext(), "POI_BTNMAP", false)) {
                    SP.setData(getApplicationContext(), "POI_BTNMAP", false);
                    hideTopMenu();
                    hideMidLayout();
                    llTopSearch.setVisibility(View.VISIBLE);
                    llMidSearch.setVisibility(View.VISIBLE);
                    ivTopTitle.setImageResource(R.drawable.title_search);


                }
                // The search term comes from SP POI_SEARCH, which btnSearchList stores just before
                // this call and clears afterwards.
                poiList.addAll(jitongDB.getPoiSearchData(SP.getData(getApplicationContext(), "POI_SEARCH", "")));


            } else {
                Util.LogD(TAG, "checkDB() else");

                // IS_TOURMAP is a one-shot flag. When it is set, the screen opens on the map with
                // the category row, and the flag is cleared right after.
                boolean isTourMap = SP.getData(getApplicationContext(), "IS_TOURMAP", false);

                if (isTourMap) {


                    // Half a second later the map is centered on the stored position.
                    hd.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            map.getController().setCenter(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude())));

                        }
                    }, 500);

                    if (!TYPE.equals("FREE_WIFI")) {
                        hideTopMenu();
                        hideMidLayout();
                        btnSearch1.setVisibility(View.VISIBLE);
                        groupMenuScroll.setVisibility(View.VISIBLE);
                        // Cleared so that the first category toggle on this map reloads all
                        // categories.
                        isAllDBChecked = false;
                        rlMap.setVisibility(View.VISIBLE);
                        ivTopTitle.setImageResource(R.drawable.title_map);
                    }
                    SP.setData(getApplicationContext(), "IS_TOURMAP", false);
                }

                // THEME shows the course list, the next button and the map button.
                if (TYPE.equals("THEME")) {
                    hideTopMenu();
                    hideMidLayout();
                    llBotNextBtn.setVisibility(View.VISIBLE);
                    llListView2.setVisibility(View.VISIBLE);
                    btnMap.setVisibility(View.VISIBLE);
                }
                poiList.addAll(jitongDB.getPoiData(TYPE));
            }
        } catch (Exception e) {
            // A failed query is logged. Whatever rows were added stay, and the empty check below
            // decides what to show.
            Util.LogD(TAG, "Exception=" + e);
        }

        // Continues only when the list for the current mode has rows: wifiList for FREE_WIFI,
        // poiList for every other mode.
        if (wifiList.size() > 0 && TYPE.equals("FREE_WIFI")) {
            Util.LogD(TAG, "FREE_WIFI");
        } else if (poiList.size() > 0 && !TYPE.equals("FREE_WIFI")) {
            Util.LogD(TAG, "TOUR_MAP DATABSE");
        } else {
            // Empty result: the dialog is closed here because the return below skips the runnable
            // that would close it. The keyboard is hidden and the no-data message shown.
            Util.dismissProgressDialog();
            Util.downKeyboard(getApplicationContext(), etSearch);
            tvSearchMsg.setText(getResources().getString(R.string.search_no_data_text));
            // Rows of an earlier result are removed, so only the no-data text shows.
            if (adapter.getListItems() != null) adapter.getListItems().clear();
            adapter.notifyDataSetChanged();

            return;
        }
        // A local handler, separate from the field hd. The work below runs one second later on the
        // main thread, after the pane changes above.
        Handler hd = new Handler();
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fresh near lists for each load. The rows of the adapter in use are cleared, so
                // the load starts with no rows.
                wifiListNear = new ArrayList<WifiVo>();
                poiListNear = new ArrayList<PoiNearVo>();
                if (TYPE.equals("THEME")) {
                    adapter1.ClearItems();
                } else {
                    adapter.ClearItems();
                }

                if (TYPE.equals("FREE_WIFI")) {

                    ivTopTitle.setImageResource(R.drawable.title_free_wifi);
                    // For each Wi-Fi row, distanceTo gives the distance in meters between the
                    // stored device position and the row.
                    for (int i = 0; i < wifiList.size(); i++) {
                        Location locationA = new Location("point A");
                        locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()
                        ));
                        locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()
                        ));
                        Location locationB = new Location("point B");
                        locationB.setLatitude(Double.valueOf(wifiList.get(i).getLati()));
                        locationB.setLongitude(Double.valueOf(wifiList.get(i).getLongi()));

                        final double distance = locationA
                                .distanceTo(locationB);
                        distanceMeter = 40000000;


                        // Half of Earth's circumference is about 20,000 km, so no distanceTo
                        // result reaches 40,000,000 m and every row is kept.
                        if (Math.round(distance) < distanceMeter) {
                            WifiVo wifiNearVo = wifiList.get(i);
                            // The distance is rounded to whole meters and stored on the shared
                            // WifiVo, and the row's fields are decrypted before they are shown.
                            wifiNearVo.setDistance(((int) Math.round(distance)));
                            wifiNearVo.toDataDecrypt();
                            wifiListNear.add(wifiNearVo);

                            if (TYPE.equals("FREE_WIFI")) {
                                WifiVo wifi = wifiList.get(i);
                                if (!wifi.getIsDecrypted())
                                    wifi.toDataDecrypt();
                                // Every kept Wi-Fi row gets a pin_wifi_s marker whose title
                                // carries its fields and id.
                                updateItineraryMarker1(
                                        null,
                                        new GeoPoint(Double.valueOf(wifi.getLati()), Double.valueOf(wifi.getLongi())),
                                        viaPoints.size() - 1, wifi.getName(), wifi.getSsid(), wifi.getWifiPw(), wifi.getAddr(), R.drawable.pin_wifi_s, -1,
                                        wifi.getType(), wifi.getId());
                            }
                        }
                    }

                    // Ascending by distance. Collections.sort is stable, so rows at the same
                    // distance keep their database order.
                    Collections.sort(wifiListNear, new Comparator<WifiVo>() {
                        @Override
                        public int compare(final WifiVo object1,
                                           final WifiVo object2) {

                            if (object1.getDistance() < object2.getDistance()) {
                                return -1;
                            } else if (object1.getDistance() > object2
                                    .getDistance()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }

                    });

                    // The list shows at most 15 of the nearest rows. defaultList drops to the list
                    // size when there are fewer, so get(i) stays in range; with 8 results, rows 0
                    // to 7 are shown, and a later load with more shows 15 again.
                    defaultList = Math.min(wifiListNear.size(), 15);
                    for (int i = 0; i < defaultList; i++) {
                        // Thumbnail by type. Any type other than the five named falls back to
                        // pic_etc.
                        if (wifiListNear.get(i).getType().equals("shopping")) {
                            typeImage = res.getDrawable(R.drawable.pic_shopping);
                        } else if (wifiListNear.get(i).getType().equals("food")) {
                            typeImage = res.getDrawable(R.drawable.pic_restaurant);
                        } else if (wifiListNear.get(i).getType().equals("cafe")) {
                            typeImage = res.getDrawable(R.drawable.pic_cafe);
                        } else if (wifiListNear.get(i).getType().equals("hotel")) {
                            typeImage = res.getDrawable(R.drawable.pic_hotel);
                        } else if (wifiListNear.get(i).getType().equals("beauty")) {
                            typeImage = res.getDrawable(R.drawable.pic_beauty);
                        } else {
                            typeImage = res.getDrawable(R.drawable.pic_etc);
                        }
                        if (TYPE.equals("FREE_WIFI")) {
                            Util.LogD(TAG, "FREE_WIFI");
                            adapter.addItem(new IconTextItem(typeImage, wifiListNear.get(i).getName(), Util.mToKm(String.valueOf(wifiListNear.get(i).getDistance()))
                                    , wifiListNear.get(i).getkName(), wifiListNear.get(i).getWifiPw(), wifiListNear.get(i).getSsid(), wifiListNear.get(i).getId(), wifiListNear.get(i).getType(), wifiListNear.get(i).getLati(), wifiListNear.get(i).getLongi()));
                        }


                    }
                    adapter.notifyDataSetChanged();

                    // INTENT_MAP, set by another screen, means the map opens with only the chosen
                    // Wi-Fi spot. Otherwise the list view is shown.
                    INTENT_MAP = SP.getData(getApplicationContext(), "INTENT_MAP", false);

                    if (INTENT_MAP) {
                        hideTopMenu();
                        hideMidLayout();
                        rlMap.setVisibility(View.VISIBLE);
                        ivTopTitle.setImageResource(R.drawable.title_map);
                        // The chosen id comes from SP seq, default "1". All other markers are
                        // removed, so only this one remains.
                        String tempSeq = SP.getData(getApplicationContext(), "seq", "1");
                        Util.LogD(TAG + "tempSeq", tempSeq);
                        itineraryMarkers.getItems().clear();
                        for (int i = 0; i < wifiList.size(); i++) {
                            // Ids are compared as integers, so a non-numeric id throws
                            // NumberFormatException. The loop stops at the first match.
                            if (Integer.parseInt(wifiList.get(i).getId()) == Integer.parseInt(tempSeq)) {
                                WifiVo wifi = wifiList.get(i);
                                if (!wifi.getIsDecrypted())
                                    wifi.toDataDecrypt();
                                intentLati = Double.valueOf(wifi.getLati());
                                intentLongi = Double.valueOf(wifi.getLongi());
                                updateItineraryMarker2(null, new GeoPoint(Double.valueOf(wifi.getLati()), Double.valueOf(wifi.getLongi())), viaPoints.size() - 1,
                                        wifi.getName(), wifi.getSsid(), wifi.getWifiPw(), wifi.getAddr(),
                                        -1, wifi.getType(), wifi.getId());
                                break;
                            }
                        }
                        // Animates after one second, reading intentLati and intentLongi when it
                        // runs. With no match they keep their previous values.
                        hd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                map.getController().animateTo(new GeoPoint(intentLati, intentLongi));

                            }
                        }, 1000);
                        // Reset so that later loads show the list.
                        SP.setData(getApplicationContext(), "INTENT_MAP", false);

                    } else {
                        // List mode: the list pane with the map and settings buttons.
                        hideTopMenu();
                        hideMidLayout();
                        btnMap.setVisibility(View.VISIBLE);
                        btnSetting.setVisibility(View.VISIBLE);
                        llListView.setVisibility(View.VISIBLE);
                    }


                } else {

                    if (poiList != null) {

                        // Category modes: with the map showing, the map button hides and the map
                        // title is set. Otherwise the search and map buttons show.
                        if (!TYPE.equals("THEME") && !TYPE.equals("SEARCH")) {
                            if (rlMap.getVisibility() == View.VISIBLE) {
                                btnMap.setVisibility(View.GONE);
                                ivTopTitle.setImageResource(R.drawable.title_map);
                            } else {
                                btnSearch.setVisibility(View.VISIBLE);
                                btnMap.setVisibility(View.VISIBLE);
                            }
                        } else if (TYPE.equals("THEME")) {
                            ivTopTitle.setImageResource(R.drawable.title_theme_course);
                            // getThemeList must fill the theme lists before the marker loop below
                            // reads themePoiIdArray, so it fetches them here, inside this
                            // runnable.
                            getThemeList();
                        }

                        // Language code applied once to each POI not yet switched, default "ch".
                        String lang = SP.getData(getApplicationContext(), "app_language", "ch");
                        for (int i = 0; i < poiList.size(); i++) {

                            Location locationA = new Location("point A");

                            // set lat and lng for the location A
                            locationA.setLatitude(Double.valueOf(cond.locDTO
                                    .getLatitude()));
                            locationA.setLongitude(Double.valueOf(cond.locDTO
                                    .getLongitude()));

                            Location locationB = new Location("point B");

                            // set lat and lng for the location B
                            locationB.setLatitude(Double.valueOf(poiList.get(i).getLati()));
                            locationB.setLongitude(Double.valueOf(poiList.get(i).getLongi()));

                            final double distance = locationA
                                    .distanceTo(locationB);
                            distanceMeter = 40000000;

                            // Same always-true distance filter as the Wi-Fi loop, since 40,000,000
                            // m exceeds any distance on Earth.
                            if (Math.round(distance) < distanceMeter) {
                                // Copies the fields the list needs into a PoiNearVo with the
                                // rounded distance. Sorting works on these copies, not on poiList.
                                PoiNearVo poiNearVo = new PoiNearVo();

                                if (!poiList.get(i).getIsChangedCurrentLang()) {
                                    poiList.get(i).setCurrentLanguage(lang);
                                }

                                poiNearVo.setDistance(((int) Math.round(distance)));
                                poiNearVo.setLati(poiList.get(i).getLati());
                                poiNearVo.setLongi(poiList.get(i).getLongi());
                                poiNearVo.setId(poiList.get(i).getId());
                                poiNearVo.setSsid(poiList.get(i).getSsid());
                                poiNearVo.setName(poiList.get(i).getName());
                                poiNearVo.setAddr(poiList.get(i).getAddr());
                                poiNearVo.setType(poiList.get(i).getType());
                                poiNearVo.setKname(poiList.get(i).getKname());
                                poiListNear.add(poiNearVo);

                                poiList.get(i).setName(poiNearVo.getName());
                                poiList.get(i).setAddr(poiNearVo.getAddr());


                                // In a single-category mode, the matching button is marked
                                // selected on each pass, and only POIs of that type get a marker,
                                // with that category's pin.
                                if (TYPE.equals("SHOPPING")) {
                                    groupMenuButton[0].setSelected(true);
                                    groupMenuButton[0].setBackgroundResource(R.drawable.shopping_on);
                                    if (poiList.get(i).getType().equals("shopping")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_shopping_s, -1, poiList.get(i).getType(), null);
                                    }

                                } else if (TYPE.equals("FOOD")) {
                                    groupMenuButton[1].setSelected(true);
                                    groupMenuButton[1].setBackgroundResource(R.drawable.restaurant_on);
                                    if (poiList.get(i).getType().equals("food")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_restaurant_s, -1, poiList.get(i).getType(), null);
                                    }


                                } else if (TYPE.equals("CAFE")) {
                                    groupMenuButton[2].setSelected(true);
                                    groupMenuButton[2].setBackgroundResource(R.drawable.cafe_on);
                                    if (poiList.get(i).getType().equals("cafe")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_cafe_s, -1, poiList.get(i).getType(), null);
                                    }


                                } else if (TYPE.equals("HOTEL")) {
                                    groupMenuButton[3].setSelected(true);
                                    groupMenuButton[3].setBackgroundResource(R.drawable.hotel_on);
                                    if (poiList.get(i).getType().equals("hotel")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_hotel_s, -1, poiList.get(i).getType(), null);
                                    }


                                } else if (TYPE.equals("BEAUTY")) {
                                    groupMenuButton[4].setSelected(true);
                                    groupMenuButton[4].setBackgroundResource(R.drawable.beauty_on);
                                    if (poiList.get(i).getType().equals("beauty")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_beauty_s, -1, poiList.get(i).getType(), null);
                                    }

                                } else if (TYPE.equals("VISA")) {
                                    // VISA maps to button 5 and the etc images. Its POI type
                                    // string is "visa".
                                    groupMenuButton[5].setSelected(true);
                                    groupMenuButton[5].setBackgroundResource(R.drawable.etc_on);
                                    if (poiList.get(i).getType().equals("visa")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(),
                                                poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_etc_s, -1, poiList.get(i).getType(), null);
                                    }

                                } else if (TYPE.equals("ALL") || TYPE.equals("SEARCH")) {

                                    // ALL and SEARCH select all six buttons and give every POI a
                                    // marker with the pin of its type. A type outside the six gets
                                    // no marker.
                                    for (int k = 0; k < groupMenuButton.length; k++) {
                                        groupMenuButton[k].setSelected(true);
                                        groupMenuButton[k].setBackgroundResource(getGroupMenuButtonImageId(k, true));
                                    }

                                    if (poiList.get(i).getType().equals("shopping")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_shopping_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("food")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_restaurant_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("cafe")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_cafe_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("hotel")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_hotel_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("beauty")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_beauty_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("visa")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_etc_s, -1, poiList.get(i).getType(), null);
                                    }

                                } else if (TYPE.equals("THEME")) {
                                    // THEME: each POI whose id is in themePoiIdArray gets a
                                    // numbered pin for its stop position, from pin_01_s for j 0 to
                                    // pin_20_s for j 19. The stop index is passed as seq, so stop
                                    // 0's marker becomes firstMarker in updateItineraryMarker1.
                                    Util.LogD(TAG, "THEME COUNT" + themePoiIdArray.size());
                                    for (int j = 0; j < themePoiIdArray.size(); j++) {
                                        String temp = String.valueOf(themePoiIdArray.get(j));
                                        if (poiList.get(i).getId().equals(temp)) {

                                            int themePin = 0;


                                            if (j == 0) {
                                                themePin = R.drawable.pin_01_s;
                                                // Kept so the map button can center on the first
                                                // stop.
                                                firstThemePoi = poiList.get(i);

                                            } else if (j == 1) {
                                                themePin = R.drawable.pin_02_s;
                                            } else if (j == 2) {
                                                themePin = R.drawable.pin_03_s;
                                            } else if (j == 3) {
                                                themePin = R.drawable.pin_04_s;
                                            } else if (j == 4) {
                                                themePin = R.drawable.pin_05_s;
                                            } else if (j == 5) {
                                                themePin = R.drawable.pin_06_s;
                                            } else if (j == 6) {
                                                themePin = R.drawable.pin_07_s;
                                            } else if (j == 7) {
                                                themePin = R.drawable.pin_08_s;
                                            } else if (j == 8) {
                                                themePin = R.drawable.pin_09_s;
                                            } else if (j == 9) {
                                                themePin = R.drawable.pin_10_s;
                                            } else if (j == 10) {
                                                themePin = R.drawable.pin_11_s;
                                            } else if (j == 11) {
                                                themePin = R.drawable.pin_12_s;
                                            } else if (j == 12) {
                                                themePin = R.drawable.pin_13_s;
                                            } else if (j == 13) {
                                                themePin = R.drawable.pin_14_s;
                                            } else if (j == 14) {
                                                themePin = R.drawable.pin_15_s;
                                            } else if (j == 15) {
                                                themePin = R.drawable.pin_16_s;
                                            } else if (j == 16) {
                                                themePin = R.drawable.pin_17_s;
                                            } else if (j == 17) {
                                                themePin = R.drawable.pin_18_s;
                                            } else if (j == 18) {
                                                themePin = R.drawable.pin_19_s;
                                            } else if (j == 19) {
                                                themePin = R.drawable.pin_20_s;
                                            }

                                            updateItineraryMarker1(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()), Double.valueOf(poiList.get(i).getLongi())),
                                                    viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(),
                                                    themePin, -1, poiList.get(i).getType(), String.valueOf(j));

                                        }
                                    }


                                }
                            }
                        }

                    } else {
                        Util.alertShow("리스트가없어", act);
                    }


                    // Nearest first, and stable for equal distances.
                    Collections.sort(poiListNear, new Comparator<PoiNearVo>() {
                        @Override
                        public int compare(final PoiNearVo object1,
                                           final PoiNearVo object2) {

                            if (object1.getDistance() < object2.getDistance()) {
                                return -1;
                            } else if (object1.getDistance() > object2
                                    .getDistance()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }

                    });


                    // The 15-row window is taken over all near POIs before the category test. In a
                    // single-category mode, only matching POIs among the 15 nearest become rows:
                    // with 4 shopping POIs among them, SHOPPING shows 4 rows.
                    defaultList = Math.min(poiListNear.size(), 15);
                    for (int i = 0; i < defaultList; i++) {
                        if (poiListNear.get(i).getType().equals("shopping")) {
                            typeImage = res.getDrawable(R.drawable.pic_shopping);
                        } else if (poiListNear.get(i).getType()
                                .equals("food")) {
                            typeImage = res.getDrawable(R.drawable.pic_restaurant);
                        } else if (poiListNear.get(i).getType()
                                .equals("cafe")) {
                            typeImage = res.getDrawable(R.drawable.pic_cafe);
                        } else if (poiListNear.get(i).getType()
                                .equals("hotel")) {
                            typeImage = res.getDrawable(R.drawable.pic_hotel);
                        } else if (poiListNear.get(i).getType()
                                .equals("beauty")) {
                            typeImage = res.getDrawable(R.drawable.pic_beauty);
                        } else {
                            typeImage = res.getDrawable(R.drawable.pic_etc);
                        }

                        if (TYPE.equals("SHOPPING")) {

                            if (poiListNear.get(i).getType().equals("shopping")) {
                                // String.valueOf(i) records the row's position in poiListNear.
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));


                            }
                        } else if (TYPE.equals("FOOD")) {
                            if (poiListNear.get(i).getType().equals("food")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
                            }

                        } else if (TYPE.equals("CAFE")) {

                            if (poiListNear.get(i).getType().equals("cafe")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));

                            }

                        } else if (TYPE.equals("HOTEL")) {
                            if (poiListNear.get(i).getType().equals("hotel")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));

                            }

                        } else if (TYPE.equals("BEAUTY")) {

                            if (poiListNear.get(i).getType().equals("beauty")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
                            }

                        } else if (TYPE.equals("VISA")) {

                            if (poiListNear.get(i).getType().equals("visa")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
                            }

                        } else if (TYPE.equals("ALL") || TYPE.equals("SEARCH")) {

                            adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                    , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));

                        }
                    }

                    // Builds the theme rows in stop order: for each stop j, the POI with that id
                    // yields one row. Each stop's details are also stored in SP under keys
                    // prefixed by j, such as "0name", which btnNext reads for stop 0. The first
                    // row gets white then a line drawable, the last row a line then white, and
                    // middle rows a line twice.
                    if (TYPE.equals("THEME")) {
                        llTopThemeCourse.setVisibility(View.VISIBLE);
                        Util.LogD(TAG, "THEME");
                        for (int j = 0; j < themePoiIdArray.size(); j++) {
                            String temp = String.valueOf(themePoiIdArray.get(j));
                            for (int i = 0; i < poiList.size(); i++) {
                                if (poiList.get(i).getType().equals("shopping")) {
                                    typeImage = res.getDrawable(R.drawable.pic_shopping);
                                } else if (poiList.get(i).getType()
                                        .equals("food")) {
                                    typeImage = res.getDrawable(R.drawable.pic_restaurant);
                                } else if (poiList.get(i).getType()
                                        .equals("cafe")) {
                                    typeImage = res.getDrawable(R.drawable.pic_cafe);
                                } else if (poiList.get(i).getType()
                                        .equals("hotel")) {
                                    typeImage = res.getDrawable(R.drawable.pic_hotel);
                                } else if (poiList.get(i).getType()
                                        .equals("beauty")) {
                                    typeImage = res.getDrawable(R.drawable.pic_beauty);
                                } else {
                                    typeImage = res.getDrawable(R.drawable.pic_etc);
                                }

                                Location locationA = new Location("point A");

                                // set lat and lng for the location A
                                locationA.setLatitude(Double.valueOf(cond.locDTO
                                        .getLatitude()));
                                locationA.setLongitude(Double.valueOf(cond.locDTO
                                        .getLongitude()));

                                Location locationB = new Location("point B");

                                // set lat and lng for the location B
                                locationB.setLatitude(Double.valueOf(poiList.get(i).getLati()));
                                locationB.setLongitude(Double.valueOf(poiList.get(i).getLongi()));

                                final double distance = locationA
                                        .distanceTo(locationB);

                                if (j == 0) {

                                    if (poiList.get(i).getId().equals(temp)) {
                                        // Stop 0: values are saved under keys starting with "0".
                                        // The key "kNmae" is spelled the same way btnNext reads
                                        // it.
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "distance", Util.mToKm(String.valueOf((int) Math.round(distance))));
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "kNmae", poiList.get(i).getKname());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "seq", poiList.get(i).getId());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "detailUrl", themeDetailArray.get(j));
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "addr", poiList.get(i).getAddr());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "name", poiList.get(i).getName());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "type", poiList.get(i).getType());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLati());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "longi", poiList.get(i).getLongi());


                                        adapter1.addItem(new IconTextItem1(typeImage, res.getDrawable(R.color.white), res.getDrawable(R.drawable.vertical_line),
                                                themeTitleArray.get(j), Util.mToKm(String.valueOf((int) Math.round(distance))), poiList.get(i).getKname(), poiList.get(i).getId() + "///" + themeDetailArray.get(j), poiList.get(i).getAddr(), poiList.get(i).getName(),
                                                poiList.get(i).getType(), poiList.get(i).getLati(), poiList.get(i).getLongi()));
                                    }
                                } else if (j == 0 || j >= themePoiIdArray.size() - 1) {
                                    // The last stop also stores its index as THEME_LAST_SEQ. With
                                    // five stops that is 4.
                                    if (j == themePoiIdArray.size() - 1) {

                                        if (poiList.get(i).getId().equals(temp)) {
                                            SP.setData(getApplicationContext(), "THEME_LAST_SEQ", j);

                                            SP.setData(getApplicationContext(), String.valueOf(j) + "distance", Util.mToKm(String.valueOf((int) Math.round(distance))));
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "kNmae", poiList.get(i).getKname());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "seq", poiList.get(i).getId());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "detailUrl", themeDetailArray.get(j));
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "addr", poiList.get(i).getAddr());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "name", poiList.get(i).getName());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "type", poiList.get(i).getType());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLati());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "longi", poiList.get(i).getLongi());


                                            adapter1.notifyDataSetChanged();
                                            adapter1.addItem(new IconTextItem1(typeImage, res.getDrawable(R.drawable.vertical_line), res.getDrawable(R.color.white),
                                                    themeTitleArray.get(j), Util.mToKm(String.valueOf((int) Math.round(distance))), poiList.get(i).getKname(), poiList.get(i).getId() + "///" + themeDetailArray.get(j), poiList.get(i).getAddr(), poiList.get(i).getName(),
                                                    poiList.get(i).getType(), poiList.get(i).getLati(), poiList.get(i).getLongi()));

                                        }
                                    }
                                } else {
                                    // Middle stops: same keys, with the line drawable on both
                                    // sides.
                                    if (poiList.get(i).getId().equals(temp)) {
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "distance", Util.mToKm(String.valueOf((int) Math.round(distance))));
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "kNmae", poiList.get(i).getKname());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "seq", poiList.get(i).getId());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "detailUrl", themeDetailArray.get(j));
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "addr", poiList.get(i).getAddr());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "name", poiList.get(i).getName());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "type", poiList.get(i).getType());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLati());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "longi", poiList.get(i).getLongi());


                                        adapter1.addItem(new IconTextItem1(typeImage, res.getDrawable(R.drawable.vertical_line), res.getDrawable(R.drawable.vertical_line),
                                                themeTitleArray.get(j), Util.mToKm(String.valueOf((int) Math.round(distance))), poiList.get(i).getKname(), poiList.get(i).getId() + "///" + themeDetailArray.get(j), poiList.get(i).getAddr(), poiList.get(i).getName(),
                                                poiList.get(i).getType(), poiList.get(i).getLati(), poiList.get(i).getLongi()));
                                    }

                                }
                            }
                        }
                    }


                    // Only the adapter in use for the mode is notified.
                    if (TYPE.equals("THEME"))
                        adapter1.notifyDataSetChanged();
                    else
                        adapter.notifyDataSetChanged();

                    // INTENT_MAP for POIs: only the marker whose id equals SP seq is drawn, with
                    // its info window open. Here ids are compared as strings and the loop does not
                    // break, so with duplicate ids the last one sets the target.
                    INTENT_MAP = SP.getData(getApplicationContext(), "INTENT_MAP", false);

                    if (INTENT_MAP) {

                        Util.LogD(TAG + ">>INTENT_MAP>>", "tourmap map button 넘어옴");
                        hideTopMenu();
                        hideMidLayout();
                        rlMap.setVisibility(View.VISIBLE);
                        ivTopTitle.setImageResource(R.drawable.title_map);
                        String tempSeq = SP.getData(getApplicationContext(), "seq", "1");
                        Util.LogD(TAG + ">>INTENT_MAP : temp_seq>>", tempSeq);


                        itineraryMarkers.getItems().clear();
                        for (int i = 0; i < poiList.size(); i++) {


                            if (poiList.get(i).getId().equals(tempSeq)) {

                                Util.LogD(TAG, "poiList.get(i).getId()=" + poiList.get(i).getId());

                                intentLati = Double.valueOf(poiList.get(i).getLati());
                                intentLongi = Double.valueOf(poiList.get(i).getLongi());

                                updateItineraryMarker2(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                        Double.valueOf(poiList.get(i).getLongi())), viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), tempSeq, poiList.get(i).getAddr(),
                                        -1, poiList.get(i).getType(), poiList.get(i).getId());

                            }
                        }
                        // Centers on the chosen POI after one second.
                        hd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                map.getController().animateTo(new GeoPoint(intentLati, intentLongi));
                            }
                        }, 1000);
                        SP.setData(getApplicationContext(), "INTENT_MAP", false);
                    }
                }

                // Closes the dialog shown at the start of checkDB, after whichever branch above
                // ran.
                Util.dismissProgressDialog();

            }
        }, 1000);
    }

    //저장된 테마 순번의 테마에 포함된 관광지와 그 관광지에 대한 간단한 설명을 받아온다.
    private void getThemeList() {
        // Index of the chosen theme in the server's data array; 0 when unset.
        int themeSeq = SP.getData(getApplicationContext(), "THEME_SEQ", 0);

        String lati = "";
        String longi = "";

        // A missing locDTO sends "0" for both coordinates.
        if (cond.locDTO == null) {
            lati = "0";
        } else {
            lati = cond.locDTO.getLatitude();
        }

        if (cond.locDTO == null) {
            longi = "0";
        } else {
            longi = cond.locDTO.getLongitude();
        }

        // The request carries the language, device id and coordinates plus fixed store and app
        // names.
        String url = Util.makeURI("theme/json_v1?store=google"
                + "&lang=" + SP.getData(getApplicationContext(), "app_language", "ch")
                + "&uid="  + Util.getDeviceID(getApplicationContext())
                + "&lati=" + lati
                + "&long=" + longi + "&appname=wifi");

        try {
            // JsonParser.getJSONfromURL runs on whatever thread calls getThemeList. In this class
            // that is the runnable posted by checkDB.
            JSONObject jObj = JsonParser.getJSONfromURL(url);
            Util.LogD(">>>data >>", jObj.getString("data"));
            dataArray = jObj.getJSONArray("data");
            // data[themeSeq] holds three parallel arrays: detail, poi_id and detail_title.
            JSONObject obj = dataArray.getJSONObject(themeSeq);

            detailArray = obj.getJSONArray("detail");
            for (int i = 0; i < detailArray.length(); i++) {
                themeDetailArray.add(detailArray.getString(i));
            }

            poiArray = obj.getJSONArray("poi_id");
            for (int i = 0; i < poiArray.length(); i++) {
                themePoiIdArray.add(Integer.valueOf(poiArray.getInt(i)));
            }

            titleArray = obj.getJSONArray("detail_title");
            // Titles are read for as many stops as poi_id has, so the three lists stay the same
            // length. A shorter detail_title array throws JSONException, which the catch below
            // prints, and the entries added so far are kept.
            for (int i = 0; i < poiArray.length(); i++) {
                themeTitleArray.add(titleArray.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the observer and the orientation listener that onPause removes. In FREE_WIFI mode
     * without a map target, a running ServerDataRequest is cancelled and a new one started, so
     * each return to the screen refreshes the banner and country.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getContentResolver().registerContentObserver(URI, false, contentObserver); //컨텐츠 옵저버 등록
        mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        if(TYPE.equals("FREE_WIFI") && SP.getData(getApplicationContext(), "INTENT_MAP", false) == false) {
            if(requestTask != null){ // 비동기화 작업이 현재 실행중인 상태일 때 onResume 으로 돌아 오는경우
                if(requestTask.getStatus() == AsyncTask.Status.RUNNING){
                    requestTask.cancel(true);
                }
            }

            requestTask = new ServerDataRequest();
            requestTask.execute();
        }

    }

    /**
     * Undoes onResume's registrations, so no observer or sensor callback reaches a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(contentObserver); //컨텐츠 옵저버 해제
        mSensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
    }

    /**
     * Reverse-geocodes p with GeocoderNominatim and joins all lines of the first address with ",
     * ", so lines "A" and "B" give "A, B". No result, or an IOException, gives an empty string.
     * The lookup goes over the network, so GeocodingTask calls it from doInBackground.
     */
    public String getAddress(GeoPoint p) {
        GeocoderNominatim geocoder = new GeocoderNominatim(this);
        String theAddress = null;
        try {
            double dLatitude = p.getLatitude();
            double dLongitude = p.getLongitude();
            List<Address> addresses = geocoder.getFromLocation(dLatitude,
                    dLongitude, 1);
            StringBuilder sb = new StringBuilder();
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                int n = address.getMaxAddressLineIndex();
                for (int i = 0; i <= n; i++) {
                    if (i != 0)
                        sb.append(", ");
                    sb.append(address.getAddressLine(i));
                }
                theAddress = new String(sb.toString());
            } else {
                theAddress = null;
            }
        } catch (IOException e) {
            theAddress = null;
        }
        return (theAddress == null ? "" : theAddress);
    }


    /* ---------------------------- 마커 업데이트 관련 함수모음 ---------------------------- */

    //드래그할 수 있는 마커를 만들거나 갱신한다
    public Marker updateItineraryMarker(Marker marker, GeoPoint p, int index, int titleId, int markerId, int descriptionId, String description) {
        // The title and icon come from resource ids. With a null marker, a new draggable marker is
        // built and added to itineraryMarkers; an existing one is updated in place. descriptionId
        // -1 means no image, the snippet is set only for a non-null description, and index is
        // stored as the related object.
        Drawable icon = getResources().getDrawable(markerId);
        String title = getResources().getString(titleId);
        if (marker == null) {
            marker = new Marker(map);
            marker.setAnchor(0.5f, 1.0f);
            marker.setInfoWindow(mViaPointInfoWindow);
            marker.setDraggable(true);
            marker.setOnMarkerDragListener(mItineraryListener);
            itineraryMarkers.add(marker);
        }
        marker.setTitle(title);
        marker.setPosition(p);
        marker.setIcon(icon);
        if (descriptionId != -1) {
            Drawable image = getResources().getDrawable(descriptionId);
            marker.setImage(image);
        }
        marker.setRelatedObject(Integer.valueOf(index));
        map.invalidate();

        if (description != null) {
            marker.setSnippet(description);
        }
        return marker;
    }
    // 세부 데이터와 현 위치로부터의 거리를 담은 마커를 만들거나 갱신한다
    public Marker updateItineraryMarker1(Marker marker, GeoPoint p, int index, String name, String ssid, String wifiPw, String addr, int markerId, int descriptionId, String type, String seq) {
        // Every call in this class passes null for marker, so each call adds a new non-draggable
        // marker to itineraryMarkers. Rebuild paths such as setTourMarkers clear the folder first.
        Drawable icon = getResources().getDrawable(markerId);

        if (marker == null) {
            marker = new Marker(map);
            marker.setAnchor(0.5f, 1.0f);
            marker.setInfoWindow(mViaPointInfoWindow);
            marker.setDraggable(false);
            marker.setOnMarkerDragListener(mItineraryListener);
            itineraryMarkers.add(marker);
        }

        // The distance is measured from the stored device position, not from the overlay.
        Location locationA = new Location("point A");
        locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
        locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

        Location locationB = new Location("point B");
        locationB.setLatitude(Double.valueOf(p.getLatitude()));
        locationB.setLongitude(Double.valueOf(p.getLongitude()));

        double distance = locationA.distanceTo(locationB);
        // Rounded meters, formatted by Util.mToKm, form the last title field. Callers drawing POI
        // markers pass the POI id in the wifiPw slot, so field 3 of the split title is the id that
        // the search branch of btnMap compares.
        String dist = String.valueOf((int) Math.round(distance));

        // 마커 제목에 "//" 구분자로 세부 데이터를 담는다
        marker.setTitle(name + "//" + ssid + "//" + addr + "//" + wifiPw + "//" + p.getLatitude() + "//" + p.getLongitude() + "//" + type + "//" + seq + "//" + Util.mToKm(dist));
        marker.setPosition(p);
        marker.setIcon(icon);
        marker.setRelatedObject(Integer.valueOf(index));
        map.invalidate();

        //시작 마커
        if(seq != null && seq.toString().equals("0")){
            // The theme loop passes the stop index as seq, so stop 0's marker lands here. Category
            // calls pass null and are skipped by the null check.
            this.firstMarker = marker;
        }
        return marker;
    }
    // 세부 데이터를 담은 마커를 만들고 정보 창을 바로 띄운다
    public Marker updateItineraryMarker2(Marker marker, GeoPoint p, int index, String name, String ssid, String wifiPw, String addr, int markerId, String type, String seq) {
        // Sets MAP_DETAIL to "Y" (btnMap sets "N") and builds the same kind of marker as
        // updateItineraryMarker1, but sets no icon and opens the info window at once.
        SP.setData(getApplicationContext(), "MAP_DETAIL", "Y");

        if (marker == null) {
            marker = new Marker(map);
            marker.setAnchor(0.5f, 1.0f);
            marker.setInfoWindow(mViaPointInfoWindow);
            marker.setDraggable(false);
            marker.setOnMarkerDragListener(mItineraryListener);
            itineraryMarkers.add(marker);
        }

        Location locationA = new Location("point A");
        locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
        locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

        Location locationB = new Location("point B");
        locationB.setLatitude(Double.valueOf(p.getLatitude()));
        locationB.setLongitude(Double.valueOf(p.getLongitude()));

        double distance = locationA.distanceTo(locationB);
        String dist = String.valueOf((int) Math.round(distance));

        // 마커 제목에 "//" 구분자로 세부 데이터를 담는다
        marker.setTitle(name + "//" + ssid + "//" + addr + "//" + wifiPw + "//" + p.getLatitude() + "//" + p.getLongitude() + "//" + type + "//" + seq + "//" + Util.mToKm(dist));
        marker.setPosition(p);
        marker.setRelatedObject(Integer.valueOf(index));
        // Opened right away because this marker is the single target of an INTENT_MAP entry.
        marker.showInfoWindow();
        map.invalidate();

        return marker;
    }


    /**
     * Records the point, then consumes the long press.
     */
    @Override
    public boolean longPressHelper(GeoPoint p) {
        mClickedGeoPoint = p;
        return true;
    }

    /**
     * A single tap on the map closes every open info window on this map.
     */
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        InfoWindow.closeAllInfoWindowsOn(map);
        return true;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Sensor accuracy changes are forwarded to the location overlay, and the map is redrawn.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.myLocationOverlay.setAccuracy(accuracy);
        map.invalidate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                break;

            case Sensor.TYPE_ORIENTATION:
                break;
        }
    }

    /**
     * Filters and applies a new fix. Fixes flagged by the osmdroid ignorer are dropped, then any
     * fix less than 100 ms after the last accepted one. For example, fixes at 1000 and 1050 ms
     * keep only the first, and mLastTime stays 1000. The first accepted fix enables the overlay
     * and pans there.
     */
    @Override
    public void onLocationChanged(Location pLoc) {
        long currentTime = System.currentTimeMillis();

        if (mIgnorer.shouldIgnore(pLoc.getProvider(), currentTime)) {
            return;
        }
        double dT = currentTime - mLastTime;
        if (dT < 100.0) {
            // Less than 100 milliseconds since last update
            return;
        }
        mLastTime = currentTime;

        GeoPoint newLocation = new GeoPoint(pLoc);
        if (!this.myLocationOverlay.isEnabled()) {
            // we get the location for the first time:
            this.myLocationOverlay.setEnabled(true);
            map.getController().animateTo(newLocation);
        }


        // The previous location is read before it is replaced, so a speed is taken only when there
        // was an earlier fix and the provider is gps.
        GeoPoint prevLocation = this.myLocationOverlay.getLocation();
        this.myLocationOverlay.setLocation(newLocation);
        this.myLocationOverlay.setAccuracy((int) pLoc.getAccuracy());

        // 현재 속도를 알고자 함
        if (prevLocation != null && pLoc.getProvider().equals("gps")) {
            // getSpeed is in meters per second, and multiplying by 3.6 gives km/h, so 2.5 m/s is 9
            // km/h. The bearing is taken only at 0.1 km/h or more.
            mSpeed = pLoc.getSpeed() * 3.6; //현재 속도
            Math.round(mSpeed);
            if (mSpeed >= 0.1) { // 0.1 이상 움직임
                mAzimuthAngleSpeed = pLoc.getBearing();
                myLocationOverlay.setBearing(mAzimuthAngleSpeed);
            }
        }

        // 지도의 새 위치를 표시한다
        if (mTrackingMode) {
            // The map is rotated by the negative bearing, so the travel direction points up.
            map.getController().animateTo(newLocation);
            map.setMapOrientation(-mAzimuthAngleSpeed);
        } else {
            map.invalidate();
        }
    }

	/**
	 * btnSearch - 상단의 검색 아이콘 btnSearch1 - 상단의 돋보기 아이콘
	 * 
	 * btnMap - 지도화면으로 넘어가는 역할을 함. etSearch - 중간의 텍스트가 입력되는 곳 btnSearchList
	 * - 중간의 돋보기 아이콘( 중간에 텍스트를 입력하고 돋보기 아이콘 클릭 시 TYPE 변경. llListView 부분으로 이동 )
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id every click that init registered with this listener.
		switch (v.getId()) {
		// Both search icons store TYPE "SEARCH" and relaunch this activity with
		// FLAG_ACTIVITY_CLEAR_TOP. The new instance's onCreate reads the mode from SP and reaches
		// the SEARCH branch of checkDB.
		case R.id.btnSearch:
		case R.id.btnSearch1:
			hideMidLayout();
			hideTopMenu();
			ivTopTitle.setImageResource(R.drawable.title_search);

			llMidSearch.setVisibility(View.VISIBLE);
			llTopSearch.setVisibility(View.VISIBLE);
			SP.setData(getApplicationContext(), "TYPE", "SEARCH");
			
			startActivity(new Intent(this, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		// Opens the map view, but only with a network connection. cond.getLocation is asked for a
		// fresh position and MAP_DETAIL is set to "N". Half a second later the map is centered on
		// the stored position, or on fixed fallback coordinates when either value is "0.0".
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
				
				hd.postDelayed(new Runnable() {

					@Override
					public void run() {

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
					// BACK "FREE_WIFI" lets the back button return from the map to the Wi-Fi list.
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
					// Search results: the map is centered on the nearest result at zoom 15, or on
					// fixed fallback coordinates when there is none, and the nearest result's
					// marker has its info window opened.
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
								// POI id; a title with fewer than four fields throws here. With no
								// result there is no marker to open.
								if (poiListNear != null && poiListNear.size() > 0
										&& marker.getTitle().split("//")[3].trim()
										.equals(poiListNear.get(0).getId())) {
									marker.showInfoWindow();
								}
							}
						}
					}, 500);

				} else if (TYPE.equals("THEME")) {
					// Theme: the map is centered on the first stop at zoom 15. When there is no
					// first stop or both its coordinates are "0", fallback coordinates are used.
					// firstMarker's info window opens if that marker exists.
					hideTopMenu();
					hideMidLayout();
					ivTopTitle.setImageResource(R.drawable.title_map);
					rlMap.setVisibility(View.VISIBLE);
					// 최초에 마커 선택해서 들어온 경우.
					hd.postDelayed(new Runnable() {
						@Override
						public void run() {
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
					// Category map: the button row shows, and isAllDBChecked is cleared so the
					// next toggle reloads all categories.
					hideMidLayout();
					groupMenuScroll.setVisibility(View.VISIBLE);
					isAllDBChecked = false;
					ivTopTitle.setImageResource(R.drawable.title_map);
					btnSearch1.setVisibility(View.VISIBLE);
					rlMap.setVisibility(View.VISIBLE);
					// Scrolls the button row only when the first selected button is one of the
					// last three, and scanning stops at that button. A selected button at 0 to 2
					// sets isScrollMove first and blocks the scroll. With only hotel (3) selected,
					// the row scrolls by one button width after 200 ms; with shopping and hotel
					// selected it stays put.
					boolean isScrollMove = false;
					for(int i = 0; i < groupMenuButton.length; i++) {
						if (i > 2 && groupMenuButton[i].isSelected() && !isScrollMove) {
							Handler h = new Handler();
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
			// Reloads the list for the current mode through checkDB after setting IS_MAPLIST to
			// false.
			SP.setData(getApplicationContext(), "IS_MAPLIST", false);
			
			try {
				checkDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs one second after checkDB(); the info window is closed and the map is centered
			// on the stored location strings, or on the map button's default without a fix.
			hd.postDelayed(new Runnable() {
				public void run() {
					mViaPointInfoWindow.close();
					if (cond.locDTO.getLatitude().equals("0.0") || cond.locDTO.getLongitude().equals("0.0")) {
						map.getController().setCenter(new GeoPoint(Double.valueOf(37.5624411), Double.valueOf(126.9858988)));
					} else
					map.getController().setCenter(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude()) ));
				}
			}, 1000);

			break;

		case R.id.btnSetting:
			
			// Opens settings and reports the "config" menu to LogTracking.
			Intent i = new Intent(this, SettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			LogTracking.sendMenuTrackingInfo(getApplicationContext(), "config", "");
			break;

		case R.id.bannerButton:
			
			// Closing clears isFirstTime, so the automatic three-second slide from onCreate does
			// nothing afterwards, and fill-after keeps the banner where it slid to. Opening slides
			// it back up. In both cases BannerAnimationListener flips isBannerOpened when the
			// animation ends.
			if (isBannerOpened) { // AR 닫기
				isFirstTime = (isFirstTime) ? false : isFirstTime;
				Animation slide_down = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.slide_down);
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
			// Only a banner that has an image reacts. If the package checked by
			// Util.isInstalledPackage is installed, its launch intent gets a deep-link URI with
			// the banner's detail URL and POI id. Otherwise the banner's download URL is opened. A
			// missing launch intent or activity is caught and logged.
			if((BitmapDrawable)bannerContents.getDrawable() != null) {
				try {
					Intent intent = null;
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
			// BACK is set by other screens or by btnMap. Since && binds tighter than ||, "COMPASS"
			// finishes the screen whatever is showing, while "BACK" finishes only from the map.
			// "FREE_WIFI" on the map returns to the Wi-Fi list, and THEME on the map returns to
			// the course list. BACK is cleared afterwards in every case.
			String temp = SP.getData(getApplicationContext(), "BACK", "");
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

			SP.setData(getApplicationContext(), "BACK", "");
			break;
		case R.id.btnSearchList:
			// A non-empty term switches this instance to SEARCH. The term is stored in SP
			// POI_SEARCH for checkDB and in refreshSearchName for later refreshes, then checkDB
			// runs. poiList is already filled when checkDB returns, so its size picks the result
			// or no-result panes even though the rows are added one second later.
			if (!(etSearch.getText().toString().equals(""))
					&& etSearch.getText().toString().length() >= 0) {
				hideTopMenu();
				try {
					adapter.ClearItems();
					TYPE = "SEARCH";
					SP.setData(getApplicationContext(), "POI_SEARCH", etSearch.getText().toString());
					refreshSearchName = etSearch.getText().toString();
					checkDB();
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

					// The stored term and the input box are cleared. refreshSearchName keeps the
					// term for pull-to-refresh.
					SP.setData(getApplicationContext(), "POI_SEARCH", "");
					etSearch.setText("");
				} catch (Exception e) {
					Util.LogE(TAG,"" + e);
				}
			} else {
				// An empty box shows a prompt instead.
				alertShow(getResources().getString(R.string.msg_input_poi_name));
			}

			break;
		case R.id.btnPrev:
			finish();
			break;
		// Opens ThemeDetail for the first stop, using the SP keys prefixed "0" that checkDB's
		// theme loop wrote, plus the full detail list.
		case R.id.btnNext:
			

			Util.LogD(TAG,"btnNext="+SP.getData(getApplicationContext(), String.valueOf(0) + "detailUrl", ""));
			Util.LogD(TAG,"btnNext_SEQ="+SP.getData(getApplicationContext(), String.valueOf(0) + "seq", ""));
			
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

		// Either info panel opens the matching detail screen for the id stored in SP: wifiIntI in
		// FREE_WIFI mode, poiSeq otherwise.
		case R.id.llWifiInfo:
		case R.id.llPoiInfo:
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
	 * Hides the four header buttons. Callers then show the ones the next view needs.
	 */
	private void hideTopMenu() {

		btnSetting.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		btnMap.setVisibility(View.GONE);
		btnSearch1.setVisibility(View.GONE);

	}

	/**
	 * Hides every content pane and the category row, so a caller can then show exactly one view.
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
	
    /**
     * Redraws markers from poiList for the selected buttons only: button 0 shopping, 1 food, 2
     * cafe, 3 hotel, 4 beauty, 5 visa. All markers are removed first, the language is applied once
     * per POI, and the map is redrawn at the end. Only categories already in poiList can appear,
     * which is why a first selection runs checkAllDB.
     */
    private void setTourMarkers() {
        itineraryMarkers.getItems().clear();
       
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

        map.invalidate();
    }


    
	/**
	 * Pull-to-refresh: waits one second off the UI thread, then rebuilds the rows and markers on
	 * the UI thread, notifies the adapter and closes the refresh header.
	 */
	private class ListRefreshTask extends AsyncTask<Void, Object, Void> {		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// This runs off the UI thread, so the one-second pause delays the refresh without
				// blocking the screen. The refresh itself runs in onPostExecute.
				SystemClock.sleep(1000);
			} catch (Exception e) {
				Util.LogE(TAG, "" + e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Set before the background step starts, so the refresh listener ignores further
			// pulls.
			listRefreshing = true;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The rows and markers are rebuilt on the UI thread, where the list reads them, then
			// the adapter is notified.
			try {
				refreshListData();
			} catch (Exception e) {
				Util.LogE(TAG, "" + e);
			}
			// Runs even when the rebuild threw, so the header always closes and listRefreshing is
			// cleared.
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
			listRefreshing = false;
		}
		
		// 현재 위치를 기준으로 일정거리내의 항목들을 가져온다.
		private void refreshListData()
		{

			// Back to one page shown, so the next load-more starts at row defaultList.
			listViewCnt = 1;
			
			if (TYPE.equals("FREE_WIFI"))
				refreshWifiList();
			else 
				refreshPoiList();
		}

		/**
		 * Same steps as the Wi-Fi path of checkDB, but without the delay: query by fix or in full,
		 * measure, decrypt, add markers, sort and rebuild up to 15 rows.
		 */
		private void refreshWifiList()
		{
			JiTongDB jitongDB = JiTongDB.get(getApplicationContext());
			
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
				locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude())); // WGS84
				locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

				Location locationB = new Location("point B");
				locationB.setLatitude(Double.valueOf(wifiList.get(i).getLati()));
				locationB.setLongitude(Double.valueOf(wifiList.get(i).getLongi()));

				// 두 좌표값의 거리 계산 (meter)
				double distance = locationA.distanceTo(locationB);

				distanceMeter = 40000000;
				
				// Always true, as in checkDB.
				if (Math.round(distance) < distanceMeter) {
					WifiVo wifiNearVo = wifiList.get(i);
					wifiNearVo.setDistance((int) Math.round(distance));
					wifiNearVo.toDataDecrypt();
					
					wifiListNear.add(wifiNearVo);

					if (TYPE.equals("FREE_WIFI")) {
						WifiVo wifi = wifiList.get(i);
					
						if (!wifi.getIsDecrypted()) wifi.toDataDecrypt();
						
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
		            return (object1.getDistance() < object2.getDistance()) ? -1 :((object1.getDistance() > object2.getDistance()) ? 1:0 );
		        }
		    } );
			
			// The loop below reads defaultList entries, so it must not exceed the number found.
			// With 9 results, 9 rows are built. With 15 or more, 15.
			defaultList = Math.min(wifiListNear.size(), 15);
			
			// Rows are rebuilt from scratch on each refresh. notifyDataSetChanged runs right after,
			// in onPostExecute.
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

        /**
         * Reloads poiList for the mode. SEARCH uses refreshSearchName because btnSearchList has
         * already cleared POI_SEARCH. The method then measures distances, adds markers per
         * category as checkDB does, sorts and rebuilds up to 15 rows.
         */
        private void refreshPoiList() {
            JiTongDB jitongDB = JiTongDB.get(getApplicationContext());

            if(MapActivity.this.poiList == null){
                MapActivity.this.poiList = new ArrayList<PoiVo>();
            } else if(MapActivity.this.poiList.size() > 0){
                MapActivity.this.poiList.clear();
            }

            if(MapActivity.this.TYPE.equals("SEARCH")) {
                // Search results replace the earlier markers.
                itineraryMarkers.getItems().clear();
                MapActivity.this.poiList.addAll(jitongDB.getPoiSearchData(refreshSearchName));
            } else {
                MapActivity.this.poiList.addAll(jitongDB.getPoiData(MapActivity.this.TYPE));
            }
            MapActivity.this.poiListNear = new ArrayList<PoiNearVo>();

            int i = 0;
            if (MapActivity.this.poiList != null) {
                String lang = SP.getData(getApplicationContext(), "app_language", "ch");
                for(i = 0; i < MapActivity.this.poiList.size(); i++){
                    Location locationA = new Location("point A");
                    locationA.setLatitude(Double.valueOf(MapActivity.this.cond.locDTO.getLatitude()));
                    locationA.setLongitude(Double.valueOf(MapActivity.this.cond.locDTO.getLongitude()));

                    Location locationB = new Location("point B");
                    locationB.setLatitude(Double.valueOf(MapActivity.this.poiList.get(i).getLati()));
                    locationB.setLongitude(Double.valueOf(MapActivity.this.poiList.get(i).getLongi()));

                    double distance = locationA.distanceTo(locationB);

                    MapActivity.this.distanceMeter = 40000000;
                    // Always true, as in checkDB.
                    if (Math.round(distance) < MapActivity.this.distanceMeter) {
                        PoiNearVo poiNearVo = new PoiNearVo();
                        if(!MapActivity.this.poiList.get(i).getIsChangedCurrentLang()){
                            MapActivity.this.poiList.get(i).setCurrentLanguage(lang);
                        }
                        poiNearVo.setDistance((int) Math.round(distance));
                        poiNearVo.setLati(MapActivity.this.poiList.get(i).getLati());
                        poiNearVo.setLongi(MapActivity.this.poiList.get(i).getLongi());
                        poiNearVo.setId(MapActivity.this.poiList.get(i).getId());
                        poiNearVo.setSsid(MapActivity.this.poiList.get(i).getSsid());
                        poiNearVo.setName(MapActivity.this.poiList.get(i).getName());
                        poiNearVo.setAddr(MapActivity.this.poiList.get(i).getAddr());
                        poiNearVo.setType(MapActivity.this.poiList.get(i).getType());
                        poiNearVo.setKname(MapActivity.this.poiList.get(i).getKname());
                        MapActivity.this.poiListNear.add(poiNearVo);

                        // Category handling matches checkDB: the mode's button is selected and
                        // only POIs of its type get markers.
                        if (MapActivity.this.TYPE.equals("SHOPPING")) {
                            MapActivity.this.groupMenuButton[0].setSelected(true);
                            MapActivity.this.groupMenuButton[0].setBackgroundResource(R.drawable.shopping_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("shopping")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(
                                                MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_shopping_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("FOOD")) {
                            MapActivity.this.groupMenuButton[1].setSelected(true);
                            MapActivity.this.groupMenuButton[1].setBackgroundResource(R.drawable.restaurant_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("food")) {
                                MapActivity.this.updateItineraryMarker1(
                                        null,
                                        new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_restaurant_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("CAFE")) {
                            MapActivity.this.groupMenuButton[2].setSelected(true);
                            MapActivity.this.groupMenuButton[2].setBackgroundResource(R.drawable.cafe_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("cafe")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_cafe_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("HOTEL")) {
                            MapActivity.this.groupMenuButton[3].setSelected(true);
                            MapActivity.this.groupMenuButton[3].setBackgroundResource(R.drawable.hotel_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("hotel")) {
                                MapActivity.this.updateItineraryMarker1(
                                        null,
                                        new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_hotel_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("BEAUTY")) {
                            MapActivity.this.groupMenuButton[4].setSelected(true);
                            MapActivity.this.groupMenuButton[4].setBackgroundResource(R.drawable.beauty_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("beauty")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_beauty_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("VISA")) {
                            MapActivity.this.groupMenuButton[5].setSelected(true);
                            MapActivity.this.groupMenuButton[5].setBackgroundResource(R.drawable.etc_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("visa")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_etc_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("ALL") || MapActivity.this.TYPE.equals("SEARCH")) {
                            // ALL and SEARCH select every button and mark every POI of the six
                            // types.
                            for (int k = 0; k < MapActivity.this.groupMenuButton.length; k++) {
                                MapActivity.this.groupMenuButton[k].setSelected(true);
                                MapActivity.this.groupMenuButton[k].setBackgroundResource(getGroupMenuButtonImageId(k, true));
                            }

                            if (MapActivity.this.poiList.get(i).getType().equals("shopping")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_shopping_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("food")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_restaurant_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("cafe")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_cafe_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("hotel")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_hotel_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("beauty")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_beauty_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("visa")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_etc_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        }
                    }
                }
            }

            // Nearest first, and stable for ties.
            Collections.sort(MapActivity.this.poiListNear, new Comparator<PoiNearVo>(){
                public int compare(PoiNearVo obj1, PoiNearVo obj2){
                    return obj1.getDistance() < obj2.getDistance() ? -1 : obj1.getDistance() > obj2.getDistance() ? 1 : 0;
                }
            });

            // With fewer than 15 results, the row count drops to the result count so the loop
            // below stays within poiListNear. Otherwise 15 rows are shown.
            MapActivity.this.defaultList = Math.min(MapActivity.this.poiListNear.size(), 15);

            // The old rows are removed, so the rebuilt list starts empty.
            if (MapActivity.this.adapter.getListItems() != null && MapActivity.this.adapter.getListItems().size() > 0) {
                MapActivity.this.adapter.getListItems().clear();
            }

            // As in checkDB, the 15-row window is applied before the category filter.
            for (i = 0; i < MapActivity.this.defaultList; i++) {
                if (MapActivity.this.poiListNear.get(i).getType().equals("shopping")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_shopping);
                } else if (MapActivity.this.poiListNear.get(i).getType().equals("food")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_restaurant);
                } else if (MapActivity.this.poiListNear.get(i).getType().equals("cafe")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_cafe);
                } else if (MapActivity.this.poiListNear.get(i).getType().equals("hotel")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_hotel);
                } else if (MapActivity.this.poiListNear.get(i).getType().equals("beauty")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_beauty);
                } else {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_etc);
                }

                if (MapActivity.this.TYPE.equals("SHOPPING")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("shopping")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("FOOD")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("food")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("CAFE")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("cafe")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("HOTEL")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("hotel")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("BEAUTY")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("beauty")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("VISA")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("visa")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("ALL") || MapActivity.this.TYPE.equals("SEARCH")) {
                    MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                            MapActivity.this.poiListNear.get(i).getName(),
                            Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                            MapActivity.this.poiListNear.get(i).getKname(),
                            MapActivity.this.poiListNear.get(i).getId(),
                            MapActivity.this.poiListNear.get(i).getAddr(),
                            String.valueOf(i),
                            MapActivity.this.poiListNear.get(i).getType(),
                            MapActivity.this.poiListNear.get(i).getLati(),
                            MapActivity.this.poiListNear.get(i).getLongi())
                    );
                }
            }
        }
	}

	/**
	 * Clears the tile provider's cache when the screen is destroyed.
	 */
	@Override 
	protected void onDestroy() {
	       super.onDestroy();
	       MapTileProviderBase provider = map.getTileProvider();
	       provider.clearTileCache();
	       Log.d("onPostCreate", "onDestroy");
    }
	
	/**
	 * Handles "BACK", "COMPASS" and "FREE_WIFI" the same way btnBack does. Every other case asks
	 * for confirmation, and confirming stops LocationService and finishes.
	 */
	@Override
	public void onBackPressed() {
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
		
		// BACK is cleared right away, even while the dialog may still be open.
		SP.setData(getApplicationContext(), "BACK", "");
	}

    /**
     * Finishes each banner slide. When the banner was open, its contents hide and the button moves
     * down by 116 dp; the background then switches and isBannerOpened flips. When an opening slide
     * starts, the button margin is reset and the contents are shown before the slide plays.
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
         * Marker whose snippet receives the address. It is set in doInBackground and read in
         * onPostExecute.
         */
        Marker marker;

        @Override
        protected String doInBackground(Object... params) {
            // params[0] must be a Marker. The address lookup runs on the background thread, and
            // the snippet is set back on the UI thread.
            marker = (Marker)params[0];
            return getAddress(marker.getPosition());
        }

        @Override
        protected void onPostExecute(String result) {
            marker.setSnippet(result);
        }
    }
    
    /**
     * Appends the next page of rows on load-more. With 40 Wi-Fi rows and defaultList 15, quotient
     * is 2 and remainder 10: the first load-more adds rows 15 to 29, the second adds 30 to 39, and
     * later ones add nothing. With 30 rows the remainder is 0, so the second load-more adds no
     * rows.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void>
    {
    	/**
    	 * Async 로딩
    	 */
    	@Override
    	protected Void doInBackground(Void... params)
    	{
    		// A cancelled task skips both the pause and the page.
    		if (!isCancelled())
    		{
    			SystemClock.sleep(1000);
    			    				
    			// The page is added on the UI thread, where the list reads the rows; onPostExecute,
    			// posted after it, then tells the list.
    			runOnUiThread(new Runnable() { public void run() {
    			if(TYPE.equals("FREE_WIFI")){
    				quotient = wifiListNear.size()/defaultList;
    				remainder = wifiListNear.size()%defaultList;
    				
    				// A full page while listViewCnt is below quotient, the remainder page when it
    				// equals quotient, and nothing after that.
    				if(listViewCnt <= quotient){
    					if(listViewCnt <= (quotient-1)){
    						Util.LogD(TAG, "if listViewCnt="+listViewCnt);
    						for(int i=listViewCnt*defaultList;i<(listViewCnt*defaultList)+defaultList;i++){
    							
    				    		        if(wifiListNear.get(i).getType().equals("shopping")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_shopping);
    				    		        }else if(wifiListNear.get(i).getType().equals("food")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_restaurant);
    				    		        }else if(wifiListNear.get(i).getType().equals("cafe")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_cafe);
    				    		        }else if(wifiListNear.get(i).getType().equals("hotel")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_hotel);
    				    		        }else if(wifiListNear.get(i).getType().equals("beauty")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_beauty);
    				    		        }else{
    				    		        	typeImage = res.getDrawable(R.drawable.pic_etc);
    				    		        }
    				    		        
    									adapter.addItem(new IconTextItem(typeImage, wifiListNear.get(i).getName(), Util.mToKm(String.valueOf(wifiListNear.get(i).getDistance())), wifiListNear.get(i).getkName(), wifiListNear.get(i).getWifiPw(), wifiListNear.get(i).getSsid(), wifiListNear.get(i).getId(), wifiListNear.get(i).getType(), wifiListNear.get(i).getLati(), wifiListNear.get(i).getLongi()));	
    		    		    }
    						
    						listViewCnt++;
    					}else{
    						Util.LogD(TAG, "else listViewCnt="+listViewCnt);
    						for(int i=listViewCnt*defaultList;i<(listViewCnt*defaultList)+remainder;i++){

    		    		        if(wifiListNear.get(i).getType().equals("shopping")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_shopping);
    		    		        }else if(wifiListNear.get(i).getType().equals("food")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_restaurant);
    		    		        }else if(wifiListNear.get(i).getType().equals("cafe")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_cafe);
    		    		        }else if(wifiListNear.get(i).getType().equals("hotel")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_hotel);
    		    		        }else if(wifiListNear.get(i).getType().equals("beauty")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_beauty);
    		    		        }else{
    		    		        	typeImage = res.getDrawable(R.drawable.pic_etc);
    		    		        }

    							adapter.addItem(new IconTextItem(typeImage, wifiListNear.get(i).getName(), Util.mToKm(String.valueOf(wifiListNear.get(i).getDistance())), wifiListNear.get(i).getkName(), wifiListNear.get(i).getWifiPw(), wifiListNear.get(i).getSsid(), wifiListNear.get(i).getId(), wifiListNear.get(i).getType(), wifiListNear.get(i).getLati(), wifiListNear.get(i).getLongi()));	
    		    		    }
    						
    						listViewCnt++;
    					}
    				}
    			}else{
    				// POI pages work the same way, through getListView with the exclusive end
    				// index.
    				quotient = poiListNear.size()/defaultList;
    				remainder = poiListNear.size()%defaultList;
    				
    				if(listViewCnt <= quotient){
    					if(listViewCnt <= (quotient-1)){
    						getListView((  (listViewCnt*defaultList)+defaultList  ));
    						listViewCnt++;
    					}else{
    						getListView((  (listViewCnt*defaultList)+remainder  ));
    						listViewCnt++;
    					}
    				}
    			}
    			}});
    		}
    		return null;
    	}
    	    	
    	/**
    	 * 리스트 뷰
    	 * 
    	 * @param j 추가할 마지막 인덱스(미포함)
    	 */
    	private void getListView(int j){
    		// Starts at listViewCnt times defaultList; the caller increments listViewCnt only
    		// after this returns. Category modes add only rows of their type, and any other mode
    		// adds every row.
    		for(int i=listViewCnt*defaultList;i<j;i++){
    			
    			if(poiListNear.get(i).getType().equals("shopping")){
	        		typeImage = res.getDrawable(R.drawable.pic_shopping);
	        	}else if(poiListNear.get(i).getType().equals("food")){
	        		typeImage = res.getDrawable(R.drawable.pic_restaurant);
	        	}else if(poiListNear.get(i).getType().equals("cafe")){
	        		typeImage = res.getDrawable(R.drawable.pic_cafe);
	        	}else if(poiListNear.get(i).getType().equals("hotel")){
	        		typeImage = res.getDrawable(R.drawable.pic_hotel);
	        	}else if(poiListNear.get(i).getType().equals("beauty")){
	        		typeImage = res.getDrawable(R.drawable.pic_beauty);
	        	}else{
	        		typeImage = res.getDrawable(R.drawable.pic_etc);
	        	}
	    		
	    		if(TYPE.equals("SHOPPING")){							    					// 쇼핑 리스트
	    			if(poiListNear.get(i).getType().equals("shopping")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
				    }
	    		}else if(TYPE.equals("FOOD")){						    				
	    			if(poiListNear.get(i).getType().equals("food")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else if(TYPE.equals("CAFE")){
	    			if(poiListNear.get(i).getType().equals("cafe")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else if(TYPE.equals("HOTEL")){
	    			if(poiListNear.get(i).getType().equals("hotel")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else if(TYPE.equals("BEAUTY")){
	    			if(poiListNear.get(i).getType().equals("beauty")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else if(TYPE.equals("VISA")){
	    			if(poiListNear.get(i).getType().equals("visa")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else{
	    			adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    		}
    		}
    	}
    	
    	@Override
    	protected void onPostExecute(Void result)
    	{
    		// Items are added on the UI thread just before this. The list is told to refresh here,
    		// before the load-more footer is reset.
    		adapter.notifyDataSetChanged();
    		listview.onLoadMoreComplete();
    		
    		super.onPostExecute(result);
    	}
    	
    	/**
    	 * A cancelled load still closes the footer.
    	 */
    	@Override
    	protected void onCancelled()
    	{
    		listview.onLoadMoreComplete();
    	}
    }

	// Loads the banner and the app location from the server in the background.
	private class ServerDataRequest  extends AsyncTask<Void, Object, Void> {

		/**
		 * Bytes read per call in copy.
		 */
		private final int DEFAULT_BUFFER_SIZE = 4096;

		@Override 
		protected void onPreExecute()
		{
			super.onPreExecute();
		} 

		/**
		 * Banner first, then country. Both network calls run here on the background thread.
		 */
		@Override 
		protected Void doInBackground(Void... param)
		{
			getBannerData();
			setAppLocationWithIP();

			return null;
		}

		/**
		 * Runs on the UI thread. values[0] names the update: BannerImageUpdate swaps in the new
		 * bitmap after recycling the old one, BannerVisible shows the layout, and BannerGone hides
		 * it.
		 */
		@Override 
		protected void onProgressUpdate (Object ... values)
		{
			super.onProgressUpdate (values); 
			if ("BannerImageUpdate".equals(values[0])) {
				if (null != (BitmapDrawable) bannerContents.getDrawable()) {
					Bitmap tempBitmap = ((BitmapDrawable)  bannerContents.getDrawable()).getBitmap();
					if (tempBitmap != null && !tempBitmap.isRecycled()) {
						tempBitmap.recycle();
					}
				}
				bannerContents.setImageBitmap((Bitmap) values[1]);
			}else if ("BannerVisible".equals(values[0])) {
				bannerLayout.setVisibility(View.VISIBLE);
			}else if ("BannerGone".equals(values[0])) {
				// A hidden banner can no longer auto-slide. If an animation is attached, the
				// layout is reset to the open state first, so the next time it is shown it starts
				// open.
				if (isFirstTime) {
					isFirstTime = false;
				}
				if ( bannerLayout.getAnimation() != null) {
					LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) bannerButton.getLayoutParams();
					buttonLayoutParams.topMargin 	= 0;
					bannerButton.setLayoutParams(buttonLayoutParams);
					bannerContents.setVisibility(View.VISIBLE);
					bannerLayout.setBackgroundResource(R.drawable.banner_on);
					isBannerOpened = true;
					bannerLayout.clearAnimation();
				}
				bannerLayout.setVisibility(View.GONE);
			}
		} 

		@Override 
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);
		}

		/**
		 * Asks the server for the banner at the current position. An idx of 1 hides the banner.
		 * Otherwise the banner is shown and, when idx or update_date changed, the image is
		 * downloaded and decoded. Any exception, including a failed download, is logged and leaves
		 * bannerData unchanged.
		 */
		private void getBannerData() 
		{
			try {
				String url, lati, longi;

				// A missing locDTO sends "0" for both coordinates.
				lati	= (cond.locDTO == null) ? "0" : cond.locDTO.getLatitude(); 
				longi	= (cond.locDTO == null) ? "0" : cond.locDTO.getLongitude();

				url = Util.makeURI("util/banner?uid=" + Util.getDeviceID(getApplicationContext()) + "&lati=" + lati + "&long=" + longi + "&store=google&appname=wifi&lang=" + SP.getData(MapActivity.this.getApplicationContext(), "app_language", "ch") );

				JSONObject jobject = JsonParser.getJSONfromURL(url);			

				if (! checkBannerActive(jobject)) { 
					publishProgress("BannerGone");
				}else {
					publishProgress("BannerVisible");					
					// The image is downloaded again only when the server idx or update_date
					// differs from the cached banner data, which takes the new banner only with
					// its image.
					if (checkBannerUpdate(jobject))  {
						byte[] ret =  downloadServerImage(jobject.getString("banner_img"));
						Bitmap bitmap = BitmapFactory.decodeByteArray(ret, 0, ret.length);
						if (bitmap != null) {
							bannerData.setBannerData(jobject.getString("banner_img"),
									jobject.getString("detail_v4"),
									jobject.getString("poi_id"),
									jobject.getInt("idx"),
									jobject.getString("update_date"));
							bannerData.setDownloadUrl(jobject.getString("download_url"));
							publishProgress("BannerImageUpdate", bitmap);
						}
					}
				}
			}catch (Exception e) {
				Util.LogE(TAG, "" + e);
			}

		}
		// A banner idx of 1 means that no banner is to be shown.
		private boolean checkBannerActive(JSONObject jobject) throws JSONException 
		{
			if (jobject.getInt("idx") != 1) {
				return  true;
			}  

			return false;

		}
		/**
		 * True when the server idx differs from the cached one or the update dates differ. A
		 * cached idx of 5 with the same date as the server gives false, and a server idx of 6
		 * gives true.
		 */
		private boolean checkBannerUpdate(JSONObject jobject)  throws JSONException 
		{
			int idx = jobject.getInt("idx");
			boolean result = false;

			if (bannerData.getIdx() != idx) {
				result = true;
			}else if ( ! bannerData.getUpdateDate().equals(jobject.getString("update_date"))) {
				result = true;
			}

			return result;
		}
		/**
		 * Reads the whole response body into memory and returns it, or null on any exception. The
		 * stream is closed and the connection dropped in every case.
		 */
		private byte[] downloadServerImage(String imgUrl) {

			InputStream input = null;
			HttpURLConnection conn = null;

			try {
				ByteArrayOutputStream	bitmapByte = new ByteArrayOutputStream();
				URL url = new URL(imgUrl);
				conn = (HttpURLConnection) url.openConnection();

				conn.setDoInput(true);
				input = conn.getInputStream();

				copy(input, bitmapByte);

				return bitmapByte.toByteArray();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(input != null) {try {input.close();} catch (IOException e) { }}
				if(conn != null) conn.disconnect();
			}
			return null;
		}

		/**
		 * Copies until read returns -1, at most 4096 bytes per read, and returns the byte count,
		 * or -1 when it exceeds Integer.MAX_VALUE. A 10,000-byte body needs at least three reads.
		 * downloadServerImage does not use the count.
		 */
		private int copy(InputStream input, OutputStream output) throws IOException {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

			long count = 0;
			int n = 0;
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
				count += n;
			}

			if (count > Integer.MAX_VALUE) {
				return -1;
			}

			return (int) count;
		}

		/**
		 * Stores the country under app_location. The server answer is used unless it is empty or
		 * "no", or the request failed; in those cases the country code of the current position is
		 * tried. The finally block stores whatever was found, which may be an empty string.
		 */
		private void setAppLocationWithIP() {

			String		country = "";

			try {
				String url, lati, longi;

				lati	= (cond.locDTO == null) ? "0" : cond.locDTO.getLatitude(); 
				longi	= (cond.locDTO == null) ? "0" : cond.locDTO.getLongitude();

				url = Util.makeURI("util/get_ip?uid=" + Util.getDeviceID(getApplicationContext()) + "&lati=" + lati + "&long=" + longi + "&store=google&appname=wifi&lang=" + SP.getData(MapActivity.this.getApplicationContext(), "app_language", "ch"));

				JSONObject jobject = JsonParser.getJSONfromURL(url);			

				if (jobject != null) {
					country	= jobject.getString("country");
				}

			}catch (Exception e) {
				Util.LogE(TAG, "" + e);
			} finally {
				// Fall back to the country code of the current position.
				if ("".equals(country) || "no".equals(country)) {
					String		temp = getAddress();
					Util.LogI(TAG, "======== getAddress()  - " + temp);
					if (temp != null) {
						country = temp;
					}
				}

				Util.LogI(TAG,  "======== App Location country - " + country);
				SP.setData(MapActivity.this.getApplicationContext(), "app_location", country);
			}
		}

		/**
		 * Country code of the first address the platform Geocoder finds for the stored position,
		 * out of up to five results. It returns null when there is no result or the lookup fails.
		 * This no-argument method is the one setAppLocationWithIP calls, not the outer
		 * getAddress(GeoPoint).
		 */
		public String getAddress() {
			try {
				Geocoder geoCoder = new Geocoder(getApplicationContext());
				double latitude = Double.valueOf(cond.locDTO.getLatitude());
				double longitude = Double.valueOf(cond.locDTO.getLongitude());
				List<Address> list = geoCoder.getFromLocation(latitude, longitude, 5);

				if (list.size() > 0) {
					return list.get(0).getCountryCode();
				}
			} catch (Exception e) {
				Util.LogE(TAG, "" + e);
			}
			return null;
		}
	};

}
